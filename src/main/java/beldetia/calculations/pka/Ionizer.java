/*
 * Builds per-atom tables for one molecule in its constructor, and the getters only read them. A
 * first pass gives the halogen, cyano and C=C codes and the valence states. A second pass gives
 * the nitro, N-oxide and oxygen groups and the oxygen pKa values. It must come after the first
 * pass, because an O on a C=C carbon is found through the ETENE code. Last, the aliphatic rings
 * are collected and each atom gets its smallest one. Indices run up to getAllAtoms, so explicit
 * hydrogens have entries too, and a molecule that changes afterwards needs a new Ionizer.
 */
package beldetia.calculations.pka;

import static beldetia.calculations.BasicAtomicFunctionals.*;

import beldetia.struc.Molecule;

import com.actelion.research.chem.AtomFunctionAnalyzer;
import com.actelion.research.chem.RingCollection;
import com.actelion.research.chem.StereoMolecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Perceives once the functional groups, acidic oxygen pKa values, valence states and aliphatic
 * rings of a molecule. Group codes are those of {@link beldetia.calculations.BasicAtomicFunctionals}.
 */
public class Ionizer {

    private final int[] carboxy;
    private final int[] polarGroup;
    /**
     * Only perceiveOxygen writes this array, so every atom that is not an O keeps 0.0.
     */
    private final double[] mpk0;
    private final int[] valenceState;
    private final int[][] aliRings;
    private final int[] smallestRing;

    public Ionizer(Molecule molecule) {
        StereoMolecule m = molecule.getStereoMolecule();
        // The ring helpers are needed for the aromaticity tests and the ring set read below.
        m.ensureHelperArrays(StereoMolecule.cHelperRings);
        int n = m.getAllAtoms();
        carboxy = new int[n];
        polarGroup = new int[n];
        mpk0 = new double[n];
        valenceState = new int[n];
        Arrays.fill(carboxy, -1);
        Arrays.fill(polarGroup, -1);

        for (int i = 0; i < n; i++) {
            int atno = m.getAtomicNo(i);
            valenceState[i] = m.getOccupiedValence(i) + m.getImplicitHydrogens(i);
            if (atno == 9 || atno == 17 || atno == 35 || atno == 53) {
                carboxy[i] = HALOGEN;
            }
            // All neighbours are scanned and a later bond overwrites an earlier code. A carbon
            // with both a C≡N and a non-aromatic C=C therefore keeps the code of whichever bond
            // comes last.
            for (int j = 0; j < m.getConnAtoms(i); j++) {
                int other = m.getAtomicNo(m.getConnAtom(i, j));
                int order = m.getConnBondOrder(i, j);
                if (order == 3 && (atno == 6 && other == 7 || atno == 7 && other == 6)) {
                    carboxy[i] = CYANO;
                } else if (order == 2 && atno == 6 && other == 6 && !m.isAromaticBond(m.getConnBond(i, j))) {
                    carboxy[i] = ETENE;
                }
            }
        }

        // Nitro and N-oxide O atoms are also visited by perceiveOxygen here. Their only neighbour
        // is N, so the visit changes only their pKa to 16.0, and their group codes survive
        // whatever the atom order.
        for (int i = 0; i < n; i++) {
            if (AtomFunctionAnalyzer.isNitroGroupN(m, i)) {
                perceiveNitro(m, i);
            } else if (m.getAtomicNo(i) == 7 && m.getAtomCharge(i) == 1) {
                perceiveNOxide(m, i);
            } else if (m.getAtomicNo(i) == 8) {
                perceiveOxygen(m, i);
            }
        }

        RingCollection rings = m.getRingSet();
        List<int[]> ali = new ArrayList<>();
        for (int r = 0; r < rings.getSize(); r++) {
            if (!rings.isAromatic(r)) {
                ali.add(rings.getRingAtoms(r));
            }
        }
        aliRings = ali.toArray(new int[0][]);
        smallestRing = new int[n];
        Arrays.fill(smallestRing, -1);
        for (int r = 0; r < aliRings.length; r++) {
            for (int atom : aliRings[r]) {
                // The strict less-than keeps the first-listed ring on a tie. Example: an atom
                // shared by a 5-ring and a 6-ring gets the 5-ring's index.
                if (smallestRing[atom] == -1 || aliRings[r].length < aliRings[smallestRing[atom]].length) {
                    smallestRing[atom] = r;
                }
            }
        }
    }

    /**
     * Gives the nitro N and its O atoms NO2, or ARNO2 on an aromatic carbon.
     */
    private void perceiveNitro(StereoMolecule m, int n) {
        // One aromatic neighbour of the N is enough for ARNO2, and the code then goes to the N and
        // to every O on it.
        int code = NO2;
        for (int j = 0; j < m.getConnAtoms(n); j++) {
            if (m.isAromaticAtom(m.getConnAtom(n, j))) {
                code = ARNO2;
            }
        }
        carboxy[n] = code;
        polarGroup[n] = YLIDE;
        for (int j = 0; j < m.getConnAtoms(n); j++) {
            int o = m.getConnAtom(n, j);
            if (m.getAtomicNo(o) == 8) {
                carboxy[o] = code;
                polarGroup[o] = YLIDE;
            }
        }
    }

    /**
     * Gives an N+ with a single-bonded O- neighbour, and that O, YLIDE.
     */
    private void perceiveNOxide(StereoMolecule m, int n) {
        for (int j = 0; j < m.getConnAtoms(n); j++) {
            int o = m.getConnAtom(n, j);
            if (m.getAtomicNo(o) == 8 && m.getAtomCharge(o) == -1 && m.getConnBondOrder(n, j) == 1) {
                // An aromatic N gives PYRRNO, an N with no pi bonds gives YLIDE_TMAO, and any
                // other N gives -1. The group code is YLIDE in every case.
                int property = m.isAromaticAtom(n) ? PYRRNO : m.getAtomPi(n) == 0 ? YLIDE_TMAO : -1;
                carboxy[n] = YLIDE;
                carboxy[o] = YLIDE;
                polarGroup[n] = property;
                polarGroup[o] = property;
            }
        }
    }

    /**
     * Perceives the group and the pKa of an O that is not part of a nitro group or N-oxide.
     */
    private void perceiveOxygen(StereoMolecule m, int o) {
        // Every O perceived here starts at 16.0, and only the carboxylic, aromatic and C=C cases
        // below lower it.
        mpk0[o] = 16.0;
        if (m.getConnAtoms(o) == 1 && m.getAtomicNo(m.getConnAtom(o, 0)) == 6) {
            int c = m.getConnAtom(o, 0);
            int oxo = getOxo(m, c);
            // Here this O is the carbonyl O itself. KETO needs this O to be the carbon's only
            // electronegative neighbour, so the C=O of an acid or ester is not KETO. An acid's C=O
            // still becomes CARBOXYL through its OH, whether that OH is visited before or after
            // it.
            if (oxo == o) {
                if (m.getAtomElectronegativeNeighbours(c) == 1) {
                    carboxy[o] = KETO;
                }
            } else if (oxo != -1) {
                // Another O is double-bonded to the carbon, so this single-bonded O takes the 4.8
                // pKa, and both O atoms get CARBOXYL.
                carboxy[o] = CARBOXYL;
                carboxy[oxo] = CARBOXYL;
                mpk0[o] = 4.8;
            } else if (m.isAromaticAtom(c)) {
                carboxy[o] = PHENOLLIKE;
                mpk0[o] = 10.0;
            } else if (carboxy[c] == ETENE) {
                // On a C=C carbon only the pKa changes, and the group code stays as it was.
                mpk0[o] = 10.0;
            } else {
                carboxy[o] = ROH;
            }
        } else if (m.getConnAtoms(o) == 2 && !m.isAromaticAtom(o)) {
            carboxy[o] = ROR;
            for (int j = 0; j < 2; j++) {
                int c = m.getConnAtom(o, j);
                // An ether needs two carbon neighbours with no C=O. An ester O, which sits on a
                // carbonyl carbon, ends at -1.
                if (m.getAtomicNo(c) != 6 || getOxo(m, c) != -1) {
                    carboxy[o] = -1;
                }
            }
        }
    }

    /**
     * @return the O double-bonded to the atom, or -1
     */
    private static int getOxo(StereoMolecule m, int atom) {
        for (int j = 0; j < m.getConnAtoms(atom); j++) {
            if (m.getAtomicNo(m.getConnAtom(atom, j)) == 8 && m.getConnBondOrder(atom, j) == 2) {
                return m.getConnAtom(atom, j);
            }
        }
        return -1;
    }

    /**
     * @return the code of the group that the atom belongs to, or -1
     */
    public int getCarboxy(int atom) {
        return carboxy[atom];
    }

    /**
     * @return YLIDE for nitro atoms, YLIDE_TMAO or PYRRNO for N-oxide atoms, else -1
     */
    public int getPolarGroupProperty(int atom) {
        return polarGroup[atom];
    }

    /**
     * @return the pKa of the acidic O-H at that O: 4.8 in a carboxylic acid, 10.0 on an aromatic
     * or C=C carbon, 16.0 otherwise
     */
    public double getMpk0(int atom) {
        return mpk0[atom];
    }

    /**
     * @return the sum of the bond orders of the atom plus its hydrogens
     */
    public int getValenceState(int atom) {
        return valenceState[atom];
    }

    /**
     * @return the number of rings of the ring set that are not aromatic
     */
    public int getAliRingCount() {
        return aliRings.length;
    }

    /**
     * @return the atom indices of an aliphatic ring
     */
    public int[] getAliRing(int index) {
        return aliRings[index];
    }

    /**
     * @return true when the atom is in an aliphatic ring
     */
    public boolean isInRing(int atom) {
        return smallestRing[atom] != -1;
    }

    /**
     * @return the index of the smallest aliphatic ring holding the atom, or -1
     */
    public int getSmallestRingIndex(int atom) {
        return smallestRing[atom];
    }
}
