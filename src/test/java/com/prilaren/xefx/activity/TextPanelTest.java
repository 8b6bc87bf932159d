package com.prilaren.xefx.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.Host;
import com.prilaren.xefx.TestServer;
import com.prilaren.xefx.dialog.TextInputDialog;
import com.prilaren.xefx.util.FontUtils;
import com.prilaren.xefx.util.cache.TextFontManager;
import com.prilaren.xefx.view.OkStickerView;
import com.ryzenrise.seffct.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.prilaren.xefx.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.pack11.HTTypeWriter1TextView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The text tool of the editor opened the way the album opens it: a text typed in the input dialog
 * becomes an animated text sticker with a bar on the timeline; its font (bundled, downloaded, pro),
 * colour and animation (free, pro); done keeps and cancel drops.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class TextPanelTest {

    @Before
    public void configs() throws Exception {
        TestServer.start();
        // what the app's start does once the user has agreed to the policy
        Host.run(TextFontManager::init);
    }

    /** Opens the editor, taps the text tool and types the text into the input dialog. */
    private static EditActivity openWithText(String text) throws Exception {
        EditActivity activity = StickerPanelTest.openReady();
        Host.click(activity.findViewById(R.id.rl_nav_text));
        assertTrue(activity.findViewById(R.id.rl_text_panel).isShown());
        type(text);
        return activity;
    }

    private static void type(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TextInputDialog);
        assertTrue(dialog.isShowing());
        Host.run(() -> ((EditText) dialog.findViewById(R.id.et_input)).setText(text));
        Host.click(dialog.findViewById(R.id.iv_done));
    }

    private static ViewGroup overlay(EditActivity activity) {
        return activity.findViewById(R.id.fl_over_layer);
    }

    private static OkStickerView sticker(EditActivity activity) {
        OkStickerView found = null;
        ViewGroup overlay = overlay(activity);
        for (int i = 0; i < overlay.getChildCount(); i++) {
            if (overlay.getChildAt(i) instanceof OkStickerView
                    && ((OkStickerView) overlay.getChildAt(i)).getContentView() instanceof AnimateTextView) {
                assertTrue("one text sticker", found == null);
                found = (OkStickerView) overlay.getChildAt(i);
            }
        }
        return found;
    }

    private static AnimateTextView text(EditActivity activity) {
        return (AnimateTextView) sticker(activity).getContentView();
    }

    private static int textBars(EditActivity activity) {
        RecyclerView bars = activity.findViewById(R.id.rv_text_bars);
        // the first row is the timeline's placeholder
        return bars == null ? 0 : bars.getAdapter().getItemCount() - 1;
    }

    /** Draws the window once, as the device's next frame would; the text view lays out on its first draw. */
    private static void frame(EditActivity activity) {
        Host.run(() -> {
            View root = activity.getWindow().getDecorView();
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        });
        Host.later(20);
    }

    private static View editButton(OkStickerView sticker) {
        for (int i = 0; i < sticker.getChildCount(); i++) {
            View child = sticker.getChildAt(i);
            if (child instanceof ImageView && ((ImageView) child).getDrawable() != null
                    && shadowOf(((ImageView) child).getDrawable()).getCreatedFromResId() == R.drawable.text_btn_edit) {
                assertEquals(View.VISIBLE, child.getVisibility());
                return child;
            }
        }
        throw new AssertionError("no edit button");
    }

    /** A row of a list, laid out large enough to hold all its rows. */
    private static View row(EditActivity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + 2000, list.getTop() + 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tapRow(EditActivity activity, int listId, int position) {
        Host.run(() -> row(activity, listId, position).performClick());
    }

    @Test
    public void textBecomesAStickerWithABarAndIsMovedAndDeleted() throws Exception {
        EditActivity activity = openWithText("Hello");
        assertEquals("Hello", text(activity).textItems[0].text);
        Host.click(activity.findViewById(R.id.iv_text_add_done));
        assertFalse(activity.findViewById(R.id.rl_text_panel).isShown());
        assertEquals(1, textBars(activity));

        // pressing its bar on the timeline selects it
        OkStickerView sticker = sticker(activity);
        Host.run(() -> {
            View row = StickerPanelTest.barRow(activity, R.id.rv_text_bars);
            View bar = row.findViewById(R.id.view_text_bar);
            long t = SystemClock.uptimeMillis();
            float x = bar.getLeft() + bar.getWidth() / 2f;
            row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, x, 10, 0));
        });
        assertEquals(View.VISIBLE, editButton(sticker).getVisibility());

        frame(activity);
        EditorFixture.waitFor(() -> sticker.getWidth() > 0 && !sticker.isLayoutRequested(), 2000);
        // selected, it is dragged by its body
        float x = sticker.getX();
        StickerPanelTest.touch(sticker, sticker.getWidth() / 2f, sticker.getHeight() / 2f, sticker.getWidth() / 2f + 40, sticker.getHeight() / 2f);
        assertEquals(x + 40, sticker.getX(), 1f);

        EditorFixture.waitFor(() -> !sticker.isLayoutRequested(), 2000);
        StickerPanelTest.touch(sticker, 2, 2, 2, 2);
        assertEquals(null, sticker(activity));
        assertEquals(0, textBars(activity));
    }

    @Test
    public void theEndHandleOfATextBarFollowsTheFinger() throws Exception {
        EditActivity activity = openWithText("Hello");
        Host.click(activity.findViewById(R.id.iv_text_add_done));
        assertEquals(1, textBars(activity));

        int[] ends = StickerPanelTest.dragEndHandle(activity, R.id.rv_text_bars, R.id.view_text_bar);
        assertEquals(ends[0] - 50, ends[1], 2);
    }

    private static Typeface typeface(EditActivity activity) {
        return text(activity).textItems[0].fillPaint.getTypeface();
    }

    /** Where the font of the bundled config's given row lives on the device. */
    private static File fontFile(int row) {
        return TextFontManager.fontFile(TextFontManager.loadFonts().get(row));
    }

    @Test
    public void bundledFontAppliesDownloadedFontAppliesProFontOpensPro() throws Exception {
        EditActivity activity = openWithText("Hi");
        Host.click(activity.findViewById(R.id.iv_text_font));
        assertTrue(activity.findViewById(R.id.rv_fonts).isShown());

        // the bundled font is on the device once the app's start has copied it
        EditorFixture.waitFor(() -> fontFile(1).exists(), 5000);
        tapRow(activity, R.id.rv_fonts, 1);
        assertSame(FontUtils.getTypeface(fontFile(1).getPath()), typeface(activity));

        // a font not on the device is fetched from the resource server first, then a tap applies it
        File downloaded = fontFile(2);
        assertFalse(downloaded.exists());
        tapRow(activity, R.id.rv_fonts, 2);
        // the row shows its progress until the download has ended
        EditorFixture.waitFor(() -> downloaded.exists() && row(activity, R.id.rv_fonts, 2)
                .findViewById(R.id.pb_download).getVisibility() == View.GONE, 10000);
        tapRow(activity, R.id.rv_fonts, 2);
        Typeface bold = FontUtils.getTypeface(downloaded.getPath());
        assertTrue(bold != null);
        assertSame(bold, typeface(activity));

        // the pro font opens Pro for a user who is not pro, and the text keeps its font
        tapRow(activity, R.id.rv_fonts, 3);
        Intent pro = Host.nextStarted();
        assertEquals(ProActivity.class.getName(), pro.getComponent().getClassName());
        assertEquals(4, pro.getIntExtra("from", 0));
        assertSame(bold, typeface(activity));

        // done with a font chosen and no animation chosen keeps it
        Host.click(activity.findViewById(R.id.iv_text_add_done));
        assertSame(bold, typeface(activity));
        assertEquals(1, textBars(activity));
    }

    @Test
    public void animationRecreatesTheStickerAndAProAnimationLocks() throws Exception {
        EditActivity activity = openWithText("Hi");
        // after typing, the animation tab is open; row 0 is "none", then the bundled animations
        assertTrue(activity.findViewById(R.id.rv_text_anim).isShown());
        AnimateTextView plain = text(activity);
        tapRow(activity, R.id.rv_text_anim, 2);
        assertEquals(HTTypeWriter1TextView.class, text(activity).getClass());
        assertNotSame(plain, text(activity));
        assertEquals("Hi", text(activity).textItems[0].text);

        tapRow(activity, R.id.rv_text_anim, 3);
        Intent pro = Host.nextStarted();
        assertEquals(ProActivity.class.getName(), pro.getComponent().getClassName());
        assertEquals(4, pro.getIntExtra("from", 0));
        assertEquals(HTTypeWriter1TextView.class, text(activity).getClass());
    }

    @Test
    public void colourAppliesDoneKeepsAndCancelDropsTheAnimation() throws Exception {
        EditActivity activity = openWithText("Kept");
        Host.click(activity.findViewById(R.id.iv_text_color));
        assertTrue(activity.findViewById(R.id.rv_text_color).isShown());
        tapRow(activity, R.id.rv_text_color, 2);
        int red = Color.parseColor("#FF3B30");
        assertEquals(red, text(activity).textItems[0].fillPaint.getColor());
        Host.click(activity.findViewById(R.id.iv_text_add_done));
        assertEquals(red, text(activity).textItems[0].fillPaint.getColor());
        assertEquals(1, textBars(activity));

        // a tap selects it, its edit button opens it in the panel; an animation chosen there is dropped on cancel
        OkStickerView sticker = sticker(activity);
        frame(activity);
        EditorFixture.waitFor(() -> sticker.getWidth() > 0, 2000);
        StickerPanelTest.touch(sticker, sticker.getWidth() / 2f, sticker.getHeight() / 2f, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        Host.click(editButton(sticker));
        assertTrue(activity.findViewById(R.id.rl_text_panel).isShown());
        type("Kept");
        tapRow(activity, R.id.rv_text_anim, 2);
        assertEquals(HTTypeWriter1TextView.class, text(activity).getClass());
        // the animation brings its own colour; the swatch picked after it still gives its own
        assertEquals(Color.parseColor("#FFCC00"), text(activity).textItems[0].fillPaint.getColor());
        Host.click(activity.findViewById(R.id.iv_text_color));
        tapRow(activity, R.id.rv_text_color, 2);
        assertEquals(red, text(activity).textItems[0].fillPaint.getColor());
        Host.click(activity.findViewById(R.id.iv_text_add_cancel));
        assertFalse(activity.findViewById(R.id.rl_text_panel).isShown());
        assertEquals(AnimateTextView.class, text(activity).getClass());
        assertEquals("Kept", text(activity).textItems[0].text);
        assertEquals(1, textBars(activity));
    }

    @Test
    public void aSecondTextOfTheSameShapeIsSizedToo() throws Exception {
        String placeholder = RuntimeEnvironment.getApplication().getString(R.string.click_edit_text);
        EditActivity activity = openWithText(placeholder);
        Host.click(activity.findViewById(R.id.iv_text_add_done));
        OkStickerView first = sticker(activity);
        frame(activity);
        EditorFixture.waitFor(() -> first.getLayoutParams().width > 0, 2000);

        // the text tool again, then its add button: a new text with the placeholder, as the first has
        Host.click(activity.findViewById(R.id.rl_nav_text));
        Host.click(activity.findViewById(R.id.iv_add_text));
        frame(activity);
        ViewGroup overlay = overlay(activity);
        OkStickerView second = null;
        for (int i = 0; i < overlay.getChildCount(); i++) {
            if (overlay.getChildAt(i) instanceof OkStickerView && overlay.getChildAt(i) != first
                    && ((OkStickerView) overlay.getChildAt(i)).getContentView() instanceof AnimateTextView) {
                second = (OkStickerView) overlay.getChildAt(i);
            }
        }
        OkStickerView added = second;
        assertTrue(added != null);
        EditorFixture.waitFor(() -> added.getLayoutParams().width > 0, 2000);
        assertEquals(first.getLayoutParams().width, added.getLayoutParams().width);
        assertEquals(first.getLayoutParams().height, added.getLayoutParams().height);
    }
}
