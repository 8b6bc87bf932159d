/*
 * One segment of animation: between its start and end frames it interpolates linearly from
 * startValue to endValue, with progress optionally remapped through an AnimateMapper or a Mapper.
 * The constructor used decides which mapper applies: hasMapper routes to animateMapper, and
 * otherwise mapper is applied when it is non-null.
 */
package prilaren.com.pack.timer.keyframe;

import prilaren.com.pack.animtext.AnimateMapper;

public class Keyframe{
    public interface Mapper{
        public float getMapperProgress(float progress);
    }

    protected int startFrame;
    protected int endFrame;
    protected float startValue;
    protected float endValue;
    protected AnimateMapper animateMapper;
    protected Mapper mapper;
    /**
     * True only after the AnimateMapper constructor; the other two constructors leave
     * animateMapper null.
     */
    private boolean hasMapper;

    public Keyframe(int startFrame, int endFrame, float startValue, float endValue, AnimateMapper mapper) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.startValue = startValue;
        this.endValue = endValue;
        this.animateMapper = mapper;
        hasMapper = true;
    }

    public Keyframe(int startFrame, int endFrame, float startValue, float endValue, Mapper mapper) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.startValue = startValue;
        this.endValue = endValue;
        this.mapper = mapper;
        hasMapper = false;
    }

    public Keyframe(int startFrame, int endFrame, float startValue, float endValue) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.startValue = startValue;
        this.endValue = endValue;
        hasMapper = false;
    }

    public float valueAt(int frame)
    {
        // With both ends clamped first, the division below runs only when startFrame < frame <
        // endFrame, so it never divides by zero, even when endFrame is not above startFrame.
        if(frame <= startFrame)
            return startValue;

        if(frame >= endFrame)
            return endValue;

        // For example, start 55, end 151 and frame 79 give progress 24 / 96 = 0.25, which yields
        // 0.25 with no mapper and values running from 0 to 1.
        float progress = (float)(frame - startFrame)/(endFrame - startFrame);


        if(hasMapper && animateMapper != null)
        {
            if(animateMapper.isReversed())
            {
                // a reversed mapper runs its curve backwards
                progress = 1 - animateMapper.map(1 - progress);
                return startValue + progress * (endValue - startValue);
            }
            else{
                progress = animateMapper.map(progress);
                return startValue + progress * (endValue - startValue);
            }
        }
        else{
            // The plain constructor also lands here; its mapper is null, so progress stays linear.
            if(mapper != null)
            {
                progress = mapper.getMapperProgress(progress);
            }
            return startValue + progress * (endValue - startValue);
        }
    }

    public int getStartFrame() {
        return startFrame;
    }

    /**
     * Setters change frames or values in place; a FrameTween that already holds this keyframe
     * keeps its old order.
     */
    public void setStartFrame(int startFrame) {
        this.startFrame = startFrame;
    }

    public int getEndFrame() {
        return endFrame;
    }

    public void setEndFrame(int endFrame) {
        this.endFrame = endFrame;
    }

    public float getStartValue() {
        return startValue;
    }

    public void setStartValue(float startValue) {
        this.startValue = startValue;
    }

    public float getEndValue() {
        return endValue;
    }

    public void setEndValue(float endValue) {
        this.endValue = endValue;
    }

    public void setFrameRange(int startFrame, int endFrame)
    {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public void setValueRange(float startValue, float endValue)
    {
        this.startValue = startValue;
        this.endValue = endValue;
    }
}
