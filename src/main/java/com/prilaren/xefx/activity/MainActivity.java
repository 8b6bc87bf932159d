/*
 * Home screen that switches between a toolbox page and a template page, and sends the gallery,
 * editor, file-share and popup actions through an optional storage-permission gate before handing
 * off to MainPermissionHelper. Media picking opens the album picker, configured from the chosen
 * toolbox type. Template videos are copied to storage on a background thread and then shared on
 * the UI thread. Two static flags outlive the activity instance: the selected tab and whether the
 * permission gate is on. The event bus is registered between onStart and onStop.
 */
package com.prilaren.xefx.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.hanbing.wltc.han;
import com.prilaren.album.Album;
import com.prilaren.album.bean.MediaType;
import com.prilaren.pluggingartifacts.util.AppSettingsUtil;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.PermissionUtils;
import com.prilaren.xefx.App;
import com.prilaren.xefx.RuntimeState;
import com.prilaren.xefx.activity.camerafx.TemplatePanel;
import com.prilaren.xefx.activity.camerafx.ToolboxPanel;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.bean.NewResConfig;
import com.prilaren.xefx.bean.TemplateBean;
import com.prilaren.xefx.bean.ToolboxBean;
import com.prilaren.xefx.dialog.DebugMenuDialog;
import com.prilaren.xefx.dialog.InteractDialog;
import com.prilaren.xefx.dialog.NewResDialog;
import com.prilaren.xefx.event.CustomEventBus;
import com.prilaren.xefx.event.NewResLoadedEvent;
import com.prilaren.xefx.event.TemplateUpdateEvent;
import com.prilaren.xefx.util.DeviceUtil;
import com.prilaren.xefx.util.PrivacyPolicyDialog;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ScreenUtil;
import com.prilaren.xefx.util.ShareHelper;
import com.prilaren.xefx.util.StorageUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.cache.NewResManager;
import com.prilaren.xefx.util.cache.TemplateManager;
import com.prilaren.xefx.view.SmartRecyclerView;
import com.ryzenrise.seffct.R;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseAdActivity {

    /**
     * Static, so once enableStoragePermissionCheck turns it on it stays on for every later
     * MainActivity in the process. While false, actions skip the settings dialog and go straight
     * to MainPermissionHelper.
     */
    private static boolean storagePermissionRequired = false;
    /**
     * Static so a recreated activity reopens the tab last chosen; initTabs reads it and the two
     * tab handlers write it.
     */
    private static boolean templateTabSelected = false;

    @BindView(R.id.rl_ad)
    RelativeLayout adLayout;
    @BindView(R.id.iv_gallery)
    ImageView galleryIv;
    @BindView(R.id.iv_setting)
    ImageView settingIv;
    @BindView(R.id.iv_vip)
    View ivVip;
    @BindView(R.id.rv_template)
    SmartRecyclerView templateRv;
    @BindView(R.id.iv_nav_toolbox)
    ImageView toolboxIv;
    @BindView(R.id.iv_nav_template)
    ImageView templateIv;
    private ToolboxPanel toolboxPage;
    private TemplatePanel templatePage;
    /**
     * True only between onResume and onStop; the new-resource event uses it so the popup is only
     * shown while the screen is in front.
     */
    private boolean resumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        han.diaoyon(this);
        setContentView(R.layout.activity_main);
        bindViews();
        if (App.appContext == null) {
            App.appContext = getApplicationContext();
        }
        initTabs();
    }

    private void initTabs() {
        setBannerVisible(false);
        toolboxPage = new ToolboxPanel(this);
        // Both pages must exist before the tab click below, because the click handlers call
        // setVisible on both of them.
        templatePage = new TemplatePanel(this);
        if (templateTabSelected) {
            // callOnClick runs the same handler as a user tap, so page visibility, selection state
            // and the static flag are all set along one path.
            templateIv.callOnClick();
        } else {
            toolboxIv.callOnClick();
        }
        findViewById(R.id.tv_test).setVisibility(View.GONE);
        // Called once on creation and again from onNewResConfigLoaded; markPopResShowed makes sure
        // the dialog appears only once.
        showNewResPopup();
    }

    private void showNewResPopup() {
        // Each guard returns silently, so the popup waits until every condition holds and the
        // config has pop resources.
        if (!PrivacyPolicyDialog.isWxBound()) return;
        if (NewResManager.isPopResShowed() || !NewResManager.arePopResourcesReady()
                || !NewResManager.arePopStickersReady()) return;
        NewResConfig config = NewResManager.getConfig();
        if (config == null || config.isPopResNull()) return;

        new NewResDialog(this).setResList(config.popResources)
                .setListener(new NewResDialog.ActionListener() {
                    @Override
                    public void onTry(NewResConfig.NewPopRes newRes) {
                        if (newRes == null) return;

                        // Same gate as the other actions. With the flag on and either storage
                        // permission missing, the user is sent toward settings instead of a new
                        // request.
                        if (storagePermissionRequired &&
                                !PermissionUtils.hasPermissions(MainActivity.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                            showPermissionSettingDialog();
                            return;
                        }
                        MainPermissionHelper.runTemplateWithPermission(MainActivity.this,
                                null, null, newRes);
                    }

                    @Override
                    public void onClose(NewResConfig.NewPopRes newRes) {
                    }
                })
                .show();
        // Marked right after show, so closing the dialog without trying a resource still counts as
        // shown.
        NewResManager.markPopResShowed();
    }

    private void collapseAdLayout() {
        // Runs on every onStart and only for pro users. Height 0 plus INVISIBLE removes the ad
        // area's space from the layout while keeping the view attached.
        if (!ProManager.isProUnlocked()) return;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
        layoutParams.height = 0;
        adLayout.setLayoutParams(layoutParams);
        adLayout.setVisibility(View.INVISIBLE);
    }


    @OnClick(R.id.iv_nav_toolbox)
    void clickToolbox() {
        // Re-tapping the active tab does nothing. At startup neither tab is selected, so the first
        // call always goes through.
        if (toolboxIv.isSelected()) return;
        toolboxPage.setVisible(true);
        templatePage.setVisible(false);

        toolboxIv.setSelected(true);
        templateIv.setSelected(false);

        templateTabSelected = false;
    }

    @OnClick(R.id.iv_nav_template)
    void clickTemplate() {
        if (templateIv.isSelected()) return;
        templatePage.setVisible(true);
        toolboxPage.setVisible(false);

        templateIv.setSelected(true);
        toolboxIv.setSelected(false);

        templateTabSelected = true;
        AnalyticsHelper.logParamEvent("homepage_example", "1.7.0");
    }

    /**
     * Same gate as clickGallery. When it passes, MainPermissionHelper decides how the file open
     * goes on.
     */
    public void openFileWithPermissionCheck(String filename) {
        if (storagePermissionRequired &&
                !PermissionUtils.hasPermissions(MainActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            showPermissionSettingDialog();
            return;
        }

        MainPermissionHelper.runWithStoragePermission(MainActivity.this, filename);
    }

    /**
     * Package-private; the copy in prepareFile runs on a background thread because it may touch a
     * large file.
     */
    void openFileAsync(final String filename) {
        ThreadUtil.runBackground(new Runnable() {
            @Override
            public void run() {
                prepareFile(filename);
            }
        });
    }

    private void prepareFile(String filename) {
        String src = new File(TemplateManager.videoDir, filename).getPath();

        File out = StorageUtil.getVideoFile(filename);
        // The template video is copied only the first time; a file already at the output path is
        // reused as is.
        if (!out.exists()) {
            FileUtils.copyFile(src, out.getPath());
        }

        // Checked after the copy, which may take a while, so a closed screen never gets a share
        // request.
        if (isFinishingOrDestroyed()) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.openFile(out);
            }
        });
    }

    private void openFile(File file) {
        ShareHelper shareHelper = new ShareHelper(this);
        shareHelper.shareFile(file.getPath(), 0);
    }

    void enableStoragePermissionCheck() {
        storagePermissionRequired = true;
    }

    /**
     * Single-button dialog; only onSelected with true opens this app's system settings, and
     * onConfirm does nothing.
     */
    private void showPermissionSettingDialog() {
        new InteractDialog(this)
                .setMessage(getString(R.string.no_permission_need_setting))
                .setSize(ScreenUtil.dpToPx(280.0F), ScreenUtil.dpToPx(150.0F))
                .setSingleButton(true)
                .setInactiveText(getString(R.string.cancel_permission))
                .setActiveText(getString(R.string.goto_setting_permission))
                .setListener(new InteractDialog.InteractListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onSelected(boolean select) {
                        if (!select) return;
                        AppSettingsUtil.openAppSettings(MainActivity.this);
                    }
                })
                .show();
    }

    private void setGalleryLocked(boolean locked) {
        // Locked by clickGallery to block a second tap while the album is opening, and unlocked
        // again in every onResume.
        findViewById(R.id.iv_gallery).setClickable(!locked);
    }

    public void openEditor(TemplateBean templateBean, ToolboxBean toolboxBean) {
        if (storagePermissionRequired &&
                !PermissionUtils.hasPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            showPermissionSettingDialog();
            return;
        }

        MainPermissionHelper.runTemplateWithPermission(this, templateBean, toolboxBean, null);
    }

    @OnClick(R.id.iv_gallery)
    public void clickGallery() {
        if (storagePermissionRequired &&
                !PermissionUtils.hasPermissions(MainActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            showPermissionSettingDialog();
            return;
        }

        // The lock is set before the handoff, so a quick repeat tap cannot start two flows.
        setGalleryLocked(true);
        MainPermissionHelper.runTemplateWithPermission(this, null, null, null);
    }

    void launchAlbum(TemplateBean templateBean, ToolboxBean toolboxBean, NewResConfig.NewPopRes newPopRes) {
        AnalyticsHelper.logSanitizedEvent("homepag", "homepage_Album");

        Intent intent = new Intent();

        // Extras are added only when present, so the receiving activity must treat each one as
        // optional.
        if (templateBean != null) {
            intent.putExtra("templateBean", templateBean);
        }
        if (toolboxBean != null) {
            intent.putExtra("toolboxBean", toolboxBean);
        }
        if (newPopRes != null) {
            intent.putExtra("newPopRes", newPopRes);
        }

        boolean isVideo = true;
        boolean multiPick = false;
        // The toolbox type picks the picker mode. MUSIC_PULSELY allows several images and no
        // video. WATER_FLOW and DISPERSION allow one image and no video. No toolbox, or any other
        // type, allows one image or video.
        if (toolboxBean != null) {
            switch (toolboxBean.type) {
                case MUSIC_PULSELY:
                    multiPick = true;
                    isVideo = false;
                    break;
                case WATER_FLOW:
                case DISPERSION:
                    isVideo = false;
                    break;
            }
        }

        Album.create(this)
                .useAndroidQ(DeviceUtil.isAndroidQOrAbove())
                .useCamera(true)
                .maxPhoto(50)
                .minPhoto(5)
                .mediaType(isVideo ? MediaType.IMAGE_AND_VIDEO : MediaType.IMAGE)
                .single(!multiPick)
                .forResult(false)
                .channelCN(true)
                .open(this, AlbumActivity.class, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Forwards every result to MainPermissionHelper, which matches the request code to the
        // action that was waiting for permission.
        MainPermissionHelper.onPermissionResult(this, requestCode, grantResults);
    }

    @OnClick(R.id.iv_setting)
    public void clickSetting() {
        AnalyticsHelper.logSanitizedEvent("homepag", "enter_settings");

        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.iv_vip)
    public void clickVip() {
        ProActivity.start(this, 14);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (ivVip != null) {
            // Refreshed on each resume, so the VIP entry hides as soon as pro is unlocked
            // elsewhere.
            ivVip.setVisibility(ProManager.isProUnlocked() ? View.INVISIBLE : View.VISIBLE);
        }
        setGalleryLocked(false);
        // templatePage and toolboxPage are used without null checks here; they are created in
        // onCreate, which always runs first.
        templatePage.refreshOnResume();
        toolboxPage.showItems();
        updateUnreadBadge();
        resumed = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTemplateUpdate(TemplateUpdateEvent event) {
        if (templatePage != null) {
            templatePage.refreshTemplates();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewResConfigLoaded(NewResLoadedEvent event) {
        // Events arrive only between onStart and onStop; the extra resumed check keeps the popup
        // from opening while the screen is only partly visible.
        if (resumed) {
            showNewResPopup();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        collapseAdLayout();
        // Paired with the unregister in onStop, so subscriber methods are delivered on the main
        // thread only while the activity is started.
        CustomEventBus.get().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            // Stops the toolbox page early when the activity is closing; onDestroy calls stopAll
            // again in every case.
            toolboxPage.stopAll();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
        // Pausing on each stop keeps the toolbox page idle while the screen is hidden; onResume
        // brings the items back with showItems.
        toolboxPage.pauseAll();
        CustomEventBus.get().unregister(this);
    }

    private void updateUnreadBadge() {
        TextView tvUnread = findViewById(R.id.tv_unread);
        // The counter is shown as text, and the badge is hidden unless the count is above zero.
        tvUnread.setText(RuntimeState.state + "");
        tvUnread.setVisibility(RuntimeState.state > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // The pages are released before super.onDestroy, while the activity is still fully alive
        // for their cleanup.
        templatePage.release();
        toolboxPage.stopAll();
        super.onDestroy();
    }

    @OnClick(R.id.tv_test)
    void onClickTest() {
        new DebugMenuDialog(this).show();
    }
}
