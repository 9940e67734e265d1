/*
 * Kept at runtime because CalculatorMain reads it by reflection. An option matches only an
 * argument equal to "-" plus shortName or "--" plus name, and the usage lists both spellings with
 * the description.
 */
package beldetia.calculator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a calculator, or a builder field that the command line sets from
 * "-shortName VALUE" or "--name VALUE".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface Parameter {

    String name() default "";

    String shortName() default "";

    String description();
}
