/*
 * Connects MusicActivity to its layout: the constructor finds required views by id, fills the five
 * view fields and attaches debounced click listeners for import, help and back. unbind nulls those
 * fields and detaches the three listeners, and it may run only once because the cleared target
 * reference marks the bindings as cleared.
 */
package com.prilaren.xefx.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilaren.xefx.view.SmartRecyclerView;
import com.ryzenrise.seffct.R;

public class MusicActivity_ViewBinding implements Unbinder {
  private MusicActivity target;

  private View viewImportMusic;

  private View viewQuestion;

  private View viewBack;

  public MusicActivity_ViewBinding(final MusicActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException when the id is missing or the view has the
    // wrong type, so binding fails at once rather than leaving a null field.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleTv'", TextView.class);
    target.categoriesRv = Utils.findRequiredViewAsType(source, R.id.rv_categories, "field 'categoriesRv'", SmartRecyclerView.class);
    target.musicsRv = Utils.findRequiredViewAsType(source, R.id.rv_musics, "field 'musicsRv'", SmartRecyclerView.class);
    target.noFavoritesPanel = Utils.findRequiredViewAsType(source, R.id.rl_no_favorites, "field 'noFavoritesPanel'", RelativeLayout.class);
    target.importTv = Utils.findRequiredViewAsType(source, R.id.tv_import, "field 'importTv'", TextView.class);
    // Click-only binding; the view is saved only so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.rl_import_music, "method 'clickImportMusic'");
    viewImportMusic = view;
    // The debouncing listener ignores clicks until it re-enables after the previous one, so rapid
    // taps do not start the import picker twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickImportMusic();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_question, "method 'clickQuestion'");
    viewQuestion = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickQuestion();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'clickBack'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBack();
      }
    });
  }

  @Override
  public void unbind() {
    MusicActivity target = this.target;
    // A second unbind call finds target null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.categoriesRv = null;
    target.musicsRv = null;
    target.noFavoritesPanel = null;
    target.importTv = null;

    // The listeners capture target, so they are detached to stop the views from holding the
    // activity.
    viewImportMusic.setOnClickListener(null);
    viewImportMusic = null;
    viewQuestion.setOnClickListener(null);
    viewQuestion = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
