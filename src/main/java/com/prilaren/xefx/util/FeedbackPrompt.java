/*
 * Registers an error callback on ResourceUrlBuilder that posts through ThreadUtils to show a
 * CdnErrorDialog over the top activity. The callback is cleared only when a dialog is actually
 * shown, so an error that arrives with no live activity leaves it registered for the next one. The
 * dialog's feedback choice opens the feedback flow, and its retry choice does nothing.
 */
package com.prilaren.xefx.util;

import android.app.Activity;

import com.prilaren.feedback.FeedbackManager;
import com.prilaren.pluggingartifacts.util.ThreadUtils;
import com.prilaren.resource.ResourceUrlBuilder;
import com.prilaren.xefx.dialog.CdnErrorDialog;

public class FeedbackPrompt {

    public static void scheduleFeedbackDialog() {
        ResourceUrlBuilder.getInstance().setErrorCallback(FeedbackPrompt::postFeedbackDialog);
    }

    private static void postFeedbackDialog() {
        ThreadUtils.postNow(FeedbackPrompt::showFeedbackDialog);
    }

    private static void showFeedbackDialog() {
        Activity activity = ActivityUtil.getTopActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // Clearing the callback before showing limits this to one dialog per
        // scheduleFeedbackDialog call.
        ResourceUrlBuilder.getInstance().setErrorCallback(null);
        new CdnErrorDialog(activity).setListener(new CdnErrorDialog.CdnErrorListener() {
            @Override
            public void onFeedback() {
                if (activity == null || activity.isDestroyed() || activity.isFinishing()) return;
                FeedbackManager.getInstance().startFeedback(activity);
            }

            @Override
            public void onRetry() {

            }
        }).show();
    }
}
