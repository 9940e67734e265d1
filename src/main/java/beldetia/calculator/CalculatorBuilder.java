/*
 * CalculatorMain creates a builder reflectively through its no-argument constructor, fills its
 * annotated fields, then calls build.
 */
package beldetia.calculator;

/**
 * Builds a calculator. The command line sets the fields annotated with {@link Parameter}.
 */
public interface CalculatorBuilder<T> {

    T build();

    CalculatorBuilder<T> setLogger(CalculatorLogger logger);
}
