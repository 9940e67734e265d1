/*
 * Stores matrices as flat row-major arrays and offers a matrix-vector product and a symmetric
 * eigendecomposition through commons-math3. Matrix copies a double[][] into aVec and keeps only
 * the row count, so the column count is derived as aVec.length / rows. diagonalize rebuilds a
 * square array from aVec, decomposes it, and stores the eigenvectors with non-zero eigenvalues as
 * the rows of a new Matrix in aREV.
 */
package beldetia.marvin.modelling.linalg;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.EigenDecomposition;

/**
 * Linear algebra on small matrices.
 */
public class JLinAlg {

    /** eigenvalues closer to zero than this are left out */
    private static final double ZERO_EIGENVALUE = 1e-3;

    /**
     * @return the product of the matrix and the vector
     */
    public static double[] mVMultiply(Matrix m, double[] v) {
        int columns = m.aVec.length / m.rows;
        double[] product = new double[m.rows];
        for (int i = 0; i < m.rows; i++) {
            for (int j = 0; j < columns; j++) {
                // Element (i, j) sits at i * columns + j. v must have at least as many entries as
                // there are columns.
                product[i] += m.aVec[i * columns + j] * v[j];
            }
        }
        return product;
    }

    public static class Matrix {

        /** the elements, row by row */
        public double[] aVec;
        /** set by {@link #diagonalize()}: the eigenvectors as rows */
        public Matrix aREV;
        private final int rows;

        public Matrix(double[][] elements) {
            rows = elements.length;
            // The first row's width sizes the array, so every row must have that width: each row
            // is copied at an offset of i times its own length.
            aVec = new double[rows == 0 ? 0 : rows * elements[0].length];
            for (int i = 0; i < rows; i++) {
                System.arraycopy(elements[i], 0, aVec, i * elements[i].length, elements[i].length);
            }
        }

        public int getRowCount() {
            return rows;
        }

        /**
         * Sets {@link #aREV} to the eigenvectors of this symmetric matrix, as rows in ascending
         * order of eigenvalue, leaving out those whose eigenvalue is zero.
         */
        public void diagonalize() {
            double[][] elements = new double[rows][rows];
            for (int i = 0; i < rows; i++) {
                // Reads aVec as rows by rows, so the matrix must be square.
                System.arraycopy(aVec, i * rows, elements[i], 0, rows);
            }
            EigenDecomposition eigen = new EigenDecomposition(new Array2DRowRealMatrix(elements, false));
            double[][] vectors = new double[rows][];
            int count = 0;
            // commons-math3 gives the eigenvalues in descending order
            for (int i = rows - 1; i >= 0; i--) {
                // Example: for eigenvalues 2, 0 and 0, only the vector for 2 is kept, giving a
                // one-row aREV. A value of 0.0005 also counts as zero.
                if (Math.abs(eigen.getRealEigenvalue(i)) > ZERO_EIGENVALUE) {
                    vectors[count++] = eigen.getEigenvector(i).toArray();
                }
            }
            // Trims the unused tail so the new Matrix has exactly count rows. When count is zero,
            // its aVec is empty.
            aREV = new Matrix(java.util.Arrays.copyOf(vectors, count));
        }
    }
}
