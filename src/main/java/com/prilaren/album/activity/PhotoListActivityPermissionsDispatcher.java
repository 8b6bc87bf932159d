/*
 * Guards the activity's loadData and takePhoto calls behind runtime permission checks and routes
 * the system's answers back. Each WithPermissionCheck method runs its target method at once when
 * the permissions are held; otherwise it requests them with its own request code.
 * onRequestPermissionsResult, forwarded from the activity, then calls the target method or the
 * matching denial hook. A take-photo request keeps the chosen media type in a static pending
 * request that holds the activity weakly; it is granted on success and cleared after any answer
 * for that code.
 */
package com.prilaren.album.activity;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

import com.prilaren.album.bean.MediaType;

import java.lang.ref.WeakReference;

final class PhotoListActivityPermissionsDispatcher {
    private static final int REQUEST_LOADDATA = 0;

    private static final String[] PERMISSION_LOADDATA = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};

    private static final int REQUEST_TAKEPHOTO = 1;

    private static final String[] PERMISSION_TAKEPHOTO = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * Holds at most one pending capture; a new request replaces an older one.
     */
    private static GrantableRequest PENDING_TAKEPHOTO;

    private PhotoListActivityPermissionsDispatcher() {
    }

    static void loadDataWithPermissionCheck(PhotoListActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_LOADDATA)) {
            target.loadData();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_LOADDATA, REQUEST_LOADDATA);
        }
    }

    static void takePhotoWithPermissionCheck(PhotoListActivity target, MediaType mediaType) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_TAKEPHOTO)) {
            target.takePhoto(mediaType);
        } else {
            // Saves the media type so it can be replayed once the user grants the permissions.
            PENDING_TAKEPHOTO = new PhotoListActivityTakePhotoPermissionRequest(target, mediaType);
            ActivityCompat.requestPermissions(target, PERMISSION_TAKEPHOTO, REQUEST_TAKEPHOTO);
        }
    }

    static void onRequestPermissionsResult(PhotoListActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOADDATA:
                // Counts as granted only when every entry in grantResults is granted; a denial
                // calls onLoadDataDenied instead of loading.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.loadData();
                } else {
                    target.onLoadDataDenied();
                }
                break;
            case REQUEST_TAKEPHOTO:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_TAKEPHOTO != null) {
                        PENDING_TAKEPHOTO.grant();
                    }
                } else {
                    target.onTakePhotoDenied();
                }
                // Cleared after either answer, so a later result for this code cannot replay an
                // old capture.
                PENDING_TAKEPHOTO = null;
                break;
            default:
                break;
        }
    }

    private static final class PhotoListActivityTakePhotoPermissionRequest implements GrantableRequest {
        /**
         * Weak, so a pending request does not keep a destroyed activity alive; each callback does
         * nothing once it has been collected.
         */
        private final WeakReference<PhotoListActivity> weakTarget;

        private final MediaType mediaType;

        private PhotoListActivityTakePhotoPermissionRequest(PhotoListActivity target, MediaType mediaType) {
            this.weakTarget = new WeakReference<>(target);
            this.mediaType = mediaType;
        }

        /**
         * Repeats the same permission request for the capture; cancel reports it as a denial
         * instead.
         */
        public void proceed() {
            PhotoListActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_TAKEPHOTO, REQUEST_TAKEPHOTO);
        }

        public void cancel() {
            PhotoListActivity target = weakTarget.get();
            if (target == null) return;
            target.onTakePhotoDenied();
        }

        @Override
        public void grant() {
            PhotoListActivity target = weakTarget.get();
            if (target == null) return;
            target.takePhoto(mediaType);
        }
    }
}
