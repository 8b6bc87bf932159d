/*
 * Base dialog that inflates a layout resource in onCreate and sizes its window to the width and
 * height passed to the constructor. It also applies the touch-outside and back-key cancel
 * settings. show() marks the window not focusable while it shows and sets hide-navigation
 * immersive flags, then makes it focusable again. A dismiss listener is kept only through a soft
 * reference and is called from dismiss() after the dialog closes.
 */
package com.prilaren.pluggingartifacts.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ryzenrise.seffct.R;

import java.lang.ref.SoftReference;

public class LayoutDialog extends Dialog {
	private int layoutRes;

	/**
	 * These WRAP_CONTENT defaults are overwritten by both constructors, so they never reach the
	 * window.
	 */
	private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
	private boolean cancelOnTouchOutside;
	private boolean backKeyCancels;

	/**
	 * Null until onCreate inflates the layout; subclasses can use it after calling super.onCreate.
	 */
	protected View contentView;

	/**
	 * A soft reference lets the listener be collected if nothing else holds it; dismiss then
	 * silently skips the notification.
	 */
	private SoftReference<OnDismissListener> dismissListener;

	public LayoutDialog(Context context, int layoutRes, int width, int height, boolean cancelOnTouchOutside, boolean cancelOnKeyBack) {
		// Uses R.style.CommonDialog as the default theme.
		this(context, layoutRes, width, height, cancelOnTouchOutside, cancelOnKeyBack, R.style.CommonDialog);
	}

	public LayoutDialog(Context context, int layoutRes, int width, int height, boolean cancelOnTouchOutside, boolean cancelOnKeyBack, int style) {
		super(context, style);
		this.layoutRes = layoutRes;
		this.width = width;
		this.height = height;
		this.cancelOnTouchOutside = cancelOnTouchOutside;
		this.backKeyCancels = cancelOnKeyBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With a null parent, the root's XML layout params are not applied; the window size below
		// decides the dialog's size instead.
		contentView = View.inflate(getContext(), layoutRes, null);
		setContentView(contentView);

		setCanceledOnTouchOutside(cancelOnTouchOutside);

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Values may be pixel sizes or LayoutParams constants; for example, -1 is MATCH_PARENT and
		// fills the screen.
		lp.height = height;
		lp.width = width;
		window.setAttributes(lp);

		// Returning true from this listener consumes the key before the dialog's default back
		// handling.
		setOnKeyListener((dialog, keyCode, event) -> isBackKeyCancel(dialog, keyCode, event));
	}

	// When disabled, consumes the back key release so it does not reach the dialog's own handling
	private boolean isBackKeyCancel(final DialogInterface dialog, int keyCode, KeyEvent event) {
		// For example, with backKeyCancels false, a BACK release returns true and is swallowed, so
		// the dialog stays open; the BACK press-down returns false and passes through.
		return !backKeyCancels && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() ==
				KeyEvent.ACTION_UP;
	}

	@Override
	public void show() {
		try {
			// The window is added without focus while the immersive flags are applied, then made
			// focusable again by the clearFlags after show.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		} catch (Exception e) {
			// A failure here is only printed, so the caller is not told that show did not happen.
			e.printStackTrace();
		}
	}


	@Override
	public void setOnDismissListener(OnDismissListener listener) {
		// The listener is stored here and not handed to super, so it is only called from the
		// dismiss override below.
		dismissListener = new SoftReference<>(listener);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Both checks are needed: no listener may have been set, or the soft reference may have
		// been cleared.
		if (dismissListener != null && dismissListener.get() != null) {
			dismissListener.get().onDismiss(this);
		}
	}
}
