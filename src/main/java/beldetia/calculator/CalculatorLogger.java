package beldetia.calculator;

/**
 * Receives the log of a calculator.
 */
public interface CalculatorLogger {
}
