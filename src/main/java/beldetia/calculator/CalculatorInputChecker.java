package beldetia.calculator;

import beldetia.struc.Molecule;

/**
 * Checks a calculator's input molecule.
 */
public interface CalculatorInputChecker {

    /**
     * @return the error, or null when the molecule passes
     */
    CalculatorError check(Molecule molecule);
}
