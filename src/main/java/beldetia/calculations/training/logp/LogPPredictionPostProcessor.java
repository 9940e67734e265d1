/*
 * Adjusts a logP prediction for one molecule with corrections for charged atoms, counter-ions,
 * H-bonds, aliphatic rings, halogens on boron or arsenic and, for the "INVIVO" method type, cation
 * chain length. postprocess makes sure per-atom ID pairs exist, then processMolecule resets the
 * per-molecule counters and visits every atom. Each charged N, O, S and C atom gets an ion type
 * and raises a cation or anion counter, and pKa-based and halogen increments are summed along the
 * way. getCorrection then turns those counters into the molecule correction. resetIonizer must
 * supply the ionizer before processing, because nearly every step queries it for groups, rings,
 * valence states and pKa values.
 */
package beldetia.calculations.training.logp;

import static beldetia.calculations.BasicAtomicFunctionals.*;

import beldetia.calculations.pka.Ionizer;
import beldetia.calculations.training.AtomicContributionBasedPostProcessor;
import beldetia.struc.Molecule;

/**
 * This class implements the postprocessor for logP prediction.
 */
public class LogPPredictionPostProcessor extends AtomicContributionBasedPostProcessor {
    /**
     * Index 0 weights the VG-type terms (H-bonds, rings, halogens, ionic increment), and index 3
     * scales down the whole correction in postprocess. With all zeros, the ring and halogen terms
     * vanish, the H-bond term uses only HBondCount[1], and the correction is applied in full.
     */
    double[] methodWeights = {0.0,0.0,0.0,0.0}; //this is a default setting.
    double[] HBondCount = null;
    /**
     * Counter-ion concentrations fed to getKationCorrection and getAnionCorrection.
     */
    double cKation = 0.1;
    double cAnion = 0.1;
    Molecule mol;
    /**
     * Ion type codes stored in ionTypes; 0 marks an atom that was never classified.
     */
    private static final int COOn = 1;
    private static final int On = 2;
    private static final int Np = 4;
    private static final int Sn = 3;
    private static final int aNp = 5;
    private static final int Nn = 6;
    private static final int Cn = 7;
    private static final int XOOOn = 8;
    private static final int aOp = 9;
    /**
     * Per-molecule ion counters, filled by processAtom, cleared by resetProcessor and read by the
     * correction methods.
     */
    private int araAnion_N = 0;
    private int aliAnion_N = 0;
    private int araKation = 0;
    private int aliKation = 0;
    private int aliAnion_CO = 0;
    private int aliAnion_O = 0;
    private int aliAnion_S = 0;
    private int aliAnion_C = 0;
    private int aliAnion_XOOO = 0;
    private int[] ionTypes;
    /**
     * Output of the latest calcShortestDistance call: the atoms reached in visit order and their
     * bond distances. Each call overwrites it.
     */
    private int sphereSize = 0;
    private int[] sphere;
    private int[] shortestDist;
    private int[][] ctab;
    double ionicInc = 0.0;
    double halogenInc = 0.0;
    /**
     * Only "INVIVO" enables calcInvivoCationicInc. The molecule-wide postprocess clears this field
     * after each use, so it has to be set again for every molecule.
     */
    String actMethodType = "";

    /**
     * Set by getAliX and cleared at the start of each ring in getRingClouserCorrection.
     */
    boolean unknownStrucEffect;
    Ionizer ionizer;
    /**
     * One pair per atom, as returned by LogPUtil.getAtomID; processAtom and the ring scan match
     * both entries against fixed codes.
     */
    int[][] atomIDs;
    /**
     * When false, the atom-wise postprocess adds no share of the molecule correction.
     */
    protected boolean processIons;

    @Override
    public double postprocess(Molecule data, double prediction) {
        // The molecule is kept for the ring scan and the in-vivo term, which read atoms through
        // mol rather than a parameter.
        mol = data;
        
        // IDs given through setAtomIDs are used as they are; otherwise they are built here. Either
        // way they are dropped after this call.
        if (atomIDs == null) {
            atomIDs = getAtomIDs(data);
        }

        processMolecule(data, -1);

        // Example: with methodWeights[3] = 0.25 and a summed correction of 2.0, the result is
        // prediction + 1.5.
        double value = prediction + (1.0 - methodWeights[3]) * (getCorrection() + ionicInc + halogenInc);
        atomIDs = null;
        actMethodType = "";

        return value;
    }

    /**
     * Calculates the structural correction on a molecule
     *
     * @return the structural correction
     */
    protected double getStructuralIncrement(Molecule data) {
        // Unlike postprocess, this always rebuilds the IDs and returns getCorrection alone,
        // without ionicInc, halogenInc or the methodWeights[3] scaling.
        mol = data;
        atomIDs = getAtomIDs(data);
        // -1 initiates model processing for all atoms.
        processMolecule(data, -1);
        double cor = getCorrection();
        atomIDs = null;
        
        return cor;
    }

    /**
     * The array must have one entry per atom of the next molecule, in atom order.
     */
    public void setAtomIDs(int[][] atomIDs) {
        this.atomIDs = atomIDs;
    }

    private int[][] getAtomIDs(Molecule mol) {
        int[][] ids = new int[mol.getAtomCount()][2];
        for (int i = 0; i < mol.getAtomCount(); i++) {
            ids[i] = LogPUtil.getAtomID(mol, i);
        }
        return ids;
    }
    
    /**
     * Must run before the atom loop because processAtom only increments counters. It also captures
     * the connection table that the distance and neighbour scans rely on.
     */
    void resetProcessor(Molecule molecule) {
        ionTypes = new int[molecule.getAtomCount()];
        ctab = molecule.getCtab();           
        araAnion_N = 0;
        aliAnion_N = 0;
        araKation = 0;
        aliKation = 0;
        aliAnion_CO = 0;
        aliAnion_O = 0;
        aliAnion_S = 0;
        aliAnion_C = 0;
        aliAnion_XOOO = 0;
        ionicInc = 0.0;
        halogenInc = 0.0;
    }

    void resetIonizer(Molecule mol, double[] HBondCounts, Ionizer ionizer) {
        HBondCount = HBondCounts;
        this.ionizer = ionizer;

    }

    void setMethodWeights(double[] weights) {
        this.methodWeights = weights;
    }

    public void setMethodType(String methodType) {
        this.actMethodType = methodType;
    }

    void setKationConcentration(double cKation) {
        this.cKation = cKation;
    }

    void setAnionConcentration(double cAnion) {
        this.cAnion = cAnion;
    }

    /**
     * Reads the counters and ionTypes left by the most recent processMolecule call, so it is only
     * meaningful right after one.
     */
    private double getCorrection() {
        double zcorr = getZCorrection_New();
        double an = getAnionCorrection(cAnion);
        double kat = getKationCorrection(cKation);
        double hbond = getHBondCorrection();
        double invivo_kat = calcInvivoCationicInc();
        double rcorr = getRingClouserCorrection();
        return an + kat + zcorr + hbond + invivo_kat + rcorr;
    }

    double getHBondCorrection() {
        // Example: w0 = 0.5, HBondCount = {2, 4} gives 0.65 * (1 + 2) = 1.95.
        return 0.65 * (methodWeights[0] * HBondCount[0] + (1.0 - methodWeights[0]) * HBondCount[1]);
    }

    /**
     * Every atom is classified whatever atomIndex is, so the ion counts stay molecule-wide; only
     * the ionic and halogen increments are limited to atomIndex.
     */
    private void processMolecule(Molecule molecule, int atomIndex) {
        resetProcessor(molecule);
        
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            processAtom(molecule, i, ionizer, atomIndex);
        } 
    }

    /**
     * Atoms matching this test are skipped by processAtom, so a ylide-marked nitro group is not
     * counted as a cation–anion pair.
     */
    private boolean isYlideNO2(int index) {
        if (ionizer.getPolarGroupProperty(index) == YLIDE) {
            if (ionizer.getCarboxy(index) == NO2) {
                return true;
            }
            else if(ionizer.getCarboxy(index) == ARNO2){        	
        	return true;
            }
        }
        return false;
    }
    /**
     * Each aliphatic ring is scored once: the first unvisited ring atom picks its smallest ring,
     * and every atom of that ring is marked used. Carbons are classified by type code, oxygens are
     * counted, and any other element sets both f and ff. The sum is scaled by methodWeights[0].
     * Example: a six-membered carbocycle with one code-14 carbon and one code-79 carbon carrying
     * an ROH neighbour adds 0.06 + 0.12 = 0.18 before weighting.
     */
    private double getRingClouserCorrection(){
        // With no aliphatic rings the scan is skipped.
        int ringCount = ionizer.getAliRingCount();
        if(ringCount == 0){
            return 0.0;
        }
        int[] used = new int[mol.getAtomCount()];
        double sum = 0.0;
        for(int i = 0; i < mol.getAtomCount(); i++){
            if(ionizer.isInRing(i) && used[i] != 1){
                int ringIndex = ionizer.getSmallestRingIndex(i);
                int[] ring = ionizer.getAliRing(ringIndex);
                int ox=0;
                int s=0;
                int s_=0;
                boolean f=false;
                boolean ff=false;
                // Cleared per ring because getAliX only ever sets it.
                unknownStrucEffect=false;
                int OR=0;//R1----OR
                int OH=0;
                int OR_R=0;
                int Keto=0;
                for(int j = 0 ; j < ring.length; j++){
                    int ra = ring[j];
                    used[ra] = 1;
                    int pc = mol.getAtom(ra).getAtno();
                    if(pc == 6){  
                    	// Codes 14, 102 and 58 count toward s and code 19 toward s_. The listed
                    	// oxygen-bearing codes add neighbour counts from getAliX, code 223 is
                    	// neutral, and any other carbon code marks the ring as not handled.
                    	switch(atomIDs[ra][1]){
                    	case 14:////EneO -1
                    	case 102://aEneO -1
                    	case 58://arom_Ene -3
                    	s++;
                    	break;
                    	case 19:s_++;break;
                    	case 88://aB_O__-2 //1=2
                    	case 44://aEle__-2
                    	{int[] t=getAliX(ra);OR_R+=t[2];break;}
                   	case 48://alA_CO
                   	{int[] t=getAliX(ra);Keto+=t[3];break;}
                    	case 123:
                    	case 79:// All_O 0
                    	{int[] t=getAliX(ra);OH+=t[0];OR+=t[1];OR_R+=t[2];break;}
                    	case 93://
                    	case 49://
                    	case 142://
                    	case 137:{int[] t=getAliX(ra);OH+=t[0];OR+=t[1];break;}//ali_O -2	
                    	case 84://aarom_O -1
                    	{int[] t=getAliX(ra);OH+=t[0];OR+=t[1];OR_R+=t[2];break;}
                    	
                    	case 223://aarom_N*
                    	break;
                    	default:
                    	f=true; 
                    	}
                    }else if(pc == 8){              
                        ox++;
                    }else{
                        f = true;
                        ff = true;
                    }
                }
                // A ring is scored if all its atoms are handled and no neighbour has an unknown
                // effect. A ring with keto neighbours is also scored when it holds only carbon and
                // oxygen.
                boolean canGo = false;
                if(!f && !unknownStrucEffect){
                    canGo = true;
                }else if(Keto!=0&&!ff){ 
                	canGo = true;
                }
                if(canGo){
                	// Keto rings get only the keto term, -0.3 per exocyclic keto neighbour.
                	if(Keto!=0){
                	sum += -0.3*Keto;
                	}
                	else {
                	// Carbocycles get the s terms, plus the oxygen terms only from five members
                	// up. Rings with one oxygen get only the oxygen terms, and rings with two or
                	// more oxygens add nothing.
                	if(ox == 0){
                		sum += 0.06 * s +0.05* s_;
                		if(ring.length >= 5){
                			sum += 0.12*OH +0.1*OR_R+0.1*OR;
                		}
                	}
                	else if(ox == 1){
                		sum += 0.12*OH +0.1*OR_R+0.1*OR;
                	}
                	}
                }
            }
        }
        // A zero methodWeights[0] switches the whole ring term off.
        return sum * methodWeights[0];
    }
    
    /**
     * Returns the counts {OH, OR, OR in ring, keto}. Sets unknownStrucEffect, which is cleared for
     * each ring, when any neighbour has a carboxy code not handled below. Codes 2907 and -1 are
     * ignored.
     */
    private int[] getAliX(int atomIndex){
    	int incOH=0;
    	int incOR=0;
    	int incOR_r=0;
    	int incKeto=0;
    	int incKeto_r=0;
    	int[] x=new int[4];
    	// Each neighbour is classified by its ionizer carboxy code. Ring ethers are counted apart
    	// from chain ethers, and only keto neighbours outside a ring reach x[3].
    	for(int i=0;i<ctab[atomIndex].length;i++){
    		if(ionizer.getCarboxy(ctab[atomIndex][i])==ROH){//OH
    			incOH++;
        	}
    		else if(ionizer.getCarboxy(ctab[atomIndex][i])==ROR){//aOH
        		if(ionizer.isInRing(ctab[atomIndex][i])){
        			incOR_r++;
        		}else{
        			incOR++;
        		}
        	}else if(ionizer.getCarboxy(ctab[atomIndex][i])==KETO){//Keto
        		if(ionizer.isInRing(ctab[atomIndex][i])){
        			incKeto_r++;
        		}
        		else{
        			incKeto++;
        		}
        	}else if(ionizer.getCarboxy(ctab[atomIndex][i])==ETENE){
        	}else if(ionizer.getCarboxy(ctab[atomIndex][i])==-1){//all o    		
    		}else{
    		unknownStrucEffect=true;
        	}
        }
        x[0]=incOH;x[1]=incOR;x[2]=incOR_r;x[3]=incKeto;
        return x;
    }
    /**
     * Like isYlideNO2, a match makes processAtom skip the atom entirely.
     */
    private boolean isYlideTMAO(int index) {
        if (ionizer.getPolarGroupProperty(index) == YLIDE_TMAO) {
            if (ionizer.getCarboxy(index) == YLIDE) {
                return true;
            }
        }
        return false;
    }
    private boolean isYlidePYRRNO(int index) {
        if (ionizer.getPolarGroupProperty(index) == PYRRNO) {
            if (ionizer.getCarboxy(index) == YLIDE) {
                return true;
            }
        }
        return false;
    }
    private void processAtom(Molecule molecule, int atomIndex, Ionizer ionizer, int actIndex) {
        // Ylide groups are skipped before classification, so they add to no counter and no
        // increment.
        if (isYlideNO2(atomIndex)) {
        	return;
        }
        if (isYlidePYRRNO(atomIndex)) {
        	return;
        }
        if (isYlideTMAO(atomIndex)) {
        	return;
        }
        int[] atomicId = atomIDs[atomIndex];
        int pc = molecule.getAtom(atomIndex).getAtno();
        int charge = molecule.getAtom(atomIndex).getCharge();

        // Charged N whose first ID entry is 1 or 2: code 200 is a cation and code 12 an anion.
        // Codes 72, 156 and 36 are left out. Code 2592 counts as an aromatic anion but gets no ion
        // type. Any other code is a cation if its carboxy code is CYANO, otherwise an anion.
        if (pc == 7 && (atomicId[0] == 1 || atomicId[0] == 2) && charge != 0) {
            // 7 := N
            
            switch (atomicId[1]) {
            case 200://aliQuat
            	aliKation++;
            	ionTypes[atomIndex] = Np;
            	break;
            case 12://aliN -1
            	aliAnion_N++;
            	ionTypes[atomIndex] = Nn;
            	break;
            case 72://N__H -1
            case 156://MetE -1
            case 36://D1O_N +1
            	break;
            case 2592://Q_N_fer +2
            	araAnion_N++;
            	break;
            default:
            	if(ionizer.getCarboxy(atomIndex)==CYANO){//useing carboxy. +1
            		aliKation++;
            		ionTypes[atomIndex] = Np;
            	}else{
            		aliAnion_N++;
            		ionTypes[atomIndex] = Nn;
            	}
            		
        }
        }    
        // Charged N whose first ID entry is 3: the listed codes are aliphatic (Np) or aromatic
        // (aNp) cations. Any other code is an aliphatic cation unless its carboxy code is RNO.
        if (pc == 7 && charge != 0 && atomicId[0] == 3) {
            switch (atomicId[1]) {
            case 223://N*
            	aliKation++;
            	ionTypes[atomIndex] = Np;
            	break;
            case 228://N**
            	aliKation++;
            	ionTypes[atomIndex] = Np;
            	break;
            case 267://dis_N*
            	aliKation++;
            	ionTypes[atomIndex] = Np;
            	break;
            case 2593://ar_N*
            	araKation++;
            	ionTypes[atomIndex] = aNp;
            	break;
            case 2598://dis_ar_N*
            	araKation++;
            	ionTypes[atomIndex] = aNp;
            	break;
                case 9078:
                    araKation++;
            	ionTypes[atomIndex] = aNp;
            	break;
                case 9108:
            	araKation++;
            	ionTypes[atomIndex] = aNp;
            	break;
            default:
            if(ionizer.getCarboxy(atomIndex)!=RNO){//useing carboxy. +-
            	aliKation++;
            	ionTypes[atomIndex] = Np;
            }
            }
        }       
        if (pc == 7 && charge != 0 && atomicId[0] == 4) {
        	aliKation++;
            ionTypes[atomIndex] = Np;
        }
        // Charged O with first ID entry 1. Codes 50, 52 and unlisted codes also add a pKa term, (1
        // - w0) * (-0.105 * pKa - 1.16). Example: w0 = 0 and pKa 4 give -1.58.
        if (pc == 8 && charge != 0 && atomicId[0] == 1) {
            switch (atomicId[1]) {
                case 6://COO
                    aliAnion_CO++;
                    ionTypes[atomIndex] = COOn;
                    break;
                case 50://AlA_CO
                case 52://AlA_OH
                    aliAnion_O++;
                    ionTypes[atomIndex] = On;
                    if(actIndex == -1 || actIndex == atomIndex){
                    	ionicInc += (1.0-methodWeights[0])*(-0.105*ionizer.getMpk0(atomIndex) - 1.16);
                    }
                    break;
                case 36:
                	aliAnion_XOOO++;
                    ionTypes[atomIndex] = XOOOn;
                    break;
                default:
                    aliAnion_O++;
                    ionTypes[atomIndex] = On;
                    if(actIndex == -1 || actIndex == atomIndex){
                    	ionicInc += (1.0-methodWeights[0])*(-0.105*ionizer.getMpk0(atomIndex) - 1.16);
                    }
                }
        }
        else if (pc == 8 && charge==1 && atomicId[0] == 2) {
            switch (atomicId[1]) {
	            case 2592://Q1_0fer
	            	araKation++;
	                ionTypes[atomIndex] = aOp;
	            	break; 
            default:
            	break;
            }
        }
        // Any charged sulfur counts as an anion, whatever its ID.
        if (pc == 16 && charge != 0) {
            aliAnion_S++;
            ionTypes[atomIndex] = Sn;
        }
        //Cn
        if (pc == 6 && charge != 0 && atomicId[0] == 3) {
        	aliAnion_C++;
            ionTypes[atomIndex] = Cn;
        }

        // Classification above runs for every atom, but the halogen increments below apply only to
        // the target atom, or to all atoms when actIndex is -1.
        if(actIndex != -1 && actIndex != atomIndex){
            return;
        }
        
        // Atomic number 33 (arsenic) with type code 108 gets the neighbouring-halogen increment.
        if(pc == 33 && (atomicId[1] == 108)){
            halogenInc += getXHalogenInc(atomIndex); 
        }
        // Trivalent boron with code 122 or 108 gets 1.5 times the increment. Codes 48 and 78 and
        // other valence states get nothing, and any other trivalent boron gets the plain
        // increment.
        if(pc==5){
        	if((atomicId[1] == 122 || atomicId[1] == 108)&&ionizer.getValenceState(atomIndex)==3){
        			halogenInc += 1.5* getXHalogenInc(atomIndex);
        	}
        	else if((atomicId[1] == 48||atomicId[1] == 78)||ionizer.getValenceState(atomIndex)!=3){
        		// no increment for these atom types or valence states
        	}else{
        		halogenInc += getXHalogenInc(atomIndex); 
        	}
        }
    }

    /**
     * -0.35 per halogen neighbour, scaled by methodWeights[0]. Example: three halogens with w0 = 1
     * give -1.05.
     */
    private double getXHalogenInc(int atomIndex){
        int inc = 0;
        for(int i = 0; i < ctab[atomIndex].length; i++){
            if(ionizer.getCarboxy(ctab[atomIndex][i]) == HALOGEN){
                inc++;
            }
        }
        return -0.35 * inc * methodWeights[0];
    }

    /**
     * Only the first matching cation/anion pair, in this priority order, contributes its factor
     * times the smaller of the two counts. Example: aliKation 2 and aliAnion_CO 1 give 4.3 * 1 =
     * 4.3, and no later pair is added.
     */
    double getZCorrection_New(){
        double logPMicro = 0.0;
        if(((aliKation>0)&(aliAnion_CO>0))){
        	logPMicro += 4.3*getDipolFact(aliKation,aliAnion_CO);
        }
        else if((aliAnion_CO>0)&(araKation>0)){
        	logPMicro += 3.3*getDipolFact(araKation,aliAnion_CO);
        }
        else if((aliKation>0)&(aliAnion_O>0)){
        	logPMicro += 4.3*getDipolFact(aliKation,aliAnion_O);
        }
        else if((araKation>0)&(aliAnion_XOOO>0)){
        	logPMicro += 1.2*getDipolFact(araKation,aliAnion_XOOO);
        } 
        else if((aliKation>0)&(aliAnion_XOOO>0)){
        	logPMicro += 4.4*getDipolFact(aliKation,aliAnion_XOOO);
        }
        else if((aliKation>0)&(aliAnion_S>0)){
        	logPMicro += 4.2*getDipolFact(aliKation,aliAnion_S);
        }
//outer pair by dipol
        
        else if((aliKation>0)&(aliAnion_N>0)){
        	logPMicro += 3.1*getDipolFact(aliKation,aliAnion_N);
        }
        else if((aliKation>0)&(aliAnion_C>0)){
        	logPMicro += 3.6*getDipolFact(aliKation,aliAnion_C);
        }
        return logPMicro;
    }
    /** Calculates a kind of dipolfactor. Before calling this method 
     * the total number of ions should be summarized.
     * @param cationCount the summarised number of atoms which positive charge 
     * is refered.
     * @param anionCount the summarised number of atoms which negative charge 
     * is refered.
     */
    double getDipolFact(int cationCount, int anionCount){
    	return Math.min(cationCount, anionCount);
    	
    }
    
    
    /**
     * For each cation, a breadth-first scan up to 8 bonds finds the longest unbroken run of
     * carbons, which is mapped to an increment. d is overwritten for each cation, so the value
     * from the last cation in atom order with a run length of 1 or more is returned.
     */
    double calcInvivoCationicInc(){
        if(!"INVIVO".equals(actMethodType)){
            return 0.0;
        }
        int maxDist = 8;    
        int mx = 0;
        double d = 0.0;
        for(int i = 0; i < mol.getAtomCount(); i++){
            if(ionTypes[i] == Np || ionTypes[i] == aNp){
                calcShortestDistance(i, maxDist);
                mx = getMaxCarbonDist();
                switch(mx){
                    case 1:
                        d = 0.5;
                        break;
                    case 2:
                        d = 0.9;
                        break;
                    case 3:
                        d = 1.4;
                        break;
                    case 4: 
                         d = 2.;
                        break;
                    case 5: 
                        d = 2.7;
                        break;
                     case 6:
                        d = 3.4;
                        break;
                    case 7:
                    case 8:
                        d = 3.8;
                        break;
                     default:
                         if(mx > 8){
                         d =  3.8;
                         }
                        
                }

            }
        }
        return d;
    }

    /**
     * The sphere lists atoms in visit order, so the scan stops at the first non-carbon reached.
     * Example: a cation whose first two shells are carbons and whose third shell starts with an
     * oxygen gives 2.
     */
    private int getMaxCarbonDist(){
        int maxsd = 0;
        for(int i = 0; i < sphereSize; i++){
            int atom = sphere[i];
            if(mol.getAtom(atom).getAtno() != 6){
                break;
            }
            if(maxsd < shortestDist[atom]){
                maxsd = shortestDist[atom];
            }
        }
        return maxsd;
    }
    /**
     * Distance-weighted variant of the zwitterion term. getCorrection calls getZCorrection_New
     * instead.
     */
    double getZCorrection(){
        double dFact=0.0;
        double logPMicro = 0.0;
        if((aliKation>0)&(aliAnion_CO>0)){
        	dFact=calcDistanceFactor(1);       	
        	logPMicro+=dFact*Math.min(aliKation,aliAnion_CO);
        }
        else if((aliAnion_CO>0)&(araKation>0)){
        	dFact=calcDistanceFactor(2);
        	logPMicro+=0.7*dFact*Math.min(araKation,aliAnion_CO);
        }
        else if((aliKation>0)&(aliAnion_O>0)){
        	dFact=calcDistanceFactor(3);
        	logPMicro+=0.9*dFact*Math.min(aliKation,aliAnion_O);
        }
        else if((araKation>0)&(aliAnion_XOOO>0)){
        	dFact=calcDistanceFactor(7);
        	logPMicro+=0.25*dFact*Math.min(araKation,aliAnion_XOOO);
        } 
        else if((aliKation>0)&(aliAnion_XOOO>0)){
        	 dFact=calcDistanceFactor(8);
             // This pair scales by the larger count. Example: counts 3 and 1 give 1 + 0.66 * 2 =
             // 2.32 times dFact.
             logPMicro+=dFact*(aliKation>aliAnion_XOOO?1.0+0.66*(aliKation-1):1.0+0.66*(aliAnion_XOOO-1));
        }
        else if((aliKation>0)&(aliAnion_S>0)){
        	logPMicro+=4.8*Math.min(aliKation,aliAnion_S);
        }
//outer pair by dipol
        
        else if((aliKation>0)&(aliAnion_N>0)){
        	dFact=calcDistanceFactor(5);
        	logPMicro+=0.66*dFact*Math.min(aliKation,aliAnion_N);
        }
        else if((aliKation>0)&(aliAnion_C>0)){
        	dFact=calcDistanceFactor(6);
        	logPMicro+=0.8*dFact*Math.min(aliKation,aliAnion_C);
        }
        return logPMicro;
    }
    /**
     * Maps an interaction type to an anion type, a cation type and a bond limit. The aromatic
     * carboxylate pair looks only 10 bonds away, types 4 and 5 share a mapping, and unknown types
     * give 0.
     */
    private double calcDistanceFactor(int interactionType) {
        switch (interactionType) {
            case 1://"aliKat COO- "
                return calcDistanceFactor(COOn, Np, 15);
            case 2://"arco COO-"
                return calcDistanceFactor(COOn, aNp, 10);
            case 3://"aliKat On "
                return calcDistanceFactor(On, Np, 15);
            case 4:
            case 5:
                return calcDistanceFactor(Nn, Np, 15);
            case 6://"aliKat Cn "
                return calcDistanceFactor(Cn, Np, 15);
            case 7://"ari X-OO"
                return calcDistanceFactor(XOOOn, aNp, 15);
            case 8://"ali X-OO"
                return calcDistanceFactor(XOOOn, Np, 15);
            default:
                return 0.0;
        }
    }

    /**
     * Searches outward from each atom of ionType1 and keeps the best factor found toward any atom
     * of ionType2. Atoms beyond maxDistance never contribute.
     */
    private double calcDistanceFactor(int ionType1, int ionType2, int maxDistance) {
        double factor = 0.0;

        for (int i = 0; i < ionTypes.length; i++) {
            if (ionTypes[i] == ionType1) {
                calcShortestDistance(i, maxDistance);
                double tempF = calcFactor(ionType2);
                if (tempF > factor) {
                    factor = tempF;
                }
            }
        }
       
        return factor;
    }


    private double calcFactor(int itype) {
        double factor = 0.0;
        double tempF = 0.0;

        for (int i = 0; i < sphereSize; i++) {
            int atom = sphere[i];

            if (ionTypes[atom] == itype) {
                // The distance is shifted by 2 bonds before the quadratic. Example: partners 4
                // bonds apart give d = 2, a VG factor of 4.83573 and an other-method factor of
                // 3.83573.
                int distance = shortestDist[atom] - 2;
                double factorForVG = -0.05476 * distance * distance + 0.17024 * distance + 4.71429;
                double factorForOther = -0.05476 * distance * distance + 0.17024 * distance + 3.71429;
                
                tempF = factorForVG * (methodWeights[0]) + factorForOther * (methodWeights[1] + methodWeights[2] + methodWeights[3]);
                if (tempF > factor) {
                    factor = tempF;
                    
                }
            }
        }
        
        // The quadratic goes negative at long distances, so the factor is clamped at 0.
        if(factor<0) {
            factor=0.0;
        }
        
        return factor;
    }


    /**
     * Breadth-first search over ctab from atom. A shortestDist of 0 means unvisited, and the start
     * atom is excluded, so every atom up to maxDistance bonds away is recorded once with its bond
     * count. sphere doubles as the queue, with i as its head.
     */
    private void calcShortestDistance(int atom, int maxDistance) {
        int actAtom = atom;

        final int MOLATOMS = ionTypes.length;

        shortestDist = new int[MOLATOMS];
        sphere = new int[MOLATOMS];
        sphereSize = 0;

        for (int i = 0; i < MOLATOMS; i++) {
            sphere[i] = -1;
        }

        int distance = 1;
        boolean sChange = true;
        int i = 0;

        // breadth-first walk over the neighbours, recording the bond distance of each atom
        while (distance < (maxDistance + 1) & sChange) {
            sChange = false;
             
            if (actAtom != -1) {
                int length = ctab[actAtom].length;

                for (int j = 0; j < length; j++) {
                    int sphereAtom = ctab[actAtom][j];

                    // Neighbour indices outside this molecule's atom count are ignored.
                    if (sphereAtom < MOLATOMS) {
                        if (shortestDist[sphereAtom] == 0 && sphereAtom != atom) {
                            shortestDist[sphereAtom] = distance;                            
                            sphere[sphereSize] = sphereAtom;
                            sphereSize++;
                        } 
                    }

                }
            } 
            // The next atom to expand is the next queued one; a -1 slot means the queue is
            // exhausted and the walk stops.
            if (sphere[i] != -1) {
                actAtom = sphere[i];
                distance = shortestDist[actAtom] + 1;
                sChange = true;
            } else {
                sChange = false;
            }

            i++;

        }
        if(sphereSize!=0){
            shortestDist[atom]=0;
        }
    }
    
    /**
     * Example at cKation = 0.1: each aliphatic O anion adds about 0.03. Carboxylate, sulfur or
     * nitrogen anions instead bring about -0.02, multiplied by their total count plus aliAnion_C.
     */
    double getKationCorrection(double cKation) {
        double DlogPMicro = 0.0;
        
        if(aliAnion_O!=0){
            DlogPMicro = (5.07 * Math.pow(cKation, 0.11863) - 1.912 * cKation - 3.64)*aliAnion_O;
        }
        if(aliAnion_S!=0||aliAnion_CO!=0||aliAnion_N!=0||araAnion_N!=0){
            DlogPMicro += 3.19*Math.pow(cKation, 0.047) + 1.762 * cKation - 3.06;
            DlogPMicro = (aliAnion_S + aliAnion_CO + aliAnion_N + araAnion_N + aliAnion_C) * DlogPMicro;
        }
        return DlogPMicro;

    }
    
    /**
     * Applied once per aliphatic or aromatic cation. At the default 0.1 the term is nearly zero
     * (about -0.0005 per cation).
     */
    double getAnionCorrection(double cAnion) {
        double DlogPMicro = (6.27*Math.pow(cAnion, 0.19489)-1.015*cAnion - 3.902);
        int multi = aliKation+araKation;        
        return multi*DlogPMicro;
    }    

    /**
     * Atom-wise variant: an out-of-range index gives 0. The IDs built on the first call are kept
     * until the last atom index is processed, so per-atom calls for one molecule should end at its
     * last atom before another molecule is passed.
     */
    @Override
    public double postprocess(Molecule data, int atomIndex, double prediction) {   
    	if (data.getAtomCount() <= atomIndex) {
            return 0;
        }
    	if (atomIDs == null) {
            atomIDs = getAtomIDs(data);
        }
    	processMolecule(data, atomIndex);
        
        // The molecule correction is shared evenly across atoms; for example, 2.0 over 10 atoms
        // adds 0.2 per atom. Unlike the molecule-wide postprocess, it is not scaled by 1 -
        // methodWeights[3].
        double atomicCorrection = processIons ? getCorrection() / data.getAtomCount() : 0;
        double value = prediction + atomicCorrection + ionicInc + halogenInc; 
        if (atomIndex == data.getAtomCount() - 1) {
            atomIDs = null;
        }
        return value;
    }
    
    
    
}
