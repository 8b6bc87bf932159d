/*
 * Dialog that shows one crash log's stack trace as selectable text, with a back button that
 * dismisses it. setCrashLog only stores the log, and onStart writes the text, so a reused dialog
 * shows whichever log was set last before show.
 */
package com.prilaren.crash.acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prilaren.crash.bean.CrashLog;
import com.prilaren.crashui.R;

public class CrashLogDialog extends Dialog {
    private TextView tvCrashLog;
    private CrashLog crashLog;

    public CrashLogDialog(Context context) {
        this(context, 0);
    }

    public CrashLogDialog(Context context, int themeResId) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_crash_log);
        tvCrashLog = findViewById(R.id.tv_crash_log);
        // Selectable text lets the stack trace be copied.
        tvCrashLog.setTextIsSelectable(true);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindCrashLog();
    }

    private void bindCrashLog() {
        // With no log set, the view keeps its previous text. tvCrashLog is assigned by this point
        // because onCreate runs before the first onStart.
        if (crashLog != null) {
            tvCrashLog.setText(crashLog.getStackTraceContent());
        }
    }

    /**
     * Returns this so the call can be chained with show().
     */
    public CrashLogDialog setCrashLog(CrashLog crashLog) {
        this.crashLog = crashLog;
        return this;
    }
}
