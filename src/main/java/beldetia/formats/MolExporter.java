/*
 * Exports one molecule as text in the format named by a string, using OpenChemLib's molfile and
 * isomeric SMILES writers. The sdf case builds on the mol case.
 */
package beldetia.formats;

import beldetia.struc.Molecule;

import com.actelion.research.chem.IsomericSmilesCreator;
import com.actelion.research.chem.MolfileCreator;

import java.io.IOException;
import java.util.Map;

/**
 * Writes a molecule as text in a molecule format.
 */
public class MolExporter {

    /**
     * @param format "mol", "sdf" (the molfile with the molecule's properties as data fields) or
     *               "smiles", in any letter case
     * @throws IOException for any other format
     */
    public static String exportToFormat(Molecule mol, String format) throws IOException {
        // The format is lowercased first, so "SDF" and "sdf" give the same text.
        switch (format.toLowerCase()) {
            case "mol":
                return new MolfileCreator(mol.getStereoMolecule(), false).getMolfile();
            case "sdf":
                StringBuilder sdf = new StringBuilder(exportToFormat(mol, "mol"));
                for (Map.Entry<String, String> property : mol.getProperties().entrySet()) {
                    // Each property becomes one SD data item, written in the map's iteration
                    // order. Example: the key logP with the value 1.2 gives the lines "> <logP>"
                    // and "1.2", then a blank line.
                    sdf.append("> <").append(property.getKey()).append(">\n").append(property.getValue()).append("\n\n");
                }
                return sdf.append("$$$$\n").toString();
            case "smiles":
                return IsomericSmilesCreator.createSmiles(mol.getStereoMolecule());
            default:
                throw new IOException("Unknown molecule format: " + format);
        }
    }
}
