/*
 * Adapts an OpenChemLib progress listener to a calculator, so that a subtask's progress lands in
 * its slice of the calculator's overall progress. Messages, starts, stops and error reports are
 * dropped.
 */
package beldetia.calculations.dipole;

import beldetia.calculator.ProgressableCalculator;

import com.actelion.research.calc.ProgressListener;

/**
 * Maps a task's progress, from 0 to 100, into the calculator's progress from {@code from} to
 * {@code to} percent.
 */
public class CalculatorMProgressMonitor implements ProgressListener {

    private final ProgressableCalculator<?, ?> calculator;
    private final int from, to;

    public CalculatorMProgressMonitor(ProgressableCalculator<?, ?> calculator, int from, int to) {
        this.calculator = calculator;
        this.from = from;
        this.to = to;
    }

    @Override
    public void updateProgress(int value) {
        // Example: from 20, to 80 and value 50 give (20 + 60 * 50 / 100) / 100 = 0.5, the fraction
        // from 0 to 1 that sendProgress takes.
        calculator.sendProgress((from + (to - from) * value / 100f) / 100f);
    }

    @Override
    public void updateProgress(int value, String message) {
        updateProgress(value);
    }

    @Override
    public void startProgress(String message, int min, int max) {
    }

    @Override
    public void stopProgress() {
    }

    @Override
    public void showErrorMessage(String message) {
    }
}
