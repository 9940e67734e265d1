/*
 * Must be kept at runtime, since CalculatorMain finds it by reflection on a calculator's public
 * methods. name must equal the first command-line argument exactly, and example is printed after
 * the command in the usage.
 */
package beldetia.calculator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the calculate method of a calculator as a command of the command line.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Command {

    String name();

    String description();

    /** the command line arguments that follow the command name in an example */
    String example();

    Group group();

    enum Group {
        CHARGE
    }
}
