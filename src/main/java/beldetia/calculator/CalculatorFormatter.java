/*
 * Formats calculator results for CalculatorMain. convert turns a result into a FormattedResult
 * that holds either text or molecules plus an export format. CalculatorMain prints the text or
 * exports the molecules, depending on which one is set. Subclasses supply convertSingle and may
 * ask for a header line.
 */
package beldetia.calculator;

import beldetia.struc.Molecule;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Turns a calculator's results into text or into molecules to export.
 */
public abstract class CalculatorFormatter {

    /**
     * @param result a result, or an array of results, which gives one line each
     */
    public FormattedResult convert(Object result) {
        // Only arrays of objects are split, so a primitive array such as double[] goes whole to
        // convertSingle. Example: an array of two results gives two lines joined by one newline,
        // with none at the end.
        if (result instanceof Object[]) {
            return new FormattedResult(Arrays.stream((Object[]) result).map(this::convertSingle).collect(Collectors.joining("\n")));
        }
        return new FormattedResult(convertSingle(result));
    }

    protected abstract String convertSingle(Object result);

    /**
     * @return true when the text results are to follow a header line
     */
    public boolean needHeader() {
        return false;
    }

    /**
     * Either the text of the results, or molecules and the format to export them in.
     */
    public static class FormattedResult {

        private final String text;
        private final Molecule[] molecules;
        private final String format;

        public FormattedResult(String text) {
            this(text, null, null);
        }

        public FormattedResult(Molecule[] molecules, String format) {
            this(null, molecules, format);
        }

        private FormattedResult(String text, Molecule[] molecules, String format) {
            this.text = text;
            this.molecules = molecules;
            this.format = format;
        }

        /**
         * @return the text, or null when the result is molecules
         */
        public String getText() {
            return text;
        }

        public Molecule[] getMolecules() {
            return molecules;
        }

        public String getFormat() {
            return format;
        }
    }
}
