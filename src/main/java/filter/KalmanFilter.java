package filter;

import linalg.Matrix;

/**
 * State of the aim filter: the transition matrix and the covariance of a four-value state (two
 * positions, two velocities).
 */
public final class KalmanFilter {
    public Matrix stateMatrix = new Matrix(4, 4);
    public Matrix covariance = new Matrix(4, 4);
}
