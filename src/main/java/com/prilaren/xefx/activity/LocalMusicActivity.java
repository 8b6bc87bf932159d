/*
 * Lists audio files found on the device so the user can pick one and return it to the caller.
 * onCreate binds the views, fills the set of allowed extensions and starts a background load. The
 * loaded list is sorted with MediaTitleComparator, stored in musicList and pushed to the adapter
 * on the UI thread. Typing in the search box filters musicList by title. A tap on an item checks
 * the file extension before finishing with RESULT_OK and the item's uri, title and duration as
 * extras.
 */
package com.prilaren.xefx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.prilaren.xefx.adapter.PhoneSoundListAdapter;
import com.prilaren.xefx.bean.PhoneMedia;
import com.prilaren.xefx.databinding.ActivityPhoneSoundBinding;
import com.prilaren.xefx.util.AudioLoader;
import com.prilaren.xefx.util.DeviceUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.ToastUtil;
import com.ryzenrise.seffct.R;
import com.text.sort.chars.CharSortKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocalMusicActivity extends BaseActivity {
    private ActivityPhoneSoundBinding binding;
    private PhoneSoundListAdapter adapter;
    private EditText searchEt;
    private RelativeLayout emptyPanel;
    private ImageView searchClearIv;
    /**
     * Set on the first item tap and reset only when the tap is rejected, so once a valid pick is
     * under way later taps are ignored.
     */
    private boolean picking = false;
    private List<PhoneMedia> musicList;
    /**
     * Holds lowercase extensions only, without the dot; onMediaSelected lowercases the candidate
     * before the lookup.
     */
    private final Set<String> supportedFormats = new HashSet<>(6);

    @Override
    protected View createContentView() {
        binding = ActivityPhoneSoundBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        addSupportedFormats();
        loadMusicAsync();
    }

    private void initViews() {
        RecyclerView rvMusic = findViewById(R.id.rv_musics);
        searchEt = findViewById(R.id.et_search);
        emptyPanel = findViewById(R.id.rl_empty_panel);
        searchClearIv = findViewById(R.id.iv_search_clear);
        findViewById(R.id.back_btn).setOnClickListener(this::onBackClick);
        adapter = new PhoneSoundListAdapter(onMediaClick);
        rvMusic.setAdapter(adapter);
        ((SimpleItemAnimator) rvMusic.getItemAnimator()).setSupportsChangeAnimations(false);
        rvMusic.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        searchEt.addTextChangedListener(searchWatcher);
        searchClearIv.setOnClickListener(clearClickListener);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void addSupportedFormats() {
        supportedFormats.add("mp3");
        supportedFormats.add("wav");
        supportedFormats.add("m4a");
        supportedFormats.add("aac");
        supportedFormats.add("3gpp");
        supportedFormats.add("ogg");
    }

    private void loadMusicAsync() {
        ThreadUtil.runBackground(this::loadMusicList);
    }

    private void loadMusicList() {
        List<PhoneMedia> musics;

        // Any failure while loading or sorting shows a toast and returns, leaving musicList null,
        // so the list stays empty and search does nothing.
        try {
            musics = AudioLoader.loadAudioFiles(getApplicationContext(), DeviceUtil.isAndroidQOrAbove());
            Collections.sort(musics, new MediaTitleComparator());
        } catch (Exception e) {
            ToastUtil.show("Music load failed");
            e.printStackTrace();
            return;
        }
        // Stored before the lifecycle check, so the field is filled even when the screen is
        // already closing.
        this.musicList = musics;

        // Runs on the background thread; skipping the UI post avoids touching views of an activity
        // that is going away.
        if (isDestroyed() || isFinishing()) return;

        // The adapter and the empty panel are only touched from the UI thread.
        runOnUiThread(this::refreshList);
    }

    private void refreshList() {
        adapter.setData(this.musicList);
        setEmptyPanelVisible(this.musicList == null || this.musicList.size() == 0);
    }

    private final PhoneSoundListAdapter.MediaClickListener onMediaClick = LocalMusicActivity.this::onMediaSelected;

    private void onMediaSelected(PhoneMedia phoneMedia) {
        // The guard is raised before any check, so a second tap during validation is also ignored.
        if (picking) return;
        picking = true;

        if (TextUtils.isEmpty(phoneMedia.uri) || TextUtils.isEmpty(phoneMedia.displayName)) {
            picking = false;
            return;
        }

        String fileFormat = "";
        // The extension is whatever follows the last dot. For "Song.MP3", lastIndexOf gives 4,
        // start is 5 and fileFormat is "MP3". With no dot, start is 0 and the whole name is taken.
        // For "a." start equals the length and fileFormat stays empty, which the check below
        // rejects.
        int start = phoneMedia.displayName.lastIndexOf(".") + 1;
        if (start < phoneMedia.displayName.length()) {
            fileFormat = phoneMedia.displayName.substring(start);
        }
        // "MP3" becomes "mp3" and passes; an empty or unknown extension shows the toast and
        // re-enables picking.
        if (!supportedFormats.contains(fileFormat.toLowerCase())) {
            picking = false;
            ToastUtil.show(getString(R.string.format_not_support));
            return;
        }

        Intent resultIntent = new Intent(this, MusicActivity.class);
        // The extension is read from displayName, but the name sent back is title.
        resultIntent.putExtra("uri", phoneMedia.uri);
        resultIntent.putExtra("name", phoneMedia.title);
        resultIntent.putExtra("duration", phoneMedia.duration);
        setResult(RESULT_OK, resultIntent);
        // picking is left true, so no second result can be set before the activity closes.
        finish();
    }

    private void setEmptyPanelVisible(boolean emptyPanelVisible) {
        if (emptyPanel != null) {
            emptyPanel.setVisibility(emptyPanelVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void filterMusic(String name) {
        // Returns without change while the background load has not stored a list yet.
        if (musicList == null) return;

        // An empty query restores the full list and hides the empty panel even if the full list is
        // empty.
        if (TextUtils.isEmpty(name)) {
            setEmptyPanelVisible(false);
            adapter.setData(musicList);
            return;
        }

        List<PhoneMedia> filterList = new ArrayList<>();
        for (PhoneMedia phoneMedia : musicList) {
            // Matching is a case-sensitive substring test on title, so "love" does not match "Love
            // Song"; items with a null or empty title never match.
            if (phoneMedia != null
                    && !TextUtils.isEmpty(phoneMedia.title)
                    && phoneMedia.title.contains(name)) {
                filterList.add(phoneMedia);
            }
        }
        adapter.setData(filterList);
        setEmptyPanelVisible(filterList.size() == 0);
    }

    private final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, including the programmatic clear below, so filtering and the
            // clear icon always follow the current text.
            LocalMusicActivity.this.filterMusic(s.toString());
            searchClearIv.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
        }
    };

    private final View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Setting empty text fires afterTextChanged, which restores the full list and hides
            // this icon.
            searchEt.setText("");
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the adapter early when the activity is finishing; onDestroy calls release again
        // in every case.
        if (isFinishing()) {
            if (adapter != null) {
                adapter.release();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.release();
        }
    }

    /**
     * A raw Comparator, so each argument is cast to PhoneMedia and any other type throws
     * ClassCastException.
     */
    static class MediaTitleComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            PhoneMedia u1 = (PhoneMedia) o1;
            PhoneMedia u2 = (PhoneMedia) o2;
            return compareTitles(u1, u2);
        }

        /**
         * Orders first by null title, then by a leading digit, then char by char on sort keys,
         * then by length. For "2 Birds" against "Alpha", only the first starts with a digit, so 1
         * is returned and "Alpha" comes first.
         */
        public int compareTitles(PhoneMedia s1, PhoneMedia s2) {
            String title1 = s1.title;
            String title2 = s2.title;

            // A missing title sorts after every present title; two missing titles count as equal.
            if ((title1 == null) || (title2 == null)) return (title1 == null) ? ((title2 == null) ? 0 : 1) : -1;

            // titles starting with a digit sort after all others
            if ((title1.length() > 0) && (title2.length() > 0)) {
                char c1 = title1.charAt(0);
                char c2 = title2.charAt(0);

                boolean c1IsNumber = ('0' <= c1) && (c1 <= '9');
                boolean c2IsNumber = ('0' <= c2) && (c2 <= '9');

                if (c1IsNumber && !c2IsNumber) {
                    return 1;
                } else if (!c1IsNumber && c2IsNumber) {
                    return -1;
                }
            }

            int i = 0;
            while ((i < title1.length()) && (i < title2.length())) {
                char c1 = title1.charAt(i);
                char c2 = title2.charAt(i);
                if (Character.isSupplementaryCodePoint(c1) || Character.isSupplementaryCodePoint(c2)) {
                    if (c1 - c2 != 0) return c1 - c2;
                } else {
                    // Each char is mapped to a sort key string. Keys are compared ignoring case
                    // first, and case decides only when the keys differ by case alone.
                    String key1 = CharSortKey.of(c1);
                    String key2 = CharSortKey.of(c2);
                    if (!key1.toLowerCase().equals(key2.toLowerCase())) {
                        return key1.toLowerCase().compareTo(key2.toLowerCase());
                    } else if (!key1.equals(key2)) {
                        return key1.compareTo(key2);
                    }
                }
                i++;
            }
            // Reached when one title is a prefix of the other. "Song" against "Song 2" gives 4 - 6
            // = -2, so the shorter title sorts first; equal titles give 0.
            return title1.length() - title2.length();
        }
    }

}
