package com.prilaren.xefx;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.utils.FileUtils;
import com.prilaren.xefx.adapter.BaseAdapter;
import com.prilaren.xefx.adapter.CameraFxAdapter;
import com.prilaren.xefx.adapter.FilterAdapter;
import com.prilaren.xefx.adapter.StickerAdapter;
import com.prilaren.xefx.bean.CameraFxBean;
import com.prilaren.xefx.bean.FilterBean;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.PackBean;
import com.prilaren.xefx.media.MediaType2;
import com.prilaren.xefx.util.cache.CameraFxManager;
import com.prilaren.xefx.util.cache.FilterManager;
import com.prilaren.xefx.util.cache.StickerPackManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the sticker, filter and camera fx panels rest on, run through their adapters and
 * managers as the panels use them: items not on the device come from the resource server, pro
 * items stay locked for a user who is not pro, favourites stop at 50.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class PanelRulesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void loadConfigs() {
        Host.run(() -> {
            StickerPackManager.init();
            FilterManager.init();
            CameraFxManager.init();
        });
    }

    private static MediaInfo photo() {
        MediaInfo info = new MediaInfo();
        info.mediaType = MediaType2.IMAGE_VIDEO;
        info.width = 64;
        info.height = 64;
        info.durationUs = 3000000;
        info.endTimeUs = info.durationUs;
        return info;
    }

    private static RecyclerView list(RecyclerView.Adapter<?> adapter) {
        return Host.onMain(() -> {
            RecyclerView rv = new RecyclerView(Host.app());
            rv.setLayoutManager(new LinearLayoutManager(Host.app(), LinearLayoutManager.HORIZONTAL, false));
            rv.setAdapter(adapter);
            layout(rv);
            return rv;
        });
    }

    private static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 4000, 400);
    }

    // lays the list out again (rows rebound after notify calls), then taps the row
    private static void tap(RecyclerView rv, int position) {
        Host.run(() -> {
            layout(rv);
            rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        });
    }

    private static PackBean pack(String name) {
        return Host.onMain(() -> {
            StickerPackManager.getPacks();
            PackBean pack = StickerPackManager.findPack(name);
            pack.setItemsPackName();
            return pack;
        });
    }

    private static List<FilterBean> filters() {
        return Host.onMain(FilterManager::getAllFilters);
    }

    @Test
    public void stickerNotOnDeviceIsDownloadedUnzippedThenAdded() {
        PackBean basic = pack("basic");
        PackBean.ItemsBean star = basic.items.get(0);
        PackBean.ItemsBean heart = basic.items.get(1);
        List<PackBean.ItemsBean> added = new ArrayList<>();
        StickerAdapter adapter = new StickerAdapter(photo());
        adapter.setItemClickListener((position, item, locked) -> added.add(item));
        adapter.setPack(basic);
        RecyclerView rv = list(adapter);

        // the bundled sticker is on the device and is added at once
        assertEquals(3, StickerPackManager.listStickerFiles(basic, star).size());
        tap(rv, 0);
        assertEquals(1, added.size());

        // the other one is fetched from the resource server first; the tap only starts that
        assertNull(StickerPackManager.listStickerFiles(basic, heart));
        tap(rv, 1);
        assertEquals(1, added.size());
        File zip = new File(StickerPackManager.stickersDir, "basic/heart.zip");
        Host.waitFor(() -> {
            List<File> frames = StickerPackManager.listStickerFiles(basic, heart);
            return frames != null && frames.size() == 3 && !zip.exists();
        }, 10000);

        tap(rv, 1);
        assertEquals(heart, added.get(1));
        assertTrue(adapter.isSelected(heart));
    }

    @Test
    public void filterLutNotOnDeviceIsDownloadedThenApplied() {
        List<FilterBean> all = filters();
        FilterBean amber = null;
        for (FilterBean filter : all) {
            if ("amber.png".equals(filter.lutImage)) amber = filter;
        }
        List<FilterBean> applied = new ArrayList<>();
        FilterAdapter adapter = new FilterAdapter(photo());
        adapter.setItemClickListener(new BaseAdapter.SimpleItemClickListener<FilterBean>() {
            @Override
            public void onItemClickWithLock(int position, FilterBean item, boolean locked) {
                applied.add(item);
            }
        });
        Host.run(() -> adapter.setFilters(all));
        RecyclerView rv = list(adapter);
        int position = adapter.positionOf(amber);

        assertFalse(FilterManager.hasLutImage(amber));
        tap(rv, position);
        assertTrue(applied.isEmpty());
        FilterBean lut = amber;
        Host.waitFor(() -> FilterManager.hasLutImage(lut), 10000);
        assertTrue(FilterManager.getLutFile(amber).length() > 0);

        tap(rv, position);
        assertEquals(amber, applied.get(0));
    }

    @Test
    public void proItemsStayLockedForUserWhoIsNotPro() {
        // sticker: the pro crown is reported locked, not downloaded, not selected
        PackBean shapes = pack("shapes");
        PackBean.ItemsBean crown = shapes.items.get(0);
        List<Boolean> stickerLocks = new ArrayList<>();
        StickerAdapter stickers = new StickerAdapter(photo());
        stickers.setItemClickListener((position, item, locked) -> stickerLocks.add(locked));
        stickers.setPack(shapes);
        tap(list(stickers), 0);
        assertEquals(List.of(true), stickerLocks);
        assertFalse(stickers.isSelected(crown));
        assertFalse(new File(StickerPackManager.stickersDir, "shapes/crown.zip").exists());

        // filter: Frost is not free
        List<FilterBean> all = filters();
        FilterBean frost = null;
        for (FilterBean filter : all) {
            if ("frost.png".equals(filter.lutImage)) frost = filter;
        }
        List<Boolean> filterLocks = new ArrayList<>();
        FilterAdapter filterAdapter = new FilterAdapter(photo());
        filterAdapter.setItemClickListener(new BaseAdapter.SimpleItemClickListener<FilterBean>() {
            @Override
            public void onItemClickWithLock(int position, FilterBean item, boolean locked) {
                filterLocks.add(locked);
            }
        });
        Host.run(() -> filterAdapter.setFilters(all));
        tap(list(filterAdapter), filterAdapter.positionOf(frost));
        assertEquals(List.of(true), filterLocks);
        assertFalse(FilterManager.hasLutImage(frost));

        // camera fx: Neon is pro
        List<CameraFxBean> fx = Host.onMain(CameraFxManager::getAllCameraFx);
        CameraFxBean neon = null;
        for (CameraFxBean bean : fx) {
            if ("neon".equals(bean.shaderName)) neon = bean;
        }
        List<Boolean> fxLocks = new ArrayList<>();
        CameraFxAdapter fxAdapter = new CameraFxAdapter(photo());
        fxAdapter.setItemClickListener(new BaseAdapter.SimpleItemClickListener<CameraFxBean>() {
            @Override
            public void onItemClickWithLock(int position, CameraFxBean item, boolean locked) {
                fxLocks.add(locked);
            }
        });
        Host.run(() -> fxAdapter.setData(fx));
        tap(list(fxAdapter), fxAdapter.positionOf(neon));
        assertEquals(List.of(true), fxLocks);
    }

    @Test
    public void stickerFavouritesStopAt50AndAreSaved() {
        PackBean favourites = Host.onMain(StickerPackManager::loadFavouritePack);
        int start = favourites.getItemsCount();
        for (int i = start; i < 50; i++) {
            PackBean.ItemsBean item = new PackBean.ItemsBean();
            item.pack_name = "basic";
            item.name = "sticker" + i;
            assertFalse(StickerPackManager.isFavouriteFull());
            StickerPackManager.addToFavourite(item);
        }
        assertTrue(StickerPackManager.isFavouriteFull());

        StickerPackManager.saveFavouriteIfChanged(true);
        Host.waitFor(() -> StickerPackManager.collectedFile.exists()
                && FileUtils.readFile(StickerPackManager.collectedFile.getPath()).contains("sticker49"), 10000);

        StickerPackManager.removeFromFavourite(favourites.items.get(0));
        assertFalse(StickerPackManager.isFavouriteFull());
    }
}
