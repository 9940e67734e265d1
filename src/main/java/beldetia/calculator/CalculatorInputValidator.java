/*
 * Collects input errors from a list of checkers. Each BasicChecker pairs a message with a test on
 * the molecule and reports a CalculatorError when the test holds. getErrorList runs every checker
 * in list order and keeps every error, so one molecule can fail several checks. The list is empty
 * when the molecule passes them all.
 */
package beldetia.calculator;

import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;
import java.util.function.Predicate;
import java.util.stream.IntStream;

/**
 * Checks calculator input molecules.
 */
public class CalculatorInputValidator {

    /**
     * The basic checks. Each fails a molecule for which its test is true.
     */
    public enum BasicChecker implements CalculatorInputChecker {
        NOINPUT("The molecule has no atoms", m -> m.getAtomCount() == 0),
        /**
         * Only a fragment is looked at, so for a non-fragment this test is false without reading
         * any atom or bond.
         */
        QUERY("Query atoms or bonds are not allowed", m -> m.getStereoMolecule().isFragment()
            && (anyAtom(m, i -> m.getStereoMolecule().getAtomQueryFeatures(i) != 0)
                || IntStream.range(0, m.getStereoMolecule().getAllBonds()).anyMatch(i -> m.getStereoMolecule().getBondQueryFeatures(i) != 0))),
        PSEUDOATOM("Pseudo atoms are not allowed", m -> anyAtom(m, i -> m.getAtom(i).getAtno() == 0)),
        REACTION("Reactions are not allowed", Molecule::isReaction),
        // OpenChemLib gives R-group atoms R1 to R16 the atomic numbers 129 to 144.
        RGROUP("R-groups are not allowed", m -> anyAtom(m, i -> m.getAtom(i).getAtno() >= 129 && m.getAtom(i).getAtno() <= 144)),
        /**
         * A negative free valence marks an atom with more bonds than its valence allows.
         */
        VALENCE("Atom valence exceeded", m -> anyAtom(m, i -> m.getStereoMolecule().getFreeValence(i) < 0));

        private final String message;
        private final Predicate<Molecule> fails;

        BasicChecker(String message, Predicate<Molecule> fails) {
            this.message = message;
            this.fails = fails;
        }

        @Override
        public CalculatorError check(Molecule molecule) {
            // A new error is made on each failure, and null means that this check passed.
            return fails.test(molecule) ? new CalculatorError(message) : null;
        }

        private static boolean anyAtom(Molecule molecule, IntPredicate test) {
            return IntStream.range(0, molecule.getAtomCount()).anyMatch(test);
        }
    }

    /**
     * @return the errors of the checks that the molecule fails, in the order of the checks
     */
    public static List<CalculatorError> getErrorList(ProgressableCalculator<Molecule, ?> calculator, Molecule molecule, List<CalculatorInputChecker> checkers) {
        List<CalculatorError> errors = new ArrayList<>();
        for (CalculatorInputChecker checker : checkers) {
            CalculatorError error = checker.check(molecule);
            if (error != null) {
                errors.add(error);
            }
        }
        return errors;
    }
}
