package com.prilaren.feedback;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the company feedback SDK: no server. It keeps the unread-reply listener and records
 * each request to open the feedback screen.
 */
public class FeedbackManager {

    public interface StateListener {
        void onStateChanged(int state);
    }

    private static final FeedbackManager instance = new FeedbackManager();

    private FeedbackVersion version;
    private StateListener stateListener;
    private final List<String> calls = new ArrayList<>();

    public static FeedbackManager getInstance() {
        return instance;
    }

    private FeedbackManager() {
    }

    public void init(Context context, FeedbackVersion version) {
        this.version = version;
    }

    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    public void startFeedback(Activity activity) {
        record("startFeedback", activity);
    }

    public void openFeedback(Activity activity) {
        record("openFeedback", activity);
    }

    public List<String> getCalls() {
        return calls;
    }

    private void record(String call, Activity activity) {
        String entry = call + " " + activity.getClass().getSimpleName() + " " + version;
        calls.add(entry);
        Log.i("FeedbackManager", entry);
    }
}
