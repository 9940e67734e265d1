/*
 * Makes 3D coordinates on the StereoMolecule that the molecule returns. OpenChemLib's conformer
 * generator places the atoms, then an MMFF94s+ minimisation refines them when it can. The
 * force-field tables are loaded once when the class loads, before any ForceFieldMMFF94 is built.
 */
package beldetia.calculations.clean;

import beldetia.struc.Molecule;

import com.actelion.research.calc.ProgressListener;
import com.actelion.research.chem.StereoMolecule;
import com.actelion.research.chem.forcefield.mmff.ForceFieldMMFF94;

import org.openmolecules.chem.conf.gen.ConformerGenerator;

/**
 * Generates coordinates.
 */
public class Cleaner {

    /**
     * A fixed seed makes the conformer generator pick the same conformer on every run.
     */
    private static final long SEED = 42;

    static {
        ForceFieldMMFF94.initialize(ForceFieldMMFF94.MMFF94SPLUS);
    }

    /**
     * Gives the molecule 3D coordinates: one conformer (the same for every run), minimised with
     * MMFF94s+ where the force field knows all its atoms.
     *
     * @param dim     only 3 is done
     * @param options not read: the conformer and the minimisation need none
     * @param monitor gets the progress from 0 to 100
     * @return false when no coordinates could be made
     */
    public static boolean clean(Molecule mol, int dim, String options, ProgressListener monitor) {
        // The dimension is tested before the generator runs, so for any dim but 3 no conformer is
        // made and the monitor gets no progress.
        StereoMolecule sm = mol.getStereoMolecule();
        // the conformer generator sets the coordinates of the molecule that it is given
        if (dim != 3 || new ConformerGenerator(SEED, false).getOneConformerAsMolecule(sm) == null) {
            return false;
        }
        monitor.updateProgress(50);
        try {
            new ForceFieldMMFF94(sm, ForceFieldMMFF94.MMFF94SPLUS).minimise();
        } catch (Exception e) {
            // an atom that MMFF94 has no type for: the conformer's coordinates stay
        }
        monitor.updateProgress(100);
        return true;
    }
}
