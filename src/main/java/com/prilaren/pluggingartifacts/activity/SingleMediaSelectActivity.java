/*
 * Lets the user browse device media grouped into albums and pick clips for the card editor.
 * onCreate reads the launch extras and wires the clicks. loadMediaGroups then shows a loading
 * dialog while PhoneMediaGroupLoader fetches the groups, and fills a three-column grid with the
 * first group. The shared medias list is the adapter's data and is refilled in place, both on load
 * and when an album is picked from the popup, which is built on first use. The next button copies
 * the selection into the DcimVideoFiles singleton before starting CardEditActivity with the same
 * extras.
 */
package com.prilaren.pluggingartifacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.pluggingartifacts.adapter.PhoneMediaAdapter;
import com.prilaren.pluggingartifacts.manager.DcimVideoFiles;
import com.prilaren.pluggingartifacts.dialog.MediaPreviewDialog;
import com.prilaren.pluggingartifacts.loader.ClipInfo;
import com.prilaren.pluggingartifacts.loader.PhoneMediaGroup;
import com.prilaren.pluggingartifacts.loader.PhoneMediaGroupAdapter;
import com.prilaren.pluggingartifacts.loader.PhoneMediaGroupLoader;
import com.prilaren.pluggingartifacts.util.ScreenUtils;
import com.prilaren.pluggingartifacts.util.ThreadUtils;
import com.prilaren.pluggingartifacts.util.ToastUtils;
import com.prilaren.pluggingartifacts.widget.LLinearLayoutManager;
import com.prilaren.pluggingartifacts.widget.LoadingDialog2;
import com.prilaren.xefx.util.ScreenUtil;
import com.ryzenrise.seffct.R;

import java.util.ArrayList;
import java.util.List;

public class SingleMediaSelectActivity extends FragmentActivity
        implements View.OnClickListener, PhoneMediaAdapter.OnItemActionListener {
    private static int requestCode = 100;
    /**
     * Derived from requestCode, so it is 101 while requestCode stays 100.
     */
    private static int secondRequestCode = requestCode + 1;
    @BindView(R.id.btn_back)
    ImageView btnBack;
    @BindView(R.id.btn_next)
    TextView btnNext;
    @BindView(R.id.media_list)
    RecyclerView mediaList;
    @BindView(R.id.group_container)
    LinearLayout groupContainer;
    @BindView(R.id.group_label)
    TextView groupLabel;

    Unbinder binder;
    private PhoneMediaGroupLoader groupLoader;
    private List<PhoneMediaGroup> groups;
    private PhoneMediaAdapter adapter;
    private PopupWindow groupPopup;
    /**
     * Backing list handed to PhoneMediaAdapter. It is cleared and refilled rather than replaced,
     * so the list object given to the adapter stays the one being updated.
     */
    private List<ClipInfo> medias;
    /**
     * fromTemplate and selectPos are read from the launch intent and passed on unchanged to
     * CardEditActivity.
     */
    private boolean fromTemplate;
    private int selectPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pulsely_activity_single_media_select);
        binder = ButterKnife.bind(this);
        ScreenUtils.updateScreenSize(this);
        // A missing fromTemplate extra counts as true, and a missing selectPos counts as 0.
        fromTemplate = getIntent().getBooleanExtra("fromTemplate", true);
        selectPos = getIntent().getIntExtra("selectPos", 0);
        btnNext.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        groupContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleGroupPopup();
            }
        });
        loadMediaGroups();

    }

    private void loadMediaGroups() {
        // The dialog is dismissed only inside the loader callback, so it stays up until the groups
        // arrive.
        final LoadingDialog2 loadingDialog = new LoadingDialog2(this);
        loadingDialog.show();


        if (medias == null) {
            medias = new ArrayList<>();
        }
        ((SimpleItemAnimator) mediaList.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new PhoneMediaAdapter(this, medias);
        mediaList.setAdapter(adapter);
        mediaList.setHasFixedSize(true);
        int span = 3;
        mediaList.setLayoutManager(new GridLayoutManager(this, span));
        groupLoader = new PhoneMediaGroupLoader(this);
        groupLoader.loadGroups(new PhoneMediaGroupLoader.OnGroupsLoadedListener() {
            @Override
            public void onGroupsLoaded(List<PhoneMediaGroup> groups) {
                // only the first delivered result is used
                if (SingleMediaSelectActivity.this.groups != null) {
                    return;
                }
                // The group list and first album are applied through ThreadUtils.postNow. With no
                // groups, medias is left as it was, but the grid is still refreshed and the dialog
                // is still dismissed.
                ThreadUtils.postNow(new Runnable() {
                    @Override
                    public void run() {
                        SingleMediaSelectActivity.this.groups = groups;
                        if (SingleMediaSelectActivity.this.groups.size() > 0) {
                            PhoneMediaGroup group = SingleMediaSelectActivity.this.groups.get(0);
                            groupLabel.setText(group.getName());
                            medias.clear();
                            medias.addAll(group.getMedias());
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the grid each time the activity comes back to the foreground, so items show the
        // adapter's current state.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_next:
                // With fewer than five selected items, or no adapter yet, a toast is shown and
                // nothing else happens. For example, four picks are rejected and five go on.
                if (adapter == null || adapter.getSelectedMedias().size() < 5) {
                    ToastUtils.showToast(getString(R.string.pulsely_min_photos));
                    return;
                }
                final LoadingDialog2 loadingDialog = new LoadingDialog2(this);
                loadingDialog.show();
                // The selection is copied into DcimVideoFiles inside the ThreadUtils.post task,
                // and only after that does postNow start the editor. CardEditActivity is therefore
                // launched once the shared loaders list holds the current picks.
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // An existing loaders list is reused, but it is cleared first so that
                        // picks from an earlier visit do not stay behind.
                        if (DcimVideoFiles.getInstance().loaders == null) {
                            DcimVideoFiles.getInstance().loaders = new ArrayList<>();
                        } else {
                            DcimVideoFiles.getInstance().loaders.clear();
                        }
                        DcimVideoFiles.getInstance().loaders.addAll(adapter.getSelectedMedias());
                        ThreadUtils.postNow(new Runnable() {
                            @Override
                            public void run() {
                                // If the activity is finishing or gone, nothing is launched. The
                                // dialog is dismissed only while the activity is not yet
                                // destroyed.
                                if (isFinishing() || isDestroyed()) {
                                    if (!isDestroyed()) {
                                        loadingDialog.dismiss();
                                    }
                                    return;
                                }
                                Intent intent = new Intent(SingleMediaSelectActivity.this, CardEditActivity.class);
                                intent.putExtra("fromTemplate", fromTemplate);
                                intent.putExtra("selectPos", selectPos);
                                startActivity(intent);
                                loadingDialog.dismiss();
                            }
                        });
                    }
                });
                break;
        }
    }

    @Override
    public void onItemEvent(Object event) {
        // Only ClipInfo events open a preview; any other event object is ignored.
        if (event instanceof ClipInfo) {
            ClipInfo media = (ClipInfo) event;
            MediaPreviewDialog dialog = new MediaPreviewDialog(this);
            dialog.showMedia(media);
        }
    }

    /**
     * Builds the album popup on first use and returns that same instance afterwards. The popup
     * shows the group list held in groups at the moment it is built.
     */
    private PopupWindow getGroupPopup() {
        if (groupPopup == null) {
            RecyclerView recyclerView = new RecyclerView(this);
            recyclerView.setLayoutManager(new LLinearLayoutManager(this));
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            PhoneMediaGroupAdapter adapter = new PhoneMediaGroupAdapter(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position;
                    // Each row's tag carries its group position as an Integer. A row without a tag
                    // just closes the popup and leaves the album unchanged.
                    if (v.getTag() != null) {
                        position = (int) v.getTag();
                        selectGroup(position);
                    }
                    groupPopup.dismiss();

                }
            });
            adapter.setGroups(groups);
            recyclerView.setAdapter(adapter);
            // at most four and a half rows of 40dp are visible
            double height = Math.min(adapter.getItemCount(), 4.5) * ScreenUtil.dpToPx(40.0F);
            groupPopup = new PopupWindow(
                    recyclerView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) height);
            // Because the popup is outside-touchable and focusable, a tap elsewhere or the back
            // key closes it. The dismiss listener then clears the label's selected state that
            // toggleGroupPopup set.
            groupPopup.setOutsideTouchable(true);
            groupPopup.setFocusable(true);
            groupPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    groupLabel.setSelected(false);
                }
            });
        }
        return groupPopup;
    }

    /**
     * Shows album i, where i must be a valid index into groups. The label is renamed and medias is
     * refilled in place before the grid is redrawn.
     */
    private void selectGroup(int i) {
        PhoneMediaGroup group = groups.get(i);
        groupLabel.setText(group.getName());
        medias.clear();
        medias.addAll(group.getMedias());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void toggleGroupPopup() {
        // Each getGroupPopup call returns the same cached popup, so showing and dismissing act on
        // one window. The label is marked selected while the popup is open.
        if (getGroupPopup().isShowing()) {
            getGroupPopup().dismiss();
        } else {
            getGroupPopup().showAsDropDown(groupContainer);
            groupLabel.setSelected(true);
        }
    }

    @Override
    public void onDestroy() {
        // Only the view bindings are released here; the popup and the group loader are left as
        // they are.
        super.onDestroy();
        binder.unbind();
    }

}
