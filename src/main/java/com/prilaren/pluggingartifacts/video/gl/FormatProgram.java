/*
 * Builds one shader program from the format_vs and format_fs raw resources, loaded through
 * EncryptShaderUtil, and uses it to draw a textured quad. The constructor compiles the program and
 * looks up its locations, so it needs a current GL context. drawFrame binds the texture to unit 0,
 * applies the texture and vertex matrices, draws four vertices as a strip, and then unbinds the
 * texture and program. release deletes the program.
 */
package com.prilaren.pluggingartifacts.video.gl;

import android.opengl.GLES20;

import com.prilaren.utils.EncryptShaderUtil;
import com.ryzenrise.seffct.R;

public class FormatProgram {
    private int program = -1;

    private int positionLocation;
    private int texCoordLocation;
    private int texMatrixLocation;
    private int vertexMatrixLocation;
    private int textureLocation;

    public FormatProgram() {
        program = GLConstants.createProgram(
                EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.format_vs),
                EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.format_fs));
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "texCoord");

        texMatrixLocation = GLES20.glGetUniformLocation(program, "texMatrix");
        vertexMatrixLocation = GLES20.glGetUniformLocation(program, "vertexMatrix");
        textureLocation = GLES20.glGetUniformLocation(program, "texture");
    }

    public void drawFrame(float[] texMatrix, float[] vertexMatrix, int textureId) {
        // A null matrix falls back to the identity, so callers can pass null for no transform.
        texMatrix = texMatrix == null ? GLConstants.IDENTITY_MATRIX : texMatrix;
        vertexMatrix = vertexMatrix == null ? GLConstants.IDENTITY_MATRIX : vertexMatrix;

        GLES20.glUseProgram(program);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureLocation, 0);

        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, vertexMatrix, 0);

        GLES20.glEnableVertexAttribArray(positionLocation);
        // A stride of 8 bytes is two floats per vertex, which matches the component count of 2.
        GLES20.glVertexAttribPointer(positionLocation, 2,
                GLES20.GL_FLOAT, false, 8, GLConstants.VERTEX_COORDS);

        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2,
                GLES20.GL_FLOAT, false, 8, GLConstants.TEXTURE_COORDS);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);

        // Unbinding the texture and the program here means later GL code starts without this
        // program active.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        // program is -1 after release, so a second call does nothing.
        if (program == -1) {
            return;
        }
        GLES20.glDeleteProgram(program);
        program = -1;
    }
}
