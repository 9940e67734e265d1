/*
 * Tests DipoleCalculator on MOL and SMILES input: the dipole value, the geometry of the returned
 * molecule, the "length" and "sdf" output formats, rejected input and cancellation. Most tests use
 * calculator(), whose overridden checkLicense does nothing, so the calculation itself runs.
 * licenceIsRefused builds the calculator through the Builder, keeping the licence check, and
 * expects a SecurityException. WATER_3D puts O on the z axis and the two hydrogens symmetric in
 * the y-z plane.
 */
package beldetia.calculations.dipole;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.calculations.Geometry;
import beldetia.calculator.CalculatorFormatter.FormattedResult;
import beldetia.formats.MolImporter;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.actelion.research.chem.StereoMolecule;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class DipoleCalculatorTest {

    /**
     * With these coordinates O-H is about 0.958 Å and H-O-H about 104.5°, within the tolerances
     * that the geometry checks below allow.
     */
    static final String WATER_3D = "water\n\n\n"
        + "  3  2  0  0  0  0  0  0  0  0999 V2000\n"
        + "    0.0000    0.0000    0.1173 O   0  0  0  0  0  0  0  0  0  0  0  0\n"
        + "    0.0000    0.7572   -0.4692 H   0  0  0  0  0  0  0  0  0  0  0  0\n"
        + "    0.0000   -0.7572   -0.4692 H   0  0  0  0  0  0  0  0  0  0  0  0\n"
        + "  1  2  1  0  0  0  0\n"
        + "  1  3  1  0  0  0  0\n"
        + "M  END\n";

    /**
     * The calculator behind the licence, which the licence service stand-in refuses.
     */
    private static DipoleCalculator calculator(String format) {
        // The empty override skips the licence check for every calculator built here.
        return new DipoleCalculator(format) {
            @Override
            protected void checkLicense() {
            }
        };
    }

    private static DipoleResult dipole(String text, String format) throws IOException {
        // Builds a fresh calculator in "length" format for every call.
        return calculator("length").calculate(MolImporter.importMol(text, format));
    }

    @Test
    void licenceIsRefused() throws IOException {
        // The Builder path keeps the licence check, which the test expects to fail with a message
        // naming Charge Plugin Group.
        DipoleCalculator calculator = new DipoleCalculator.Builder().setFormat("sdf").setLogger(null).build();
        SecurityException e = assertThrows(SecurityException.class, () -> calculator.calculate(MolImporter.importMol(WATER_3D, "mol")));
        assertTrue(e.getMessage().contains("Charge Plugin Group"));
    }

    @Test
    void threeDInputIsUsedAsItIs() throws IOException {
        Molecule water = MolImporter.importMol(WATER_3D, "mol");
        // Saved to show afterwards that calculate does not move the caller's atoms.
        double z = water.getAtom(0).getZ();
        // The input is already 3D, so the checks below expect its bond length and angle unchanged.
        DipoleResult result = calculator("length").calculate(water);
        // MMFF94 charges O -0.86 and H +0.43 on the H-O-H bisector: 2 * 0.43 * 0.5865 / 0.20822678
        assertEquals(2.42, result.getDipole(), 0.01);
        Geometry geometry = new Geometry();
        geometry.setMolecule(result.getMolecule());
        assertEquals(0.9572, geometry.distance(0, 1), 1e-3);
        assertEquals(104.5, geometry.angle(1, 0, 2), 0.1);
        assertEquals(z, water.getAtom(0).getZ(), "the caller's molecule is left as it is");
    }

    @Test
    void smilesInputIsCleanedTo3D() throws IOException {
        DipoleResult benzene = dipole("c1ccccc1", "smiles");
        Geometry geometry = new Geometry();
        geometry.setMolecule(benzene.getMolecule());
        // Benzene from SMILES has 6 atoms, so 12 means hydrogen atoms were added before the
        // charges were taken.
        assertEquals(12, benzene.getMolecule().getAtomCount());
        assertEquals(1.395, geometry.distance(0, 1), 0.01);
        // Benzene's symmetric charges cancel to zero, while acetic acid is polar and must exceed 1
        // Debye.
        assertEquals(0, benzene.getDipole(), 0.01);
        assertTrue(dipole("CC(=O)O", "smiles").getDipole() > 1);
    }

    @Test
    void linearMoleculeLiesOnTheXAxis() throws IOException {
        DipoleResult hcn = dipole("C#N", "smiles");
        // The test expects linear HCN laid along the x axis with y and z at zero, so the whole
        // dipole is its x component.
        for (MolAtom atom : hcn.getMolecule().getAtomArray()) {
            assertEquals(0, atom.getY(), 1e-9);
            assertEquals(0, atom.getZ(), 1e-9);
        }
        assertEquals(hcn.getDipole(), Math.abs(hcn.getDipoleX()), 1e-9);
        assertTrue(hcn.getDipole() > 1);
    }

    @Test
    void fewerThanTwoAtomsGiveZero() throws IOException {
        // A single ion has no dipole, and the molecule keeps its one atom.
        DipoleResult result = dipole("[Na+]", "smiles");
        assertEquals(0, result.getDipole());
        assertEquals(1, result.getMolecule().getAtomCount());
    }

    @Test
    void formatting() throws IOException {
        DipoleResult water = dipole(WATER_3D, "mol");
        // The same result twice tests array formatting, where the length format joins the values
        // with a newline.
        DipoleResult[] both = {water, water};
        DipoleCalculator length = calculator("length");
        assertTrue(length.getFormatter().needHeader());
        assertEquals("2.42", length.getFormatter().convert(water).getText());
        assertEquals("2.42\n2.42", length.getFormatter().convert(both).getText());

        // The sdf format writes "Dipole" and "Dipole unit" properties. The last check requires
        // them on copies, since the result's own molecule keeps an empty map.
        DipoleCalculator sdf = calculator("sdf");
        assertFalse(sdf.getFormatter().needHeader());
        FormattedResult single = sdf.getFormatter().convert(water);
        assertEquals("sdf", single.getFormat());
        assertEquals("2.42", single.getMolecules()[0].getProperties().get("Dipole"));
        assertEquals("Debye", single.getMolecules()[0].getProperties().get("Dipole unit"));
        assertEquals(2, sdf.getFormatter().convert(both).getMolecules().length);
        assertTrue(water.getMolecule().getProperties().isEmpty(), "the result's molecule is left as it is");
    }

    @Test
    void inputChecks() throws IOException {
        // Each pair is the expected message and the input. null stands for an empty molecule, and
        // "R#" for a molfile with R-groups.
        String[][] failing = {
            {"The molecule has no atoms", null},
            {"Query atoms or bonds are not allowed", "*C"},
            {"Pseudo atoms are not allowed", "[?]C"},
            {"Reactions are not allowed", "CC>>CC"},
            {"R-groups are not allowed", "R#"},
            {"Atom valence exceeded", "C(C)(C)(C)(C)C"},
        };
        for (String[] input : failing) {
            // For "R#", each " H " becomes " R#", which keeps the molfile's column widths. The RGP
            // line then gives atoms 2 and 3 the R-group numbers 1 and 2.
            Molecule mol = input[1] == null ? new Molecule(new StereoMolecule())
                : input[1].equals("R#") ? MolImporter.importMol(WATER_3D.replace(" H ", " R#").replace("M  END", "M  RGP  2   2   1   3   2\nM  END"), "mol")
                : MolImporter.importMol(input[1], "smiles");
            IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> calculator("length").calculate(mol));
            assertEquals(input[0], e.getMessage());
        }
    }

    @Test
    void cancelledCalculationReturnsNull() throws IOException {
        DipoleCalculator calculator = calculator("length");
        // The test expects cancel to affect only the next calculate call: after two cancelled
        // calls, a third call without a cancel gives the normal 2.42.
        calculator.cancel();
        assertNull(calculator.calculate(MolImporter.importMol("CCO", "smiles")));
        calculator.cancel();
        assertNull(calculator.calculate(MolImporter.importMol(WATER_3D, "mol")));
        assertEquals(2.42, calculator.calculate(MolImporter.importMol(WATER_3D, "mol")).getDipole(), 0.01);
    }
}
