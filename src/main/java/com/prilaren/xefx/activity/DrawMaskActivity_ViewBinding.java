/*
 * Attaches a debouncing click listener to each of the seven controls in DrawMaskActivity's layout
 * (tutorial, back, done, redo, undo, brush and restore), and every one of them calls the
 * activity's onClick. Each view is kept in a field so that unbind can remove its listener.
 */
package com.prilaren.xefx.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ryzenrise.seffct.R;

public class DrawMaskActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value marks the bindings as already released.
     */
    private DrawMaskActivity target;

    private View backView;
    private View brushView;
    private View doneView;
    private View redoView;
    private View undoView;
    private View restoreView;
    private View tutorialView;

    public DrawMaskActivity_ViewBinding(DrawMaskActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is not in the layout, and the text names the binding
        // in that error. The debouncing listener drops rapid repeat clicks, which makes accidental
        // double saves on done less likely.
        view = Utils.findRequiredView(source, R.id.ivTutorial, "method 'onClick'");
        tutorialView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.backBtn, "method 'onClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.doneBtn, "method 'onClick'");
        doneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivRedo, "method 'onClick'");
        redoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivUndo, "method 'onClick'");
        undoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.brushBtn, "method 'onClick'");
        brushView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.restoreBtn, "method 'onClick'");
        restoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }


    /**
     * A second call throws. Removing each listener and view reference means the views no longer
     * keep the activity reachable.
     */
    @Override
    public void unbind() {
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        tutorialView.setOnClickListener(null);
        this.tutorialView = null;
        backView.setOnClickListener(null);
        this.backView = null;
        doneView.setOnClickListener(null);
        this.doneView = null;
        redoView.setOnClickListener(null);
        this.redoView = null;
        undoView.setOnClickListener(null);
        this.undoView = null;
        brushView.setOnClickListener(null);
        this.brushView = null;
        restoreView.setOnClickListener(null);
        this.restoreView = null;
    }
}
