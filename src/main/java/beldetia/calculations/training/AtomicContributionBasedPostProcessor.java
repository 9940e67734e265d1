package beldetia.calculations.training;

import beldetia.struc.Molecule;

/**
 * Base of the post-processors that correct a predicted molecular property.
 */
public abstract class AtomicContributionBasedPostProcessor {

    /**
     * @return the corrected prediction of the molecule
     */
    public abstract double postprocess(Molecule mol, double prediction);

    /**
     * @return the corrected prediction of one atom of the molecule
     */
    public abstract double postprocess(Molecule mol, int atomIndex, double prediction);
}
