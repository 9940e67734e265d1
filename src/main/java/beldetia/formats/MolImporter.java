/*
 * Turns file text or a single record into Molecule objects backed by OpenChemLib structures. read
 * loads the whole file as UTF-8 and picks SMILES mode by a case-insensitive ".smi" ending. It
 * splits the text into records and hands each non-blank one to importMol, which chooses the
 * molfile or SMILES parser and wraps the result. Failures of any kind surface as IOException.
 */
package beldetia.formats;

import beldetia.struc.Molecule;

import com.actelion.research.chem.MolfileParser;
import com.actelion.research.chem.SmilesParser;
import com.actelion.research.chem.StereoMolecule;
import com.actelion.research.chem.reaction.Reaction;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads molecules from MOL and SDF files, and from SMILES files (".smi", one a line).
 */
public class MolImporter {

    /**
     * @return every molecule of the file, in file order
     */
    public static List<Molecule> read(Path file) throws IOException {
        String text = Files.readString(file, StandardCharsets.UTF_8);
        boolean smiles = file.toString().toLowerCase().endsWith(".smi");
        List<Molecule> molecules = new ArrayList<>();
        // SMILES files split at every line break. Other files split at each "$$$$" line, which
        // ends an SDF record, so a MOL file without one stays a single record. The separator and
        // the rest of its line are dropped.
        for (String record : text.split(smiles ? "\\R" : "(?m)^\\$\\$\\$\\$.*\\R?")) {
            if (!record.isBlank()) {
                // SMILES lines are trimmed of surrounding spaces. Molfile records keep their
                // header lines untouched, because the molfile layout depends on line positions.
                molecules.add(importMol(smiles ? record.trim() : record, smiles ? "smiles" : "mol"));
            }
        }
        return molecules;
    }

    /**
     * Reads one molecule. A reaction SMILES gives one molecule holding all of its molecules, which
     * knows that it holds a reaction.
     *
     * @param format "smiles", else a molfile is read
     */
    public static Molecule importMol(String text, String format) throws IOException {
        StereoMolecule mol = new StereoMolecule();
        try {
            if (!"smiles".equalsIgnoreCase(format)) {
                new MolfileParser().parse(mol, text);
            } else if (SmilesParser.isReactionSmiles(text.getBytes(StandardCharsets.UTF_8))) {
                Reaction reaction = new SmilesParser().parseReaction(text);
                for (int i = 0; i < reaction.getMolecules(); i++) {
                    mol.addMolecule(reaction.getMolecule(i));
                }
                // Returns early with the reaction flag set. Every molecule of the reaction has
                // been merged into one structure, in the reaction's own index order.
                return new Molecule(mol, true);
            } else {
                // Only the first whitespace-separated token is parsed, so a name after the SMILES
                // is ignored: "CCO ethanol" reads as CCO.
                new SmilesParser().parse(mol, text.split("\\s+")[0]);
            }
        } catch (Exception e) {
            // Any parser exception, runtime ones included, becomes an IOException carrying the
            // parser's message, so callers handle one checked type.
            throw new IOException("Cannot read molecule: " + e.getMessage(), e);
        }
        return new Molecule(mol);
    }
}
