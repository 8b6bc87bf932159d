package prilaren.com.pack.animtext;

/**
 * Maps linear keyframe progress (0..1) to eased progress. This mapper is linear and never
 * reversed (a reversed mapper is read backwards by Keyframe).
 */
public class AnimateMapper {

    public boolean isReversed() {
        return false;
    }

    public float map(float progress) {
        return progress;
    }
}
