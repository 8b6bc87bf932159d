/*
 * Drives the text-sticker panel of the edit screen. It inflates the panel on first use, fills the
 * font, color and animation lists from data loaded off the main thread, and builds each text
 * sticker as an OkStickerView that holds an AnimateTextView on an overlay layer. Each sticker's
 * state lives in maps keyed by its spareIndex: textInfos holds text, style and geometry, and
 * textBars holds the timeline record that is sent to other panels through EventBus. Tab and list
 * clicks go through applyTextInput, applyTextFont, applyTextColor and applyTextAnim, which restyle
 * or rebuild the content view. saveAllStickers takes a snapshot before editing so restoreStickers
 * can roll back on cancel, and the timeline callbacks show, hide and seek each animation by
 * playback position.
 */
package com.prilaren.xefx.activity.camerafx;

import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.resource.ResourceLoader;
import com.prilaren.texteditassist.bitmap.TextLayoutUtils;
import com.prilaren.textedit.manager.bean.HTTextAnimGroup;
import com.prilaren.textedit.text.data.HTTextItem;
import com.prilaren.utils.LogUtils;
import com.prilaren.xefx.activity.EditActivity;
import com.prilaren.xefx.activity.ProActivity;
import com.prilaren.xefx.adapter.BaseAdapter;
import com.prilaren.xefx.adapter.TextAnimAdapter;
import com.prilaren.xefx.adapter.TextAnimGroupAdapter;
import com.prilaren.xefx.adapter.TextColorAdapter;
import com.prilaren.xefx.adapter.TextFontAdapter;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.analytics.StringPair;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.TextAnimBean;
import com.prilaren.xefx.bean.TextBar;
import com.prilaren.xefx.bean.TextColorBean;
import com.prilaren.xefx.bean.TextFontBean;
import com.prilaren.xefx.bean.TextInfo;
import com.prilaren.xefx.dialog.TextInputDialog;
import com.prilaren.xefx.event.AddTextBarEvent;
import com.prilaren.xefx.event.FrameCancelEvent;
import com.prilaren.xefx.event.FrameDeleteEvent;
import com.prilaren.xefx.event.FrameDoneEvent;
import com.prilaren.xefx.event.FrameModeChangedEvent;
import com.prilaren.xefx.event.RemoveTextBarEvent;
import com.prilaren.xefx.event.SelectBarEvent;
import com.prilaren.xefx.event.SelectStickerEvent;
import com.prilaren.xefx.media.preview.VideoPreviewDrawer;
import com.prilaren.xefx.util.AnimUtil;
import com.prilaren.xefx.util.FontUtils;
import com.prilaren.xefx.util.ScreenUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.cache.TextFontManager;
import com.prilaren.xefx.view.OkStickerView;
import com.prilaren.xefx.view.SmartRecyclerView;
import com.prilaren.xefx.view.SmoothLinearLayoutManager;
import com.ryzenrise.seffct.R;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.factory.AnimateTextFactory;
import prilaren.com.pack.timer.FrameAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Keeps two sticker references. selectedSticker is the one that is highlighted and that list
 * clicks act on. editingSticker is the one whose session finishEditing closes. Done, cancel and
 * the frame-panel events clear both.
 */
public class EditTextPanel extends BasePanel {

    /**
     * Supplies the playback position, start, end and duration. While it is null, createTextBar
     * returns an empty TextBar and framePanelSelectStickerBar does nothing.
     */
    public VideoPreviewDrawer mediaTimeline;

    /**
     * Stickers recorded by saveStickerInfo since the last clearCopies. restoreStickers rolls back
     * only the stickers listed here.
     */
    public List<OkStickerView> stickerCopies;   // 保存新建sticker时状态


    /**
     * Animation chosen for each sticker when Done is pressed, keyed by spareIndex. The map is
     * created lazily in onDoneClick, loses an entry when that sticker's delete icon is hit, and is
     * read for analytics in framePanelDone and saveTextResources.
     */
    public Map<Integer, TextAnimBean> stickerAnimBeans;

    /**
     * Last unlocked animation item clicked in the list; a locked click leaves it unchanged. Any
     * color click raises its colorSet flag, which framePanelDone checks.
     */
    public TextAnimBean currentAnimBean;

    /**
     * Works like stickerAnimBeans, but for fonts, and is filled in the same Done handler.
     */
    public Map<Integer, TextFontBean> stickerFontBeans;

    /**
     * Last unlocked font clicked; Done files it under the editing sticker's id.
     */
    public TextFontBean currentFontBean;
    // 布局
    private RelativeLayout textPanelLayout;

    // 图层
    private FrameLayout overLayer;

    // 列表
    private SmartRecyclerView fontList;
    private SmartRecyclerView colorList;
    private SmartRecyclerView animGroupList;
    private SmartRecyclerView animList;

    // 按钮
    private ImageView inputButton;
    private ImageView fontButton;
    private ImageView colorButton;
    private ImageView animButton;

    // 编辑完成按钮
    private ImageView doneButton;
    private ImageView cancelButton;

    // 输入对话框
    private TextInputDialog inputDialog;

    // 字体列表
    private TextFontAdapter fontAdapter;
    // 颜色列表
    private TextColorAdapter colorAdapter;

    // 动画组列表
    private TextAnimGroupAdapter animGroupAdapter;

    // 动画列表
    private TextAnimAdapter animAdapter;

    // 当前编辑的文字贴纸
    private OkStickerView selectedSticker;
    /**
     * The sticker of the current panel session. finishEditing removes it if its text is empty,
     * stops its frame loop and then forgets it.
     */
    private OkStickerView editingSticker;

    private MediaInfo mediaInfo;

    // 文字,字体,颜色,对齐方式,时间等等
    private Map<Integer, TextInfo> textInfos;

    // 即作为timeLine的记录对象又作为保存状态时的记录对象的属性被复制备份
    private Map<Integer, TextBar> textBars;

    /**
     * Every sticker currently on the overlay, in creation order. removeSticker takes one out and
     * restoreSticker can put it back.
     */
    private List<OkStickerView> stickers;
    // 动画
    private List<AnimateTextView> animTextViews;

    private EditActivity activity;

    /**
     * Width-to-height ratio of the last text rect laid out by layoutSticker, shared by all
     * stickers. A repeated ratio on a sticker that is already sized only refreshes its layout.
     */
    private float aspectRatio;      // 贴纸宽比长，保证不变形

    private final String tag = "EditTextPanel";

    /**
     * Only stores references. Views and collections stay null until initViews runs on the first
     * showPanel or showNewText, which is why the public methods check stickers and textPanelLayout
     * for null.
     */
    public EditTextPanel(EditActivity activity, MediaInfo mediaInfo) {
        super();
        this.activity = activity;
        this.mediaInfo = mediaInfo;
    }

    /**
     * Runs only once: after the first call textPanelLayout is non-null and the method returns
     * early, so the ViewStub is never inflated a second time.
     */
    private void initViews() {
        if (textPanelLayout != null) {
            return;
        }

        ViewStub stub = activity.findViewById(R.id.stub_text_panel);
        stub.inflate();

        overLayer = activity.findViewById(R.id.fl_over_layer);
        textPanelLayout = activity.findViewById(R.id.rl_text_panel);
        animGroupList = activity.findViewById(R.id.rv_text_anim_group);
        fontList = activity.findViewById(R.id.rv_fonts);


        doneButton = activity.findViewById(R.id.iv_text_add_done);
        cancelButton = activity.findViewById(R.id.iv_text_add_cancel);
        // 输入框
        inputButton = activity.findViewById(R.id.iv_text_input);
        //字体
        fontButton = activity.findViewById(R.id.iv_text_font);
        colorButton = activity.findViewById(R.id.iv_text_color);
        animButton = activity.findViewById(R.id.iv_text_anim);

        colorList = activity.findViewById(R.id.rv_text_color);
        animList = activity.findViewById(R.id.rv_text_anim);

        fontList.setSpeed(0.5f);
        stickers = new LinkedList<>();
        animTextViews = new LinkedList<>();
        textBars = new LinkedHashMap<>();

        textInfos = new LinkedHashMap<>();

        stickerCopies = new LinkedList<>();

        // The adapters must exist before the click bindings that attach listeners to them, and the
        // button bindings need the views found above.
        initAdapters();
        bindDoneButton();
        bindCancelButton();
        bindTabButtons();
    }

    private void initAdapters() {
        // Every list gets a smooth linear manager, a fixed size and no change animations, so a
        // change of selection does not make items flash.
        animGroupAdapter = new TextAnimGroupAdapter();
        animGroupList.setLayoutManager(new SmoothLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        animGroupList.setHasFixedSize(true);
        animGroupList.setAdapter(animGroupAdapter);
        ((DefaultItemAnimator) animGroupList.getItemAnimator()).setSupportsChangeAnimations(false);


        fontAdapter = new TextFontAdapter(mediaInfo);
        fontList.setLayoutManager(new SmoothLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        fontList.setHasFixedSize(true);
        fontList.setAdapter(fontAdapter);
        ((DefaultItemAnimator) fontList.getItemAnimator()).setSupportsChangeAnimations(false);


        colorAdapter = new TextColorAdapter();
        colorList.setLayoutManager(new SmoothLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        colorList.setHasFixedSize(true);
        colorList.setAdapter(colorAdapter);
        ((DefaultItemAnimator) colorList.getItemAnimator()).setSupportsChangeAnimations(false);
        // The color and animation lists start with their first entry selected, before any data has
        // arrived.
        colorAdapter.setSelectedPosition(0);


        animAdapter = new TextAnimAdapter(mediaInfo);
        animList.setLayoutManager(new SmoothLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        animList.setHasFixedSize(true);
        animList.setAdapter(animAdapter);
        ((DefaultItemAnimator) animList.getItemAnimator()).setSupportsChangeAnimations(false);
        animAdapter.setSelectedPosition(0);

        // List data is read off the main thread, so the adapters stay empty until setAdapterData
        // runs. Until then getFirstColor and getFirstFont may return null, which applyTextAnim
        // covers with fresh default beans.
        ThreadUtil.runBackground(() -> {
            loadResources();
        });

        bindFontList();
        bindColorList();
        bindAnimGroupList();
        bindAnimList();
        bindAnimScroll();
    }

    private void loadResources() {
        // ResourceLoader is given loadTextData as its callback and hands it a force flag.
        ResourceLoader.load(force -> loadTextData(force));
    }

    private void loadTextData(boolean force) {
        // Returns without touching the adapters once the activity is finishing or destroyed, so no
        // UI update is posted to a closed screen.
        if (activity == null || activity.isFinishingOrDestroyed()) {
            return;
        }

        List<TextFontBean> fonts = TextFontManager.loadFonts();
        List<TextColorBean> colors = TextFontManager.loadColors();
        List<HTTextAnimGroup> groups = TextFontManager.loadAnimGroups();
        List<TextAnimBean> items = TextFontManager.loadAnims();

        // The four lists are read on the calling background thread and handed to the adapters on
        // the UI thread, because RecyclerView adapters must be changed there.
        activity.runOnUiThread(() -> {
            setAdapterData(fonts, colors, groups, items);
        });
    }

    private void setAdapterData(List<TextFontBean> fonts, List<TextColorBean> colors, List<HTTextAnimGroup> groups, List<TextAnimBean> items) {
        fontAdapter.setFonts(fonts);
        colorAdapter.setColors(colors);
        animGroupAdapter.setGroups(groups);
        animAdapter.setItems(items);
    }

    /**
     * 显示面板
     *
     * @param show
     */
    public void setPanelShown(boolean show) {
        // Always asks for auto input, so showing the panel this way opens the input dialog for a
        // new or reselected sticker.
        showPanel(show, true);
    }

    public boolean isPanelShown() {
        // False before the panel has been inflated.
        return textPanelLayout != null && textPanelLayout.isShown();
    }

    public void showPanel(boolean show, boolean autoInput) {
        initViews();
        setStickersTouchable(show);
        // With autoInput, the previous selection loses its highlight and the input button's click
        // runs onInputClick. That handler creates a sticker when none is selected and then opens
        // the dialog.
        if (show && autoInput) {
            deselectCurrent();
            inputButton.callOnClick();
        }
        if (show) {
            // On show the panel slides from 290 dp above its place down to 0; on hide it slides
            // back up.
            AnimUtil.slideIn(textPanelLayout, ScreenUtil.dpToPx(-290), 0);
            AnalyticsHelper.logSanitizedEvent("Edit", "Text_enter");
            AnalyticsHelper.logMediaEvent(mediaInfo.mediaType, "Text_enter", "1.9.5");
        } else {
            AnimUtil.slideOut(textPanelLayout, 0, ScreenUtil.dpToPx(-290));
        }
    }

    /**
     * 显示新的贴纸
     */
    public void showNewText() {
        initViews();
        setStickersTouchable(true);
        deselectCurrent();
        AnimUtil.slideIn(textPanelLayout, ScreenUtil.dpToPx(-290), 0);


        // An existing selected sticker is reused, so no second sticker is added.
        if (selectedSticker == null) {
            selectedSticker = createSticker();
        }
        editingSticker = selectedSticker;

        startIconAnim();
        // Null text becomes the placeholder string in applyTextInput. With no stored animation,
        // applyTextAnim builds the NONE animation, so the new sticker is drawn at once.
        applyTextInput(null, 0);
        showAnimTab();

        // The font list highlights its first entry, which matches the default font applyTextAnim
        // picks when none is set.
        fontAdapter.setSelectedPosition(0);
    }

    /**
     * Clears every tab highlight and puts the animation icon back to its static image; each tab
     * method calls this first.
     */
    private void resetTabSelection() {
        inputButton.setSelected(false);
        fontButton.setSelected(false);
        colorButton.setSelected(false);
        animButton.setSelected(false);
        stopIconAnim();
    }

    /**
     * The input tab is highlighted even when no sticker is selected, but the dialog only opens
     * when one is.
     */
    private void showInputDialog() {
        resetTabSelection();
        startIconAnim();
        inputButton.setSelected(true);

        if (selectedSticker == null) {
            return;
        }
        TextInfo textInfo = getTextInfo(selectedSticker);

        // The dialog is created once and reused; its text, alignment and listener are set again on
        // every opening.
        if (inputDialog == null) {
            inputDialog = new TextInputDialog(activity);
        }
        inputDialog.setInitialText(textInfo.text)
                .setInitialAlign(textInfo.alignStyle)
                .setListener(new TextInputDialog.TextInputListener() {
                    @Override
                    public void onCancel() {
                        // Cancelling the dialog acts like the panel's Done button and ends the
                        // session; finishEditing then drops the sticker if its text is empty.
                        doneButton.callOnClick();
                    }

                    @Override
                    public void onDone(String text, int alignStyle) {
                        // Text is trimmed, so input made only of spaces becomes empty and
                        // applyTextInput replaces it with the placeholder.
                        applyTextInput(text.trim(), alignStyle);
                        showAnimTab();
                    }
                })
                .show();

    }

    private void showFontTab() {
        resetTabSelection();

        fontButton.setSelected(true);
        fontList.setVisibility(View.VISIBLE);
        colorList.setVisibility(View.GONE);
        animGroupList.setVisibility(View.GONE);
        animList.setVisibility(View.GONE);
        startIconAnim();

        if (selectedSticker == null) {
            return;
        }
        TextInfo textInfo = getTextInfo(selectedSticker);
        // A sticker whose font was never set keeps the list's current highlight.
        if (textInfo.textFontBean == null) {
            return;
        }

        int position = fontAdapter.indexOfFont(textInfo.textFontBean.name);
        fontAdapter.setSelectedPosition(position);
        // The scroll is posted so that it runs after the list has become visible and been laid
        // out.
        fontList.post(() -> scrollFontTo(position));
    }

    private void scrollFontTo(int position) {
        fontList.scrollToItem(position);
    }

    private void showColorTab() {
        resetTabSelection();

        colorButton.setSelected(true);
        fontList.setVisibility(View.GONE);
        colorList.setVisibility(View.VISIBLE);
        animGroupList.setVisibility(View.GONE);
        animList.setVisibility(View.GONE);
        startIconAnim();

        if (selectedSticker == null) {
            return;
        }

        // Reads textInfos directly instead of through getTextInfo, so opening this tab never
        // creates a TextInfo.
        TextInfo textInfo = textInfos.get(selectedSticker.spareIndex);
        if (textInfo == null || textInfo.textColorBean == null) {
            return;
        }
        int position = colorAdapter.indexOfColor(textInfo.textColorBean.getColor());
        colorAdapter.setSelectedPosition(position);
        colorList.post(() -> scrollColorTo(position));
    }

    private void scrollColorTo(int position) {
        colorList.smoothScrollToItem(position);
    }

    /**
     * The animation icon stays static while this tab is open; the input, font and color tabs
     * animate it instead.
     */
    private void showAnimTab() {
        resetTabSelection();

        animButton.setSelected(true);
        fontList.setVisibility(View.GONE);
        colorList.setVisibility(View.GONE);
        animGroupList.setVisibility(View.VISIBLE);
        animList.setVisibility(View.VISIBLE);
        stopIconAnim();

        if (selectedSticker == null) {
            return;
        }
        TextInfo textInfo = textInfos.get(selectedSticker.spareIndex);

        if (textInfo == null) {
            return;
        }
        // With no animation the lookup receives null, and findPositionByName decides which
        // position that gives.
        String animName = textInfo.textAnimBean != null ? textInfo.textAnimBean.displayName : null;
        int position = animAdapter.findPositionByName(animName);
        animAdapter.setSelectedPosition(position);
        animList.post(() -> scrollAnimTo(position));
    }

    private void scrollAnimTo(int position) {
        animList.smoothScrollToItem(position);
    }

    /**
     * Resizes the button to 31 by 21 dp, swaps in the animated drawable and starts it. The cast
     * expects that resource to be an AnimationDrawable, and a drawable that is already running is
     * left alone.
     */
    private void startIconAnim() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) animButton.getLayoutParams();
        layoutParams.width = ScreenUtil.dpToPx(31);
        layoutParams.height = ScreenUtil.dpToPx(21);

        animButton.setLayoutParams(layoutParams);
        animButton.setImageResource(R.drawable.anim_textanim_icon);
        AnimationDrawable drawable = (AnimationDrawable) animButton.getDrawable();
        if (drawable.isRunning()) {
            return;
        }
        drawable.start();
    }

    /**
     * 动画图标停止动画
     */
    private void stopIconAnim() {
        // Puts back the 32 by 32 dp static icon without stopping any drawable.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) animButton.getLayoutParams();
        layoutParams.width = ScreenUtil.dpToPx(32);
        layoutParams.height = ScreenUtil.dpToPx(32);
        animButton.setLayoutParams(layoutParams);
        animButton.setImageResource(R.drawable.subtab_icon_motion_selected);
    }

    public void bindDoneButton() {
        doneButton.setOnClickListener(this::onDoneClick);
    }

    /**
     * Ends a panel session. The current animation and font are filed under the editing sticker's
     * id for later analytics before finishEditing clears editingSticker.
     */
    private void onDoneClick(View doneButton) {
        activity.reportToolDone();
        if (editingSticker != null) {
            AnalyticsHelper.logSanitizedEvent("Edit", "Text_edit done");
            AnalyticsHelper.logMediaEvent(mediaInfo.mediaType, "Text_edit done", "1.9.5");
        }

        if (stickerAnimBeans == null) {
            stickerAnimBeans = new LinkedHashMap<>();
        }
        // The beans are stored only for the sticker being edited; a session without any list
        // clicks stores nothing.
        if (editingSticker != null && currentAnimBean != null) {
            stickerAnimBeans.put(editingSticker.spareIndex, currentAnimBean);
            currentAnimBean.sendFirebaseResEvent(mediaInfo.mediaType,"完成");
        }

        if (stickerFontBeans == null) {
            stickerFontBeans = new LinkedHashMap<>();
        }
        if (editingSticker != null && currentFontBean != null) {
            stickerFontBeans.put(editingSticker.spareIndex, currentFontBean);
            currentFontBean.sendFirebaseResEvent(mediaInfo.mediaType,"完成");
        }

        // finishEditing may delete an empty sticker, so the sticker count is checked only
        // afterwards to choose between text edit mode and the main controls.
        finishEditing();
        setPanelShown(false);

        if (stickers != null && stickers.size() > 0) {
            activity.openTextEditMode();
            AnalyticsHelper.logSanitizedEvent("Edit", "Text_import done");
            AnalyticsHelper.logMediaEvent(mediaInfo.mediaType, "Text_import done", "1.9.5");
        } else {
            activity.showMainControls();
        }
        AnalyticsHelper.logSanitizedEvent("Edit", "Text_done");
        AnalyticsHelper.logMediaEvent(mediaInfo.mediaType, "Text_done", "1.9.5");

    }



    private void bindCancelButton() {
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    /**
     * Restoring comes before finishEditing, so the rolled-back text decides whether the editing
     * sticker is kept or removed.
     */
    private void onCancelClick(View cancel) {
        restoreStickers();
        finishEditing();

        setPanelShown(false);
        if (stickers != null && stickers.size() > 0) {
            activity.openTextEditMode();
        } else {
            activity.showMainControls();
        }
        AnalyticsHelper.logEvent("text_back");
        AnalyticsHelper.logMediaEvent(mediaInfo.mediaType, "text_back", "1.9.5");
    }


    private void bindTabButtons() {
        fontButton.setOnClickListener(this::onFontTabClick);
        colorButton.setOnClickListener(this::onColorTabClick);
        animButton.setOnClickListener(this::onAnimTabClick);
        inputButton.setOnClickListener(this::onInputClick);
    }

    private void onFontTabClick(View view) {
        showFontTab();
    }

    private void onColorTabClick(View view) {
        showColorTab();
    }

    private void onAnimTabClick(View view) {
        showAnimTab();
    }

    /**
     * Typing always goes to the selected sticker; when nothing is selected, one is created and
     * registered first.
     */
    private void onInputClick(View view) {
        if (selectedSticker == null) {
            selectedSticker = createSticker();
        }
        editingSticker = selectedSticker;
        setStickerSelected(editingSticker, true);
        showInputDialog();
    }


    /**
     * 属性, 皆为单选
     */

    private void bindColorList() {
        // Any color pick marks the current animation bean as colored, and framePanelDone reports
        // that.
        colorAdapter.setItemClickListener(new BaseAdapter.SimpleItemClickListener<TextColorBean>() {
            @Override
            public void onItemClickWithLock(int position, TextColorBean data, boolean needLock) {
                if (currentAnimBean != null) {
                    currentAnimBean.colorSet = true;
                }
                colorList.centerItem(position);
                applyTextColor(selectedSticker, data);
            }
        });
    }

    /**
     * Stores the color in the sticker's TextInfo and paints it in two places. It goes into the
     * first HTTextItem of the view's animItem, whose text is also set again from TextInfo, and
     * into each text item's fill paint, so the current frame shows it.
     */
    private void applyTextColor(OkStickerView sticker, TextColorBean textColor) {
        if (sticker == null || textColor == null) {
            return;
        }
        TextInfo textInfo = getTextInfo(sticker);
        textInfo.textColorBean = textColor;

        AnimateTextView textView = ((AnimateTextView) sticker.getContentView());

        List<HTTextItem> textItems = textView.animItem.textItems;
        int color = textColor.getColor();
        if (textItems != null && textItems.size() > 0) {
            HTTextItem item = textItems.get(0);
            item.text = textInfo.text;
            item.setColor(color);
        }
        for (int j = 0; j < textView.textItems.length; j++) {
            textView.textItems[j].fillPaint.setColor(color);
        }

    }

    private void bindFontList() {
        fontAdapter.setItemClickListener(new BaseAdapter.SimpleItemClickListener<TextFontBean>() {
            @Override
            public void onItemClickWithLock(int position, TextFontBean data, boolean needLock) {
                // 如果锁定,跳转会员页
                if (needLock) {
                    // A locked font opens the subscription screen instead of being applied. Each
                    // event array has four slots: slot 0 names the item, slot 1 uses the
                    // activity's newPopRes when that is set, and slots 2 and 3 hold the item's
                    // resource event without and with the media type. Slots with no data stay
                    // null.
                    StringPair[] enterEvents = new StringPair[4];
                    StringPair[] unlockEvents = new StringPair[4];

                    if (data != null) {
                        String subEnterParam = String.format("subscription_%s_enter", data.name);
                        String unlockParam = String.format("subscription_%s_unlock", data.name);
                        enterEvents[0] = new StringPair(subEnterParam);
                        unlockEvents[0] = new StringPair(unlockParam);

                        enterEvents[2] = new StringPair("资源中心", data.getFirebaseResEvent(null,"内购进入"));
                        unlockEvents[2] = new StringPair("资源中心", data.getFirebaseResEvent(null,"内购解锁"));

                        enterEvents[3] = new StringPair("资源中心", data.getFirebaseResEvent(mediaInfo.mediaType,"内购进入"));
                        unlockEvents[3] = new StringPair("资源中心", data.getFirebaseResEvent(mediaInfo.mediaType,"内购解锁"));
                    }
                    if (activity.newPopRes != null) {
                        String subEnterParam = String.format("subscription_from_new_%s_%s", activity.newPopRes.resType, activity.newPopRes.resName);
                        enterEvents[1] = new StringPair(subEnterParam);
                        String unlockParam = String.format("subscription_from_new_%s_%s_unlock", activity.newPopRes.resType, activity.newPopRes.resName);
                        unlockEvents[1] = new StringPair(unlockParam);
                    }
                    ProActivity.start(activity, 4, enterEvents, unlockEvents);
                    return;
                }
                // Only unlocked picks get here; they become currentFontBean and are applied to the
                // selected sticker.
                currentFontBean = data;
                applyTextFont(selectedSticker, data);
            }
        });
    }

    /**
     * Loads the typeface from the font file's path, sets it on every text item and refreshes the
     * layout so the sticker fits the new glyph sizes. TextInfo is updated last, and only when a
     * sticker, a content view and a font are all present.
     */
    private void applyTextFont(OkStickerView selectedSticker, TextFontBean fontBean) {
        if (selectedSticker == null || selectedSticker.getContentView() == null || fontBean == null) {
            return;
        }

        Typeface typeface = FontUtils.getTypeface(TextFontManager.fontFile(fontBean).getPath());
        AnimateTextView animTextView = ((AnimateTextView) selectedSticker.getContentView());
        for (int j = 0; j < animTextView.textItems.length; j++) {
            animTextView.textItems[j].setTypeface(typeface);
        }
        selectedSticker.refreshLayout();

        TextInfo textInfo = getTextInfo(selectedSticker);
        textInfo.textFontBean = fontBean;
    }


    private void bindAnimGroupList() {
        animGroupAdapter.setItemClickListener(new BaseAdapter.SimpleItemClickListener<HTTextAnimGroup>() {
            @Override
            public void onItemClickWithLock(int position, HTTextAnimGroup data, boolean needLock) {
                // Centers the clicked group and scrolls the animation list to that group's first
                // item. A position of -1 means the group has no item, and the list stays where it
                // is.
                animGroupList.centerItem(position);
                int itemPosition = animAdapter.findPositionByGroupId(data.id);
                if (itemPosition != -1) {
                    animList.smoothScrollToItem(itemPosition);
                }
            }
        });
    }

    private void bindAnimList() {
        animAdapter.setItemClickListener(new BaseAdapter.SimpleItemClickListener<TextAnimBean>() {
            @Override
            public void onItemClickWithLock(int position, TextAnimBean data, boolean needLock) {

                // The clicked item is centered even when it is locked.
                animList.centerItem(position);

                // Uses the same lock handling as the font list, but names the item by its
                // animation display name.
                if (needLock) {
                    StringPair[] enterEvents = new StringPair[4];
                    StringPair[] unlockEvents = new StringPair[4];

                    if (data != null) {
                        String subEnterParam = String.format("subscription_%s_enter", data.displayName);
                        String unlockParam = String.format("subscription_%s_unlock", data.displayName);
                        enterEvents[0] = new StringPair(subEnterParam);
                        unlockEvents[0] = new StringPair(unlockParam);

                        enterEvents[2] = new StringPair("资源中心", data.getFirebaseResEvent(null,"内购进入"));
                        unlockEvents[2] = new StringPair("资源中心", data.getFirebaseResEvent(null,"内购解锁"));

                        enterEvents[3] = new StringPair("资源中心", data.getFirebaseResEvent(mediaInfo.mediaType,"内购进入"));
                        unlockEvents[3] = new StringPair("资源中心", data.getFirebaseResEvent(mediaInfo.mediaType,"内购解锁"));
                    }
                    if (activity.newPopRes != null) {
                        String subEnterParam = String.format("subscription_from_new_%s_%s", activity.newPopRes.resType, activity.newPopRes.resName);
                        enterEvents[1] = new StringPair(subEnterParam);
                        String unlockParam = String.format("subscription_from_new_%s_%s_unlock", activity.newPopRes.resType, activity.newPopRes.resName);
                        unlockEvents[1] = new StringPair(unlockParam);
                    }
                    ProActivity.start(activity, 4, enterEvents, unlockEvents);
                    return;
                }

                // Only unlocked picks get here.
                currentAnimBean = data;
                TextInfo textInfo = getTextInfo(selectedSticker);
                // The chosen preset's first-item color goes into a color bean of this text's own;
                // the color list's swatches and the saved copy keep theirs.
                if (textInfo.textColorBean != null && data != null && data.textItems != null && data.textItems.size() > 0) {
                    HTTextItem item = data.textItems.get(0);
                    item.text = textInfo.text;
                    textInfo.textColorBean = TextColorBean.createTextColorBean();
                    textInfo.textColorBean.setColor(item.getColor());
                }
                // relayout is false here, so once the new view is built the sticker shows its
                // border and icons.
                applyTextAnim(selectedSticker, data, false);

                if (data != null) {
                    AnalyticsHelper.logDomesticResource("资源点击的统计", String.format("click_text_%s", data.displayName));
                }
            }
        });
    }

    /**
     * Keeps the group list in step with the animation list. On every scroll it finds the item
     * nearest the list's horizontal center and selects that item's group.
     */
    private void bindAnimScroll() {
        animList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                if (layoutManager == null) {
                    return;
                }

                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // Midpoint of the visible range: first 3 and last 8 give (3 + 8) / 2.0 = 5.5,
                // which is cut to 5.
                int centerPosition = (int) ((firstVisibleItem + lastVisibleItem) / 2.0f);
                int selectedPosition;
                // When position 0 is visible, 0 is taken as the centered position without
                // measuring anything.
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    selectedPosition = 0;
                } else {
                    float centerX = (float) (animList.getWidth() / 2.0);
                    // minDelta starts at the full width, so any item in the window beats it.
                    // Positions that have no view are skipped.
                    float minDelta = animList.getWidth();
                    int lastCenterPosition = centerPosition;
                    // 在中间位置前后各一项中找离列表中心最近的一项
                    for (int position = centerPosition - 1; position < centerPosition + 2; position++) {
                        float childX;
                        View itemView = layoutManager.findViewByPosition(position);
                        if (itemView != null) {
                            childX = itemView.getLeft() + itemView.getWidth() / 2f;
                            float delta = Math.abs(childX - centerX);
                            if (delta < minDelta) {
                                minDelta = delta;
                                lastCenterPosition = position;
                            }
                        }
                    }
                    selectedPosition = lastCenterPosition;
                }

                // The adapter item is the one before the centered list position, so centered
                // position 5 looks up item 4; position 0 gives -1.
                int itemPosition = selectedPosition - 1;

                TextAnimBean anim = animAdapter.getItem(itemPosition);
                int animIndex = -1;
                if (anim != null) {
                    // selectGroupById returns the group's index or -1, and the group list is
                    // centered only for a real index.
                    animIndex = animGroupAdapter.selectGroupById(anim.groupId);
                }
                if (animIndex != -1) {
                    animGroupList.centerItem(animIndex);
                }
            }
        });
    }

    /**
     * Plays one view frame by frame. The FrameAnimator callback hops to the UI thread and advances
     * a counter that belongs to this loop alone and starts at 0.
     */
    private void startFrameLoop(OkStickerView sticker, AnimateTextView animTextView) {
        AtomicInteger currentTime = new AtomicInteger(0);
        FrameAnimator.getInstance().startWith(() -> {
            postFrame(currentTime, animTextView, sticker);
        });
    }

    private void postFrame(AtomicInteger currentTime, AnimateTextView animTextView, OkStickerView sticker) {
        activity.runOnUiThread(() -> {
            advanceFrame(currentTime, animTextView, sticker);
        });
    }

    /**
     * Does nothing once the activity is finishing or destroyed. The counter goes up before it is
     * applied, so the first frame set is 1. If the view then reports frame 0, a new loop with a
     * fresh counter is started.
     */
    private void advanceFrame(AtomicInteger currentTime, AnimateTextView animTextView, OkStickerView sticker) {
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            currentTime.getAndIncrement();
            animTextView.setCurrentFrame(currentTime.get());
            sticker.invalidate();
            if (animTextView.getCurrentFrame() == 0) {
                startFrameLoop(sticker, animTextView);
            }
        }
    }

    /**
     * Resets the FrameAnimator singleton, puts the view on its keep frame and redraws the sticker.
     */
    private void stopFrameLoop(OkStickerView selectedSticker, AnimateTextView animTextView) {
        FrameAnimator.getInstance().reset();
        animTextView.setCurrentFrame(animTextView.getKeepFrame());
        selectedSticker.invalidate();
    }

    /**
     * Rebuilds the sticker's content view from an animation preset. A missing color or font falls
     * back to the adapter's first entry and then to a freshly created bean, and both are written
     * back, so TextInfo always holds a color and a font afterwards. A non-null preset is copied
     * before its first item gets the text and color; null means TextAnimBean.NONE.
     */
    private void applyTextAnim(OkStickerView sticker, TextAnimBean animBean, boolean relayout) {
        if (sticker == null) {
            return;
        }

        TextInfo textInfo = getTextInfo(sticker);

        // Null text becomes empty, so the first item below never receives a null string.
        if (textInfo.text == null) {
            textInfo.text = "";
        }
        // 属性值为空时给默认值
        TextColorBean colorBean = textInfo.textColorBean;
        if (colorBean == null) {
            colorBean = colorAdapter.getFirstColor();
            if (colorBean == null) {
                colorBean = TextColorBean.createTextColorBean();
            }
        }
        textInfo.textColorBean = colorBean;

        TextFontBean fontBean = textInfo.textFontBean;
        if (fontBean == null) {
            fontBean = fontAdapter.getFirstFont();
            if (fontBean == null) {
                fontBean = TextFontBean.createTextFontBean();
            }
        }
        textInfo.textFontBean = fontBean;


        TextAnimBean data = animBean;
        if (animBean == null) {
            data = TextAnimBean.NONE;
        } else {
            data = new TextAnimBean(animBean);
        }

        int color = colorBean.getColor();

        if (data.textItems != null && data.textItems.size() > 0) {
            HTTextItem item = data.textItems.get(0);
            item.text = textInfo.text;      // 用文字属性中存的字符串赋值
            item.setColor(color);
        }

        // A new view is built on every call, chosen by the preset id and tagged with the sticker
        // id that updateStickerTimes uses to find its TextBar.
        AnimateTextView animTextView = AnimateTextFactory.create(activity, data.id);
        animTextView.setStickerId(sticker.spareIndex);

        Typeface typeface = FontUtils.getTypeface(TextFontManager.fontFile(fontBean).getPath());
        for (int i = 0; i < animTextView.textItems.length; i++) {
            animTextView.textItems[i].setTypeface(typeface);
        }

        // Font flag 1 keeps the typeface set above; 0 would reset it to the animation's own font.
        animTextView.applyAnimItem(data, 1, -1, -1, true, 0);

        // Only an AnimateTextView is released; on a sticker's first call there is no content view
        // yet.
        View oldView = sticker.getContentView();
        if (oldView instanceof AnimateTextView) {
            ((AnimateTextView) oldView).releaseResources();
        }

        sticker.setContentView(animTextView);
        setStickerSelected(sticker, relayout);

        // The text is first fitted to the whole overlay. The layout listener then sizes the
        // sticker from the rect that results and starts its frame loop.
        RectF targetRect = new RectF(0, 0, overLayer.getWidth(), overLayer.getHeight());
        animTextView.resizeToRect(targetRect);
        animTextView.setLayoutListener((textView, rect) -> {
            onStickerLayout(sticker, textInfo, textView, rect);
        });
        animTextViews.add(animTextView);

        // The view's duration multiplied by 1000 is what the TextBar stores as its sticker
        // duration.
        long duration = animTextView.getDuration() * 1000L;

        // 图层属性
        TextBar textBar = textBars.get(sticker.spareIndex);
        // Each sticker id gets one TextBar, created from the timeline position on the first apply.
        // Later applies only refresh its duration and text and keep its place in time.
        if (textBar == null) {
            textBar = createTextBar(sticker.spareIndex, textInfo.text, duration);
            textBars.put(sticker.spareIndex, textBar);
        } else {
            textBar.stickerDuration = duration;
            textBar.text = textInfo.text;
        }

        textInfo.textAnimBean = data;
    }


    /**
     * The view calls this once its text rect is known: the sticker is placed from that rect, then
     * the frame loop starts.
     */
    private void onStickerLayout(OkStickerView sticker, TextInfo textInfo, AnimateTextView textView, RectF rect) {
        layoutSticker(sticker, textInfo, rect);
        startFrameLoop(sticker, textView);
    }

    /**
     * Creates a sticker with a fresh id from the activity and 0 by 0 layout params, so it takes no
     * space until layoutSticker sizes it. It is added to the overlay and to stickers with its
     * border hidden.
     */
    private OkStickerView createSticker() {
        OkStickerView sticker = new OkStickerView(activity);
        sticker.spareIndex = activity.nextRequestId();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 0);
        sticker.setLayoutParams(layoutParams);

        overLayer.addView(sticker);
        sticker.setShowBorderAndIcon(false);
        stickers.add(sticker);
        sticker.setOperationListener(new OkStickerView.EmptyOperationListener() {
            @Override
            public void onCancelClicked(OkStickerView stickerView) {
                // The delete icon removes selectedSticker through deselectSticker and clears
                // editingSticker if it is this view.
                deselectSticker();
                editingSticker = stickerView == editingSticker ? null : editingSticker;

                // If the panel is open it is closed, and the activity goes to text edit mode when
                // stickers remain, or to the main controls when none do.
                if (textPanelLayout.isShown()) {
                    setPanelShown(false);
                    int stickerCount = stickers != null ? stickers.size() : 0;
                    if (stickerCount <= 0) {
                        activity.showMainControls();
                    } else {
                        activity.openTextEditMode();
                    }
                }

                // The beans recorded for this id are dropped, so saveTextResources no longer
                // counts them.
                if (stickerAnimBeans != null) {
                    stickerAnimBeans.remove(stickerView.spareIndex);
                }
                if (stickerFontBeans != null) {
                    stickerFontBeans.remove(stickerView.spareIndex);
                }

                EventBus.getDefault().post(new SelectStickerEvent(false));
            }

            @Override
            public void onTapUp(OkStickerView stickerView) {
                // A tap on the sticker that is already selected opens editing.
                if (selectedSticker == stickerView) {
                    onEditClicked(stickerView);
                }
                // 单击
                else if (!textPanelLayout.isShown()
                        && stickerView.getContentView() != null
                        && stickerView.getContentView().isShown()
                        && (activity.getTimelineMode() == 1
                        || (activity.getTimelineMode()) == 3)) {
                    // Otherwise, when the panel is hidden, the content is visible and the timeline
                    // mode is 1 or 3, the sticker is brought to the front. The old selection loses
                    // its chrome, this one gains it, and its bar is announced.
                    stickerView.bringToFront();
                    setStickerSelected(selectedSticker, true);
                    setStickerSelected(stickerView, false);

                    selectedSticker = stickerView;
                    TextBar textBar = textBars.get(stickerView.spareIndex);
                    EventBus.getDefault().post(new SelectStickerEvent(true, textBar));
                }
            }

            @Override
            public void onEditClicked(OkStickerView stickerView) {
                if (activity == null) {
                    return;
                }
                // Playback is paused, the controls are hidden and the timeline mode is left before
                // the panel opens.
                activity.pause();
                activity.setControlsVisible(false, false, false);
                activity.exitTimelineMode();
                // A snapshot is taken only when editing starts from outside the panel, so
                // switching stickers mid-session keeps the restore point from when the panel
                // opened.
                if (!textPanelLayout.isShown()) {
                    saveAllStickers();
                }

                showPanel(true, false);
                setStickerSelected(selectedSticker, true);
                setStickerSelected(stickerView, true);
                selectedSticker = stickerView;
                editingSticker = selectedSticker;
                showInputDialog();
            }

            @Override
            public void onTouchEnd(OkStickerView stickerView) {
                // Each touch end saves this sticker's geometry and appends it to stickerCopies.
                saveStickerInfo(stickerView);
            }
        });
        return sticker;
    }

    /**
     * 摆放贴纸
     */


    public void layoutSticker(OkStickerView okSticker, TextInfo textInfo, RectF drawRect) {
        // Rects that are missing or have zero width or height are ignored.
        if (okSticker == null || drawRect == null || drawRect.width() <= 0 || drawRect.height() <= 0) {
            return;
        }

        // A 600 by 200 rect gives a ratio of 3. If that equals the last ratio and the sticker
        // already has nonzero params, only refreshLayout runs.
        final float ratio = drawRect.width() / drawRect.height();
        LogUtils.log(tag, "onStickerLayout: " + ratio);
        if (ratio == aspectRatio && okSticker.getLayoutParams().width != 0 && okSticker.getLayoutParams().height != 0) {
            okSticker.refreshLayout();
            return;
        }
        aspectRatio = ratio;

        // The text is fitted inside 80% of the overlay, which is 800 by 1600 for a 1000 by 2000
        // overlay.
        float maxWidth = overLayer.getWidth() * 0.8f;
        float maxHeight = overLayer.getHeight() * 0.8f;
        TextLayoutUtils.TextLayoutSize targetSize = TextLayoutUtils.fitSize(maxWidth, maxHeight, ratio);

        float scale = okSticker.getScaleFactor();
        // The size is the fitted text size times the sticker's scale factor plus ICON_SIZE,
        // rounded to whole pixels.
        int stickerWidth = Math.round(OkStickerView.ICON_SIZE + targetSize.width * scale);
        int stickerHeight = Math.round(OkStickerView.ICON_SIZE + targetSize.height * scale);
        // Keeps the center of the previous box: x 100, old width 300 and new width 400 give 100 +
        // (300 - 400) / 2 = 50.
        float newX = textInfo.x + (textInfo.width - stickerWidth) / 2.0f;
        float newY = textInfo.y + (textInfo.height - stickerHeight) / 2.0f;

        // 曾经布局过, 且宽高不为0
        if (okSticker.isLocked && (okSticker.getWidth() * okSticker.getHeight() != 0)) {
            // 保持原位置
        } else {    // 否则居中
            // The first layout centers the sticker, for example (1000 - 400) / 2 = 300, and sets
            // isLocked so later layouts keep its place.
            newX = (overLayer.getWidth() - stickerWidth) / 2.0f;
            newY = (overLayer.getHeight() - stickerHeight) / 2.0f;
            okSticker.isLocked = true;
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) okSticker.getLayoutParams();
        layoutParams.width = stickerWidth;
        layoutParams.height = stickerHeight;
        okSticker.setLayoutParams(layoutParams);

        // The aspect is taken from the rounded whole-pixel size.
        float aspect = (layoutParams.width * 1.0f) / (layoutParams.height);
        okSticker.setAspect(aspect);
        okSticker.setPosition(newX, newY);
        okSticker.refreshLayout();

        // The geometry is written back, so the next layout and saveStickerInfo start from it.
        textInfo.x = newX;
        textInfo.y = newY;
        textInfo.width = stickerWidth;
        textInfo.height = stickerHeight;
    }

    /**
     * 完成编辑
     */
    private void finishEditing() {
        // Both stickers lose their chrome before the references are cleared.
        setStickerSelected(selectedSticker, true);
        setStickerSelected(editingSticker, true);
        selectedSticker = null;
        EventBus.getDefault().post(new SelectStickerEvent(false));

        if (editingSticker == null) {
            return;
        }
        TextInfo textInfo = textInfos.get(editingSticker.spareIndex);
        // A sticker with no TextInfo or empty text is removed; otherwise its bar is announced to
        // the timeline.
        if (textInfo == null || TextUtils.isEmpty(textInfo.text)) {
            removeSticker(editingSticker);
        } else {
            EventBus.getDefault().post(new AddTextBarEvent(textBars.get(editingSticker.spareIndex)));

        }

        // The frame loop stops and the view settles on its keep frame, whether the sticker was
        // kept or removed.
        View contentView = editingSticker.getContentView();
        if (contentView != null) {
            AnimateTextView animTextView = (AnimateTextView) contentView;
            stopFrameLoop(editingSticker, animTextView);
        }
        editingSticker = null;
    }

    /**
     * 删除选中贴纸
     */
    public void deselectSticker() {
        // Hides the selected sticker's chrome, removes it from the overlay and the lists, and
        // clears the selection. With no selection it only clears the field.
        setStickerSelected(selectedSticker, true);
        removeSticker(selectedSticker);
        selectedSticker = null;
    }




    /**
     * Takes the sticker out of stickers and the overlay, drops its view from animTextViews, stops
     * its loop and tells the timeline to remove its bar. Its TextInfo and TextBar entries stay in
     * their maps, and restoreSticker uses them to put it back.
     */
    private void removeSticker(OkStickerView selectedSticker) {
        if (selectedSticker == null) {
            return;
        }
        stickers.remove(selectedSticker);
        overLayer.removeView(selectedSticker);

        AnimateTextView animTextView = (AnimateTextView) selectedSticker.getContentView();
        if (animTextView != null) {
            animTextViews.remove(animTextView);
            stopFrameLoop(selectedSticker, animTextView);

        }

        EventBus.getDefault().post(new RemoveTextBarEvent(textBars.get(selectedSticker.spareIndex)));
    }

    /**
     * Passes the timeline's current position, playback end and duration into the TextBar
     * constructor together with the id, text and sticker duration.
     */
    private TextBar createTextBar(int stickerId, String stickerText, long stickerDuration) {
        if (mediaTimeline == null) {
            return new TextBar();
        }
        long currentDuration = mediaTimeline.getCurrentPosition();
        long totalDuration = mediaTimeline.getPlaybackEnd();
        long videoDuration = mediaTimeline.getDuration();
        return new TextBar(stickerId, stickerText, stickerDuration, currentDuration, totalDuration, videoDuration);
    }

    /**
     * Creates and stores an empty TextInfo on first access, so callers never get null; the sticker
     * itself must not be null.
     */
    private TextInfo getTextInfo(OkStickerView textSticker) {
        TextInfo textInfo = textInfos.get(textSticker.spareIndex);
        if (textInfo == null) {
            //创建新的信息
            textInfo = new TextInfo();
            textInfos.put(textSticker.spareIndex, textInfo);
        }
        return textInfo;
    }



    /**
     * 应用输入结果
     *
     * @param text
     * @param alignStyle
     */
    private void applyTextInput(String text, int alignStyle) {
        // Empty or null text becomes the click-to-edit placeholder, so the sticker always has
        // something to draw.
        if (selectedSticker == null) {
            return;
        }
        TextInfo textInfo = getTextInfo(selectedSticker);
        textInfo.text = TextUtils.isEmpty(text) ? activity.getString(R.string.click_edit_text) : text;
        textInfo.alignStyle = alignStyle;
        // The stored animation is applied again, so the new text goes into a rebuilt view.
        applyTextAnim(selectedSticker, textInfo.textAnimBean, false);
        setStickerSelected(selectedSticker, false);
        // Every sticker is saved again afterwards, so a later cancel goes back to this text rather
        // than an earlier one.
        saveAllStickers();
    }

    /**
     * Acts only while the panel is hidden, so an outside deselection does not drop the sticker in
     * the middle of an edit.
     */
    public void onStickerDeselected() {
        if (textPanelLayout != null && !textPanelLayout.isShown() && selectedSticker != null) {
            setStickerSelected(selectedSticker, true);
            selectedSticker = null;
            EventBus.getDefault().post(new SelectStickerEvent(false));
        }
    }

    public int getStickerCount() {
        return stickers != null ? stickers.size() : 0;
    }

    /**
     * When hide is true the border, icons and edit mark are turned off; when false they are turned
     * on. A null sticker is ignored, so callers can pass selectedSticker or editingSticker without
     * checking.
     */
    private void setStickerSelected(OkStickerView sticker, boolean hide) {
        if (sticker == null) {
            return;
        }

        sticker.setShowBorderAndIcon(!hide);
        sticker.setSelect(!hide);    // 设置图标
        sticker.setEditVisible(!hide);

    }

    /**
     * Only hides the chrome; selectedSticker stays set.
     */
    public void deselectCurrent() {
        setStickerSelected(selectedSticker, true);
    }

    /**
     * Hides the chrome on every sticker and forgets both references without posting any event.
     */
    public void clearSelection() {
        if (stickers == null) {
            return;
        }
        for (OkStickerView textSticker : stickers) {
            setStickerSelected(textSticker, true);
        }
        selectedSticker = null;
        editingSticker = null;
    }



    /**
     * 进度变化
     *
     * @param position
     * @param duration
     * @param startTime
     * @param endTime
     */
    public void onTimelineSeek(long position, long duration, long startTime, long endTime) {
        // 遍历图层,根据输入参数更新动画
        scheduleTimeUpdate(position, startTime);

    }

    /**
     * Seek, play and stop all lead to the same update, which reads only position and startTime.
     */
    public void onTimelinePlay(long position, long duration, long startTime, long endTime) {
        scheduleTimeUpdate(position, startTime);
    }

    public void onTimelineStop(long position, long duration, long startTime, long endTime) {
        scheduleTimeUpdate(position, startTime);
    }

    /**
     * Posted to the main thread because it changes views.
     */
    private void scheduleTimeUpdate(long position, long startTime) {
        ThreadUtil.runOnMain(() -> {
            updateStickerTimes(position, startTime);
        });
    }

    /**
     * The offset is position minus startTime. Outside the bar's range the view goes to
     * time 0, turns invisible and loses its chrome. Inside, it loops: start 2000, offset 5500 and
     * duration 1500 give (5500 - 2000) % 1500 = 500. animTextViews and stickers are created
     * together in initViews, so the null check also covers stickers.
     */
    private void updateStickerTimes(long position, long startTime) {
        if (animTextViews == null || textBars == null) {
            return;
        }
        long currentPosition = position - startTime;
        for (OkStickerView okSticker : stickers) {
            if (okSticker.getContentView() == null) {
                continue;
            }
            AnimateTextView animTextView = (AnimateTextView) okSticker.getContentView();
            TextBar textBar = textBars.get(animTextView.getStickerId());
            if (textBar == null) {
                continue;
            }

            if (currentPosition < textBar.startTimeInVideo || currentPosition > textBar.endTimeInVideo) {
                animTextView.setCurrentTime(0l);
                animTextView.setVisibility(View.INVISIBLE);
                setStickerSelected(okSticker, true);
            } else {
                // A zero duration would make the integer remainder throw, so such a view is left
                // as it is.
                if (animTextView.getDuration() == 0) {
                    continue;
                }
                animTextView.setCurrentTime((currentPosition - textBar.startTimeInVideo) % animTextView.getDuration());
                okSticker.invalidate();
                animTextView.setVisibility(View.VISIBLE);
                // A visible sticker shows its chrome only while it is the selected one.
                setStickerSelected(okSticker, okSticker != selectedSticker);
            }
        }
    }


    /**
     * Linear search by spareIndex. Returns null when nothing matches, or when stickers has not
     * been created yet.
     */
    private OkStickerView findStickerById(int stickerId) {
        if (stickers == null) {
            return null;
        }
        for (int i = 0; i < stickers.size(); i++) {
            OkStickerView sticker = stickers.get(i);
            if (sticker != null && sticker.spareIndex == stickerId) {
                return sticker;
            }
        }
        return null;
    }


    /**
     * 帧面板事件监听
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void framePanelSelectStickerBar(SelectBarEvent event) {
        if (event.textBar == null || mediaTimeline == null) {
            return;
        }

        setStickerSelected(selectedSticker, true);

        selectedSticker = findStickerById(event.textBar.id);
        // The position is measured from the playback start and compared with the bar's range.
        // Position 4000 with start 1000 gives 3000, which lies inside a 2000 to 5000 bar, so the
        // sticker is shown selected.
        long currentDuration = mediaTimeline.getCurrentPosition() - mediaTimeline.getPlaybackStart();

        boolean hide = currentDuration < event.textBar.startTimeInVideo ||
                currentDuration > event.textBar.endTimeInVideo;
        // A null sticker from findStickerById is ignored by setStickerSelected, and the method
        // then returns.
        setStickerSelected(selectedSticker, hide);

        if (selectedSticker == null) {
            return;
        }

        selectedSticker.bringToFront();
        EventBus.getDefault().post(new SelectStickerEvent(true, textBars.get(selectedSticker.spareIndex)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void framePanelDelete(FrameDeleteEvent event) {
        // Delete, done and cancel from the frame panel are handled only for mode 3.
        if (event.mode != 3) {
            return;
        }
        // deselectSticker removes the selected sticker, not just its highlight.
        deselectSticker();
        EventBus.getDefault().post(new SelectStickerEvent(false));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void framePanelDone(FrameDoneEvent event) {
        if (event.mode != 3) {
            return;
        }
        setStickerSelected(selectedSticker, true);
        setStickerSelected(editingSticker, true);
        setStickersTouchable(true);
        editingSticker = null;
        selectedSticker = null;
        EventBus.getDefault().post(new SelectStickerEvent(false));

        // Statistics
        if (stickers.size() > 0) {
            AnalyticsHelper.logParamEvent("Text_edit_done_with_effect", "1.8.0");
            AnalyticsHelper.logMediaEvent(mediaInfo.mediaType, "Text_edit_done_with_effect", "1.9.5");
        }

        if (stickerAnimBeans == null) {
            return;
        }
        // One colored animation among the recorded ones is enough; the loop stops at the first it
        // finds.
        Collection<TextAnimBean> animBeans = stickerAnimBeans.values();
        if (animBeans == null) {
            return;
        }
        for (TextAnimBean animBean : animBeans) {
            if (animBean != null && animBean.colorSet) {
                AnalyticsHelper.logParamEvent("text_edit_done_with_color", "1.8.0");
                AnalyticsHelper.logMediaEvent(mediaInfo.mediaType, "text_edit_done_with_color", "1.9.5");
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void framePanelCancel(FrameCancelEvent event) {
        if (event.mode != 3) {
            return;
        }

        // Rolls back to the last snapshot before the selection is cleared.
        restoreStickers(); // 恢复状态
        setStickerSelected(selectedSticker, true);
        setStickerSelected(editingSticker, true);
        setStickersTouchable(true);
        selectedSticker = null;
        editingSticker = null;
        EventBus.getDefault().post(new SelectStickerEvent(false));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void framePanelModeChanged(FrameModeChangedEvent event) {
        // Modes 3 and 1 make the stickers touchable and take a fresh snapshot; any other mode
        // freezes them and drops the selection.
        if (event.mode == 3 || event.mode == 1) {
            setStickersTouchable(true);
            saveAllStickers();
        } else {
            setStickersTouchable(false);
            setStickerSelected(selectedSticker, true);
            selectedSticker = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectStickerEvent(SelectStickerEvent event) {
        // 其他贴纸选中时, 取消文字贴纸选中
        if (activity.getTimelineMode() == 0 || event.stickerBar == null) {
            return;
        }
        // When another sticker is selected and the timeline mode is not 0, this panel drops its
        // own selection.
        setStickerSelected(selectedSticker, true);
        selectedSticker = null;
    }


    /**
     * Old snapshots are cleared first, so stickerCopies holds only the stickers saved now.
     */
    private void saveAllStickers() {
        clearCopies();

        if (stickers == null) {
            return;
        }
        for (int i = 0; i < stickers.size(); i++) {
            OkStickerView sticker = stickers.get(i);
            saveStickerInfo(sticker);
        }
    }

    private void saveStickerInfo(OkStickerView okSticker) {
        // A sticker without a TextBar has never been through applyTextAnim, so it is skipped.
        if (okSticker == null || textBars.get(okSticker.spareIndex) == null) {
            return;
        }

        TextInfo textInfo = getTextInfo(okSticker);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) okSticker.getLayoutParams();
        textInfo.width = layoutParams.width;
        textInfo.height = layoutParams.height;
        textInfo.x = okSticker.getX();
        textInfo.y = okSticker.getY();
        textInfo.rotation = okSticker.getRotation();


        // textBar keeps the live bar, while copyTextBar holds a new TextBar built from it.
        textInfo.textBar = textBars.get(okSticker.spareIndex);
        textInfo.copyTextBar = new TextBar(textBars.get(okSticker.spareIndex));

        // The style beans are saved by reference. restoreSticker compares them with ==, so
        // choosing a different bean counts as a change.
        textInfo.copyText = textInfo.text;
        textInfo.copyTextFontBean = textInfo.textFontBean;
        textInfo.copyTextColorBean = textInfo.textColorBean;
        textInfo.copyTextAnimBean = textInfo.textAnimBean;
        //保存信息
        textInfos.put(okSticker.spareIndex, textInfo);
        stickerCopies.add(okSticker);
    }

    private void clearCopies() {
        if (stickerCopies != null) {
            stickerCopies.clear();
        }
    }

    /**
     * 恢复贴纸
     */

    private void restoreStickers() {
        // When nothing has been saved, restoring only clears the copy list.
        if (textInfos == null || textInfos.size() <= 0 || stickerCopies == null || stickerCopies.size() <= 0) {
            clearCopies();
            return;
        }
        for (OkStickerView sticker : stickerCopies) {
            TextInfo oldTextInfo = textInfos.get(sticker.spareIndex);
            restoreSticker(sticker, oldTextInfo);
        }

        clearCopies();
    }

    /**
     * 恢复单个贴纸
     *
     * @param sticker
     * @param oldTextInfo
     */
    private void restoreSticker(OkStickerView sticker, TextInfo oldTextInfo) {

        // Only the parts that changed are applied again. Font and color are compared by reference;
        // the animation is rebuilt through applyTextAnim when either the bean or the text differs.
        if (sticker.getContentView() == null || oldTextInfo == null) {
            return;
        }

        if (oldTextInfo.copyTextFontBean != oldTextInfo.textFontBean) {
            oldTextInfo.textFontBean = oldTextInfo.copyTextFontBean;
            applyTextFont(sticker, oldTextInfo.textFontBean);
        }

        if (oldTextInfo.copyTextColorBean != oldTextInfo.textColorBean) {
            oldTextInfo.textColorBean = oldTextInfo.copyTextColorBean;

            applyTextColor(sticker, oldTextInfo.textColorBean);
        }

        if (oldTextInfo.copyTextAnimBean != oldTextInfo.textAnimBean
                || (!oldTextInfo.copyText.equals(oldTextInfo.text))) {
            oldTextInfo.textAnimBean = oldTextInfo.copyTextAnimBean;
            oldTextInfo.text = oldTextInfo.copyText;

            applyTextAnim(sticker, oldTextInfo.textAnimBean, false);
        }
        // The bar from getTextBar replaces the current entry for this id.
        textBars.put(sticker.spareIndex, oldTextInfo.getTextBar());
        // The lists and the overlay are filled again if removeSticker had taken the sticker out.
        if (!animTextViews.contains(sticker.getContentView())) {
            animTextViews.add((AnimateTextView) sticker.getContentView());
        }
        if (!stickers.contains(sticker)) {
            stickers.add(sticker);
        }
        if (sticker.getParent() == null) {
            overLayer.addView(sticker);
        }
        // The saved size, position and rotation are put back, and the timeline is told to add the
        // bar again.
        sticker.setLayoutParams(new FrameLayout.LayoutParams(oldTextInfo.width, oldTextInfo.height));
        sticker.setPosition(oldTextInfo.x, oldTextInfo.y);
        sticker.setRotation(oldTextInfo.rotation);

        sticker.refreshLayout();
        EventBus.getDefault().post(new AddTextBarEvent(oldTextInfo.getTextBar()));
    }




    /**
     * Sets touch response on every sticker; before initViews there are none.
     */
    private void setStickersTouchable(boolean value) {
        if (stickers == null) {
            return;
        }

        for (OkStickerView okSticker : stickers) {
            okSticker.setRespondTouch(value);
        }
    }

    public boolean hasStickers() {
        return stickers != null && stickers.size() > 0;
    }

    /**
     * Resets the animation adapter; nothing happens before the adapters exist.
     */
    @Override
    public void onShown() {
        if (animAdapter != null){
            animAdapter.reset();
        }
    }

    /**
     * Redraws the font and animation lists from their current data.
     */
    @Override
    public void onRefresh() {
        if (fontAdapter != null) {
            fontAdapter.notifyDataSetChanged();
        }


        if (animAdapter != null) {
            animAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Logs only while stickers exist; each recorded animation and font bean then sends its own
     * save event.
     */
    public void saveTextResources() {
        if (getStickerCount()>0){
            AnalyticsHelper.logSanitizedEvent("Edit", "edit_done with text");
            AnalyticsHelper.logMediaEvent(mediaInfo.mediaType, "edit_done with text", "1.9.5");

            if(stickerAnimBeans!=null){
                for (TextAnimBean animBean : stickerAnimBeans.values()) {
                    AnalyticsHelper.logDomesticResource("资源保存的统计", String.format("save_text_%s", animBean.displayName));
                    animBean.sendFirebaseResEvent(mediaInfo.mediaType,"保存");
                }
            }
            if (stickerFontBeans!=null){
                for (TextFontBean bean:stickerFontBeans.values()){
                    bean.sendFirebaseResEvent(mediaInfo.mediaType,"保存");
                }
            }

        }
    }
}
