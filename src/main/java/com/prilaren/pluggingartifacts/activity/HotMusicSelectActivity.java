/*
 * Shows a vertical list of music entries from AppSettings and returns the picked one to the caller
 * as an activity result. onCreate binds the views, registers with the default EventBus and fills
 * the list. HotSoundAdapter reports a pick through onSoundSelected, and HotMusicDownloadEvent
 * posts refresh the matching row. onDestroy undoes the binding, releases the adapter's player and
 * unregisters from EventBus, pairing with what onCreate set up.
 */
package com.prilaren.pluggingartifacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.pluggingartifacts.adapter.HotSoundAdapter;
import com.prilaren.pluggingartifacts.manager.AppSettings;
import com.prilaren.pluggingartifacts.bean.MusicConfig;
import com.prilaren.pluggingartifacts.bean.event.HotMusicDownloadEvent;
import com.prilaren.pluggingartifacts.util.ScreenUtils;
import com.prilaren.pluggingartifacts.widget.LLinearLayoutManager;
import com.ryzenrise.seffct.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HotMusicSelectActivity extends AppCompatActivity
        implements HotSoundAdapter.OnSoundSelectedListener {
    @BindView(R.id.btn_back)
    ImageView btnBack;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    private HotSoundAdapter adapter;
    private List<MusicConfig> musicConfigs;
    Unbinder binder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pulsely_activity_hot_music);
        // The views must be bound before the click listener and setupList below use btnBack and
        // recyclerView.
        binder = ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        ScreenUtils.updateScreenSize(this);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });
        setupList();
    }

    /**
     * The adapter is given the list returned by AppSettings. Change animations are turned off so
     * the per-row refreshes caused by download events redraw in place instead of cross-fading.
     */
    private void setupList() {
        musicConfigs = AppSettings.getInstance().getMusicConfigs();
        adapter = new HotSoundAdapter(musicConfigs);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void onSoundSelected(MusicConfig musicConfig) {
        // The caller reads the chosen track from these extras, keyed name, author, musicFileName,
        // musicDetail and pro, together with RESULT_OK.
        Intent intent = new Intent(this, CardEditActivity.class);
        intent.putExtra("name", musicConfig.name);
        intent.putExtra("author", musicConfig.author);
        intent.putExtra("musicFileName", musicConfig.music);
        intent.putExtra("musicDetail", musicConfig.detail);
        intent.putExtra("pro", musicConfig.pro);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(HotMusicDownloadEvent event) {
        // onDestroy unregisters only after super.onDestroy, so an event can still arrive while
        // isDestroyed already reports true; such events are dropped.
        if (isDestroyed()) {
            return;
        }
        // Only the row whose entry equals event.target is refreshed, with the non-null payload 0
        // so the adapter can do a partial bind. An unknown track gives index -1 and is ignored.
        int index = adapter.getMusicList().indexOf(event.target);
        if (index != -1) {
            adapter.notifyItemChanged(index, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        binder.unbind();
        if (adapter != null) {
            adapter.releasePlayer();
        }
        EventBus.getDefault().unregister(this);
    }
}
