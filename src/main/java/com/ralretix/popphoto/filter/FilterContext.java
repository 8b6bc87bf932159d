/*
 * Mutable holder for stage and target width and height handed to initFBO.
 */
package com.ralretix.popphoto.filter;

public class FilterContext {
    public int stageWidth;
    public int stageHeight;
    public int targetWidth;
    public int targetHeight;
}
