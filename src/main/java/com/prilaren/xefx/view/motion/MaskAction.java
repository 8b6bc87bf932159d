/*
 * Holds one undoable mask edit: the stroke point list, kept by reference so undo can remove that
 * same list, plus the brush radius and edit type to restore.
 */
package com.prilaren.xefx.view.motion;

import java.util.List;

/**
 * Redo/Undo entry
 */
public class MaskAction {

    public List<StrokePoint> stroke;

    public float radiusBefore, radiusAfter;
    public int typeBefore, typeAfter;

    public MaskAction(List<StrokePoint> stroke, float radiusBefore, float radiusAfter, int typeBefore, int typeAfter) {
        this.stroke = stroke;
        this.radiusBefore = radiusBefore;
        this.radiusAfter = radiusAfter;
        this.typeBefore = typeBefore;
        this.typeAfter = typeAfter;
    }

}
