/*
 * Immutable holder of a dipole vector's components and the molecule they refer to. The magnitude
 * is computed from the components on each call, and the unit is a fixed string.
 */
package beldetia.calculations.dipole;

import beldetia.struc.Molecule;

/**
 * A dipole moment vector in Debye and the molecule in the frame of the vector.
 */
public class DipoleResult {

    private final double x, y, z;
    private final Molecule molecule;

    public DipoleResult(double x, double y, double z, Molecule molecule) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.molecule = molecule;
    }

    /**
     * @return the length of the dipole moment vector
     */
    public double getDipole() {
        // Example: the components 3, 4 and 0 give 5.
        return Math.sqrt(x * x + y * y + z * z);
    }

    public double getDipoleX() {
        return x;
    }

    public double getDipoleY() {
        return y;
    }

    public double getDipoleZ() {
        return z;
    }

    public Molecule getMolecule() {
        return molecule;
    }

    public String getUnit() {
        return "Debye";
    }
}
