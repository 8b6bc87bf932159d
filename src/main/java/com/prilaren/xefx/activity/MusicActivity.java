/*
 * Lets the user pick a music track from library categories or import one from the device, then
 * finishes with the chosen track as the activity result. Setup loads the favorites category on the
 * calling thread and the library categories in the background, then posts the combined list to the
 * UI with favorites at position 0. Picking a track returns a copy of it; a locked track opens
 * ProActivity with analytics event pairs instead. An import goes through LocalMusicActivity and a
 * rename dialog before the track joins the favorites, which are saved when the activity finishes,
 * and playback is released on stop, finish and destroy.
 */
package com.prilaren.xefx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.prilaren.xefx.App;
import com.prilaren.xefx.adapter.BaseAdapter;
import com.prilaren.xefx.adapter.LibMusicAdapter;
import com.prilaren.xefx.adapter.LibMusicCategoryAdapter;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.analytics.StringPair;
import com.prilaren.xefx.bean.LibMusic;
import com.prilaren.xefx.bean.LibMusicCategory;
import com.prilaren.xefx.databinding.ActivityMusicBinding;
import com.prilaren.xefx.dialog.ExplainDialog;
import com.prilaren.xefx.dialog.RenameDialog;
import com.prilaren.xefx.media.MediaType2;
import com.prilaren.xefx.util.DeviceUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.cache.LibMusicManager;
import com.prilaren.xefx.view.SmartRecyclerView;
import com.prilaren.xefx.view.SmoothLinearLayoutManager;
import com.ryzenrise.seffct.R;

import java.util.ArrayList;
import java.util.List;

public class MusicActivity extends BaseActivity {

    /**
     * The category shown at position 0 of the category list; setupViews guarantees it is non-null
     * with a non-null musics list.
     */
    private LibMusicCategory favorites;
    private LibMusicCategoryAdapter categoriesAdapter;
    private LibMusicAdapter musicsAdapter;

    private RenameDialog renameDialog;

    @BindView(R.id.rv_categories)
    SmartRecyclerView categoriesRv;
    @BindView(R.id.rv_musics)
    SmartRecyclerView musicsRv;
    @BindView(R.id.tv_import)
    TextView importTv;
    @BindView(R.id.rl_no_favorites)
    RelativeLayout noFavoritesPanel;
    @BindView(R.id.tv_title)
    TextView titleTv;

    /**
     * Guards returnMusicToEdit so that only the first selected track becomes the result.
     */
    private boolean resultSent;
    /**
     * Defaults to VIDEO and is replaced by the launching intent's "mediaType" extra when one is
     * present; it is also passed to the music adapter and to media analytics events.
     */
    private MediaType2 mediaType = MediaType2.VIDEO;

    @Override
    protected View createContentView() {
        binding = ActivityMusicBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 去除窗口背景
        getWindow().setBackgroundDrawable(null);

        // getSerializableExtra returns null when the extra is missing, which the check below
        // replaces with VIDEO.
        mediaType = (MediaType2) getIntent().getSerializableExtra("mediaType");
        if (mediaType == null) {
            mediaType = MediaType2.VIDEO;
        }

        init();

        // 统计
        AnalyticsHelper.logSanitizedEvent("Edit", "Music_enter");
        AnalyticsHelper.logMediaEvent(mediaType, "Music_enter", "1.9.5");
    }

    private void init() {
        setupViews();
    }

    private ActivityMusicBinding binding;

    @Override
    protected void onPause() {
        super.onPause();

        // Saving and stopping only when finishing keeps the state and playback intact if the user
        // merely switches away; onStop still releases the adapter's resources.
        if (isFinishing()) {
            saveFavorites();

            stopPlayback();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (musicsAdapter != null) {
            // Releasing everything and then notifying lets the rows rebind without the released
            // players.
            musicsAdapter.releaseAll();
            musicsAdapter.notifyDataSetChanged();
        }
    }

    private void stopPlayback() {
        if (musicsAdapter != null) {
            musicsAdapter.releasePlayer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs again even if onPause already stopped playback when finishing; stopPlayback
        // tolerates a null adapter.
        stopPlayback();
    }

    private void setupViews() {
        // When nothing is stored, a new favorites category with an empty list is used, so later
        // code can read favorites.musics without a null check.
        favorites = LibMusicManager.loadFavoriteCategory();
        if (favorites == null) {
            favorites = new LibMusicCategory();
            favorites.musics = new ArrayList<>(1);
        }
        // The names are reset from the string resource on every load, so the favorites label
        // follows the current locale rather than the stored value.
        favorites.category = getString(R.string.favorites);
        favorites.categoryZh = getString(R.string.favorites);
        favorites.categoryTc = getString(R.string.favorites);
        favorites.categoryJp = getString(R.string.favorites);

        categoriesAdapter = new LibMusicCategoryAdapter();
        categoriesRv.setAdapter(categoriesAdapter);
        // 0 = 水平方向
        categoriesRv.setLayoutManager(new SmoothLinearLayoutManager(this, 0, false));
        // Library loading happens off the main thread; loadLibCategories posts its result back to
        // the UI itself.
        ThreadUtil.runInBackground(this::loadLibCategories);

        // 屏幕级别小于3时使用小图
        musicsAdapter = new LibMusicAdapter(mediaType, DeviceUtil.getScreenLevel(App.appContext) < 3);
        // The same favorites list object is handed to the adapter that later receives new imports
        // through addFavorite.
        musicsAdapter.setFavorites(favorites.musics);
        // 1 = 垂直方向
        musicsRv.setLayoutManager(new SmoothLinearLayoutManager(this, 1, false));
        musicsRv.setAdapter(musicsAdapter);
        // With no item animator, setData replacements redraw at once rather than animating.
        musicsRv.setItemAnimator(null);

        setupCategoryListeners();
        setupMusicListeners();
    }

    private void loadLibCategories() {
        List<LibMusicCategory> categories = new ArrayList<>();

        // Favorites go first, so index 0 is always favorites and the library categories start at
        // index 1.
        categories.add(favorites);
        categories.addAll(LibMusicManager.loadCategories());

        // The check runs after the slow load and before posting to the UI, so a finished activity
        // never touches its adapters.
        if (isDestroyedOrFinishing()) {
            return;
        }

        runOnUiThread(() -> updateCategories(categories));
    }

    private void updateCategories(List<LibMusicCategory> categories) {
        categoriesAdapter.setCategories(categories);
        // Index 1 is the first library category, so the screen opens on library music rather than
        // favorites.
        categoriesAdapter.selectCategory(1);
    }

    private void setupCategoryListeners() {
        categoriesAdapter.setItemClickListener(new BaseAdapter.SimpleItemClickListener<LibMusicCategory>() {
            @Override
            public void onItemClickWithLock(int position, LibMusicCategory item, boolean selected) {
                // Any null here means the click arrived before setup completed or after teardown,
                // so it is ignored.
                if (item == null || musicsAdapter == null || noFavoritesPanel == null) {
                    return;
                }
                noFavoritesPanel.setVisibility(View.GONE);
                // The final false marks a library category; refreshFavorites passes true for the
                // favorites view.
                musicsAdapter.setData(item.musics, item.category, false);
                categoriesRv.smoothScrollToItem(position);
            }
        });

        // The cast selects the CategoryListener overload of setItemClickListener, which is wired
        // to refreshFavorites.
        categoriesAdapter.setItemClickListener((LibMusicCategoryAdapter.CategoryListener) this::refreshFavorites);
    }

    private void refreshFavorites() {
        if (musicsAdapter == null) {
            return;
        }
        categoriesRv.scrollToItem(0);
        // With an empty favorites list the placeholder panel is shown and the adapter is cleared
        // with null data; otherwise the panel is hidden and the favorites are listed.
        if (favorites == null || favorites.musics == null || favorites.musics.size() <= 0) {
            noFavoritesPanel.setVisibility(View.VISIBLE);
            musicsAdapter.setData(null, "", true);
            return;
        }

        noFavoritesPanel.setVisibility(View.GONE);
        musicsAdapter.setData(favorites.musics, "", true);
    }

    private void setupMusicListeners() {
        musicsAdapter.setActionListener(new LibMusicAdapter.MusicActionListener() {
            @Override
            public void onMusicSelected(LibMusic music) {
                if (music == null) {
                    return;
                }

                // A copy is returned so the caller can change its track without affecting the
                // objects held by this screen's adapters.
                LibMusic copy = music.instanceCopy();
                returnMusicToEdit(copy);
                AnalyticsHelper.logSanitizedEvent("资源点击的统计", String.format("click_music_%s_%s",music.category,music.showName));
            }

            @Override
            public void onPurchaseRequired(LibMusic music) {
                // Each pair list has three events: a per-category subscription event, a
                // resource-center event without a media type and one with the current mediaType;
                // the enter list and the unlock list are passed to ProActivity separately.
                StringPair pairEnter = new StringPair(String.format("subscription_%s_enter", music.category));
                StringPair pairUnlock = new StringPair(String.format("subscription_%s_unlock", music.category));
                StringPair pairResEnter = new StringPair("资源中心", music.getFirebaseResEvent(null, "内购进入"));
                StringPair pairResUnlock = new StringPair("资源中心", music.getFirebaseResEvent(null, "内购解锁"));
                StringPair pairResEnterType = new StringPair("资源中心", music.getFirebaseResEvent(mediaType, "内购进入"));
                StringPair pairResUnlockType = new StringPair("资源中心", music.getFirebaseResEvent(mediaType, "内购解锁"));
                ProActivity.start(MusicActivity.this, 6, new StringPair[]{
                        pairEnter,
                        pairResEnter,
                        pairResEnterType
                }, new StringPair[]{
                        pairUnlock,
                        pairResUnlock,
                        pairResUnlockType
                });
            }
        });
    }

    @OnClick(R.id.rl_import_music)
    void clickImportMusic() {
        // Request code 1 starts the picker; the result arrives in onActivityResult.
        startActivityForResult(new Intent(this, LocalMusicActivity.class), 1);

        AnalyticsHelper.logSanitizedEvent("Edit", "Music_import");
        AnalyticsHelper.logMediaEvent(mediaType, "Music_import", "1.9.5");
    }

    @OnClick(R.id.iv_question)
    void clickQuestion() {
        new ExplainDialog(this)
                .setTitle(getString(R.string.audio_not_found_question))
                .setContent(getString(R.string.audio_not_found_explain))
                .setConfirmText(getString(R.string.media_not_found_confirm))
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and results without data are ignored, so no music is created and no
        // import-done event is logged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        // A missing duration extra reads as 0, which becomes 0.0 seconds in createImportedMusic.
        createImportedMusic(data.getStringExtra("uri"), data.getStringExtra("name"), data.getLongExtra("duration", 0));

        AnalyticsHelper.logSanitizedEvent("Edit", "Music_import done");
        AnalyticsHelper.logMediaEvent(mediaType, "Music_import done", "1.9.5");
    }

    /**
     * The long duration from the intent widens to float here; a missing or empty uri ends the
     * import silently.
     */
    private void createImportedMusic(String uri, String name, float duration) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }

        LibMusic music = new LibMusic();
        music.filename = uri;
        music.free = true;
        music.showName = name;
        music.showNameZh = name;
        music.category = "";
        music.fromPhone = true;
        // Converts thousandths to seconds: a duration of 185000 becomes 185.0.
        music.duration = duration / 1000.0f;

        showRenameDialog(music);
    }

    private void showRenameDialog(LibMusic music) {
        if (music == null) {
            return;
        }

        // One dialog instance is reused across imports; each call replaces its listener so the
        // result applies to the current track.
        if (renameDialog == null) {
            renameDialog = new RenameDialog(this);
        }

        renameDialog
                .setHint(music.showName)
                .setListener((confirmed, name) -> onRenameResult(music, confirmed, name))
                .show();

        AnalyticsHelper.logParamEvent("Music_import_renamepop", "1.9.0");
        AnalyticsHelper.logMediaEvent(mediaType, "Music_import_renamepop", "1.9.5");
    }

    private void onRenameResult(LibMusic music, boolean confirmed, String name) {
        // A cancelled dialog or an empty name discards the imported track, which was never added
        // anywhere.
        if (!confirmed || TextUtils.isEmpty(name)) {
            AnalyticsHelper.logParamEvent("Music_import_cancel", "1.9.0");
            AnalyticsHelper.logMediaEvent(mediaType, "Music_import_cancel", "1.9.5");
            return;
        }

        music.showName = name;
        music.showNameZh = name;
        musicsAdapter.addFavorite(music);
        // Selecting index 0 switches the view to favorites, where the new import appears.
        categoriesAdapter.selectCategory(0);

        AnalyticsHelper.logParamEvent("Music_import_save", "1.9.0");
        AnalyticsHelper.logMediaEvent(mediaType, "Music_import_save", "1.9.5");
    }

    private void returnMusicToEdit(LibMusic music) {
        if (resultSent) {
            return;
        }
        // Set before finish so a second tap arriving before the activity closes cannot overwrite
        // the result.
        resultSent = true;

        Intent result = new Intent(this, EditActivity.class);
        result.putExtra("music", music);
        setResult(RESULT_OK, result);
        finish();
    }

    private void saveFavorites() {
        if (favorites == null) {
            favorites = new LibMusicCategory();
            favorites.musics = new ArrayList<>(1);
        }

        favorites.category = getString(R.string.favorites);
        favorites.categoryZh = getString(R.string.favorites);
        favorites.categoryJp = getString(R.string.favorites);

        // The category names are reset before saving, so the stored copy carries the current
        // locale's label.
        LibMusicManager.saveFavoriteCategory(favorites);
    }

    @OnClick(R.id.iv_back)
    void clickBack() {
        // Skips onBackPressed once the activity is finishing or destroyed, so a late tap cannot
        // trigger a second back action.
        if (!isFinishing() && !isDestroyed())
            onBackPressed();
    }
}
