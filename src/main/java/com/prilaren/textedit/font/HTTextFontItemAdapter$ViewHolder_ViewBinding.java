/*
 * Wires a font-list row holder to its views: the constructor looks up each required child by id,
 * checks its type and stores it in the holder's fields, and unbind sets those fields back to null.
 * Utils.findRequiredViewAsType fails when a view is missing or has another type, naming the field
 * in its message.
 */
package com.prilaren.textedit.font;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.textedit.ResourceIds;

public class HTTextFontItemAdapter$ViewHolder_ViewBinding implements Unbinder {

    private HTTextFontItemAdapter.ViewHolder target;

    public HTTextFontItemAdapter$ViewHolder_ViewBinding(HTTextFontItemAdapter.ViewHolder target, View source) {
        // Kept so unbind can later clear the fields of this same holder.
        this.target = target;
        target.ivPro = Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.ivPro, "field 'ivPro'", ImageView.class);
        target.ivSelect = Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.ivSelect, "field 'ivSelect'", ImageView.class);
        target.tvFont = Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.tvFont, "field 'tvFont'", TextView.class);
        target.ivPreview = Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.ivPreview, "field 'ivPreview'", ImageView.class);
        target.progressState = Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.progressState, "field 'progressState'", ProgressBar.class);
        target.progressView = Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.progress_view, "field 'progressView'", HTProgressView.class);
    }

    @Override
    public void unbind() {
        HTTextFontItemAdapter.ViewHolder target = this.target;
        // unbind may run only once; a second call throws because target was already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivPro = null;
        target.ivSelect = null;
        target.tvFont = null;
        target.ivPreview = null;
        target.progressState = null;
        target.progressView = null;
    }

}
