/*
 * Makes every implicit hydrogen of the molecule an explicit atom, through OpenChemLib's
 * HydrogenAssembler working on the molecule's StereoMolecule.
 */
package beldetia.calculations.hydrogenize;

import beldetia.struc.Molecule;

import com.actelion.research.chem.conf.HydrogenAssembler;

/**
 * Adds hydrogen atoms.
 */
public class Hydrogenize {

    /**
     * Turns the implicit hydrogens into explicit atoms at the end of the atom list, placed in 3D.
     */
    public static void convertImplicitHToExplicit(Molecule mol) {
        new HydrogenAssembler(mol.getStereoMolecule()).addImplicitHydrogens();
    }
}
