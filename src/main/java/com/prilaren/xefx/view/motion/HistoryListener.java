package com.prilaren.xefx.view.motion;

/**
 * Told whether there is something to undo or redo after each change of the mask history.
 */
public interface HistoryListener {

    void onUpdate(boolean canUndo, boolean canRedo);
}
