package linalg;

/**
 * A rows x cols matrix of doubles, filled with zeros or taken from the given rows.
 */
public final class Matrix {
    public final int rows;
    public final int cols;
    public final double[][] data;

    public Matrix(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
        this.data = new double[rows][cols];
    }

    public Matrix(double[][] data) {
        this.rows = data.length;
        this.cols = data.length == 0 ? 0 : data[0].length;
        this.data = data;
    }
}
