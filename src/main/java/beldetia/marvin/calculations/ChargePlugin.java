/*
 * Wraps OpenChemLib's MMFF94s+ charge assignment in a plugin-style interface. setMolecule stores
 * the molecule, run computes one charge per atom, and getTotalCharge reads a charge back by atom
 * index. The MMFF94s+ tables are loaded once for the class, in the static initializer, before any
 * instance runs. run must come before getTotalCharge, whose array is null until then.
 */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.actelion.research.chem.forcefield.mmff.ForceFieldMMFF94;
import com.actelion.research.chem.forcefield.mmff.MMFFMolecule;
import com.actelion.research.chem.forcefield.mmff.type.Charge;

/**
 * Partial charges of the atoms: MMFF94s+ charges, whose formal charges are shared over the
 * resonance forms. The hydrogen atoms must be explicit.
 */
public class ChargePlugin {

    static {
        ForceFieldMMFF94.initialize(ForceFieldMMFF94.MMFF94SPLUS);
    }

    private Molecule molecule;
    private double[] charges;

    /**
     * Not read: the caller has checked the licence.
     */
    public void setLicenseEnvironment(String licenseEnvironment) {
    }

    public void setMolecule(Molecule molecule) {
        this.molecule = molecule;
    }

    /**
     * Not read: MMFF94 always shares formal charges over the resonance forms.
     */
    public void setTakeResonantStructures(boolean takeResonantStructures) {
    }

    /**
     * @throws PluginException when MMFF94 has no type for an atom
     */
    public void run() throws PluginException {
        try {
            // The array is indexed like the StereoMolecule's atoms. It is assigned only when
            // typing succeeds, so a failed run leaves the charges of any earlier run in place.
            charges = Charge.getCharges(ForceFieldMMFF94.table(ForceFieldMMFF94.MMFF94SPLUS), new MMFFMolecule(molecule.getStereoMolecule()));
        } catch (Exception e) {
            throw new PluginException(e);
        }
    }

    /**
     * @return the partial charge of the atom, in elementary charges
     */
    public double getTotalCharge(int atom) {
        return charges[atom];
    }
}
