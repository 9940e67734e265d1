/*
 * Reads and writes one atom of an OpenChemLib StereoMolecule through a stored index, holding no
 * copy of the atom's data. Every setter therefore changes the shared structure at once, and every
 * getter sees changes made through the owning Molecule.
 */
package beldetia.struc;

import com.actelion.research.chem.StereoMolecule;

/**
 * A view of one atom of a {@link Molecule}.
 */
public class MolAtom {

    private final StereoMolecule mol;
    private final int index;

    MolAtom(StereoMolecule mol, int index) {
        this.mol = mol;
        this.index = index;
    }

    /**
     * @return the average atomic mass of the element
     */
    public double getMass() {
        // Looks up the periodic table by atomic number, so any isotope set on the atom does not
        // change the value.
        return com.actelion.research.chem.PeriodicTable.getWeight(getAtno());
    }

    public double getX() {
        return mol.getAtomX(index);
    }

    public double getY() {
        return mol.getAtomY(index);
    }

    public double getZ() {
        return mol.getAtomZ(index);
    }

    public void setXYZ(double x, double y, double z) {
        mol.setAtomX(index, x);
        mol.setAtomY(index, y);
        mol.setAtomZ(index, z);
    }

    public void setX(double x) {
        mol.setAtomX(index, x);
    }

    public int getAtno() {
        return mol.getAtomicNo(index);
    }

    public int getCharge() {
        return mol.getAtomCharge(index);
    }

    public void setFlags(int flags, int mask) {
        // Only the bits of flags that are set in mask are stored, as the atom's parity. The false
        // argument marks that parity as not a pseudo parity.
        mol.setAtomParity(index, flags & mask, false);
    }
}
