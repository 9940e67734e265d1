/*
 * Tests the ascending order of JLinAlg's eigenvectors, the dropping of zero eigenvalues, and the
 * matrix-vector product. The rows helper diagonalizes a three-column matrix and flips each
 * eigenvector row so its element sum is non-negative, since the sign of an eigenvector is
 * arbitrary.
 */
package beldetia.marvin.modelling.linalg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class JLinAlgTest {

    /**
     * The eigenvector rows, each with a non-negative sum so that the sign is fixed.
     */
    private static double[] rows(double[][] elements) {
        JLinAlg.Matrix matrix = new JLinAlg.Matrix(elements);
        matrix.diagonalize();
        double[] rows = matrix.aREV.aVec.clone();
        for (int i = 0; i < rows.length; i += 3) {
            // The 1e-9 nudge makes a zero sum count as positive, so signum never returns 0 and
            // never wipes a row.
            double sign = Math.signum(rows[i] + rows[i + 1] + rows[i + 2] + 1e-9);
            for (int j = i; j < i + 3; j++) {
                rows[j] *= sign;
            }
        }
        return rows;
    }

    @Test
    void eigenvectorsInAscendingOrderOfEigenvalue() {
        double s = Math.sqrt(0.5);
        // eigenvalues 1, 3 and 5
        assertArrayEquals(new double[] {s, -s, 0, s, s, 0, 0, 0, 1},
            rows(new double[][] {{2, 1, 0}, {1, 2, 0}, {0, 0, 5}}), 1e-12);
        // The permutation matrix swaps the first two entries, turning (4, 3, 5) into (3, 4, 5).
        assertArrayEquals(new double[] {3, 4, 5},
            JLinAlg.mVMultiply(new JLinAlg.Matrix(new double[][] {{0, 1, 0}, {1, 0, 0}, {0, 0, 1}}), new double[] {4, 3, 5}));
    }

    @Test
    void zeroEigenvaluesAreLeftOut() {
        double s = Math.sqrt(0.5);
        // eigenvalues 0, 0 and 2
        JLinAlg.Matrix singular = new JLinAlg.Matrix(new double[][] {{1, 1, 0}, {1, 1, 0}, {0, 0, 0}});
        singular.diagonalize();
        // The two zero eigenvalues are dropped, leaving one row: the vector for 2.
        assertEquals(1, singular.aREV.getRowCount());
        assertArrayEquals(new double[] {s, s, 0}, rows(new double[][] {{1, 1, 0}, {1, 1, 0}, {0, 0, 0}}), 1e-12);
    }
}
