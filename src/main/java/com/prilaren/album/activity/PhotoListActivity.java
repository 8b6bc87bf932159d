/*
 * Lets the user browse device media by folder in a four-column grid, pick one item or several, and
 * optionally capture a new photo or video with the system camera. The chosen items go back either
 * as an activity result or through overridable hooks. onCreate reads an AlbumConfig from the
 * intent, wires the folder, photo and selected lists and their listeners, then asks the
 * permissions dispatcher to run loadData. loadData loads folders on a background thread and fills
 * the folder list on the UI thread. After a successful capture the new file is scanned and the
 * data reloaded so it can be selected. The resumed and onResultBack flags, set across onStop,
 * onResume and onActivityResult, decide when a reload happens on returning to the screen.
 */
package com.prilaren.album.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.album.R;
import com.prilaren.album.adapter.FoldersAdapter;
import com.prilaren.album.adapter.PhotosAdapter;
import com.prilaren.album.adapter.SelectedAdapter;
import com.prilaren.album.bean.AlbumConfig;
import com.prilaren.album.bean.GalleryMedia;
import com.prilaren.album.bean.MediaFolder;
import com.prilaren.album.bean.MediaType;
import com.prilaren.album.dialog.LoadingDialog;
import com.prilaren.album.util.AlbumAnimUtil;
import com.prilaren.album.util.FileUtil;
import com.prilaren.album.util.MediaLoader;
import com.prilaren.album.view.SmartRecyclerView;
import com.prilaren.xefx.view.SmoothLinearLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoListActivity extends AppCompatActivity {

    /**
     * Request code passed to startActivityForResult in openCamera and matched in onActivityResult.
     */
    private static final int CODE_REQUEST_CAMERA = 1;

    private TextView titleTv;
    private TextView doneTv;
    private RelativeLayout folderPanelRl;
    private SmartRecyclerView foldersRv;
    private SmartRecyclerView photosRv;
    protected SmartRecyclerView selectedRv;
    private LinearLayout cameraMenuLl;
    private FoldersAdapter foldersAdapter;
    private PhotosAdapter photosAdapter;
    private SelectedAdapter selectedAdapter;
    protected TextView questionTv;

    /**
     * Becomes true at the first onStop, so onResume reloads only when returning to a screen
     * already shown, not on first start, when initViews has already started a load.
     */
    private boolean resumed = false;
    /**
     * Set when a capture returns OK, so onResume skips its own reload and loadData selects the
     * captured file after the scan-triggered reload; onStop clears it.
     */
    private boolean onResultBack = false;
    private LoadingDialog loadingDialog;
    private MediaLoader mediaLoader;

    /**
     * Name of the folder last chosen; passed to callSelectItem after each reload so the same
     * folder is chosen again.
     */
    private String lastSelectFolder;
    private AlbumConfig albumConfig;

    /**
     * Keeps single-select mode from finishing twice on quick repeated taps; onSelectDealt resets
     * it on every onResume.
     */
    private boolean singleSelected = false;
    /**
     * Read only in initViews, so a subclass must set it before initViews runs for the photos
     * adapter to see it.
     */
    protected boolean skipCache = false;
    private boolean usedCamera;
    /**
     * Path of the output the camera was told to write; used for the media scan, for selecting the
     * new item after reload, and for deleting the MediaStore entry when capture is cancelled.
     */
    private String cameraMediaPath;
    /**
     * Static, so a denial outlives this activity instance; once set, later loads check permissions
     * directly and call onNoPermissions instead of prompting again.
     */
    private static boolean haveLoadDataDenied;
    private static boolean haveTakePhotoDenied;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_list);
        getWindow().setBackgroundDrawable(null);
        albumConfig = getIntent().getParcelableExtra("albumConfig");
        if (albumConfig == null) {
            albumConfig = AlbumConfig.getDefaultInstance();
        }
        findViews();
        initViews();
    }

    private void findViews() {
        titleTv = findViewById(R.id.tv_title);
        doneTv = findViewById(R.id.tv_done);
        folderPanelRl = findViewById(R.id.rl_folders_panel);
        foldersRv = findViewById(R.id.rv_folders);
        photosRv = findViewById(R.id.rv_photos);
        selectedRv = findViewById(R.id.rv_selected);
        cameraMenuLl = findViewById(R.id.ll_camera_menu);
        questionTv = findViewById(R.id.tv_question);
    }

    protected void initViews() {
        // In single select a tap finishes at once, so the done button and the selected strip are
        // not needed.
        doneTv.setVisibility(albumConfig.singleSelect ? View.GONE : View.VISIBLE);
        selectedRv.setVisibility((albumConfig.singleSelect) ? View.GONE : View.VISIBLE);

        foldersAdapter = new FoldersAdapter();
        foldersAdapter.setUseAndroidQ(albumConfig.useAndroidQ);
        foldersRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        foldersRv.setHasFixedSize(true);
        ((DefaultItemAnimator) foldersRv.getItemAnimator()).setSupportsChangeAnimations(false);
        foldersRv.setAdapter(foldersAdapter);

        photosAdapter = new PhotosAdapter();
        photosAdapter.setUseAndroidQ(albumConfig.useAndroidQ);
        photosAdapter.setShowCamera(albumConfig.useCamera);
        photosAdapter.setSkipCache(skipCache);
        photosRv.setLayoutManager(new GridLayoutManager(this, 4));
        photosRv.setHasFixedSize(true);
        ((DefaultItemAnimator) photosRv.getItemAnimator()).setSupportsChangeAnimations(false);
        photosRv.setAdapter(photosAdapter);

        selectedAdapter = new SelectedAdapter();
        selectedAdapter.setUseAndroidQ(albumConfig.useAndroidQ);
        selectedRv.setLayoutManager(new SmoothLinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        selectedRv.setHasFixedSize(true);
        ((DefaultItemAnimator) selectedRv.getItemAnimator()).setSupportsChangeAnimations(false);
        selectedRv.setAdapter(selectedAdapter);

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        onClickFolderButton();
        onSelectFolder();
        onSelectPhoto();
        onDeleteSelectPhoto();
        onClickDone();
        onClickFoldersPanel();
        onClickCameraMenu();
        onQuestionClick();

        // After a recorded denial, both storage permissions are re-checked locally and
        // onNoPermissions handles a refusal; otherwise the dispatcher loads at once or requests
        // permission, and loadData then runs from onRequestPermissionsResult.
        if (haveLoadDataDenied && !checkPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}))
            onNoPermissions();
        else
            PhotoListActivityPermissionsDispatcher.loadDataWithPermissionCheck(this);
    }

    /**
     * Hook for subclasses; empty here, so nothing is shown when permissions stay denied.
     */
    protected void onNoPermissions() {
    }

    protected RelativeLayout getRootView() {
        return findViewById(R.id.rl_root);
    }

    /**
     * Reached through the dispatcher once read access is granted. Shows the loading dialog and
     * creates the loader once, with the localized all-media folder name. It then runs a
     * synchronous load inside loaderRunOn and hands the folders to the UI thread, where the list
     * is refreshed and the last chosen folder is reselected by name.
     */
    void loadData() {
        showLoadingDialog();
        if (mediaLoader == null) {
            mediaLoader = new MediaLoader();
            mediaLoader.setAllFolderName(getString(R.string.album_all));
        }
        loaderRunOn(() -> {
            final List<MediaFolder> mediaFolders = mediaLoader.loadSyn(PhotoListActivity.this, albumConfig.mediaType);
            // Skips the UI update if the activity went away during the load.
            if (isDestroyed() || isFinishing()) {
                return;
            }
            runOnUiThread(() -> {
                if (foldersAdapter != null && titleTv != null) {
                    // Marks the folder panel as open, so the next changeFolderListVisibility call
                    // closes it rather than opening it.
                    titleTv.setSelected(true);
                    foldersAdapter.setData(mediaFolders);
                    foldersAdapter.callSelectItem(lastSelectFolder);
                    if (onResultBack) {
                        // Posted so the grid handles the new data first; the captured file is then
                        // selected by its recorded path.
                        photosRv.post(() -> {
                            if (!isFinishing() && !isDestroyed()) {
                                photosAdapter.callSelectFirstItem(cameraMediaPath);
                            }
                        });
                    }
                }
                // Outside the null check so the dialog is dismissed even when the views are gone.
                dismissLoadingDialog();
            });
        });
    }

    /**
     * Records the denial only when channelCN is set; otherwise the next load simply asks again.
     */
    void onLoadDataDenied() {
        if(albumConfig.channelCN)
            haveLoadDataDenied = true;
    }

    /**
     * Protected so a subclass can supply another executor; this default starts a new thread for
     * each load.
     */
    protected void loaderRunOn(Runnable runnable) {
        new Thread(runnable).start();
    }

    private void onClickFolderButton() {
        titleTv.setOnClickListener(v -> {
            changeFolderListVisibility(true);
        });
    }

    /**
     * Uses titleTv's selected state as the open flag. When open, the list slides up by its own
     * height and the panel is hidden once the animation ends. When closed, the panel is shown
     * first and the list slides down from above its final place.
     */
    private void changeFolderListVisibility(boolean useAnim) {
        if (titleTv.isSelected()) {
            titleTv.setSelected(false);
            if (useAnim) {
                AlbumAnimUtil.move(foldersRv, 0, -foldersRv.getHeight(), () -> {
                    foldersRv.clearAnimation();
                    folderPanelRl.setVisibility(View.GONE);
                });
            } else {
                folderPanelRl.setVisibility(View.GONE);
            }
        } else {
            titleTv.setSelected(true);
            folderPanelRl.setVisibility(View.VISIBLE);
            if (useAnim) {
                AlbumAnimUtil.move(foldersRv, -foldersRv.getHeight(), 0);
            }
        }
    }

    private void onSelectFolder() {
        // Closes the panel, then remembers the folder name for later reloads. The camera tile
        // shows only in the first folder, so picking any other folder hides it even when useCamera
        // is true.
        foldersAdapter.setSelectListener((position, mediaFolder,useAnim) -> {
            changeFolderListVisibility(useAnim);
            lastSelectFolder = mediaFolder.getName();
            titleTv.setText(mediaFolder.getName());
            photosAdapter.setShowCamera(albumConfig.useCamera && foldersAdapter.isFirstItem(mediaFolder));
            photosAdapter.setData(mediaFolder.getImages());
        });
    }

    private void onClickFoldersPanel() {
        folderPanelRl.setOnClickListener(v -> {
            changeFolderListVisibility(true);
        });
    }

    private void onSelectPhoto() {
        photosAdapter.setSelectListener(new PhotosAdapter.PhotoSelectListener() {
            @Override
            public void onSelected(int position, GalleryMedia galleryMedia) {
                // In single select only the first tap finishes; later taps are ignored until
                // onSelectDealt resets the flag. In multi select, once the strip holds
                // maxSelectPhoto items (say 9 of 9), a further tap goes to onMultiSelectBeyond and
                // nothing is added.
                if (albumConfig.singleSelect && !singleSelected) {
                    singleSelected = true;
                    singleSelectFinish(galleryMedia);
                } else if (!albumConfig.singleSelect) {
                    if (albumConfig.maxSelectPhoto <= selectedAdapter.getItemCount()) {
                        onMultiSelectBeyond();
                    } else {
                        selectedAdapter.addData(galleryMedia);
                        // Scrolls the strip so the item just appended, at index count - 1, comes
                        // into view.
                        selectedRv.smoothScrollToPosition(selectedAdapter.getItemCount() - 1);
                    }
                }
            }

            @Override
            public void onClickCamera() {
                // After a recorded camera denial, CAMERA and both storage permissions are checked
                // locally; a refusal goes to onNoPermissions instead of a new prompt.
                if(haveTakePhotoDenied) {
                    String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (!checkPermissions(PhotoListActivity.this, permissions)) {
                        onNoPermissions();
                        return;
                    }
                }
                // Passes the configured type; for IMAGE_AND_VIDEO, takePhoto opens the choice menu
                // instead of the camera.
                PhotoListActivityPermissionsDispatcher.takePhotoWithPermissionCheck(PhotoListActivity.this,albumConfig.mediaType);
            }
        });
    }

    private void onDeleteSelectPhoto() {
        selectedAdapter.setClickListener((position, galleryMedia) -> {
            // Tapping a thumbnail in the strip removes it from the selection.
            selectedAdapter.removeData(position);
        });
    }

    private void onClickDone() {
        doneTv.setOnClickListener(v -> {
            multiSelectFinish(selectedAdapter.getNotEmptyData());
        });
    }

    /**
     * Hook called when the selection limit is reached; empty here.
     */
    protected void onMultiSelectBeyond() {
    }

    /**
     * With forResult the single item is wrapped in a one-element list and returned like a multi
     * selection; otherwise the subclass hook receives it and the activity stays open.
     */
    private void singleSelectFinish(GalleryMedia galleryMedia) {
        if (albumConfig.forResult) {
            ArrayList<GalleryMedia> selected = new ArrayList<>();
            selected.add(galleryMedia);
            onResult(selected);
        } else {
            onSingleSelectFinish(galleryMedia);
        }
    }

    protected void onSingleSelectFinish(GalleryMedia galleryMedia) {
    }


    private void multiSelectFinish(ArrayList<GalleryMedia> selected) {
        if (albumConfig.forResult) {
            onResult(selected);
        } else {
            onMultiSelectFinish(selected);
        }
    }

    protected void onMultiSelectFinish(ArrayList<GalleryMedia> galleryMedias) {
    }

    /**
     * Returns false at the first permission not granted, true only if all are granted; an empty
     * array gives true.
     */
    private boolean checkPermissions(Context context, String[] permissions) {
        for (String s : permissions) {
            if (ContextCompat.checkSelfPermission(context, s) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards to the dispatcher, which routes by request code to loadData, takePhoto or the
        // denial hooks.
        PhotoListActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Returns the list under the key "medias" with RESULT_OK and closes the activity.
     */
    private void onResult(ArrayList<GalleryMedia> selected) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("medias", selected);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Called from every onResume, so a single-select subclass that stayed open accepts a new tap.
     */
    protected void onSelectDealt() {
        singleSelected = false;
    }

    /**
     * True once a capture has returned OK during this instance.
     */
    public boolean isUsedCamera() {
        return usedCamera;
    }

    private void changeCameraMenuVisibility(boolean show) {
        cameraMenuLl.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Menu shown for IMAGE_AND_VIDEO. Each capture button repeats the denial check and asks for
     * its own media type. Cancel or a tap on the backdrop just closes the menu.
     */
    private void onClickCameraMenu() {
        findViewById(R.id.tv_take_photo).setOnClickListener(v -> {
            if (haveTakePhotoDenied) {
                String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (!checkPermissions(PhotoListActivity.this, permissions)) {
                    onNoPermissions();
                    return;
                }
            }
            PhotoListActivityPermissionsDispatcher.takePhotoWithPermissionCheck(PhotoListActivity.this, MediaType.IMAGE);
        });
        findViewById(R.id.tv_record_video).setOnClickListener(v -> {
            if (haveTakePhotoDenied) {
                String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (!checkPermissions(PhotoListActivity.this, permissions)) {
                    onNoPermissions();
                    return;
                }
            }
            PhotoListActivityPermissionsDispatcher.takePhotoWithPermissionCheck(PhotoListActivity.this, MediaType.VIDEO);
        });
        findViewById(R.id.tv_menu_cancel).setOnClickListener(v -> {
            changeCameraMenuVisibility(false);
        });
        cameraMenuLl.setOnClickListener(v -> {
            changeCameraMenuVisibility(false);
        });
    }

    /**
     * Reached only after camera and storage permissions are granted. IMAGE or VIDEO opens the
     * camera and closes the menu, in case the call came from it; IMAGE_AND_VIDEO only opens the
     * menu so the user picks one. A null type is ignored.
     */
    void takePhoto(MediaType mediaType) {
        if(mediaType == null)
            return;
        switch (mediaType) {
            case IMAGE, VIDEO -> {
                openCamera(mediaType);
                changeCameraMenuVisibility(false);
            }
            case IMAGE_AND_VIDEO -> {
                changeCameraMenuVisibility(true);
            }
        }
    }

    void onTakePhotoDenied() {
        if(albumConfig.channelCN)
            haveTakePhotoDenied = true;
    }

    public void openCamera(MediaType mediaType) {
        // Any type other than IMAGE uses the video capture action.
        String action = (mediaType == MediaType.IMAGE) ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE;
        ComponentName cameraComponentName = findSystemCamera(action);
        if (cameraComponentName == null) {
            Toast.makeText(this, getString(R.string.album_camera_not_found), Toast.LENGTH_SHORT).show();
            return;
        }
        File file = null;
        Uri fileUri;
        // With useAndroidQ the output is a new MediaStore entry; otherwise it is a new file turned
        // into a Uri, whose path is then known directly.
        if (albumConfig.useAndroidQ) {
            fileUri = mediaType == MediaType.IMAGE ? FileUtil.createJpgByMediaStore(this) : FileUtil.createMp4ByMediaStore(this);
        } else {
            if (mediaType == MediaType.IMAGE)
                file = FileUtil.createAlbumJPG();
            else if (mediaType == MediaType.VIDEO)
                file = FileUtil.createAlbumMP4();
            fileUri = FileUtil.parseUri(this, file);
        }
        // Stops with a toast when no output location could be made, before the camera is launched.
        if (fileUri == null) {
            Toast.makeText(this, getString(R.string.album_file_create_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(action);
        intent.setComponent(cameraComponentName);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, CODE_REQUEST_CAMERA);
        // Recorded after launch; for a MediaStore target there is no File, so the path is looked
        // up from the Uri.
        cameraMediaPath = (file != null) ? file.getPath() : FileUtil.queryUriPath(this, fileUri);
    }

    /**
     * Returns the first activity resolved for the action that belongs to a system app, or null
     * when none does.
     */
    private ComponentName findSystemCamera(String action) {
        Intent cameraIntent = new Intent(action);
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(cameraIntent, 0);
        if (resolveInfos != null && resolveInfos.size() > 0) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                // only accept camera apps installed as part of the system image
                if ((resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    String className = resolveInfo.activityInfo.name;
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    return new ComponentName(packageName, className);
                }
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success the return is flagged so onResume skips its reload; the file is then scanned
        // into the media store and data is reloaded once the scan completes, letting loadData
        // select it. On cancel or failure a pre-created MediaStore entry is deleted.
        if (resultCode == RESULT_OK && requestCode == CODE_REQUEST_CAMERA) {
            onResultBack = true;
            usedCamera = true;
            FileUtil.scanPath(this, cameraMediaPath, () -> {
                if (isDestroyed() || (isFinishing() && photosRv==null)) {
                    return;
                }
                // The reload touches views, so it moves to the UI thread and checks again that the
                // activity is still alive.
                runOnUiThread(() -> {
                    if (isDestroyed() || isFinishing()) {
                        return;
                    }
                    if(haveLoadDataDenied) {
                        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (!checkPermissions(PhotoListActivity.this, permissions)) {
                            onNoPermissions();
                            return;
                        }
                    }
                    PhotoListActivityPermissionsDispatcher.loadDataWithPermissionCheck(PhotoListActivity.this);
                });
            });
        } else {
            if (cameraMediaPath != null && albumConfig.useAndroidQ) {
                FileUtil.deleteFileByMediaStore(this, cameraMediaPath);
            }
        }
    }

    private void onQuestionClick() {
        questionTv.setOnClickListener(v -> {
            onClickQuestion();
        });
    }

    protected void onClickQuestion() {

    }

    /**
     * Creates the dialog lazily; dismissLoadingDialog drops the reference, so the next load builds
     * a new one.
     */
    protected void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        // Does nothing when no dialog is showing; after dismissal the reference is cleared.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onSelectDealt();
        // Reloads on return from another screen so new media appears, but not on first start and
        // not right after a camera result, whose scan callback reloads instead.
        if (resumed && !onResultBack) {
            if(haveLoadDataDenied) {
                String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (!checkPermissions(PhotoListActivity.this, permissions)) {
                    onNoPermissions();
                    return;
                }
            }
            PhotoListActivityPermissionsDispatcher.loadDataWithPermissionCheck(PhotoListActivity.this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops video thumbnail tasks as soon as the activity is finishing; onDestroy calls
        // release again.
        if (isFinishing()) {
            release();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks that the screen has been left once, and ends the camera-return window so later
        // resumes reload normally.
        resumed = true;
        onResultBack = false;
    }

    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        release();
        super.onDestroy();
    }

    private void release() {
        if (photosAdapter != null) {
            photosAdapter.releaseVideoThumbnailTasks();
        }
    }

}
