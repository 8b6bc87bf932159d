package prilaren.com.pack.animtext;

/**
 * Maps linear keyframe progress (0..1) to eased progress. The plain mapper is linear; a reversed
 * mapper is read backwards by Keyframe.
 */
public class AnimateMapper {

    private final boolean reversed;

    public AnimateMapper() {
        this(false);
    }

    public AnimateMapper(boolean reversed) {
        this.reversed = reversed;
    }

    public boolean isReversed() {
        return reversed;
    }

    public float map(float progress) {
        return progress;
    }
}
