/*
 * Gates two MainActivity actions, opening a file path and launching the album for a template,
 * behind the storage read and write permissions. Each entry point runs its action at once when
 * both permissions are held. Otherwise it stores a pending request in a static field and asks the
 * system, using request code 0 for paths and 1 for templates. The activity must forward its
 * permission results to onPermissionResult, which runs or drops the stored request for that code
 * and then clears it.
 */
package com.prilaren.xefx.activity;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import com.prilaren.xefx.bean.NewResConfig.NewPopRes;
import com.prilaren.xefx.bean.TemplateBean;
import com.prilaren.xefx.bean.ToolboxBean;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * 关于MainActivity中权限检测的工具类，
 * 检测存储权限(读、写)
 */
final class MainPermissionHelper {
    /**
     * Only one pending request per kind is kept. A second request made before the result arrives
     * replaces the first, so only the latest path or template runs on grant.
     */
    private static GrantableRequest pendingPathGrant;
    private static GrantableRequest pendingTemplateGrant;

    /**
     * Both arrays hold the same two permissions. Each array is also reused when proceed re-issues
     * its request, so editing one changes only its own flow.
     */
    private static final String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    private static final String[] TEMPLATE_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * 需要存储权限才能执行的方法
     *
     * @param activity 活动
     * @param path     文件路径
     */
    static void runWithStoragePermission(MainActivity activity, String path) {
        // Both permissions must already be granted for the immediate path. If either is missing,
        // the file is opened only later, from the result callback.
        if (PermissionUtils.hasSelfPermissions(activity, STORAGE_PERMISSIONS)) {
            activity.openFileAsync(path);
        } else {
            // The request must be stored before asking, because the result arrives only after this
            // call returns and onPermissionResult looks it up by code 0.
            pendingPathGrant = new PathGrant(activity, path);
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, 0);
        }
    }

    static void runTemplateWithPermission(
            MainActivity activity, TemplateBean template, ToolboxBean toolbox, NewPopRes newPopRes
    ) {
        if (PermissionUtils.hasSelfPermissions(activity, TEMPLATE_PERMISSIONS)) {
            activity.launchAlbum(template, toolbox, newPopRes);
        } else {
            pendingTemplateGrant = new TemplateGrant(activity, template, toolbox, newPopRes);
            ActivityCompat.requestPermissions(activity, TEMPLATE_PERMISSIONS, 1);
        }
    }

    /**
     * Codes other than 0 and 1 are ignored. verifyPermissions judges the whole result array, so a
     * partial grant counts as a denial and turns on the activity's storage check.
     */
    static void onPermissionResult(MainActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingPathGrant != null) {
                        pendingPathGrant.grant();
                    }
                } else {
                    activity.enableStoragePermissionCheck();
                }
                // Cleared after both grant and denial, so a repeated or late result for code 0
                // cannot reopen an old path.
                pendingPathGrant = null;
                break;
            case 1:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingTemplateGrant != null) {
                        pendingTemplateGrant.grant();
                    }
                } else {
                    activity.enableStoragePermissionCheck();
                }
                pendingTemplateGrant = null;
                break;
        }
    }

    /**
     * 用一个弱引用，断开和{@link MainActivity}的联系
     * **/
    private static final class PathGrant implements GrantableRequest {
        private final WeakReference<MainActivity> activityRef;
        private final String path;

        private PathGrant(MainActivity activity, String path) {
            this.activityRef = new WeakReference<>(activity);
            this.path = path;
        }

        @Override
        public void grant() {
            // If the activity has already been collected, the grant is dropped silently.
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.openFileAsync(path);
        }

        /**
         * Re-issues the same request with code 0, so the result lands in the path branch of
         * onPermissionResult again.
         */
        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, 0);
            }
        }

        /**
         * Reacts the same way as a denied result does.
         */
        @Override
        public void cancel() {
            MainActivity activity = activityRef.get();
            if (activity != null) {
                activity.enableStoragePermissionCheck();
            }
        }
    }

    /**
     * 使用弱引用，断开和{@link MainActivity}的联系
     * **/
    private static final class TemplateGrant implements GrantableRequest {
        private final WeakReference<MainActivity> activityRef;
        private final TemplateBean template;
        private final ToolboxBean toolbox;
        private final NewPopRes popRes;

        private TemplateGrant(
                MainActivity activity,
                TemplateBean template, ToolboxBean toolbox,
                NewPopRes newPopRes
        ) {
            this.activityRef = new WeakReference<>(activity);
            this.template = template;
            this.toolbox = toolbox;
            this.popRes = newPopRes;
        }

        @Override
        public void grant() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // The three beans are held strongly; only the activity is weakly referenced.
            activity.launchAlbum(template, toolbox, popRes);
        }

        /**
         * Uses code 1 so that a retried request returns to the template branch.
         */
        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, TEMPLATE_PERMISSIONS, 1);
            }
        }

        @Override
        public void cancel() {
            MainActivity activity = activityRef.get();
            if (activity != null) {
                activity.enableStoragePermissionCheck();
            }
        }
    }

}
