/*
 * Hosts a stack of logo-mask item views built from one animation item. setItems creates an
 * HTTextLogoMaskItemLayout for each pic entry that has a mask image and keeps them in itemLayouts.
 * bindActivity then passes the activity and marker to each child, and getHintView exposes the
 * first child's icon. Call setItems first: until it has built the list, bindActivity does nothing
 * and getHintView returns null.
 */
package com.prilaren.textedit.logomask;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prilaren.textedit.common.HTTextUtils;
import com.prilaren.textedit.databinding.HtLayoutTextLogoMaskBinding;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;

import java.util.ArrayList;
import java.util.List;

public class HTTextLogoMaskLayout extends RelativeLayout {
    HtLayoutTextLogoMaskBinding binding;
    HTTextAnimItem animItem;
    private HTTextUtils.HTTextAnimListener itemCallback;
    public ViewGroup container;

    /**
     * Null until the first setItems call that gets past its guard. It holds only the built
     * children, in picItems order, so its indices stop matching picItems once any entry is
     * skipped.
     */
    List<HTTextLogoMaskItemLayout> itemLayouts;
    /**
     * Only set from outside through the setter; setItems leaves it unchanged even when it rebuilds
     * the children.
     */
    private HTTextLogoMaskItemLayout currentItemLayout;

    public HTTextLogoMaskLayout(Context context) {
        this(context, null);
    }

    public HTTextLogoMaskLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initBinding();
    }

    private void initBinding() {
        binding = HtLayoutTextLogoMaskBinding.inflate(LayoutInflater.from(getContext()), this, true);
    }

    public void setItems(HTTextAnimItem animItem, HTTextUtils.HTTextAnimListener itemCallback) {
        // A null item or a null pic list returns before any field is touched, so the previous
        // children, item and callback stay in place.
        if (animItem == null || animItem.picItems == null) {
            return;
        }
        this.animItem = animItem;
        this.itemCallback = itemCallback;

        // The list and the container are both cleared, so repeated calls replace the children
        // rather than append. For example, three pic entries with the second one's maskPic empty
        // give two children, built from entries 0 and 2.
        itemLayouts = new ArrayList<>();
        binding.itemContainer.removeAllViews();
        for (int i = 0; i < animItem.picItems.size(); i++) {
            if (animItem.picItems.get(i).maskPic == null || animItem.picItems.get(i).maskPic.isEmpty()) {
                // maskPic 为空时不显示该层
                continue;
            }

            HTTextLogoMaskItemLayout itemLayout = new HTTextLogoMaskItemLayout(getContext());
            itemLayout.setData(animItem, animItem.picItems.get(i), itemCallback);
            binding.itemContainer.addView(itemLayout);
            itemLayouts.add(itemLayout);
        }
    }

    public void bindActivity(Activity act, HTTextUtils.HTTextMarker marker) {
        // Does nothing before setItems has built the list.
        if (itemLayouts == null) {
            return;
        }
        for (int i = 0; i < itemLayouts.size(); i++) {
            HTTextLogoMaskItemLayout itemLayout = itemLayouts.get(i);
            itemLayout.setActivity(act, marker);
        }
    }

    public void setCurrentItemLayout(HTTextLogoMaskItemLayout currentItemLayout) {
        this.currentItemLayout = currentItemLayout;
    }

    public HTTextLogoMaskItemLayout getCurrentItemLayout() {
        return currentItemLayout;
    }

    public View getHintView() {
        // Null when setItems never built a list or every entry was skipped for lacking a mask
        // image.
        if (itemLayouts == null || itemLayouts.size() == 0) {
            return null;
        }
        return itemLayouts.get(0).ivIcon;
    }
}
