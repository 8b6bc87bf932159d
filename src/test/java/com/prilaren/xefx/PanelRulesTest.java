/*
 * Checks two panel rules outside the editor, using the filter adapter and the sticker favourites
 * store on their own instead of through an activity. The filter test places a FilterAdapter in a
 * bare horizontal RecyclerView built on the main thread. It taps a row whose LUT image is not yet
 * on disk, waits for the download, then taps again. The favourites test fills the favourite pack
 * up to the 50 limit, saves it and removes one item. Both tests need the resource server to be
 * running and the filter and sticker configs to be loaded, which the class and per-test setup
 * provide.
 */
package com.prilaren.xefx;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.utils.FileUtils;
import com.prilaren.xefx.adapter.BaseAdapter;
import com.prilaren.xefx.adapter.FilterAdapter;
import com.prilaren.xefx.bean.FilterBean;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.PackBean;
import com.prilaren.xefx.media.MediaType2;
import com.prilaren.xefx.util.cache.FilterManager;
import com.prilaren.xefx.util.cache.StickerPackManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Rules the filter and sticker panels rest on that the editor tests don't reach: a LUT not on the
 * device comes from the resource server before it can be chosen; sticker favourites stop at 50.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class PanelRulesTest {

    /**
     * Runs once for the class; TestServer.start creates its server only when none exists, so
     * starting it again from other classes reuses the same one.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void loadConfigs() {
        // Reloads both configs on Host.run before each test, so each test reads the lists the
        // served configs describe.
        Host.run(() -> {
            StickerPackManager.init();
            FilterManager.init();
        });
    }

    /**
     * A 64 by 64 still that lasts 3,000,000 µs (3 s); its end time equals its duration, so the
     * whole span is in use.
     */
    private static MediaInfo photo() {
        MediaInfo info = new MediaInfo();
        info.mediaType = MediaType2.IMAGE_VIDEO;
        info.width = 64;
        info.height = 64;
        info.durationUs = 3000000;
        info.endTimeUs = info.durationUs;
        return info;
    }

    /**
     * Builds, attaches and lays out the list inside Host.onMain, so the adapter sees a real
     * RecyclerView before any test taps a row.
     */
    private static RecyclerView list(RecyclerView.Adapter<?> adapter) {
        return Host.onMain(() -> {
            RecyclerView rv = new RecyclerView(Host.app());
            rv.setLayoutManager(new LinearLayoutManager(Host.app(), LinearLayoutManager.HORIZONTAL, false));
            rv.setAdapter(adapter);
            layout(rv);
            return rv;
        });
    }

    /**
     * RecyclerView creates view holders only for rows that fit, so the exact 4000 by 400 size lets
     * rows far along the horizontal list be bound and found by position.
     */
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

    private static List<FilterBean> filters() {
        return Host.onMain(FilterManager::getAllFilters);
    }

    @Test
    public void filterLutNotOnDeviceIsDownloadedThenApplied() {
        List<FilterBean> all = filters();
        FilterBean amber = null;
        for (FilterBean filter : all) {
            // When no filter uses amber.png, amber stays null; when several do, the last one in
            // the list wins.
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

        // The LUT must be missing at the start; otherwise the first tap would apply the filter and
        // the empty-list check below would fail.
        assertFalse(FilterManager.hasLutImage(amber));
        tap(rv, position);
        // A tap on a filter whose LUT is missing never reaches the click listener; it only starts
        // the fetch.
        assertTrue(applied.isEmpty());
        // amber is reassigned in the loop, so it is not effectively final; the lambda needs this
        // copy.
        FilterBean lut = amber;
        Host.waitFor(() -> FilterManager.hasLutImage(lut), 10000);
        assertTrue(FilterManager.getLutFile(amber).length() > 0);

        tap(rv, position);
        assertEquals(amber, applied.get(0));
    }

    @Test
    public void stickerFavouritesStopAt50AndAreSaved() {
        PackBean favourites = Host.onMain(StickerPackManager::loadFavouritePack);
        int start = favourites.getItemsCount();
        // Adds only what is missing up to 50. If the pack starts with 3 items, it adds sticker3 to
        // sticker49, which is 47 items, and the full flag must stay false before each add.
        for (int i = start; i < 50; i++) {
            PackBean.ItemsBean item = new PackBean.ItemsBean();
            item.pack_name = "basic";
            item.name = "sticker" + i;
            assertFalse(StickerPackManager.isFavouriteFull());
            StickerPackManager.addToFavourite(item);
        }
        assertTrue(StickerPackManager.isFavouriteFull());

        // The file is written asynchronously, so the wait polls for up to 10 s until the file
        // contains the last name added in the loop.
        StickerPackManager.saveFavouriteIfChanged(true);
        Host.waitFor(() -> StickerPackManager.collectedFile.exists()
                && FileUtils.readFile(StickerPackManager.collectedFile.getPath()).contains("sticker49"), 10000);

        // Removing any one item brings the count back to 49, below the limit.
        StickerPackManager.removeFromFavourite(favourites.items.get(0));
        assertFalse(StickerPackManager.isFavouriteFull());
    }
}
