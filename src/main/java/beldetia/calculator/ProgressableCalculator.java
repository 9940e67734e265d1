/*
 * Base of the calculators, holding the progress and cancel state that other threads read and set
 * while calculate runs. Both fields are volatile, so a change made on one thread is seen on the
 * others. The protected methods mark the stages of a calculation: startCalculation sets progress
 * to 0, checkLicense refuses an unlicensed product, and sendProgress reports fractions.
 * isCancelled is polled, cancelCalculation clears the request, and finishCalculation sets progress
 * to 1.
 */
package beldetia.calculator;

import beldetia.license.LicenseManager;

import java.util.List;
import java.util.stream.Collectors;

/**
 * A calculator whose progress the caller can follow and whose calculation the caller can cancel.
 *
 * @param <T> the input type
 * @param <R> the result type
 */
public abstract class ProgressableCalculator<T, R> {

    protected String licenseEnvironment;
    private volatile boolean cancelled;
    private volatile float progress;

    public abstract List<CalculatorError> check(T data);

    /**
     * @return the result, or null when the calculation was cancelled
     */
    public abstract R calculate(T data);

    public abstract String getProductName();

    public abstract CalculatorFormatter getFormatter();

    /**
     * Asks the running or the next calculation to stop.
     */
    public void cancel() {
        // The flag stays set until cancelCalculation clears it. startCalculation does not clear
        // it, so a cancel sent before a calculation begins still reaches that calculation.
        cancelled = true;
    }

    /**
     * @return the progress of the calculation, from 0 to 1
     */
    public float getProgress() {
        return progress;
    }

    protected void startCalculation() {
        progress = 0;
    }

    /**
     * @throws SecurityException naming the product when the licence service refuses it
     */
    protected void checkLicense() {
        if (!LicenseManager.isLicensed(getProductName(), licenseEnvironment)) {
            throw new SecurityException("No valid licence for " + getProductName());
        }
    }

    /**
     * Public, so that progress monitors in the calculators' packages can report.
     */
    public void sendProgress(float progress) {
        this.progress = progress;
    }

    protected boolean isCancelled() {
        return cancelled;
    }

    /**
     * Ends a cancelled calculation: the cancel request is served.
     */
    protected void cancelCalculation() {
        cancelled = false;
    }

    protected void finishCalculation() {
        progress = 1;
    }

    protected String getErrorMessage(List<CalculatorError> errors) {
        // Example: the errors "A" and "B" give "A; B", and an empty list gives an empty string.
        return errors.stream().map(CalculatorError::getMessage).collect(Collectors.joining("; "));
    }
}
