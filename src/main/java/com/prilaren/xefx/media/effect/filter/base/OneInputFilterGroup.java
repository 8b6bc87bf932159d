/*
 * Runs a list of child filters over the group's single input texture and shows one chosen child as
 * the result. The order array picks which children run and in what sequence. Each listed child
 * gets the group's input texture 0 as its input 0, is marked ready, and is applied if it then
 * reports ready. The output index picks the child that draws to the current target or into a frame
 * buffer. With no children or no order set, the group draws its input like a plain single-input
 * filter.
 */
package com.prilaren.xefx.media.effect.filter.base;

import android.util.Log;

import com.prilaren.pluggingartifacts.video.gl.FrameBuffer;

import java.util.ArrayList;
import java.util.List;

public class OneInputFilterGroup<T extends Renderable> extends SingleInputFilter implements FilterGroupRenderer<T> {
    /**
     * Children in insertion order; the values in filterOrder and outputIndex are indices into this
     * list.
     */
    final protected List<T> filters = new ArrayList<>();

    /**
     * Null means no order is set, which makes both render paths fall back to the plain passthrough
     * draw.
     */
    private int[] filterOrder;
    /**
     * Starts at 0, the first child, until setOutputIndex is called.
     */
    private int outputIndex;

    @Override
    public void renderFrame() {
        if (filters.isEmpty() || filterOrder == null || filterOrder.length == 0) {
            super.renderFrame();
        } else {
            // Ready flags are cleared on every child first, so a flag left over from an earlier
            // frame can't let a child apply.
            for (T filter : filters) {
                filter.clearReady();
            }
            int length = filterOrder.length;
            for (int i = 0; i < length; i++) {
                int index = filterOrder[i];
                // Indices at or past the list size are skipped; with two children, the order {0,
                // 3} applies only child 0.
                if (index < filters.size()) {
                    T filter = filters.get(index);
                    // Every listed child is fed the group's own input, not the previous child's
                    // output; nothing here links children to each other.
                    filter.setInput(0, getInputTexture(0));
                    filter.setReady(0);
                    // A child that waits on more inputs, such as a TwoInputFilter, is only applied
                    // here if its other ready flags are also set, since setReady(0) sets just the
                    // first.
                    if (filter.isReady()) filter.apply();
                }
            }
            if (filters.size() > 0) {
                // The chosen output child draws to whatever target is currently bound.
                filters.get(outputIndex).renderFrame();
            } else {
                Log.e("BaseOneInputFilterGroup", "-------filter size=0");
            }
        }
    }

    @Override
    public void renderTo(FrameBuffer buffer) {
        if (filters.isEmpty() || filterOrder == null || filterOrder.length == 0) {
            super.renderTo(buffer);
        } else {
            for (T filter : filters) {
                filter.clearReady();
            }
            int length = filterOrder.length;
            for (int i = 0; i < length; i++) {
                int index = filterOrder[i];
                if (index < filters.size()) {
                    T filter = filters.get(index);
                    filter.setInput(0, getInputTexture(0));
                    filter.setReady(0);
                    if (filter.isReady()) filter.apply();
                }
            }
            T out = filters.get(outputIndex);
            // The buffer is set up at the group's size before the output child draws and unbound
            // afterwards, so the result ends up in the buffer.
            buffer.setup(width, height);
            out.renderFrame();
            buffer.unbind();
        }
    }

    @Override
    protected void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // Children always take the group's size, so they match its viewport.
        for (T filter : filters) {
            filter.setSize(width, height);
        }
    }

    public void addFilter(T filter) {
        filters.add(filter);
    }

    @Override
    public void setFilterOrder(int... order) {
        if (order == null || order.length == 0) {
            filterOrder = null;
            return;
        }
        // The stored array is reused when the length matches, and the values are always copied in,
        // so later edits to the caller's array do not reach the group.
        if (filterOrder == null || filterOrder.length != order.length)
            filterOrder = new int[order.length];
        System.arraycopy(order, 0, filterOrder, 0, order.length);
    }

    @Override
    public void setOutputIndex(int index) {
        outputIndex = index;
    }

    @Override
    public int indexOf(T filter) {
        // A null filter, or one that is not in the list, gives -1.
        if (filter == null) return -1;
        return filters.indexOf(filter);
    }

    public int filterCount() {
        return filters.size();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Children are destroyed after the group's own teardown, and the list is then emptied, so
        // a later render takes the passthrough branch.
        for (T filter : filters) {
            filter.destroy();
        }
        filters.clear();
    }
}
