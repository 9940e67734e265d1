/*
 * Pairs an OpenChemLib StereoMolecule with an insertion-ordered map of string properties and a
 * flag that marks merged reaction molecules. getAtom and getAtomArray hand out MolAtom views onto
 * the same structure, so edits through them change this molecule; clone gives a copy with its own
 * structure and its own property map. The stereo accessors all map onto the structure's atom
 * parity. The helper-array calls compute ring and neighbour data only when a method needs it.
 */
package beldetia.struc;

import com.actelion.research.chem.StereoMolecule;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A molecule: an OpenChemLib structure and its string properties. Atom indices are those of the
 * structure, hydrogen atoms included.
 */
public class Molecule {

    private final StereoMolecule mol;
    private final boolean reaction;
    /**
     * Keeps properties in the order they were first set. Setting a name again replaces the value
     * without moving it.
     */
    private final Map<String, String> properties = new LinkedHashMap<>();

    public Molecule(StereoMolecule mol) {
        this(mol, false);
    }

    /**
     * @param reaction true when the structure holds the merged molecules of a reaction
     */
    public Molecule(StereoMolecule mol, boolean reaction) {
        this.mol = mol;
        this.reaction = reaction;
    }

    public StereoMolecule getStereoMolecule() {
        return mol;
    }

    public boolean isReaction() {
        return reaction;
    }

    public int getAtomCount() {
        // getAllAtoms includes explicit hydrogen atoms, which OpenChemLib's getAtoms leaves out.
        return mol.getAllAtoms();
    }

    public MolAtom getAtom(int index) {
        return new MolAtom(mol, index);
    }

    public MolAtom[] getAtomArray() {
        MolAtom[] atoms = new MolAtom[getAtomCount()];
        for (int i = 0; i < atoms.length; i++) {
            atoms[i] = getAtom(i);
        }
        return atoms;
    }

    @Override
    public Molecule clone() {
        // The StereoMolecule copy constructor gives a separate structure, so coordinate edits on
        // the clone do not reach this molecule. The properties go into the clone's own new map.
        Molecule copy = new Molecule(new StereoMolecule(mol), reaction);
        copy.properties.putAll(properties);
        return copy;
    }

    /**
     * @return 3 when some atom other than hydrogen has a non-zero z coordinate, else 2. Hydrogen
     * atoms added to a 2D molecule stand out of its plane, so they do not count.
     */
    public int getDim() {
        for (int i = 0; i < getAtomCount(); i++) {
            // Example: a flat molecule whose added hydrogens sit at z = ±0.5 still gives 2.
            if (mol.getAtomicNo(i) != 1 && mol.getAtomZ(i) != 0) {
                return 3;
            }
        }
        return 2;
    }

    /**
     * OpenChemLib keeps no S-groups: reading already expands them, so nothing is left to do.
     */
    public void expandSgroups() {
    }

    /**
     * Perceives rings and aromaticity.
     */
    public void aromatize() {
        mol.ensureHelperArrays(StereoMolecule.cHelperRings);
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public Map<String, String> getProperties() {
        // Returns the live map, so changes made by the caller show in this molecule.
        return properties;
    }

    /**
     * @return the neighbour indices of each atom, hydrogen atoms included
     */
    public int[][] getCtab() {
        // The neighbour helper arrays must be current before getAllConnAtoms and getConnAtom are
        // read. Example: a water molfile (O, H, H) gives {{1, 2}, {0}, {0}}.
        mol.ensureHelperArrays(StereoMolecule.cHelperNeighbours);
        int[][] ctab = new int[getAtomCount()][];
        for (int i = 0; i < ctab.length; i++) {
            ctab[i] = new int[mol.getAllConnAtoms(i)];
            for (int j = 0; j < ctab[i].length; j++) {
                ctab[i][j] = mol.getConnAtom(i, j);
            }
        }
        return ctab;
    }

    public void setParity(int atom, int parity) {
        mol.setAtomParity(atom, parity, false);
    }

    /**
     * Does the same as setParity, so whichever of the two is called last sets the value.
     */
    public void setChirality(int atom, int chirality) {
        mol.setAtomParity(atom, chirality, false);
    }

    public int getChirality(int atom) {
        return mol.getAtomParity(atom);
    }

    /**
     * Returns the same value as getChirality.
     */
    public int getLocalParity(int atom) {
        return mol.getAtomParity(atom);
    }
}
