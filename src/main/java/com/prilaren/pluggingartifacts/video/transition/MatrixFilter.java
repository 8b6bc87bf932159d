package com.prilaren.pluggingartifacts.video.transition;

import com.prilaren.pluggingartifacts.video.gl.GlFilter;

/**
 * Draws its input through a vertex matrix.
 */
public class MatrixFilter extends GlFilter {
    public void setMatrix(float[] matrix) {
        setVertexMatrix(matrix);
    }
}
