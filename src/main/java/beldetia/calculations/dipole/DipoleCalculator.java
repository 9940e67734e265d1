/*
 * Computes a molecule's dipole moment from per-atom partial charges and reports it in Debye,
 * either as a vector length or as a molecule that carries dipole properties. calculate works on a
 * clone: it adds explicit hydrogens, expands S-groups, aromatizes, validates against CHECK_LIST
 * and cleans non-3D input to 3D. It then moves the atoms into the centre-of-mass principal-axes
 * frame with transformIntoPAS, sums charge times coordinate over the atoms and scales the sum. The
 * returned DipoleResult holds that vector and the transformed molecule. The formatter from
 * getFormatter renders it according to the format string that Builder fixes at construction.
 */
package beldetia.calculations.dipole;

import beldetia.calculations.Geometry;
import beldetia.calculations.clean.Cleaner;
import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.calculator.CalculatorBuilder;
import beldetia.calculator.CalculatorError;
import beldetia.calculator.CalculatorFormatter;
import beldetia.calculator.CalculatorInputChecker;
import beldetia.calculator.CalculatorInputValidator;
import beldetia.calculator.CalculatorLogger;
import beldetia.calculator.CalculatorTag;
import beldetia.calculator.Command;
import beldetia.calculator.Parameter;
import beldetia.calculator.ProgressableCalculator;
import beldetia.formats.MolExporter;
import beldetia.marvin.calculations.ChargePlugin;
import beldetia.marvin.modelling.linalg.JLinAlg;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Set;

/**
 * Calculates the dipole moment of a molecule.
 */
@Parameter(description = "Dipole Moment Calculator")
@PublicApi
public class DipoleCalculator extends ProgressableCalculator<Molecule, DipoleResult> {

    /**
     * Collects the output format before construction. build passes only format to the calculator,
     * and the stored logger does not reach it.
     */
    public static class Builder implements CalculatorBuilder<DipoleCalculator> {

        @Parameter(name = "format", shortName = "f", description = "output format, 'length' for the length of the dipole moment vector, or any molecule format (eg. sdf)")
        private String format = "length";

        public String getFormat() {
            return format;
        }

        public Builder setFormat(String format) {
            this.format = format;
            return this;
        }

        @Override
        public DipoleCalculator build() {
            return new DipoleCalculator(format);
        }

        @Override
        public Builder setLogger(CalculatorLogger logger) {
            this.logger = logger;
            return this;
        }

        public CalculatorLogger getLogger() {
            return logger;
        }

        private CalculatorLogger logger;
    }


    /**
     * Checkers that check runs on every molecule; calculate calls check after hydrogenizing and
     * aromatizing, so they see the processed clone, not the caller's input.
     */
    private static final List<CalculatorInputChecker> CHECK_LIST = List.of(
        CalculatorInputValidator.BasicChecker.NOINPUT,
        CalculatorInputValidator.BasicChecker.QUERY,
        CalculatorInputValidator.BasicChecker.PSEUDOATOM,
        CalculatorInputValidator.BasicChecker.REACTION,
        CalculatorInputValidator.BasicChecker.RGROUP,
        CalculatorInputValidator.BasicChecker.VALENCE
    );
    
    /**
     * DIM serves both as the length of every coordinate and vector array and as the dimension
     * compared with getDim and passed to Cleaner; PAS and INPUT are the only values ft is tested
     * against.
     */
    final private static int DIM = 3, PAS = 1, INPUT = 2; // dimension and coordinate system types
    DipoleCalculator(String format) {

        this.format = format;
    }
    
    /**
     * Read by setCalculatedDipoleVector and getDefaultDipoleVector; only
     * setResultCoordinateSystemType changes it.
     */
    private int ft = PAS;  // result coordinate system type
    private final String format; // result format
    double[] inputdm = new double[DIM];
    double[] t_inputdm = new double[DIM];

    /**
     * Shared by calcDipolMomentVector, which zeroes and refills it on each call and returns this
     * same array rather than a copy.
     */
    private double[] dmVector = new double[DIM];  // default dipol vector
    /**
     * Filled by storeInputChirality with one entry per atom and read by resetChiralCenters, so it
     * must be stored first for a molecule with at least as many atoms.
     */
    int[] parityOfAtom;
    int[] chiralityOfAtom;

    /**
     * Transformation of the molecule into the PAS (Principal Axes System).
     * 
     * @param mol
     *            the molecule to transform
     */
    private void transformIntoPAS(Molecule mol){ // translates the molecule to center of mass and rotates it into its PAS axes system
        int atomCount = mol.getAtomCount();

        double[][] geom = new double[atomCount][DIM];
        double[] mass = new double[atomCount]; // mass of the atoms
        double totalMass = 0;

        for(int i=0; i<atomCount; i++){
            MolAtom atom = mol.getAtom(i);
            mass[i] = atom.getMass();
            totalMass += mass[i];
            geom[i][0] = atom.getX();
            geom[i][1] = atom.getY();
            geom[i][2] = atom.getZ();
        }
        // Mass-weighted mean position; a zero totalMass would make every component NaN or infinite
        // in the division below.
        double[] com = new double[DIM]; // center of mass
        for(int i=0; i<atomCount; i++){
            for(int j=0; j<DIM; j++){
                com[j] = com[j] + mass[i] * geom[i][j];
            }
        }
        for(int i=0; i<DIM; i++){
            com[i] = com[i] / totalMass;
        }
        // Coordinates are shifted to the centre of mass before the tensor is built, so the
        // principal axes pass through it.
        for(int i=0; i<atomCount; i++){
            for(int j=0; j<DIM; j++){
                geom[i][j] = geom[i][j] - com[j];
            }
        }

        // Inertia tensor: diagonal terms sum m times the squared distance from each axis, for
        // example I_xx = Σ m(y² + z²), and the off-diagonal terms are -Σ m·x·y, mirrored to keep
        // the matrix symmetric.
        double[][] inertia = new double[DIM][DIM];

        for(int i=0; i<atomCount; i++){ // calculates the diagonal elements of the matrix
            inertia[0][0] += mass[i] * (Math.pow(geom[i][1], 2.0) + Math.pow(geom[i][2], 2.0));
            inertia[1][1] += mass[i] * (Math.pow(geom[i][0], 2.0) + Math.pow(geom[i][2], 2.0));
            inertia[2][2] += mass[i] * (Math.pow(geom[i][0], 2.0) + Math.pow(geom[i][1], 2.0));
        }
        for(int i=0; i<DIM; i++){ // calculates the non-diagonal elements of the matrix
            for(int j=i+1; j<DIM; j++){
                for(int k=0; k<atomCount; k++){
                    inertia[i][j] -= mass[k] * geom[k][i] * geom[k][j];
                }
                inertia[j][i] = inertia[i][j];
            }
        }

        JLinAlg.Matrix inertiaMx = new JLinAlg.Matrix(inertia);
        inertiaMx.diagonalize();
        JLinAlg.Matrix eigvec = inertiaMx.aREV;  // this is the matrix of the eigenvectors

        // If the eigenvector matrix has as many rows as the 3×3 tensor, the atoms are rotated; any
        // other size goes to the axis-placement fallback.
        if(eigvec.getRowCount()==inertiaMx.getRowCount()){
        	// The first two groups of three entries are crossed; a third group equal to minus that
        	// cross product is negated, so the three vectors form a right-handed set and the
        	// rotation does not mirror the molecule.
        	double v31 = eigvec.aVec[1]*eigvec.aVec[5]-eigvec.aVec[2]*eigvec.aVec[4];
        	double v32 = -1.0*(eigvec.aVec[0]*eigvec.aVec[5]-eigvec.aVec[2]*eigvec.aVec[3]);
        	double v33 = eigvec.aVec[0]*eigvec.aVec[4]-eigvec.aVec[1]*eigvec.aVec[3];
        	final double TOL = 1.e-14;
        	// flip the third eigenvector if it is the negated cross product of the first two
        	if((Math.abs(v31+eigvec.aVec[6])<TOL)&&(Math.abs(v32+eigvec.aVec[7])<TOL)&&(Math.abs(v33+eigvec.aVec[8])<TOL)){
        		eigvec.aVec[6] = -1.0*eigvec.aVec[6];
        		eigvec.aVec[7] = -1.0*eigvec.aVec[7];
            		eigvec.aVec[8] = -1.0*eigvec.aVec[8];
        	}
        	// Each centred position is multiplied by the eigenvector matrix, using the same
        	// three-entry groups the flip treats as eigenvectors, and written back onto the
        	// caller's molecule.
        	for(int i=0; i<atomCount; i++){
        		double[] position = JLinAlg.mVMultiply(eigvec, geom[i]);
        		MolAtom atom = mol.getAtom(i);
        		atom.setXYZ(position[0], position[1], position[2]);
        	}
        }else{ // linear molecule: the atoms are placed along the x axis
        	// Distances and angles are read from a clone, because atoms of mol are overwritten as
        	// the loop proceeds.
        	Molecule molClone = mol.clone();
        	Geometry geometry = new Geometry();
        	geometry.setMolecule(molClone);
        	MolAtom atom0 = mol.getAtom(0);
    		atom0.setXYZ(0,0,0);
    		MolAtom atom1 = mol.getAtom(1);
        	double r = geometry.distance(0, 1);
        	atom1.setXYZ(r,0,0);
    		for(int i=2; i<mol.getAtomCount(); i++){
    			MolAtom atom = mol.getAtom(i);
    			r = geometry.distance(0, i);
    			// The 0.1 and 179.9 thresholds treat the angle as degrees. An atom whose angle
    			// 1-0-i lies between them keeps its original coordinates.
    			double angle = geometry.angle(1, 0, i);
    			if(angle>179.9)
                atom.setXYZ(-r, 0, 0);
    			else if(angle<0.1)
                atom.setXYZ(r, 0, 0);
            }
        	// Only x is recentred, using totalMass from the first loop. For example, masses 1 and
        	// 3 at x = 0 and x = 4 give comX = 12/4 = 3, and they end at x = -3 and x = 1.
        	double comX = 0;
        	
        	MolAtom[] atoms = mol.getAtomArray();
        	for(MolAtom atom: atoms) {
        	    comX += atom.getMass()*atom.getX();
        	}
        	comX /= totalMass;
        	for(MolAtom atom: atoms) {
                atom.setX(atom.getX()-comX);
            }
        }
    }
    
    
    
    /**
     * Same charge-times-coordinate sum as calculate, but over the supplied cmxyz rows, which must
     * cover every atom of m. PluginException is rethrown as IllegalArgumentException.
     */
    private double[] calcDipolMomentVector(Molecule m, double[][] cmxyz) throws IllegalArgumentException {
        try {
            ChargePlugin chPlugin = new ChargePlugin();
            chPlugin.setLicenseEnvironment(this.licenseEnvironment);
            chPlugin.setMolecule(m);
            chPlugin.setTakeResonantStructures(true);
            chPlugin.run();

            // Zeroing is required because dmVector is a field that still holds the previous call's
            // sums.
            for (int i = 0; i < dmVector.length; i++) {
                dmVector[i] = 0;
            }

            for (int i = 0; i < m.getAtomCount(); i++) {
                double charge = chPlugin.getTotalCharge(i);

                dmVector[0] += charge * cmxyz[i][0];
                dmVector[1] += charge * cmxyz[i][1];
                dmVector[2] += charge * cmxyz[i][2];
            }
            for (int i = 0; i < dmVector.length; i++) {
                // Same divisor as in calculate. For example, charges +0.5 at x = 1 and -0.5 at x =
                // -1 sum to 1.0, which becomes about 4.80.
                dmVector[i] /= 0.20822678;
            }
            sendProgress(1f);
        } catch (PluginException e) {
            throw new IllegalArgumentException(e);
        }
        return dmVector;
    }

    /**
     * Points dmVector at the chosen array itself, so later writes through dmVector also change
     * t_inputdm or inputdm; any other ft leaves dmVector unchanged.
     */
    private void setCalculatedDipoleVector() {
        if (ft == PAS) {
            dmVector = t_inputdm;
        }

        else if (ft == INPUT) {
            dmVector = inputdm;
        }
    }

    /**
     * Returns null for any frame type other than PAS or INPUT; the parameter shadows the field ft.
     */
    private double[] getPreferedDipoleVector(int ft) {
        if (ft == PAS) {
            return t_inputdm;
        }

        else if (ft == INPUT) {
            return inputdm;
        }
        return null;
    }

    private double[] getDefaultDipoleVector() {
        if (ft == PAS) {
            return t_inputdm;
        }

        else if (ft == INPUT) {
            return inputdm;
        }
        return null;
    }

    private int getCoordinateSystemType() {
        return ft;
    }
    
    /**
     * The returned formatter reads the final format field, compared case-insensitively, so
     * "LENGTH" also selects the numeric output.
     */
    public CalculatorFormatter getFormatter() {
        return new CalculatorFormatter() {

            @Override
            public FormattedResult convert(Object result) {
                // For a molecule format, a single result or an array becomes molecules exported
                // together. Any other result, or the length format, goes to the superclass, which
                // in turn uses convertSingle.
                if (!"length".equalsIgnoreCase(format) && result instanceof DipoleResult) {
                    DipoleResult dipoleResult = (DipoleResult) result;
                    Molecule resMol = getResultMolecule(dipoleResult);
                    return new FormattedResult(new Molecule[] { resMol }, format);
                } else if (!"length".equalsIgnoreCase(format) && result instanceof DipoleResult[]) {
                    DipoleResult[] dipoleResults = (DipoleResult[]) result;
                    Molecule[] resMols = new Molecule[dipoleResults.length];
                    for (int i = 0; i < resMols.length; i++) {
                        resMols[i] = getResultMolecule(dipoleResults[i]);
                    }
                    return new FormattedResult(resMols, format);
                } else {
                    return super.convert(result);
                }
            }

            @Override
            protected String convertSingle(Object result) {
                return getAsString(result);
            }

            // A header is requested only for the numeric length output, not for molecule formats.
            public boolean needHeader() {
                if (format.equalsIgnoreCase("length")) {
                    return true;
                }
                return false;
            }

            private String getAsString(Object result) {

                if (result instanceof DipoleResult) {
                    DipoleResult dipole = (DipoleResult) result;
                    try {
                        if (format.equalsIgnoreCase("length")) {
                            // Two decimals: a dipole of 1.234 prints as "1.23" and 0.5 as "0.50".
                            DecimalFormat decFormat = new DecimalFormat("0.00");
                            return decFormat.format(dipole.getDipole());
                        } else {
                            return MolExporter.exportToFormat(getResultMolecule(dipole), format);
                        }

                    } catch (IOException e) {
                        // the result cannot be written into the desired format
                        return result.toString();
                    }

                } else {
                    return result.toString();
                }
            }

            // Clones the result molecule, so the properties are added to a copy and the
            // DipoleResult itself is left unchanged.
            private Molecule getResultMolecule(DipoleResult res) {
                DecimalFormat decFormat = new DecimalFormat("0.00");
                Molecule mol = res.getMolecule().clone();
                mol.setProperty("Dipole", decFormat.format(res.getDipole()));
                mol.setProperty("Dipole X", decFormat.format(res.getDipoleX()));
                mol.setProperty("Dipole Y", decFormat.format(res.getDipoleY()));
                mol.setProperty("Dipole Z", decFormat.format(res.getDipoleZ()));
                mol.setProperty("Dipole unit", res.getUnit().toString());
                return mol;
            }
        };
    }

    /**
     * Returns an empty list when every checker passes; calculate treats a non-empty list as an
     * error.
     */
    @Override
    public List<CalculatorError> check(Molecule data) {
        return CalculatorInputValidator.getErrorList(this, data, CHECK_LIST);
    }

    /**
     * On every return path, including null and thrown exceptions, the finally block calls
     * finishCalculation after startCalculation.
     */
    @Override
    @Command(name = "dipole", description = "Calculates dipole moment for the given molecule in Debye unit.", example = "-f sdf test.mol", group = Command.Group.CHARGE)
    public DipoleResult calculate(Molecule molecule) throws IllegalArgumentException {

        try {
            startCalculation();
            checkLicense();
            // The caller's molecule is never modified; all later steps, and the returned result,
            // use this clone.
            Molecule mol = molecule.clone();
            // Implicit hydrogens become explicit, so they take part in the mass, geometry and
            // charge sums.
            Hydrogenize.convertImplicitHToExplicit(mol);
            mol.expandSgroups();
            mol.aromatize();

            boolean is3D = false;

            if (mol.getDim() == DIM) {
                is3D = true;
            }

            List<CalculatorError> checkResults = check(mol);

            if (!checkResults.isEmpty()) {
                throw new IllegalArgumentException(getErrorMessage(checkResults));
            }

            // A molecule with fewer than two atoms yields a zero vector before cleaning or
            // transformIntoPAS, whose linear fallback reads atom 1.
            if (mol.getAtomCount() < 2) {
                return new DipoleResult(0, 0, 0, mol);
            }

            boolean isCleaned;
            // non-3D input is cleaned to 3D first
            if (!is3D) {

                // Null is returned if the user cancels during cleaning or cleaning fails, so the
                // caller must handle a null result.
                isCleaned = Cleaner.clean(mol, DIM, "c30", new CalculatorMProgressMonitor(this, 0, 80));

            if (isCancelled()) {
                cancelCalculation();
                return null;
            }

                if (!isCleaned) {
                    return null; // cleaning failed
                }
            }

            // The molecule is moved to the centre of mass first; for a charged molecule, the sum
            // of charge times position depends on the origin, so this fixes the reference point.
            transformIntoPAS(mol);
            // Progress jumps to 0.9 after the cleaning phase reported up to 80, or to 0.5 when no
            // cleaning ran.
            if(!is3D){
                sendProgress(0.9f);
            }
            else{
                sendProgress(0.5f);
            }

            if (isCancelled()) {
                cancelCalculation();
                return null;
            }
            
            // calculate dipole moment in the PAS frame
            double[] dipoleVector = new double[DIM];

            // Charges are computed on the already transformed clone, so the components are along
            // the principal axes.
            try {
                ChargePlugin chPlugin = new ChargePlugin();
                chPlugin.setLicenseEnvironment(this.licenseEnvironment);
                chPlugin.setMolecule(mol);
                chPlugin.setTakeResonantStructures(true);
                chPlugin.run();

                MolAtom atom;
                for (int i = 0; i < mol.getAtomCount(); i++) {
                    double charge = chPlugin.getTotalCharge(i);
                    atom = mol.getAtom(i);

                    dipoleVector[0] += charge * atom.getX();
                    dipoleVector[1] += charge * atom.getY();
                    dipoleVector[2] += charge * atom.getZ();
                }

                // Dividing the charge-weighted sum by this constant gives the value the command
                // reports in Debye.
                for(int i=0; i<dipoleVector.length; i++) {
                    dipoleVector[i] /= 0.20822678;
                }
                sendProgress(1f);
            } catch (PluginException e) {
                throw new IllegalArgumentException(e);
            }

            // The result keeps the PAS-transformed clone, so exported molecules carry the rotated
            // coordinates.
            return new DipoleResult(dipoleVector[0], dipoleVector[1], dipoleVector[2], mol);

        } finally {
            finishCalculation();
        }
        
    }

    /**
     * For each atom with non-zero stored parity, the steps run in this order: set parity, set
     * chirality to 0 and then 16, set parity again, and set the atom flags with mask 7. ac must
     * not exceed the length of parityOfAtom.
     */
    private void resetChiralCenters(Molecule mol, int ac){
    	for(int i=0; i<ac; i++){
    		if(parityOfAtom[i]!=0){
          	mol.setParity(i, parityOfAtom[i]);
          		mol.setChirality(i, 0);
    			mol.setChirality(i, 16);
          		mol.setParity(i, parityOfAtom[i]);
          		mol.getAtom(i).setFlags(parityOfAtom[i], 7);
          	}
    	}
    }
    
    /**
     * Allocates both arrays to the molecule's atom count, replacing any earlier contents, and
     * records each atom's local parity and chirality.
     */
    private void storeInputChirality(Molecule m){
		int ac = m.getAtomCount();
		parityOfAtom = new int[ac];
		chiralityOfAtom = new int[ac]; 
		for(int i = 0; i<ac; i++){
			parityOfAtom[i] = getInputLocalParity(i,m);
			chiralityOfAtom[i] = m.getChirality(i);
		}
    }
    
    private int getInputLocalParity(int ai,Molecule m){
    	return m.getLocalParity(ai);
    }
    
    private void setResultCoordinateSystemType(int frameType) {
        ft = frameType;
    }

    public String getProductName() {
        return "Charge Plugin Group";
    }
    
    public Set<CalculatorTag> tags() {
        return CalculatorTag.DIPOLE.asSet();
    }
    
}
