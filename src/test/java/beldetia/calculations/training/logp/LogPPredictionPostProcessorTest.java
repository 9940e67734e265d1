/*
 * Tests the logP corrections that LogPPredictionPostProcessor adds to a raw value, and the Ionizer
 * group codes and ring data they rely on. read imports a SMILES and resets the shared processor
 * with a fresh Ionizer before each postprocess call. ionizerCodesAndRings builds its Ionizers
 * directly. Expected values are the raw 1.0 plus the named terms.
 */
package beldetia.calculations.training.logp;

import static beldetia.calculations.BasicAtomicFunctionals.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.calculations.pka.Ionizer;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.function.IntUnaryOperator;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class LogPPredictionPostProcessorTest {

    // with the default concentrations 0.1: 6.27*0.1^0.19489 - 1.015*0.1 - 3.902 per cation
    private static final double ANION_TERM = -0.000574191;
    // 3.19*0.1^0.047 + 1.762*0.1 - 3.06 per carboxylate
    private static final double KATION_TERM = -0.021002146;

    /**
     * JUnit creates a new test instance for each test, so settings such as method weights and
     * method type do not carry over from one test to the next.
     */
    private final LogPPredictionPostProcessor processor = new LogPPredictionPostProcessor();

    /**
     * Sets the post-processor up as the example does, with no H-bond count.
     */
    private Molecule read(String smiles) throws IOException {
        Molecule mol = MolImporter.importMol(smiles, "smiles");
        processor.resetIonizer(mol, new double[]{0, 0}, new Ionizer(mol));
        return mol;
    }

    private static int[] codes(Molecule mol, IntUnaryOperator code) {
        // One code per atom index, in atom order. SMILES input without explicit hydrogen atoms
        // yields only the atoms written.
        return IntStream.range(0, mol.getAtomCount()).map(code).toArray();
    }

    @Test
    void zwitterionGetsCationCarboxylateCorrection() throws IOException {
        // Glycine as a zwitterion: the test expects 4.3 plus one ANION_TERM and one KATION_TERM.
        assertEquals(1.0 + 4.3 + ANION_TERM + KATION_TERM, processor.postprocess(read("[NH3+]CC([O-])=O"), 1.0), 1e-8);
    }

    @Test
    void nitroChargesAreSkipped() throws IOException {
        // The N+ and O- of a nitro group earn no ion correction, so the value stays 1.0.
        assertEquals(1.0, processor.postprocess(read("[O-][N+](=O)c1ccccc1"), 1.0), 1e-12);
    }

    @Test
    void ringCorrection() throws IOException {
        Molecule mol = read("OC1CCCCC1");
        // The test expects these weights to hold for the whole test, including after later read
        // calls, as the ring values below require.
        processor.setMethodWeights(new double[]{1, 0, 0, 0});
        // five plain ring carbons 0.05 each, and 0.12 for the OH on the sixth
        assertEquals(1.0 + 0.25 + 0.12, processor.postprocess(mol, 1.0), 1e-12);
        // a ring with a Cl on a substituted carbon is not scored, whichever carbon comes last,
        // and the plain ring after it still is
        for (String smiles : new String[]{"OC1(Cl)CCC(O)CC1", "OC1CCC(O)(Cl)CC1"}) {
            assertEquals(1.0, processor.postprocess(read(smiles), 1.0), 1e-12);
        }
        // The Cl ring is skipped, while the cyclohexyl ring scores all six carbons at 0.05 each,
        // giving 0.3.
        assertEquals(1.0 + 0.3, processor.postprocess(read("ClC1(O)CCCCC1C1CCCCC1"), 1.0), 1e-12);
    }

    @Test
    void perAtomPostprocess() throws IOException {
        Molecule mol = read("[O-]c1ccccc1");
        // only the phenolate O gets -0.105*10 - 1.16
        assertEquals(1.0 - 2.21, processor.postprocess(mol, 0, 1.0), 1e-12);
        assertEquals(1.0, processor.postprocess(mol, 1, 1.0), 1e-12);
        // Atom 7 is the first hydrogen, after the O and the six ring carbons. The test expects 0
        // for it, not the input 1.0.
        assertEquals(0.0, processor.postprocess(mol, 7, 1.0));
    }

    @Test
    void invivoCation() throws IOException {
        Molecule mol = read("CCCC[NH3+]");
        processor.setMethodType("INVIVO");
        // four carbons in a row from the N give 2.0; the method type serves one call
        assertEquals(1.0 + 2.0 + ANION_TERM, processor.postprocess(mol, 1.0), 1e-8);
        assertEquals(1.0 + ANION_TERM, processor.postprocess(mol, 1.0), 1e-8);
    }

    @Test
    void ionizerCodesAndRings() throws IOException {
        Molecule mol = MolImporter.importMol("OC(=O)C=CC(=O)C[N+](=O)[O-]", "smiles");
        Ionizer ionizer = new Ionizer(mol);
        // Atoms follow the SMILES order. Both carboxyl oxygens carry CARBOXYL while the carboxyl
        // carbon gets -1, and the KETO code sits on the O, not on the C.
        assertArrayEquals(new int[]{CARBOXYL, -1, CARBOXYL, ETENE, ETENE, -1, KETO, -1, NO2, NO2, NO2},
                codes(mol, ionizer::getCarboxy));
        assertEquals(YLIDE, ionizer.getPolarGroupProperty(10));
        // Atom 0 is the carboxyl OH, and the phenol and alcohol oxygens below get 10.0 and 16.0.
        assertEquals(4.8, ionizer.getMpk0(0));

        mol = MolImporter.importMol("Oc1ccc(CO)cc1[N+](=O)[O-]", "smiles");
        ionizer = new Ionizer(mol);
        assertArrayEquals(new int[]{PHENOLLIKE, -1, -1, -1, -1, -1, ROH, -1, -1, ARNO2, ARNO2, ARNO2},
                codes(mol, ionizer::getCarboxy));
        assertEquals(10.0, ionizer.getMpk0(0));
        assertEquals(16.0, ionizer.getMpk0(6));
        // Atom 5 is the CH2 carbon of the CH2OH group.
        assertEquals(4, ionizer.getValenceState(5));

        mol = MolImporter.importMol("[O-][n+]1ccccc1C[N+](C)(C)[O-]", "smiles");
        ionizer = new Ionizer(mol);
        assertArrayEquals(new int[]{YLIDE, YLIDE, -1, -1, -1, -1, -1, -1, YLIDE, -1, -1, YLIDE},
                codes(mol, ionizer::getCarboxy));
        // getCarboxy gives both N-oxide pairs YLIDE, while getPolarGroupProperty sets the ring one
        // (PYRRNO) apart from the one on the CH2 (YLIDE_TMAO).
        assertArrayEquals(new int[]{PYRRNO, PYRRNO, -1, -1, -1, -1, -1, -1, YLIDE_TMAO, -1, -1, YLIDE_TMAO},
                codes(mol, ionizer::getPolarGroupProperty));
        // The only ring here is aromatic, and it is not counted.
        assertEquals(0, ionizer.getAliRingCount());

        mol = MolImporter.importMol("N#CC1CC2CC2C(Cl)C1OC", "smiles");
        ionizer = new Ionizer(mol);
        assertArrayEquals(new int[]{CYANO, CYANO, -1, -1, -1, -1, -1, -1, HALOGEN, -1, ROR, -1},
                codes(mol, ionizer::getCarboxy));
        // the six- and three-membered rings and the seven-membered ring around both
        assertEquals(3, ionizer.getAliRingCount());
        // Atom 4 lies in the three-membered ring and both larger ones, so its smallest ring has 3
        // atoms. Atom 3 lies only in the larger rings, so its smallest has 6.
        assertEquals(3, ionizer.getAliRing(ionizer.getSmallestRingIndex(4)).length);
        assertEquals(6, ionizer.getAliRing(ionizer.getSmallestRingIndex(3)).length);
        // Atom 9 is a ring carbon. Atom 10 is the methoxy O, outside every ring, so its
        // smallest-ring index is -1.
        assertTrue(ionizer.isInRing(9));
        assertFalse(ionizer.isInRing(10));
        assertEquals(-1, ionizer.getSmallestRingIndex(10));
    }
}
