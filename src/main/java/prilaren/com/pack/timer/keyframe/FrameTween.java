/*
 * Keeps the keyframes for one animated value sorted by start frame, and answers the value at any
 * frame by picking the keyframe in charge of it.
 */
package prilaren.com.pack.timer.keyframe;

import java.util.ArrayList;

import prilaren.com.pack.animtext.AnimateMapper;

public class FrameTween{

    protected ArrayList<Keyframe> keyframes = new ArrayList<>();

    // keeps the list sorted by start frame
    public void insert(Keyframe keyframe)
    {
        int index = 0;
        for(Keyframe keyframe1 : keyframes)
        {
            // Only strictly earlier starts are counted, so a keyframe whose start equals an
            // existing one is placed in front of it.
            if(keyframe1.getStartFrame() < keyframe.getStartFrame())
                index ++;
        }
        keyframes.add(index, keyframe);
    }

    public void addKeyframe(int start, int end, float start2, float end2, AnimateMapper mapper)
    {
        Keyframe keyframe = new Keyframe(start, end, start2, end2, mapper);
        insert(keyframe);
    }

    public void addKeyframe(int start, int end, float start2, float end2, Keyframe.Mapper mapper)
    {
        Keyframe keyframe = new Keyframe(start, end, start2, end2, mapper);
        insert(keyframe);
    }

    public void addKeyframe(int start, int end, float start2, float end2)
    {
        Keyframe keyframe = new Keyframe(start, end, start2, end2);
        insert(keyframe);
    }

    public float valueAt(int frame)
    {
        for(Keyframe keyframe : keyframes)
        {
            // The first keyframe in start order that has not yet ended at this frame wins. For
            // example, with keyframes 55-151 and 152-248, frame 151 goes to the second one, which
            // returns its start value. Past every end, the last keyframe clamps to its end value;
            // an empty list makes get(-1) throw.
            if(keyframe.getEndFrame() > frame)
            {
                return keyframe.valueAt(frame);
            }
        }
        return keyframes.get(keyframes.size() - 1).valueAt(frame);
    }

    public Keyframe getKeyframe(int idx)
    {
        if(keyframes == null)
            return null;
        return keyframes.get(idx);
    }
}
