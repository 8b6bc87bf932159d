/*
 * Keeps the state the preview renderer draws from, along with the setters that change it. Most
 * effect setters store the value and call refreshFrame so that a subclass schedules a new frame.
 * showLoading, setBeAffected, setPreviewBitmap, setImageBitmap and the option setters store the
 * value without a request, so it shows on the next frame drawn for another reason. Subclasses
 * supply refreshFrame and posting to the GL thread. The export reaches the layer setters, isBusy
 * and prepare through PreviewPlayer.
 */
package com.prilaren.xefx.media.preview;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.Matrix;
import android.widget.FrameLayout;

import com.prilaren.xefx.media.decoder.VideoDecoder;
import com.prilaren.xefx.media.util.Region;
import com.prilaren.xefx.view.WatermarkView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The player's render state: output region, played position, the effects the panels set and
 * the layers the export draws in. The GL renderer draws from it; every change asks for a frame.
 * Effect beans are kept as the panels hand them (the renderer reads their fields).
 */
public abstract class BaseVideoDrawer implements PreviewPlayer {
    /**
     * Starts empty at 0,0; updateRegion replaces it when the size changes.
     */
    protected Region region = new Region(0, 0, 0, 0);
    /**
     * Column-major 4x4 transform, set to identity by the constructor.
     */
    protected final float[] transformMatrix = new float[16];
    /**
     * volatile, so a write on one thread is seen by the others without locking.
     */
    protected volatile boolean muted;
    protected volatile long position;
    protected int outputWidth;
    protected int outputHeight;
    /**
     * Scale passed along with the surface size; 1 until applySurfaceSize runs.
     */
    protected float outputScale = 1f;
    protected Bitmap imageBitmap;
    /** Decoded frames and their times; kept so a frame can be shown again after a pause. */
    protected long lastFramePosition = -1;
    /**
     * syncFrame copies position here, and onPositionDisplayed sets both fields.
     */
    protected long displayedPosition;
    /**
     * Stores each reported presentation time in lastFramePosition; -1 means none has arrived yet.
     */
    protected final VideoDecoder.FrameListener frameListener = pts -> lastFramePosition = pts;

    // option state set through the flag/option setters
    protected final Map<String, Boolean> stringFlags = new HashMap<>();
    protected final Map<String, Integer> intOptions = new HashMap<>();
    /**
     * Holds int values by property, like intOptions; only the setter used decides which map a
     * value goes to.
     */
    protected final Map<String, Integer> stringOptions = new HashMap<>();
    protected float rate = 1f;
    protected float speed = 1f;
    protected float scale = 1f;
    protected boolean booleanFlag;

    // effect state the panels set
    public String lutMixFile;
    public boolean lutMix;
    /**
     * Intensities and opacities start at 1, full strength.
     */
    public float lookupIntensity = 1f;
    public String skyImage;
    public String skyVideo;
    public int skyBlendMode;
    public String lut;
    public int lutTypeId;
    public List<?> blendImages;
    public Bitmap segmentedImage;
    public float lutIntensity = 1f;
    public float skyIntensity = 1f;
    public String videoShader;
    public String imageShader;
    public List<?> effectBlendImages;
    public String lutImage;
    public float lutOpacity = 1f;
    public String layerShader;
    public float layerShaderStrength;
    /**
     * One parameter array per shader type; applyShader adds, replaces or, with null, removes an
     * entry.
     */
    public final Map<Enum<?>, float[]> shaderParams = new HashMap<>();
    public float[] hazyParams;
    public float[] grainParams;
    public FrameLayout overlay;
    public boolean beAffected;
    public Object videoEffect;
    public long videoEffectTime;
    public Object prismEffect;
    public Object waterMask;
    public Rect waterRect;
    public Bitmap previewBitmap;
    public Object dispersion;
    public Bitmap dispersionMask;
    public Bitmap dispersionBrush;
    public boolean loading;

    // export layers
    public FrameLayout topLayer;
    public FrameLayout middleLayer;
    public WatermarkView watermark;
    public final Rect topLayerSize = new Rect();
    public final Rect middleLayerSize = new Rect();
    public final Rect watermarkSize = new Rect();
    /**
     * isBusy reports this; prepare and flushPending set it to false.
     */
    protected volatile boolean busy;

    protected BaseVideoDrawer() {
        // An all-zero matrix would collapse everything drawn through it to one point.
        Matrix.setIdentityM(transformMatrix, 0);
    }

    protected void applySurfaceSize(int width, int height, float scale) {
        outputWidth = width;
        outputHeight = height;
        outputScale = scale;
        // A size change asks for a frame so the picture is redrawn at the new size.
        refreshFrame();
    }

    protected void setImageBitmap(Bitmap bitmap) {
        imageBitmap = bitmap;
    }

    protected void updateRegion(int width, int height, boolean textureChanged) {
        // A new Region is allocated only when the width or height differs, and x and y are always
        // 0.
        if (region == null || region.width != width || region.height != height) {
            region = new Region(0, 0, width, height);
        }
    }

    protected void syncFrame() {
        displayedPosition = position;
    }

    protected void onPositionDisplayed(long pos) {
        // Both fields move together so the played position matches the frame on screen.
        position = pos;
        displayedPosition = pos;
    }

    protected void flushPending() {
        busy = false;
    }

    protected void releaseBase() {
        // Drops references only: no bitmap is recycled, and the effect fields are kept.
        imageBitmap = null;
        previewBitmap = null;
        topLayer = null;
        middleLayer = null;
        watermark = null;
        overlay = null;
    }

    public void setStringFlag(String flag, boolean reset) {
        // The second argument is stored as the value under the flag's name.
        stringFlags.put(flag, reset);
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setIntOption(String property, int option) {
        intOptions.put(property, option);
    }

    public void setStringOption(String property, int option) {
        stringOptions.put(property, option);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setBooleanFlag(boolean enable) {
        booleanFlag = enable;
    }

    protected abstract void refreshFrame();

    /**
     * Subclasses run the task on the GL thread.
     */
    public abstract void runOnGLThread(Runnable runnable);

    public abstract void cancelOnGLThread(Runnable runnable);

    // region effects set by the panels

    public void setLutMixFile(String file, boolean mix) {
        lutMixFile = file;
        lutMix = mix;
        refreshFrame();
    }

    public void adjustLookupFilter(float intensity) {
        lookupIntensity = intensity;
        refreshFrame();
    }

    public void resetSkyEffect(boolean refresh) {
        // Clears sky image, sky video, lut and blend images together. With refresh false no frame
        // is requested, so the change shows on the next frame drawn.
        skyImage = null;
        skyVideo = null;
        lut = null;
        blendImages = null;
        if (refresh) refreshFrame();
    }

    public void showLoading(boolean show) {
        // No frame is requested; the flag is read on the next frame.
        loading = show;
    }

    public void setSkyImage(String path, int blendMode) {
        skyImage = path;
        // Sky image and sky video exclude each other: setting one clears the other, and both use
        // skyBlendMode.
        skyVideo = null;
        skyBlendMode = blendMode;
        refreshFrame();
    }

    public void setSkyVideo(String path, int blendMode) {
        skyVideo = path;
        skyImage = null;
        skyBlendMode = blendMode;
        refreshFrame();
    }

    public void setLut(String path, int typeId) {
        lut = path;
        lutTypeId = typeId;
        refreshFrame();
    }

    public void setBlendImages(List<?> images) {
        blendImages = images;
        refreshFrame();
    }

    public void setSegmentedImage(Bitmap bitmap) {
        segmentedImage = bitmap;
        refreshFrame();
    }

    public void setLutIntensity(float intensity) {
        lutIntensity = intensity;
        refreshFrame();
    }

    public void setSkyIntensity(float intensity) {
        skyIntensity = intensity;
        refreshFrame();
    }

    public void setVideoShader(String shader) {
        videoShader = shader;
        refreshFrame();
    }

    public void setImageShader(String shader) {
        imageShader = shader;
        refreshFrame();
    }

    public void setEffectBlendImages(List<?> images) {
        effectBlendImages = images;
        refreshFrame();
    }

    public void setLutImage(String path) {
        lutImage = path;
        refreshFrame();
    }

    public void setLutOpacity(float opacity) {
        lutOpacity = opacity;
        refreshFrame();
    }

    public void setLayerShader(String shader) {
        layerShader = shader;
        refreshFrame();
    }

    public void setLayerShaderStrength(String shader, boolean enable, float strength) {
        // With enable false the shader is cleared, but the strength is still stored.
        layerShader = enable ? shader : null;
        layerShaderStrength = strength;
        refreshFrame();
    }

    // type: a ShaderUtil.ShaderType
    public void applyShader(Enum<?> type, float[] params) {
        // Null params removes the type's entry instead of storing null.
        if (params == null) {
            shaderParams.remove(type);
        } else {
            shaderParams.put(type, params);
        }
        refreshFrame();
    }

    public void applyHazy(float[] params) {
        hazyParams = params;
        refreshFrame();
    }

    public void applyGrain(float[] params) {
        grainParams = params;
        refreshFrame();
    }

    public void setOverlay(FrameLayout layout) {
        overlay = layout;
        refreshFrame();
    }

    public void setBeAffected(boolean affected) {
        beAffected = affected;
    }

    // effect: a VideoEffect
    public void applyVideo(Object effect, long timeUs) {
        videoEffect = effect;
        videoEffectTime = timeUs;
        refreshFrame();
    }

    // effect: a PrismEffect
    public void applyPrism(Object effect, boolean enable) {
        // Disabling stores null rather than keeping the effect.
        prismEffect = enable ? effect : null;
        refreshFrame();
    }

    public void clear() {
        // lut, lutMixFile, the sky fields, blend images, segmented image, the video and image
        // shaders, intensities, water mask and dispersion are left as they are.
        lutImage = null;
        layerShader = null;
        shaderParams.clear();
        hazyParams = null;
        grainParams = null;
        overlay = null;
        videoEffect = null;
        prismEffect = null;
        effectBlendImages = null;
        refreshFrame();
    }

    // bean: a WaterFlowBean, null removes the water
    public void setWaterMask(Object bean, Rect rect) {
        waterMask = bean;
        waterRect = rect;
        refreshFrame();
    }

    public boolean hasPreview() {
        return previewBitmap != null;
    }

    public void setPreviewBitmap(Bitmap bitmap) {
        // Stored without asking for a frame; hasPreview reports whether one is set.
        previewBitmap = bitmap;
    }

    // value: a Dispersion, null removes it
    public void setDispersion(Object value) {
        dispersion = value;
        refreshFrame();
    }

    public void requestRender() {
        refreshFrame();
    }

    public void renderDispersionMasks(Bitmap mask, Bitmap brush, Object value) {
        // Sets both masks and the value before one refreshFrame, so only one frame is requested.
        dispersionMask = mask;
        dispersionBrush = brush;
        dispersion = value;
        refreshFrame();
    }

    // endregion

    // region export layers

    @Override
    public boolean isBusy() {
        return busy;
    }

    @Override
    public void prepare() {
        // Clears busy before asking for a frame.
        busy = false;
        refreshFrame();
    }

    @Override
    public void setTopLayerSize(FrameLayout layout, int width, int height) {
        topLayer = layout;
        // The size is kept as a rect at 0,0; each call replaces the layout reference.
        topLayerSize.set(0, 0, width, height);
    }

    @Override
    public void setMiddleLayerSize(FrameLayout layout, int width, int height) {
        middleLayer = layout;
        middleLayerSize.set(0, 0, width, height);
    }

    @Override
    public void setWatermarkSize(WatermarkView view, int width, int height) {
        watermark = view;
        watermarkSize.set(0, 0, width, height);
    }

    // endregion
}
