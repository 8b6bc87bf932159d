/*
 * Menu dialog offering three actions: open the event debugging screen, open the crash browser, or
 * close. Each button dismisses the dialog first, and the first two then start their activity from
 * the dialog's context. The R.style.Dialog theme is applied whatever theme id is passed.
 */
package com.prilaren.debugmenu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prilaren.crash.acitivity.CrashBrowseActivity;
import com.prilaren.debugkit.R;
import com.prilaren.googleanalysis.debug.activity.EventSelectActivity;

public class DebugMenuDialog extends Dialog {

    public DebugMenuDialog(Context context) {
        this(context, 0);
    }

    public DebugMenuDialog(Context context, int themeResId) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_debug_menu);
        bindButtons();
    }

    /**
     * Views are looked up after setContentView in onCreate, so this must run after the layout is
     * set.
     */
    private void bindButtons() {
        findViewById(R.id.tv_event_debug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() == null) {
                    return;
                }
                dismiss();

                Intent intent = new Intent(getContext(), EventSelectActivity.class);
                getContext().startActivity(intent);
            }
        });

        findViewById(R.id.tv_crash_debug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(getContext(), CrashBrowseActivity.class);
                getContext().startActivity(intent);
            }
        });

        findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
