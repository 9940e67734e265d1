/*
 * Runs CalculatorMain.run with captured output and error streams, and checks exit codes and
 * messages. A dipole run over a two-line SMILES file must stop at the licence refusal, with exit
 * code 1, a single error line and no output. A run with no arguments and a run naming an unknown
 * calculation must both exit with 1 and print the same usage text to the error stream.
 */
package beldetia.calculator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CalculatorMainTest {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();

    private int run(String... args) throws Exception {
        return CalculatorMain.run(args, new PrintStream(out, true), new PrintStream(err, true));
    }

    @Test
    void licenceRefusalEndsTheRun(@TempDir Path dir) throws Exception {
        Path file = Files.writeString(dir.resolve("in.smi"), "O\nCCO\n");
        assertEquals(1, run("dipole", "-f", "sdf", file.toString()));
        assertEquals("No valid licence for Charge Plugin Group\n", err.toString());
        assertEquals("", out.toString());
    }

    @Test
    void usage() throws Exception {
        assertEquals(1, run());
        String usage = err.toString();
        assertTrue(usage.contains("dipole\tCalculates dipole moment for the given molecule in Debye unit."));
        assertTrue(usage.contains("dipole -f sdf test.mol"));
        assertTrue(usage.contains("-f, --format\toutput format, 'length'"));
        // Clears the error stream so that the second run's text can be compared whole with the
        // first.
        err.reset();
        assertEquals(1, run("quadrupole", "x.mol"));
        assertEquals(usage, err.toString());
    }
}
