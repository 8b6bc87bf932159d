// Stand-in for the GL texture frame of the renderer (needs a GPU): keeps the frame's time, no texture.
package com.prilaren.xefx.media.frame;

public class TextureFrame {
    public long timestampUs;
}
