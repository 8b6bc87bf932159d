/*
 * Shows the hot music list in a RecyclerView and returns the tapped entry's fields to the caller
 * as an OK result. The activity listens on the default EventBus for download events from onCreate
 * until onDestroy, and redraws the matching row in place when one arrives.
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

import com.prilaren.pluggingartifacts.adapter.HotMusicAdapter;
import com.prilaren.pluggingartifacts.bean.MusicConfig;
import com.prilaren.pluggingartifacts.bean.event.HotMusicDownloadEvent;
import com.prilaren.pluggingartifacts.manager.MusicConfigManager;
import com.prilaren.pluggingartifacts.util.ScreenUtils;
import com.prilaren.pluggingartifacts.widget.LLinearLayoutManager;
import com.ryzenrise.seffct.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HotMusicSelectActivtiy extends AppCompatActivity implements HotMusicAdapter.OnMusicClickListener {
    Unbinder unbinder;
    @BindView(R.id.btn_back)
    ImageView btnBack;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private HotMusicAdapter adapter;
    private List<MusicConfig> musicConfigs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pulsely_activity_hot_music);
        // Binding must come before any use of btnBack or recyclerView, which stay null until then.
        unbinder = ButterKnife.bind(this);
        // Paired with the unregister in onDestroy; without that pairing the bus would keep holding
        // this activity.
        EventBus.getDefault().register(this);
        ScreenUtils.updateScreenSize(this);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });

        loadMusicList();
    }

    private void loadMusicList() {
        musicConfigs = MusicConfigManager.getInstance().getHotMusicConfigs();
        adapter = new HotMusicAdapter(musicConfigs);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // The item animator's change animation is turned off next, so notifyItemChanged with a
        // payload redraws a row without the default cross-fade.
        recyclerView.setLayoutManager(new LLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void onMusicItemClick(MusicConfig music) {
        Intent intent = new Intent(this, CardEditActivity.class);
        intent.putExtra("name", music.name);
        intent.putExtra("author", music.author);
        intent.putExtra("musicFileName", music.music);
        intent.putExtra("musicDetail", music.detail);
        intent.putExtra("pro", music.pro);
        // The intent is passed to setResult rather than started, so only its extras reach the
        // caller.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(HotMusicDownloadEvent event) {
        // Delivered on the main thread; events arriving after destruction are dropped.
        if (isDestroyed()) {
            return;
        }

        // indexOf depends on MusicConfig equality, and events for entries not in the list are
        // ignored; the payload 0 is handed to the adapter's partial bind.
        int itemIdx = adapter.getData().indexOf(event.target);
        if (itemIdx != -1) {
            adapter.notifyItemChanged(itemIdx, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Views are unbound first, then the adapter is released, and finally bus delivery stops.
        unbinder.unbind();
        if (adapter != null) {
            adapter.release();
        }
        EventBus.getDefault().unregister(this);
    }
}
