/*
 * Holds one input error's message, and getErrorMessage joins several of these with semicolons.
 */
package beldetia.calculator;

/**
 * An error found in a calculator's input.
 */
public class CalculatorError {

    private final String message;

    public CalculatorError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
