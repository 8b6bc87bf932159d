/*
 * Runs one fragment shader over a full-screen quad and feeds its output along a chain of
 * Renderable nodes. Uniform setters only record values, and useProgram sends them once the program
 * is current, so setters may run before initialize. apply renders into a FrameBuffer made on first
 * use, puts its texture in the next node's slot and marks that slot ready. If that node is then
 * ready, apply recurses into it, so one call can run a whole chain. destroy frees the GL objects
 * so that a later initialize can build them again.
 */
package com.prilaren.xefx.media.effect.filter.base;

import static android.opengl.GLES20.*;

import com.prilaren.pluggingartifacts.video.gl.FrameBuffer;
import com.prilaren.xefx.media.effect.GlCoords;
import com.prilaren.xefx.media.effect.GlProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the GL filters: owns the program, the full-screen quad, the input textures by slot, the
 * uniform values (kept until the program is in use) and the link to the next node. apply() draws
 * into an own framebuffer and hands the result to the next node's slot; the last node of a chain
 * is drawn by its group.
 */
public abstract class BaseFilter implements Renderable {

    /**
     * Program id: 0 until initialize and again after destroy; subclasses look up their locations
     * against it.
     */
    protected int program;
    protected int width;
    protected int height;

    private final GlProgram glProgram;
    private boolean initialized;
    private FloatBuffer vertexBuffer;
    private int positionAttrib;

    /**
     * Texture ids by input slot; only the first getTextureCount slots are ever written.
     */
    private final int[] inputTextures = new int[4];
    /**
     * Filled from any thread; every access locks on the list itself.
     */
    private final List<Runnable> pendingTasks = new ArrayList<>();
    /**
     * Insertion-ordered: setting an existing name replaces its value but keeps its place, so
     * uniforms are sent in first-set order.
     */
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();
    /**
     * Caches locations by name, including -1 for names the program lacks.
     */
    private final Map<String, Integer> locations = new HashMap<>();

    private Renderable next;
    private int nextIndex;
    private FrameBuffer outputBuffer;

    private interface Uniform {
        void apply(int location);
    }

    public BaseFilter(String vsh, String fsh) {
        glProgram = new GlProgram(vsh, fsh);
        // Every filter starts with an identity vertex matrix, sent on the first useProgram unless
        // it is replaced.
        setUniformMatrix("uVertexMatrix", GlMatrix.IDENTITY);
    }

    /**
     * Builds the program, the locations and the buffers once, on the GL thread.
     */
    @Override
    public void initialize() {
        if (initialized) return;
        program = glProgram.getProgramId();
        // Cached locations belong to any earlier program, so they are dropped before initLocations
        // queries the new id.
        locations.clear();
        initLocations();
        initBuffers();
        initialized = true;
    }

    protected void initLocations() {
        // Overrides must call this, or drawQuad uses whatever positionAttrib held before, 0 at
        // first.
        positionAttrib = glGetAttribLocation(program, "position");
    }

    protected void initBuffers() {
        float[] coords = GlCoords.vertexCoords();
        // glVertexAttribPointer reads client memory, so the buffer is direct and in native order:
        // 8 floats of 4 bytes.
        vertexBuffer = ByteBuffer.allocateDirect(coords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(coords);
        // Rewinds after put so the pointer starts at the first vertex.
        vertexBuffer.position(0);
    }

    protected int getUniformLocation(String name) {
        Integer location = locations.get(name);
        if (location == null) {
            location = glGetUniformLocation(program, name);
            locations.put(name, location);
        }
        return location;
    }

    /**
     * Makes the program current and sets every stored uniform value.
     */
    protected void useProgram() {
        glUseProgram(program);
        for (Map.Entry<String, Uniform> entry : uniforms.entrySet()) {
            int location = getUniformLocation(entry.getKey());
            // Names the program does not use resolve to -1 and are skipped.
            if (location >= 0) entry.getValue().apply(location);
        }
    }

    protected void drawQuad() {
        glEnableVertexAttribArray(positionAttrib);
        // Two tightly packed floats per vertex; the four-vertex strip makes two triangles that
        // cover the viewport.
        glVertexAttribPointer(positionAttrib, 2, GL_FLOAT, false, 0, vertexBuffer);
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
        glDisableVertexAttribArray(positionAttrib);
    }

    public void setUniformFloat(String name, final float value) {
        uniforms.put(name, location -> glUniform1f(location, value));
    }

    public void setFloatVec3(String name, float[] value) {
        // The copy means later changes by the caller are not seen; the value is sent on the next
        // useProgram.
        final float[] v = value.clone();
        uniforms.put(name, location -> glUniform3fv(location, 1, v, 0));
    }

    public void setUniformMatrix(String name, float[] matrix) {
        final float[] m = matrix.clone();
        uniforms.put(name, location -> glUniformMatrix4fv(location, 1, false, m, 0));
    }

    public void setVec3Array(String name, final int count, float[] values) {
        final float[] v = values.clone();
        // count vec3 values are read, so values needs at least 3*count floats.
        uniforms.put(name, location -> glUniform3fv(location, count, v, 0));
    }

    public void setFloatArray(String name, float[] values) {
        final float[] v = values.clone();
        // The element count comes from the array length.
        uniforms.put(name, location -> glUniform1fv(location, v.length, v, 0));
    }

    @Override
    public void post(Runnable task) {
        synchronized (pendingTasks) {
            pendingTasks.add(task);
        }
    }

    protected void runPendingTasks() {
        List<Runnable> tasks;
        synchronized (pendingTasks) {
            if (pendingTasks.isEmpty()) return;
            // Copied and cleared under the lock, then run outside it, so a task that posts again
            // is queued for the next call instead of running now.
            tasks = new ArrayList<>(pendingTasks);
            pendingTasks.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }

    protected abstract int getTextureCount();

    protected int getInputTexture(int index) {
        return inputTextures[index];
    }

    @Override
    public void setInput(int index, int texId) {
        // Slots outside 0..getTextureCount-1 are ignored without error.
        if (index >= 0 && index < getTextureCount()) inputTextures[index] = texId;
    }

    @Override
    public void setIndex(int index) {
        nextIndex = index;
    }

    @Override
    public void setNext(Renderable next, int index) {
        this.next = next;
        setIndex(index);
    }

    @Override
    public void reset() {
        next = null;
        nextIndex = 0;
        // Clears this node's ready marks; the output buffer is kept for reuse.
        clearReady();
    }

    @Override
    public void apply() {
        // Without a next node nothing is rendered, not even into the buffer.
        if (next == null) return;
        if (outputBuffer == null) outputBuffer = new FrameBuffer();
        renderTo(outputBuffer);
        // The slot comes from setNext or setIndex. The recursion stops at a node that still waits
        // for another input.
        next.setInput(nextIndex, outputBuffer.getTexture());
        next.setReady(nextIndex);
        if (next.isReady()) next.apply();
    }

    @Override
    public void setSize(int width, int height) {
        // The same size is a no-op, so onSizeChanged overrides run only on a real change; a first
        // setSize(0, 0) does nothing.
        if (width == this.width && height == this.height) return;
        onSizeChanged(width, height);
    }

    protected void onSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void destroy() {
        onDestroy();
    }

    protected void onDestroy() {
        if (outputBuffer != null) {
            outputBuffer.release();
            outputBuffer = null;
        }
        glProgram.release();
        program = 0;
        // Clearing the flag lets a later initialize build a new program with fresh locations.
        initialized = false;
    }
}
