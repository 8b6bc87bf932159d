/*
 * Drives the vertical template list on the main screen. The list is built lazily with a
 * TemplateAdapter, and templates are loaded on a background thread and handed to the adapter on
 * the UI thread. A template click records its position and calls openTemplate, which either opens
 * the editor at once or starts a per-type download behind a DownloadDialog and opens the editor
 * when the callback reports completion. Scrolling pauses the adapter and moves its selection to
 * follow the top row. setVisible must run before refreshTemplates or refreshOnResume do anything,
 * and release ends the dialog, all DownloadManager downloads and adapter videos.
 */
package com.prilaren.xefx.activity.camerafx;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.App;
import com.prilaren.xefx.activity.MainActivity;
import com.prilaren.xefx.activity.ProActivity;
import com.prilaren.xefx.adapter.TemplateAdapter;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.analytics.StringPair;
import com.prilaren.xefx.bean.TemplateBean;
import com.prilaren.xefx.dialog.DownloadDialog;
import com.prilaren.xefx.util.DeviceUtil;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.callback.EffectDownloadCallback;
import com.prilaren.xefx.util.download.DownloadManager;
import com.prilaren.xefx.util.cache.EffectConfigUtil;
import com.prilaren.xefx.util.cache.SkyConfigUtil;
import com.prilaren.xefx.util.cache.StickerPackManager;
import com.prilaren.xefx.util.cache.TemplateManager;
import com.prilaren.xefx.view.SmartRecyclerView;
import com.ryzenrise.seffct.R;

import java.util.List;

public class TemplatePanel
{
    private MainActivity activity;

    private SmartRecyclerView recyclerView;
    private TemplateAdapter templateAdapter;
    private DownloadDialog downloadDialog;

    /**
     * Position of the template being opened; the download callback opens the editor only while
     * this still matches, and a dialog cancel sets it to -1 so the match fails.
     */
    private int currentPosition;
    /**
     * Pro unlock state seen when the views were built; refreshOnResume compares against it to
     * choose between a full rebind and a selection refresh.
     */
    private boolean cachedFlag;

    public TemplatePanel(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Builds the list only once, since a set recyclerView makes repeat calls return early.
     * itemListener and scrollListener are field initializers, so they already exist when this
     * runs.
     */
    private void initViews() {
        if (recyclerView != null) {
            return;
        }

        cachedFlag = ProManager.isProUnlocked();

        recyclerView = activity.findViewById(R.id.rv_template);

        templateAdapter = new TemplateAdapter();
        templateAdapter.setSkipCache(DeviceUtil.getDeviceTier(App.appContext) < 4);
        templateAdapter.setItemClickListener(itemListener);

        // The load runs off the UI thread and its result is dropped if the activity is finishing;
        // setItems is posted back because adapter changes belong on the UI thread.
        ThreadUtil.runOnBackground(() -> {
            // 获取模板数据
            List<TemplateBean> templates = TemplateManager.getTemplates(false);
            MainActivity act = activity;
            if (act == null || act.isFinishingOrDestroyed()) {
                return;
            }
            act.runOnUiThread(() -> templateAdapter.setItems(templates));
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);
        ((DefaultItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(templateAdapter);
        recyclerView.setSpeed(0.4f);

        recyclerView.addOnScrollListener(scrollListener);
    }

    public void setVisible(boolean visible) {
        initViews();
        recyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * For effect types 0, 1 and 2 the matching manager starts any needed download. A true result
     * shows the dialog and leaves opening to the callback. A false result, or any other type,
     * opens the editor immediately.
     */
    private void openTemplate(TemplateBean bean, int position) {
        final int[] count = new int[1];
        boolean inDownload = false;

        EffectDownloadCallback callback = new EffectDownloadCallback() {
            @Override
            public void onDownloadProgress(int progress, int total) {
                // Counts callbacks and ignores each one until the count reaches the reported
                // progress value.
                if (++count[0] < progress) {
                    return;
                }

                // 下载完成
                if (currentPosition == total && !activity.isDestroyed() && !activity.isFinishing()) {
                    activity.runOnUiThread(this::onDownloadFinish);
                }
            }

            private void onDownloadFinish() {
                showDownloadDialog(false);
                activity.openEditor(bean, null);
            }


            @Override
            public void onDownloadFailed() {
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(this::onDownloadCancel);
            }

            private void onDownloadCancel() {
                cancelDownload();
            }
        };

        switch (bean.effectType) {
            case 0:
                inDownload = StickerPackManager.downloadTemplateEffects(bean, position, callback);
                break;

            case 1:
                inDownload = SkyConfigUtil.downloadTemplateFilters(bean, position, callback);
                break;

            case 2:
                inDownload = EffectConfigUtil.downloadTemplateEffects(bean, position, callback);
                break;
        }

        if (inDownload) {
            showDownloadDialog(true);
        }
        else {
            activity.openEditor(bean, null);
        }
    }

    /**
     * Created lazily and reused; the cancel listener is attached once, at creation.
     */
    private void showDownloadDialog(boolean show) {
        if (downloadDialog == null) {
            downloadDialog = new DownloadDialog(activity);
            downloadDialog.setOnCancelListener(this::onDownloadCancelled);
        }
        if (show) {
            downloadDialog.show();
        }
        else {
            downloadDialog.dismiss();
        }
    }

    private void onDownloadCancelled(DialogInterface dialog) {
        currentPosition = -1;
    }

    /**
     * Does nothing if no dialog exists; otherwise the dialog shows the network error instead of
     * closing.
     */
    private void cancelDownload() {
        if (downloadDialog == null) {
            return;
        }

        downloadDialog.showNetworkError();
    }

    /**
     * Dropping the reference means the next showDownloadDialog builds a fresh dialog with its
     * cancel listener.
     */
    private void dismissDownload() {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }
    }

    /**
     * Reloads with getTemplates(true) on the calling thread, unlike the background load in
     * initViews, and does nothing before initViews.
     */
    public void refreshTemplates() {
        if (templateAdapter != null) {
            templateAdapter.setItems(TemplateManager.getTemplates(true));
        }
    }

    /**
     * A changed pro state rebinds every row so all of them reflect it; otherwise only the selected
     * row is refreshed.
     */
    public void refreshOnResume() {
        if (cachedFlag != ProManager.isProUnlocked() && templateAdapter != null) {
            cachedFlag = ProManager.isProUnlocked();
            templateAdapter.notifyDataSetChanged();
        }
        else if (templateAdapter != null) {
            templateAdapter.refreshSelected();
        }
    }

    public void release() {
        dismissDownload();
        DownloadManager.getInstance().cancelAll();
        if (templateAdapter != null) {
            templateAdapter.releaseAllVideos();
        }
    }

    private TemplateAdapter.OnItemActionListener itemListener = new TemplateAdapter.OnItemActionListener() {
        @Override
        public void onShare(String url) {
            activity.openFileWithPermissionCheck(url);

            AnalyticsHelper.logEvent("homepage_example");
            AnalyticsHelper.logParamEvent(url + "_share", "1.9.0");
        }

        @Override
        public void onTemplateClick(TemplateBean bean, int position) {
            // Stored before openTemplate so the download callback has a position to compare
            // against.
            currentPosition = position;
            openTemplate(bean, position);

            AnalyticsHelper.logSanitizedEvent("homepag", "homepage_edit");
            if (bean != null) {
                AnalyticsHelper.logDomesticResource("首页资源统计", String.format("%s__edit", bean.url));
            }
            AnalyticsHelper.logEvent("homepage_example");
        }

        @Override
        public void onProTemplateClick(TemplateBean data, int pos) {
            // Slot 2 of both arrays always stays null, and slots 0 and 1 stay null when the
            // template or its url is missing.
            StringPair[] enterEvents = new StringPair[3];
            StringPair[] unlockEvents = new StringPair[3];
            if (data != null && data.url != null) {
                enterEvents[0] = new StringPair(String.format("subscription_%s_enter", data.url));
                unlockEvents[0] = new StringPair(String.format("subscription_%s_unlock", data.url));
                enterEvents[1] = new StringPair("资源中心", data.getFirebaseResEvent("内购进入"));
                unlockEvents[1] = new StringPair("资源中心", data.getFirebaseResEvent("内购解锁"));
            }

            ProActivity.start(activity, 12, enterEvents, unlockEvents);

            AnalyticsHelper.logEvent("homepage_example");
        }
    };


    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Adapter playback is paused in any state other than idle, that is while dragging or
            // settling.
            templateAdapter.setPaused(newState != RecyclerView.SCROLL_STATE_IDLE);
        }


        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            try {
                // Selection follows the first visible child: its adapter position plus one, e.g.
                // position 4 gives 5. A list at offset 0 gives 0, and a list that cannot scroll
                // further down gives itemCount - 2, e.g. 10 items give 8.
                View view = TemplatePanel.this.recyclerView.getChildAt(0);
                int pos = ((RecyclerView.LayoutParams)view.getLayoutParams()).getViewAdapterPosition() + 1;
                if (pos == 1 && TemplatePanel.this.recyclerView.computeVerticalScrollOffset() == 0) {
                    pos = 0;
                }
                if (!TemplatePanel.this.recyclerView.canScrollVertically(1)) {
                    pos = templateAdapter.getItemCount() - 2;
                }
                if (templateAdapter.getSelectedPosition() != pos) {
                    final int position = pos;
                    // Posted so the adapter changes after this scroll callback returns, not during
                    // it.
                    TemplatePanel.this.recyclerView.post(() -> applySelection(position));
                }
            }
            catch (Exception e) {
                // An empty list makes getChildAt(0) return null, and the resulting exception ends
                // up here and is only printed.
                e.printStackTrace();
            }
        }

        private void applySelection(int position) {
            templateAdapter.setSelectedPosition2(position);
        }
    };
}
