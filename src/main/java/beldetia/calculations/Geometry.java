/*
 * Measures distances and angles from the 3D coordinates of the atoms of one molecule, and
 * setMolecule must supply that molecule before any measurement. Both measures are built on the
 * difference vector between two atoms.
 */
package beldetia.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Distances and angles between the atoms of a molecule.
 */
public class Geometry {

    private Molecule mol;

    public void setMolecule(Molecule mol) {
        this.mol = mol;
    }

    public double distance(int atom1, int atom2) {
        double[] d = vector(atom1, atom2);
        return Math.sqrt(d[0] * d[0] + d[1] * d[1] + d[2] * d[2]);
    }

    /**
     * @return the angle at the middle atom, in degrees
     */
    public double angle(int atom1, int middle, int atom2) {
        double[] a = vector(middle, atom1);
        double[] b = vector(middle, atom2);
        double cos = (a[0] * b[0] + a[1] * b[1] + a[2] * b[2]) / (distance(middle, atom1) * distance(middle, atom2));
        // Rounding can push the cosine just past 1 or -1, where acos gives NaN, and the clamp
        // keeps it in range. Example: the vectors (1,0,0) and (0,1,0) give cosine 0 and so 90
        // degrees.
        return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos))));
    }

    private double[] vector(int from, int to) {
        MolAtom a = mol.getAtom(from);
        MolAtom b = mol.getAtom(to);
        return new double[] {b.getX() - a.getX(), b.getY() - a.getY(), b.getZ() - a.getZ()};
    }
}
