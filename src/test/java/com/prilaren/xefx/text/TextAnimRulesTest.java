/*
 * Checks the rules text animations rest on. The bundled list yields ids 1, 35, 36 and 43 in
 * category, group, item order, and AnimateTextFactory gives each id its expected view class with
 * "Text" as its first text. TextAnimDownloadManager downloads a frame sequence from TestServer and
 * fails for a missing one. setUp starts TestServer before each test. download blocks until the
 * listener's onEnd and returns the status's state.
 */
package com.prilaren.xefx.text;

import com.prilaren.textedit.manager.TextAnimManager;
import com.prilaren.textedit.manager.bean.HTTextAnimCategory;
import com.prilaren.textedit.manager.bean.HTTextAnimGroup;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.data.HTSeqFrameItem;
import com.prilaren.xefx.Host;
import com.prilaren.xefx.TestServer;
import com.prilaren.xefx.util.cache.AnimDownloadStatus;
import com.prilaren.xefx.util.cache.TextAnimDownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.prilaren.xefx.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.pack10.HTLightning1TextView;
import prilaren.com.pack.animtext.pack11.HTTypeWriter1TextView;
import prilaren.com.pack.animtext.pack11.HTTypeWriter2TextView;
import prilaren.com.pack.factory.AnimateTextFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the text panel's animations rest on: the bundled animation list, the view made for each
 * animation, and the download of an animation's frame sequence from the resource server.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class TextAnimRulesTest {

    @Before
    public void setUp() throws Exception {
        // Started before each test, because the frame-sequence download in this class reads from
        // it.
        TestServer.start();
    }

    /**
     * Linear search of all items by id. It throws AssertionError naming the id instead of
     * returning null, so a missing id fails with a clear message.
     */
    private static HTTextAnimItem anim(int id) {
        for (HTTextAnimItem item : TextAnimManager.getInstance().getAllAnimItems()) {
            if (item.id == id) {
                return item;
            }
        }
        throw new AssertionError("no animation " + id);
    }

    @Test
    public void groupsListTheBundledAnimationsAndEachGetsItsView() {
        List<Integer> ids = new ArrayList<>();
        for (HTTextAnimCategory category : TextAnimManager.getInstance().getCategories()) {
            for (HTTextAnimGroup group : category.items) {
                for (HTTextAnimItem item : group.getAnimItemList()) {
                    ids.add(item.id);
                }
            }
        }
        // The exact ids in traversal order, so adding, removing or reordering bundled animations
        // fails here.
        assertEquals(List.of(1, 35, 36, 43), ids);
        assertEquals(1, anim(36).showItem.pro);

        assertEquals(AnimateTextView.class, viewFor(1).getClass());
        assertEquals(HTTypeWriter1TextView.class, viewFor(35).getClass());
        assertEquals(HTTypeWriter2TextView.class, viewFor(36).getClass());
        assertEquals(HTLightning1TextView.class, viewFor(43).getClass());

        // "No animation" is drawn as plain text too.
        HTTextAnimItem none = anim(1).makeAnotherEntity(true);
        // An id of -1 sent to the factory must still give the plain AnimateTextView.
        none.id = -1;
        assertEquals(AnimateTextView.class, viewFor(none).getClass());
    }

    private static AnimateTextView viewFor(int id) {
        return viewFor(anim(id));
    }

    private static AnimateTextView viewFor(HTTextAnimItem item) {
        // Created and applied on the main thread. The fixed arguments to applyAnimItem are the
        // same for every animation, and the assertion message names the id that failed.
        return Host.onMain(() -> {
            AnimateTextView view = AnimateTextFactory.create(RuntimeEnvironment.getApplication(), item.id);
            view.applyAnimItem(item, 1, -1, -1, true, 0);
            assertEquals("anim " + item.id, "Text", view.textItems[0].text);
            return view;
        });
    }

    @Test
    public void frameSequenceDownloadsOnceAndAMissingOneFails() {
        HTTextAnimItem lightning = anim(43).makeAnotherEntity(true);
        TextAnimDownloadManager manager = TextAnimDownloadManager.getInstance();
        assertFalse(manager.isDownloaded(lightning));

        assertEquals(AnimDownloadStatus.SUCCESS, download(lightning));
        assertTrue(manager.isDownloaded(lightning));
        assertFalse(manager.isDownloading(lightning));
        HTSeqFrameItem frames = lightning.seqFrameItems.get(0);
        // The first frame exists under the local path, and the zip path is gone, so the archive
        // was unpacked and removed.
        assertTrue(new File(frames.getLocalPath(), "lightning1_00.png").exists());
        assertFalse(new File(frames.getZipPath()).exists());

        HTTextAnimItem broken = anim(43).makeAnotherEntity(true);
        // The sequence name "missing" makes the download ask the server for something it lacks.
        // The end must be FAIL, leaving the item neither downloaded nor still marked as
        // downloading.
        broken.id = 99;
        broken.seqFrameItems.get(0).name = "missing";
        assertEquals(AnimDownloadStatus.FAIL, download(broken));
        assertFalse(manager.isDownloaded(broken));
        assertFalse(manager.isDownloading(broken));
    }

    private static int download(HTTextAnimItem item) {
        // onEnd may run on another thread, so the status goes through an AtomicReference. Progress
        // calls are ignored.
        AtomicReference<AnimDownloadStatus> end = new AtomicReference<>();
        TextAnimDownloadManager.getInstance().download(item, new TextAnimDownloadManager.TextAnimDownloadListener() {
            @Override
            public void onProgress(HTTextAnimItem item, int progress) {
            }

            @Override
            public void onEnd(HTTextAnimItem item, AnimDownloadStatus status) {
                end.set(status);
            }
        });
        Host.waitFor(() -> end.get() != null, 10000);
        // A timeout fails here with a null end instead of a NullPointerException on the next line.
        // The returned state is an int compared with the AnimDownloadStatus constants.
        assertNotNull(end.get());
        return end.get().state;
    }
}
