/*
 * Runs one calculator over the molecules of the files named on the command line. run finds the
 * calculator whose @Command name equals the first argument and creates its nested builder
 * reflectively. It then sets the builder fields named by options, builds the calculator and
 * calculates every molecule of every file in turn. Results go to the output stream as numbered
 * lines or exported molecules, and per-molecule errors go to the error stream. A licence refusal
 * stops the whole run.
 */
package beldetia.calculator;

import beldetia.calculations.dipole.DipoleCalculator;
import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The command line: {@code java -jar beldetia-calculations.jar COMMAND [OPTIONS] FILE...}. Each
 * calculator's calculate method names its command with {@link Command}, and the fields of its
 * builder that bear {@link Parameter} are its options.
 */
public class CalculatorMain {

    private static final List<Class<?>> CALCULATORS = List.of(DipoleCalculator.class);

    public static void main(String[] args) throws Exception {
        System.exit(run(args, System.out, System.err));
    }

    /**
     * @return the exit code: 0, or 1 for the usage or a refused licence
     */
    static int run(String[] args, PrintStream out, PrintStream err) throws Exception {
        Class<?> calculatorClass = null;
        for (Class<?> calculator : CALCULATORS) {
            // If several calculators share a command name, the last one in the list wins. An empty
            // argument list also leads to the usage.
            if (args.length > 0 && command(calculator).name().equals(args[0])) {
                calculatorClass = calculator;
            }
        }
        if (calculatorClass == null) {
            printUsage(err);
            return 1;
        }
        CalculatorBuilder<?> builder = (CalculatorBuilder<?>) builderClass(calculatorClass).getDeclaredConstructor().newInstance();
        List<String> files = new ArrayList<>();
        // Every argument that is not an option is a file name, so options and files can come in
        // any order. An option consumes the next argument as its value and sets it as a raw
        // String, so annotated fields must be String fields.
        for (int i = 1; i < args.length; i++) {
            Field option = null;
            for (Field field : builder.getClass().getDeclaredFields()) {
                Parameter parameter = field.getAnnotation(Parameter.class);
                if (parameter != null && (args[i].equals("-" + parameter.shortName()) || args[i].equals("--" + parameter.name()))) {
                    option = field;
                }
            }
            if (option == null) {
                files.add(args[i]);
            } else {
                option.setAccessible(true);
                option.set(builder, args[++i]);
            }
        }
        @SuppressWarnings("unchecked")
        ProgressableCalculator<Molecule, ?> calculator = (ProgressableCalculator<Molecule, ?>) builder.build();
        CalculatorFormatter formatter = calculator.getFormatter();
        if (formatter.needHeader()) {
            out.println("#\t" + args[0]);
        }
        // The index counts molecules over all files from 1, so the numbers continue from one file
        // to the next.
        int index = 0;
        for (String file : files) {
            // The read is outside the try, so whatever it throws ends run instead of being
            // reported for one molecule.
            for (Molecule molecule : MolImporter.read(Path.of(file))) {
                index++;
                try {
                    Object result = calculator.calculate(molecule);
                    if (result == null) {
                        throw new IllegalArgumentException("No result: the molecule could not be cleaned to 3D");
                    }
                    CalculatorFormatter.FormattedResult formatted = formatter.convert(result);
                    if (formatted.getText() != null) {
                        out.println(index + "\t" + formatted.getText());
                    } else {
                        for (Molecule resultMolecule : formatted.getMolecules()) {
                            String text = MolExporter.exportToFormat(resultMolecule, formatted.getFormat());
                            // Text without a final newline, such as a SMILES, gets one, so every
                            // exported molecule starts on a new line.
                            out.print(text.endsWith("\n") ? text : text + "\n");
                        }
                    }
                } catch (IllegalArgumentException | IOException e) {
                    // A bad molecule is reported with its index, and the loop goes on to the next
                    // one.
                    err.println(index + "\t" + e.getMessage());
                } catch (SecurityException e) {
                    // A SecurityException, such as checkLicense's refusal, skips every remaining
                    // molecule and gives exit code 1.
                    err.println(e.getMessage());
                    return 1;
                }
            }
        }
        return 0;
    }

    private static void printUsage(PrintStream err) {
        err.println("Usage: java -jar beldetia-calculations.jar COMMAND [OPTIONS] FILE...");
        for (Class<?> calculator : CALCULATORS) {
            Command command = command(calculator);
            err.println();
            err.println(command.name() + "\t" + command.description());
            err.println("\tExample: java -jar beldetia-calculations.jar " + command.name() + " " + command.example());
            for (Field field : builderClass(calculator).getDeclaredFields()) {
                Parameter parameter = field.getAnnotation(Parameter.class);
                if (parameter != null) {
                    err.println("\t-" + parameter.shortName() + ", --" + parameter.name() + "\t" + parameter.description());
                }
            }
        }
    }

    private static Command command(Class<?> calculator) {
        // getMethods lists only public methods and in no set order, so the @Command method must be
        // public and a calculator should carry only one.
        for (Method method : calculator.getMethods()) {
            if (method.isAnnotationPresent(Command.class)) {
                return method.getAnnotation(Command.class);
            }
        }
        throw new IllegalStateException(calculator + " has no command");
    }

    private static Class<?> builderClass(Class<?> calculator) {
        for (Class<?> nested : calculator.getDeclaredClasses()) {
            if (CalculatorBuilder.class.isAssignableFrom(nested)) {
                return nested;
            }
        }
        throw new IllegalStateException(calculator + " has no builder");
    }
}
