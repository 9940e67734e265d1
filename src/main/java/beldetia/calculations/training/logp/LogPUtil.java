/*
 * Types one atom for the logP post-processor as a pair of bonding class and type code. The type
 * comes from the first branch that fits the element and charge. Atoms that fit no branch, or fit
 * one without meeting its inner test, get type 0. Ring helpers are ensured on every call, since
 * the ring and aromatic tests need them.
 */
package beldetia.calculations.training.logp;

import beldetia.struc.Molecule;

import com.actelion.research.chem.StereoMolecule;

/**
 * Atom typing for the logP post-processor.
 */
public class LogPUtil {

    /**
     * Types an atom. The bonding class is 1 for only single bonds, 2 for a double bond, 3 for an
     * aromatic atom and 4 for a triple bond or two double bonds. The types are the ones that
     * {@link LogPPredictionPostProcessor} reads, else 0: N+ aromatic 2593, N+ with a double bond
     * to O 36, other N+ 200; N- 12; O- on a carbon that bears another O 6, O- on S or P bearing
     * three or more O 36; carbon in an aliphatic ring: C=O 48, C=C 14, single-bonded with an O
     * neighbour 79, other single-bonded 19; B or As with a halogen neighbour 108.
     *
     * @return {bonding class, type}
     */
    public static int[] getAtomID(Molecule mol, int atom) {
        StereoMolecule m = mol.getStereoMolecule();
        m.ensureHelperArrays(StereoMolecule.cHelperRings);
        int pi = m.getAtomPi(atom);
        // Aromaticity is tested first, so an aromatic atom is class 3 whatever its pi count.
        int bondingClass = m.isAromaticAtom(atom) ? 3 : pi >= 2 ? 4 : pi == 1 ? 2 : 1;
        int atno = m.getAtomicNo(atom);
        int charge = m.getAtomCharge(atom);
        int type = 0;
        if (atno == 7 && charge > 0) {
            type = m.isAromaticAtom(atom) ? 2593 : countNeighbours(m, atom, 8, 2) > 0 ? 36 : 200;
        } else if (atno == 7 && charge < 0) {
            type = 12;
        } else if (atno == 8 && charge < 0 && m.getConnAtoms(atom) == 1) {
            int x = m.getConnAtom(atom, 0);
            // The count includes the O- itself. Example: a carboxylate carbon bears two O and
            // gives type 6, and a sulfonate S bears three and gives 36.
            int oxygens = countNeighbours(m, x, 8, 0);
            if (m.getAtomicNo(x) == 6 && oxygens >= 2) {
                type = 6;
            } else if ((m.getAtomicNo(x) == 16 || m.getAtomicNo(x) == 15) && oxygens >= 3) {
                type = 36;
            }
        } else if (atno == 6 && m.isRingAtom(atom) && !m.isAromaticAtom(atom)) {
            // The C=O test comes before the C=C test, so a ring carbon with both is 48. A ring
            // carbon whose multiple bonds are neither C=O nor C=C stays 0, since the last case
            // needs pi 0.
            if (countNeighbours(m, atom, 8, 2) > 0) {
                type = 48;
            } else if (countNeighbours(m, atom, 6, 2) > 0) {
                type = 14;
            } else if (pi == 0) {
                type = countNeighbours(m, atom, 8, 0) > 0 ? 79 : 19;
            }
        } else if (atno == 5 || atno == 33) {
            for (int j = 0; j < m.getConnAtoms(atom); j++) {
                int x = m.getAtomicNo(m.getConnAtom(atom, j));
                if (x == 9 || x == 17 || x == 35 || x == 53) {
                    type = 108;
                }
            }
        }
        return new int[]{bondingClass, type};
    }

    /**
     * @param order the bond order, or 0 for any
     * @return the number of neighbours of the atom with that atomic number
     */
    private static int countNeighbours(StereoMolecule m, int atom, int atno, int order) {
        int count = 0;
        // Order 0 skips the bond test and counts every neighbour of that element.
        for (int j = 0; j < m.getConnAtoms(atom); j++) {
            if (m.getAtomicNo(m.getConnAtom(atom, j)) == atno && (order == 0 || m.getConnBondOrder(atom, j) == order)) {
                count++;
            }
        }
        return count;
    }
}
