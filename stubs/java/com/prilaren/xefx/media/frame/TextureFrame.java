// Stand-in for the GL texture frame of the renderer (needs a GPU): keeps the frame's size and time, no texture.
package com.prilaren.xefx.media.frame;

public class TextureFrame {
    public int textureId;
    public int width;
    public int height;
    public long timestampUs;
}
