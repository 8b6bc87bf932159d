/*
 * Robolectric tests that drive the MV editor and the screens it opens (clip editor, music picker,
 * pro, save and media picker) through the Host helper. Before each test a static file server is
 * started on the stubs/cdn folder, its base URL is published as a system property, and three
 * solid-colour PNG clips are written. openEditor puts that clip list into the DcimVideoFiles
 * singleton and starts the editor with a bare Intent. Screens the app starts are polled from
 * Host.nextStarted, opened with Host.follow, and their results are returned through the shadow's
 * receiveResult. Background work is awaited by polling a condition on the main thread, and private
 * fields are read through reflection.
 */
package com.prilaren.pluggingartifacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.pluggingartifacts.activity.CardEditActivity;
import com.prilaren.pluggingartifacts.activity.FragmentEditActivity;
import com.prilaren.pluggingartifacts.activity.HotMusicSelectActivity;
import com.prilaren.pluggingartifacts.activity.SingleMediaSelectActivity;
import com.prilaren.pluggingartifacts.dialog.ReExportTipDialog;
import com.prilaren.pluggingartifacts.dialog.TipDialog;
import com.prilaren.pluggingartifacts.loader.ClipInfo;
import com.prilaren.pluggingartifacts.manager.DcimVideoFiles;
import com.prilaren.pluggingartifacts.manager.ResourceManager;
import com.prilaren.pluggingartifacts.util.ScreenUtils;
import com.prilaren.resource.ResourceUrlBuilder;
import com.prilaren.stub.media.MediaStoreProvider;
import com.prilaren.stub.server.StaticFileServer;
import com.prilaren.xefx.Host;
import com.prilaren.xefx.activity.ProActivity;
import com.prilaren.xefx.activity.SaveActivity;
import com.prilaren.xefx.bean.PhoneMediaType;
import com.prilaren.xefx.bean.SavedMedia;
import com.prilaren.xefx.bean.ToolType;
import com.ryzenrise.seffct.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.prilaren.xefx.AppTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The MV editor's jobs, from the album's hand-over (DcimVideoFiles.loaders, then the Intent).
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class CardEditActivityTest {
    /**
     * Wall-clock limit in milliseconds for the polling loops in nextStarted and until; when it
     * runs out they throw AssertionError instead of hanging.
     */
    private static final long WAIT = 10000;

    /**
     * Given port 0, and its real address is read back from getBaseUrl rather than fixed, so setUp
     * publishes it only after start.
     */
    private StaticFileServer server;
    /**
     * The same list object is handed to the editor, so tests read reorders, rotations and
     * deletions straight back from it; a test may add clips before calling openEditor.
     */
    private List<ClipInfo> clips;

    @Before
    public void setUp() throws Exception {
        server = new StaticFileServer(new File("stubs/cdn"), 0);
        server.start();
        // Points resource downloads at the local server; tearDown clears it so one test's address
        // does not carry into the next.
        System.setProperty(ResourceUrlBuilder.BASE_URL_PROPERTY, server.getBaseUrl());
        clips = new ArrayList<>();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < colors.length; i++) {
            // Produces clip0.png red, clip1.png green and clip2.png blue.
            clips.add(picture("clip" + i + ".png", colors[i]));
        }
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ResourceUrlBuilder.BASE_URL_PROPERTY);
    }

    /**
     * Writes a 40x30 PNG of one colour into the app's files directory and describes it as an image
     * clip with duration 0.
     */
    private ClipInfo picture(String name, int color) throws Exception {
        File file = new File(Host.app().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // As AlbumActivity.startCardEdit builds it.
        ClipInfo info = new ClipInfo();
        info.mimeType = "image/png";
        info.type = PhoneMediaType.Image;
        info.path = file.getPath();
        info.duration = 0;
        return info;
    }

    private CardEditActivity openEditor() {
        // Must be set before the activity starts, since the Intent below carries no clips at all.
        DcimVideoFiles.getInstance().loaders = clips;
        CardEditActivity a = Host.start(CardEditActivity.class, new Intent(Host.app(), CardEditActivity.class));
        RecyclerView strip = a.findViewById(R.id.fragmentList);
        // Waits for the strip's adapter to hold one item per clip, e.g. 3 by default or 4 once a
        // test has added a fourth.
        until(() -> strip.getAdapter().getItemCount() == clips.size());
        return a;
    }

    /**
     * Polls the started-activity queue until an intent names cls, skipping any with no component
     * or another class; each round waits 100 ms, and after WAIT it fails.
     */
    private static Intent nextStarted(Class<?> cls) {
        long end = System.currentTimeMillis() + WAIT;
        while (System.currentTimeMillis() < end) {
            Intent i = Host.nextStarted();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
            Host.later(100);
        }
        throw new AssertionError("not started: " + cls.getName());
    }

    /** Waits for the app's background work, letting the main looper's clock run on meanwhile. */
    private static void until(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + WAIT;
        // The condition runs on the main thread because it reads views and adapters, which belong
        // to that thread.
        while (!Host.onMain(done::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Host.later(100);
        }
    }

    /**
     * getDeclaredField searches only the runtime class itself, so a field declared in a superclass
     * ends in NoSuchFieldException, rethrown as AssertionError.
     */
    private static Object field(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static View row(RecyclerView list, int position) {
        // A holder exists only once the row is bound and laid out, so this waits for it before
        // reading itemView on the main thread.
        until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return Host.onMain(() -> list.findViewHolderForAdapterPosition(position).itemView);
    }

    private static String durationOf(RecyclerView strip, int position) {
        // Returns the row's duration label as shown, for example "1.0s".
        return ((TextView) row(strip, position).findViewById(R.id.tv_duration)).getText().toString();
    }

    /** Taps segment pos on the strip; returns the clip editor's intent. */
    private static Intent editSegment(CardEditActivity a, int pos) {
        // Tapping a strip row is what makes the editor start FragmentEditActivity.
        Host.click(row(a.findViewById(R.id.fragmentList), pos));
        return nextStarted(FragmentEditActivity.class);
    }

    /** Hands a screen's result back to the MV editor, as the system would. */
    private static void handBack(CardEditActivity a, Intent edit, Activity editor) {
        // Passing the intent the editor started lets Robolectric match the request code it used,
        // so onActivityResult sees RESULT_OK with the editor's result.
        Host.run(() -> shadowOf(a).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent()));
    }

    @Test
    public void previewsSegmentsCutOnTheTemplateBeats() {
        CardEditActivity a = openEditor();
        // Switches the editor to the segment strip that the assertions below read.
        Host.click(a.findViewById(R.id.btn_video_crop));
        RecyclerView strip = a.findViewById(R.id.fragmentList);
        // "Beat" has a fragment every second: three clips, three one-second segments.
        assertEquals("1.0s", durationOf(strip, 0));
        // Positions 0 and 2 are the first and last of the three segments.
        assertEquals("1.0s", durationOf(strip, 2));
        // The template's bundled music is where the mixer reads it.
        assertTrue(ResourceManager.getInstance().getMusicFile("beat.wav").exists());
    }

    @Test
    public void dragReordersTheClips() throws Exception {
        CardEditActivity a = openEditor();
        Host.click(a.findViewById(R.id.btn_video_crop));
        RecyclerView strip = a.findViewById(R.id.fragmentList);
        // Ensures the holder at position 1 is laid out, so both drag ends below exist.
        row(strip, 1);
        Field f = CardEditActivity.class.getDeclaredField("itemTouchHelper");
        f.setAccessible(true);
        Field c = ItemTouchHelper.class.getDeclaredField("mCallback");
        c.setAccessible(true);
        // The helper's callback is taken from private fields so the drag can be driven directly
        // instead of through touch events.
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) c.get(f.get(a));
        String first = clips.get(0).path;
        String second = clips.get(1).path;
        Host.run(() -> {
            RecyclerView.ViewHolder from = strip.findViewHolderForAdapterPosition(0);
            RecyclerView.ViewHolder to = strip.findViewHolderForAdapterPosition(1);
            // Select, move, then clear, in the order a real drag produces them.
            callback.onSelectedChanged(from, ItemTouchHelper.ACTION_STATE_DRAG);
            callback.onMove(strip, from, to);
            callback.clearView(strip, from);
        });
        // The swap shows up in the test's own list because the editor shares it.
        assertEquals(second, clips.get(0).path);
        assertEquals(first, clips.get(1).path);
        // The rebuilt segments follow the new clip order.
        Field s = CardEditActivity.class.getDeclaredField("segments");
        s.setAccessible(true);
        List<?> segments = (List<?>) s.get(a);
        // The segments are rebuilt in the background, so the new first segment's source is awaited
        // rather than asserted at once.
        until(() -> second.equals(((com.prilaren.pluggingartifacts.bean.VideoSegment) segments.get(0)).dataSource.path));
    }

    @Test
    public void clipEditRotationIsApplied() {
        CardEditActivity a = openEditor();
        Host.click(a.findViewById(R.id.btn_video_crop));
        Intent edit = editSegment(a, 1);
        // The clip editor receives the clip's path, its strip position and isVideo false because
        // clip 1 is a picture.
        assertEquals(clips.get(1).path, edit.getStringExtra("videoPath"));
        assertEquals(1, edit.getIntExtra("pos", -1));
        assertFalse(edit.getBooleanExtra("isVideo", true));
        Activity editor = Host.follow(edit);
        // The picture is decoded in the background before the buttons act on it.
        until(() -> field(editor, "bitmapRenderer") != null);
        Host.click(editor.findViewById(R.id.btn_rotate));
        Host.click(editor.findViewById(R.id.btn_done));
        assertTrue(editor.isFinishing());
        // One press of rotate gives 90 degrees.
        assertEquals(90, shadowOf(editor).getResultIntent().getIntExtra("angle", 0));
        handBack(a, edit, editor);
        assertEquals(90, clips.get(1).angle);
        // Only the edited clip turns; its neighbour keeps angle 0.
        assertEquals(0, clips.get(0).angle);
    }

    @Test
    public void clipEditTrimIsApplied() throws Exception {
        // A 4 s video cut to one-second segments: the strip holds four 233 dp windows of frames.
        String path = fourSecondVideo();
        // Frames at the times the strip samples (the retriever stand-in matches times exactly).
        float frames = stripFrames();
        // If dpToPx scales both lengths alike, frames = 233 / (70 * 320 / 240) * 4 = 233 / 93.33 *
        // 4 ≈ 9.99, so i runs 1 to 9 and no frame is added at time 0.
        for (int i = 1; i < frames; i++) {
            // Times are in microseconds: 4000000 / 9.99 * i gives samples about 400 ms apart
            // across the 4 s clip.
            ShadowMediaMetadataRetriever.addFrame(path, (long) (4000000 / frames * i), Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        }
        // ceil(9.99) - 1 = 9 thumbnails, one for each frame added above.
        int count = (int) Math.ceil(frames) - 1;
        ClipInfo clip = clips.get(1);
        CardEditActivity a = openEditor();
        Host.click(a.findViewById(R.id.btn_video_crop));
        Intent edit = editSegment(a, 1);
        assertTrue(edit.getBooleanExtra("isVideo", false));
        Activity editor = Host.follow(edit);
        ViewGroup strip = editor.findViewById(R.id.progress_thumbnail_container);
        // The strip's width is needed for the quarter-length scroll below, so layout is awaited as
        // well as the thumbnails.
        until(() -> strip.getChildCount() == count && strip.getWidth() > 0);
        // Drag the strip a quarter of its length on: the clip now starts at 1 s.
        View scroll = editor.findViewById(R.id.scrollView);
        Host.run(() -> {
            scroll.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            // A quarter of the width over 4 s is 1 s, bracketed by down and up events so the view
            // sees a complete gesture.
            scroll.scrollTo(strip.getWidth() / 4, 0);
            scroll.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        });
        until(() -> (long) field(editor, "srcBeginTime") > 0);
        Host.click(editor.findViewById(R.id.btn_done));
        long begin = shadowOf(editor).getResultIntent().getLongExtra("srcBeginTime", 0);
        // 1000000 µs is 1 s, with 5000 µs of slack for pixel rounding in the scroll.
        assertEquals(1000000, begin, 5000);
        handBack(a, edit, editor);
        // clip was taken before the editor opened; the result is written into that same object.
        assertEquals(begin, clip.srcBeginTime);
    }

    @Test
    public void clipEditorClosesItsLoadingWhenTheLastFrameIsMissing() throws Exception {
        // A 4 s video whose frame at the strip's last sample cannot be read.
        String path = fourSecondVideo();
        float frames = stripFrames();
        int count = (int) Math.ceil(frames) - 1;
        // Stopping at i < count leaves the last sample, i = 9, unregistered, so 8 frames exist.
        for (int i = 1; i < count; i++) {
            ShadowMediaMetadataRetriever.addFrame(path, (long) (4000000 / frames * i), Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        }
        CardEditActivity a = openEditor();
        Host.click(a.findViewById(R.id.btn_video_crop));
        Activity editor = Host.follow(editSegment(a, 1));
        ViewGroup strip = editor.findViewById(R.id.progress_thumbnail_container);
        // Only the readable frames become thumbnails: count - 1 = 8.
        until(() -> strip.getChildCount() == count - 1);
        // The loading dialog must still close although one frame failed to load.
        until(() -> !((Dialog) field(editor, "loadingDialog")).isShowing());
    }

    @Test
    public void clipFitIsAppliedToAllWhenAsked() {
        CardEditActivity a = openEditor();
        Host.click(a.findViewById(R.id.btn_video_crop));
        Intent edit = editSegment(a, 1);
        Activity editor = Host.follow(edit);
        until(() -> field(editor, "bitmapRenderer") != null);
        Host.click(editor.findViewById(R.id.btn_fit));
        Host.click(editor.findViewById(R.id.btn_done));
        // Fit changed the clip, so done asks whether to change them all.
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_active));
        assertTrue(shadowOf(editor).getResultIntent().getBooleanExtra("isApplyAll", false));
        handBack(a, edit, editor);
        for (ClipInfo clip : clips) {
            // Every clip, not only clip 1, must now carry a vertex matrix.
            assertNotNull(clip.vertexMatrix);
        }
    }

    /** Makes clip 1 a 4 s, 320x240 video that the retriever stand-in reads; gives its path. */
    private String fourSecondVideo() throws Exception {
        File video = new File(Host.app().getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The bytes are never decoded; the shadow retriever answers from the metadata
            // registered below.
            out.write(new byte[64]);
        }
        String path = video.getPath();
        // Maps any file-descriptor source to this path, so lookups made by descriptor find the
        // registered metadata.
        DataSource.setFileDescriptorTransform((fd, offset) -> path);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        // Duration in milliseconds, matching clip.duration below; frames are registered in
        // microseconds.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        // Clip 1 is rewritten in place from a picture into the video, so it must be called before
        // openEditor.
        ClipInfo clip = clips.get(1);
        clip.type = PhoneMediaType.Video;
        clip.mimeType = "video/mp4";
        clip.path = path;
        clip.duration = 4000;
        return path;
    }

    /** How many frames the clip editor's strip samples from that video. */
    private static float stripFrames() {
        // A thumbnail is 70 dp tall and as wide as the 320:240 aspect gives, about 93.33 dp.
        float frameWidth = ScreenUtils.dpToPx(70.0F) * 320 / 240;
        // Frames per second of video, 233 dp over the thumbnail width, times the 4 s duration.
        return ScreenUtils.dpToPx(233.0F) / frameWidth * (4000000 * 1.0f / 1000000);
    }

    /** Deletes the clip at pos from its clip editor and hands the result to the MV editor. */
    private void deleteClip(CardEditActivity a, int pos) {
        Intent edit = editSegment(a, pos);
        Activity editor = Host.follow(edit);
        Host.click(editor.findViewById(R.id.btn_delete));
        // Confirms the delete question; the clip editor finishes, even when the MV editor then
        // refuses the deletion.
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_active));
        assertTrue(editor.isFinishing());
        handBack(a, edit, editor);
    }

    @Test
    public void clipDeleteKeepsAtLeastThree() throws Exception {
        // A fourth clip, so one can be removed before reaching the lower limit.
        clips.add(picture("clip3.png", Color.YELLOW));
        CardEditActivity a = openEditor();
        Host.click(a.findViewById(R.id.btn_video_crop));
        RecyclerView strip = a.findViewById(R.id.fragmentList);
        // Once clip 1 is gone, the old third clip moves up to index 1.
        String third = clips.get(2).path;
        deleteClip(a, 1);
        assertEquals(3, clips.size());
        until(() -> strip.getAdapter().getItemCount() == 3);
        assertEquals(third, clips.get(1).path);
        // Three is the least: the tip shows and nothing is removed.
        deleteClip(a, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof TipDialog);
        assertEquals(3, clips.size());
    }

    @Test
    public void hotMusicIsDownloadedAndApplied() {
        CardEditActivity a = openEditor();
        RecyclerView music = a.findViewById(R.id.musicList);
        // The "home made" header leads the template list.
        Host.click(row(music, 0));
        Intent open = nextStarted(HotMusicSelectActivity.class);
        HotMusicSelectActivity hot = (HotMusicSelectActivity) Host.follow(open);
        RecyclerView list = hot.findViewById(R.id.recycler_view);
        // "Sunny" is only on the resource server.
        Host.click(row(list, 0).findViewById(R.id.add_btn));
        until(() -> ResourceManager.getInstance().getMusicFile("sunny.wav").exists()
                && ResourceManager.getInstance().getDetailFile("sunny.json").exists());
        // The button turns selected once the download is done, and only then does a second tap
        // pick it.
        until(() -> list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.add_btn).isSelected());
        Host.click(row(list, 0).findViewById(R.id.add_btn));
        assertTrue(hot.isFinishing());
        // The result names the detail file of the picked music.
        assertEquals("sunny.json", shadowOf(hot).getResultIntent().getStringExtra("musicDetail"));
        handBack(a, open, hot);
        Host.click(a.findViewById(R.id.btn_video_crop));
        RecyclerView strip = a.findViewById(R.id.fragmentList);
        // Sunny's beats are 1.2 s apart.
        until(() -> strip.findViewHolderForAdapterPosition(0) != null && "1.2s".equals(
                ((TextView) strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_duration)).getText().toString()));
    }

    @Test
    public void proHotMusicIsNotHandedToAFreeUser() {
        // Started on its own, without the MV editor in front of it.
        HotMusicSelectActivity hot = Host.start(HotMusicSelectActivity.class, new Intent(Host.app(), HotMusicSelectActivity.class));
        RecyclerView list = hot.findViewById(R.id.recycler_view);
        // "Night" is pro; its music ships with the app, so the pick is only held by the pro check.
        View add = row(list, 1).findViewById(R.id.add_btn);
        // Already selected without a download, so only the pro check can refuse the pick.
        assertTrue(add.isSelected());
        Host.click(add);
        assertFalse(hot.isFinishing());
        // A refused pick neither finishes the screen nor sets a result.
        assertNull(shadowOf(hot).getResultIntent());
    }

    @Test
    public void proTemplateOpensProForAFreeUser() {
        CardEditActivity a = openEditor();
        RecyclerView music = a.findViewById(R.id.musicList);
        // Header, "Beat", "Pro Beat".
        Host.click(row(music, 2));
        Intent pro = nextStarted(ProActivity.class);
        // Checks the from extra the editor passes to the pro screen.
        assertEquals(13, pro.getIntExtra("from", 0));
    }

    @Test
    public void exportWritesTheVideoAndOpensSave() {
        CardEditActivity a = openEditor();
        // Exports straight away with the default template, without opening the strip.
        Host.click(a.findViewById(R.id.btn_done));
        Intent save = nextStarted(SaveActivity.class);
        assertEquals(ToolType.MUSIC_PULSELY, save.getSerializableExtra("toolType"));
        SavedMedia media = save.getParcelableExtra("savedMedia");
        assertNotNull(media);
        // The exported file is read from the watermarked entry of the saved media.
        File file = new File(media.hasWatermarkMedia);
        assertTrue(file.getPath().endsWith(".mp4"));
        assertEquals(DcimVideoFiles.getInstance().dir, file.getParentFile());
        // The output has exactly as many bytes as the first clip's PNG.
        assertEquals(new File(clips.get(0).path).length(), file.length());
        assertEquals(720, media.width);
        // The export is 720x1280.
        assertEquals(1280, media.height);
    }

    @Test
    public void failedExportIsRetriedSilentlyOnceThenReported() {
        CardEditActivity a = openEditor();
        // The clip the export is made from is gone, so every export fails.
        assertTrue(new File(clips.get(0).path).delete());
        Host.click(a.findViewById(R.id.btn_done));
        // The first failure is retried without a word; only after that does the re-export dialog
        // show.
        until(() -> ShadowDialog.getLatestDialog() instanceof ReExportTipDialog && ShadowDialog.getLatestDialog().isShowing());
        // The re-export from the dialog fails as well, which ends in the export-failed toast.
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_reExport));
        until(() -> a.getString(R.string.export_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void singleMediaSelectNeedsFivePicksAndHandsThemToTheEditor() throws Exception {
        // six photos in the device's media library
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The folder's name, Trip, becomes the picker's group label.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Trip");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 6; i++) {
            File file = new File(dir, "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            MediaStoreProvider.add(Host.app(), file, "image/png", 40, 30, 0);
        }
        Intent intent = new Intent(Host.app(), SingleMediaSelectActivity.class);
        // Both extras should come through unchanged on the editor's intent.
        intent.putExtra("fromTemplate", false);
        intent.putExtra("selectPos", 1);
        SingleMediaSelectActivity a = Host.start(SingleMediaSelectActivity.class, intent);
        RecyclerView grid = a.findViewById(R.id.media_list);
        until(() -> grid.getAdapter().getItemCount() == 6);
        assertEquals("Trip", ((TextView) a.findViewById(R.id.group_label)).getText().toString());

        // Index 4 is skipped, so the hand-over must follow tap order rather than the whole grid.
        int[] picks = {0, 1, 2, 3, 5};
        for (int i = 0; i < 4; i++) {
            Host.click(row(grid, picks[i]));
        }
        Host.click(a.findViewById(R.id.btn_next));
        // Four picks are too few: a toast shows and no screen starts.
        assertEquals(a.getString(R.string.pulsely_min_photos), ShadowToast.getTextOfLatestToast());
        assertNull(Host.nextStarted());

        Host.click(row(grid, picks[4]));
        Host.click(a.findViewById(R.id.btn_next));
        Intent edit = nextStarted(CardEditActivity.class);
        assertFalse(edit.getBooleanExtra("fromTemplate", true));
        assertEquals(1, edit.getIntExtra("selectPos", 0));
        // The picker's own list supplies the ClipInfo objects that were shown in each grid cell.
        @SuppressWarnings("unchecked") List<ClipInfo> shown = (List<ClipInfo>) field(a, "medias");
        List<ClipInfo> expected = new ArrayList<>();
        for (int p : picks) {
            expected.add(shown.get(p));
        }
        // The editor receives exactly the five picked clips, in the order they were tapped.
        assertEquals(expected, DcimVideoFiles.getInstance().loaders);
    }
}
