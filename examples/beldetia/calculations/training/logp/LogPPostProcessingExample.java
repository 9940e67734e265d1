/*
 * Reads every molecule of the file and corrects the same fixed prediction for each one. The
 * printed values therefore differ only by what the post-processor makes of each molecule.
 */
package beldetia.calculations.training.logp;

import beldetia.calculations.pka.Ionizer;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.nio.file.Path;

/**
 * Prints the corrected logP of each molecule of a file, one a line. It plays the part of the
 * predictor that sets up the post-processor.
 * <p>
 * Arguments: {@code FILE PREDICTION [HBOND_COUNT [METHOD_TYPE]]}
 */
public class LogPPostProcessingExample {

    public static void main(String[] args) throws Exception {
        double prediction = Double.parseDouble(args[1]);
        // Without a third argument the count is 0.
        double count = args.length > 2 ? Double.parseDouble(args[2]) : 0;
        LogPPredictionPostProcessor processor = new LogPPredictionPostProcessor();
        for (Molecule mol : MolImporter.read(Path.of(args[0]))) {
            // A new Ionizer is built for each molecule, because its per-atom tables are sized and
            // filled for the molecule it was built from.
            processor.resetIonizer(mol, new double[]{count, count}, new Ionizer(mol));
            if (args.length > 3) {
                processor.setMethodType(args[3]);
            }
            System.out.println(processor.postprocess(mol, prediction));
        }
    }
}
