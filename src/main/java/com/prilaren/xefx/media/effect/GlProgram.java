package com.prilaren.xefx.media.effect;

import static android.opengl.GLES20.*;

import android.util.Log;

/**
 * A GL program built from a vertex and a fragment shader; it is compiled and linked on first use,
 * on the GL thread.
 */
public class GlProgram {

    private static final String TAG = "GlProgram";

    private final String vertexShader;
    private final String fragmentShader;
    private int programId;

    public GlProgram(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public int getProgramId() {
        if (programId == 0) {
            programId = createProgram(vertexShader, fragmentShader);
        }
        return programId;
    }

    /**
     * Makes this program current and sets the float uniform at location.
     */
    public void setFloat(int location, float value) {
        glUseProgram(getProgramId());
        glUniform1f(location, value);
    }

    public void release() {
        if (programId != 0) {
            glDeleteProgram(programId);
            programId = 0;
        }
    }

    /**
     * 0 when a shader does not compile or the program does not link.
     */
    public static int createProgram(String vsh, String fsh) {
        int vs = compile(GL_VERTEX_SHADER, vsh);
        int fs = compile(GL_FRAGMENT_SHADER, fsh);
        if (vs == 0 || fs == 0) {
            glDeleteShader(vs);
            glDeleteShader(fs);
            return 0;
        }
        int program = glCreateProgram();
        glAttachShader(program, vs);
        glAttachShader(program, fs);
        glLinkProgram(program);
        glDeleteShader(vs);
        glDeleteShader(fs);
        int[] status = new int[1];
        glGetProgramiv(program, GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "link failed: " + glGetProgramInfoLog(program));
            glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int compile(int type, String source) {
        int shader = glCreateShader(type);
        glShaderSource(shader, source);
        glCompileShader(shader);
        int[] status = new int[1];
        glGetShaderiv(shader, GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "compile failed: " + glGetShaderInfoLog(shader));
            glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
