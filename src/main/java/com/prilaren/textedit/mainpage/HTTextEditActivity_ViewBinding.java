/*
 * Connects an HTTextEditActivity's view fields and click handlers to its layout, and unbind
 * reverses every step. The constructor looks up each view by id in source and casts it to the
 * field's type. It then attaches a debouncing click listener that forwards to the matching
 * activity handler. A missing view, or one of another type, makes the constructor throw an
 * exception whose message carries the quoted field or method text. The three menu lists use one
 * fixed order, so a single index picks the matching container, icon and label.
 */
package com.prilaren.textedit.mainpage;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilaren.textedit.ResourceIds;

/**
 * Holds the activity while bound, plus each view that got a listener, so unbind can find and clear
 * them again.
 */
public class HTTextEditActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind reads null here as a sign that it already
     * ran.
     */
    private HTTextEditActivity target;

    /**
     * These slots exist only so unbind can detach the listeners; several of them have no matching
     * field on the activity.
     */
    private View backBtnView;
    private View doneBtnView;
    private View exportBtnView;
    private View frontBtnView;
    private View nextBtnView;
    private View hideBackgroundBtnView;
    private View previewBtnView;
    private View lastBtnView;
    private View nextTextView;
    private View recordMenuView;
    private View logoMaskMenuView;
    private View contentMenuView;
    private View fontMenuView;
    private View colorMenuView;
    private View spacingMenuView;
    private View outlineMenuView;
    private View shadowMenuView;
    private View changeAnimView;

    /**
     * Every id below must exist in source with the stated view type, or construction stops at the
     * first failing lookup and leaves the activity partly bound.
     */
    public HTTextEditActivity_ViewBinding(final HTTextEditActivity target, View source) {
        this.target = target;

        View view;
        // Field-only bindings use findRequiredViewAsType, which finds and casts in one call; the
        // quoted text appears only in the exception message.
        target.rootView = Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.root_view, "field 'rootView'", RelativeLayout.class);
        // A view that needs both a field and a listener is looked up once as a plain View. It is
        // then cast for the field and kept in its slot for the listener, so both refer to the same
        // object.
        view = Utils.findRequiredView(source, ResourceIds.ViewIds.back_btn, "field 'backBtn' and method 'onBackBtnClicked'");
        target.backBtn = Utils.castView(view, ResourceIds.ViewIds.back_btn, "field 'backBtn'", ImageView.class);
        backBtnView = view;
        // DebouncingOnClickListener drops a click that arrives while an earlier debounced click is
        // still pending. That state is shared by all listeners of this type, so a fast tap on a
        // second button right after the first is ignored too.
        backBtnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The anonymous listener captures target, so the view keeps the activity reachable
                // until unbind detaches the listener.
                target.onBackBtnClicked();
            }
        });
        // The done button follows the same find, cast and listen pattern as the back button.
        view = Utils.findRequiredView(source, ResourceIds.ViewIds.done_btn, "field 'doneBtn' and method 'onDoneBtnClicked'");
        target.doneBtn = Utils.castView(view, ResourceIds.ViewIds.done_btn, "field 'doneBtn'", ImageView.class);
        doneBtnView = view;
        doneBtnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDoneBtnClicked();
            }
        });
        // The layout containers are bound as fields only and get no click handling here.
        target.topBar = Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.top_bar, "field 'topBar'", RelativeLayout.class);
        target.bottom = Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.bottom, "field 'bottom'", RelativeLayout.class);
        target.container = Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.container, "field 'container'", RelativeLayout.class);
        target.bottomContainer = Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.bottom_container, "field 'bottomContainer'", RelativeLayout.class);
        // ivContent through ivShadow are the same views that reappear in ivMenuList below, and
        // tvContent through tvShadow reappear in tvMenuList; both paths lead to one object.
        target.ivContent = Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.iv_content, "field 'ivContent'", ImageView.class);
        target.ivFont = Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.iv_font, "field 'ivFont'", ImageView.class);
        target.ivColor = Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.iv_color, "field 'ivColor'", ImageView.class);
        target.ivSpacing = Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.iv_spacing, "field 'ivSpacing'", ImageView.class);
        target.ivOutline = Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.iv_outline, "field 'ivOutline'", ImageView.class);
        target.ivShadow = Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.iv_shadow, "field 'ivShadow'", ImageView.class);
        target.tvContent = Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.tv_content, "field 'tvContent'", TextView.class);
        target.tvFont = Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.tv_font, "field 'tvFont'", TextView.class);
        target.tvColor = Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.tv_color, "field 'tvColor'", TextView.class);
        target.tvOutline = Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.tv_outline, "field 'tvOutline'", TextView.class);
        target.tvShadow = Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.tv_shadow, "field 'tvShadow'", TextView.class);
        // Bound like every other field; the lookup fails unless this LinearLayout exists in the
        // layout.
        target.llDebug = Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.ll_debug, "field 'llDebug'", LinearLayout.class);
        // The export button is cast to TextView, so its id must name a TextView or a subclass of
        // it.
        view = Utils.findRequiredView(source, ResourceIds.ViewIds.btn_export, "field 'btnExport' and method 'onExportBtnClicked'");
        target.btnExport = Utils.castView(view, ResourceIds.ViewIds.btn_export, "field 'btnExport'", TextView.class);
        exportBtnView = view;
        exportBtnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onExportBtnClicked();
            }
        });
        target.tvIdHint = Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.tv_id_hint, "field 'tvIdHint'", TextView.class);
        // Front and next share onClickFunc and pass the clicked view, so that handler has to tell
        // them apart by the view's id.
        view = Utils.findRequiredView(source, ResourceIds.ViewIds.iv_front, "field 'ivFront' and method 'onClickFunc'");
        target.ivFront = Utils.castView(view, ResourceIds.ViewIds.iv_front, "field 'ivFront'", ImageView.class);
        frontBtnView = view;
        frontBtnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFunc(v);
            }
        });
        view = Utils.findRequiredView(source, ResourceIds.ViewIds.iv_next, "field 'ivNext' and method 'onClickFunc'");
        target.ivNext = Utils.castView(view, ResourceIds.ViewIds.iv_next, "field 'ivNext'", ImageView.class);
        nextBtnView = view;
        nextBtnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFunc(v);
            }
        });
        // From here down, views get only a listener and no activity field; their slots are the
        // only references this class keeps.
        view = Utils.findRequiredView(source, ResourceIds.ViewIds.btnBackgroundHide, "method 'onBtnBackgroundHideClicked'");
        hideBackgroundBtnView = view;
        hideBackgroundBtnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnBackgroundHideClicked();
            }
        });
        // The handler name differs from the button's id. The quoted text names the method, so a
        // lookup failure points at onRunBtnClicked.
        view = Utils.findRequiredView(source, ResourceIds.ViewIds.btnPreview, "method 'onRunBtnClicked'");
        previewBtnView = view;
        previewBtnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRunBtnClicked();
            }
        });
        // The last and next text buttons share onLastNextBtnClicked and are told apart by the view
        // passed in.
        view = Utils.findRequiredView(source, ResourceIds.ViewIds.tv_last, "method 'onLastNextBtnClicked'");
        lastBtnView = view;
        lastBtnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLastNextBtnClicked(v);
            }
        });
        view = Utils.findRequiredView(source, ResourceIds.ViewIds.tv_next, "method 'onLastNextBtnClicked'");
        nextTextView = view;
        nextTextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLastNextBtnClicked(v);
            }
        });
        // Each menu entry forwards to onClickMenu with its own container view. These are the same
        // containers collected in rlMenuList below, so the handler can find the clicked entry's
        // index in that list.
        view = Utils.findRequiredView(source, ResourceIds.ViewIds.rl_record, "method 'onClickMenu'");
        recordMenuView = view;
        recordMenuView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickMenu(v);
            }
        });
        view = Utils.findRequiredView(source, ResourceIds.ViewIds.rl_logo_mask, "method 'onClickMenu'");
        logoMaskMenuView = view;
        logoMaskMenuView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickMenu(v);
            }
        });
        view = Utils.findRequiredView(source, ResourceIds.ViewIds.rl_content, "method 'onClickMenu'");
        contentMenuView = view;
        contentMenuView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickMenu(v);
            }
        });
        view = Utils.findRequiredView(source, ResourceIds.ViewIds.rl_font, "method 'onClickMenu'");
        fontMenuView = view;
        fontMenuView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickMenu(v);
            }
        });
        view = Utils.findRequiredView(source, ResourceIds.ViewIds.rl_color, "method 'onClickMenu'");
        colorMenuView = view;
        colorMenuView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickMenu(v);
            }
        });
        view = Utils.findRequiredView(source, ResourceIds.ViewIds.rl_spacing, "method 'onClickMenu'");
        spacingMenuView = view;
        spacingMenuView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickMenu(v);
            }
        });
        view = Utils.findRequiredView(source, ResourceIds.ViewIds.rl_outline, "method 'onClickMenu'");
        outlineMenuView = view;
        outlineMenuView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickMenu(v);
            }
        });
        view = Utils.findRequiredView(source, ResourceIds.ViewIds.rl_shadow, "method 'onClickMenu'");
        shadowMenuView = view;
        shadowMenuView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickMenu(v);
            }
        });
        // This one reuses onClickFunc as well, so that handler must recognise this id alongside
        // the front and next buttons.
        view = Utils.findRequiredView(source, ResourceIds.ViewIds.ll_change_anim, "method 'onClickFunc'");
        changeAnimView = view;
        changeAnimView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFunc(v);
            }
        });
        // listFilteringNull drops null entries, but required lookups never return null, so this
        // list always holds all eight containers in this order. For example, index 1 is the logo
        // mask container, and ivMenuList and tvMenuList hold its icon and label at the same index.
        target.rlMenuList = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.rl_record, "field 'rlMenuList'", RelativeLayout.class), 
            Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.rl_logo_mask, "field 'rlMenuList'", RelativeLayout.class), 
            Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.rl_content, "field 'rlMenuList'", RelativeLayout.class), 
            Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.rl_font, "field 'rlMenuList'", RelativeLayout.class), 
            Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.rl_color, "field 'rlMenuList'", RelativeLayout.class), 
            Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.rl_spacing, "field 'rlMenuList'", RelativeLayout.class), 
            Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.rl_outline, "field 'rlMenuList'", RelativeLayout.class), 
            Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.rl_shadow, "field 'rlMenuList'", RelativeLayout.class));
        // The eight icons are in the same order as rlMenuList; the ids already bound as fields
        // above are looked up again and return the same views.
        target.ivMenuList = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.iv_record, "field 'ivMenuList'", ImageView.class), 
            Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.iv_logo_mask, "field 'ivMenuList'", ImageView.class), 
            Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.iv_content, "field 'ivMenuList'", ImageView.class), 
            Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.iv_font, "field 'ivMenuList'", ImageView.class), 
            Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.iv_color, "field 'ivMenuList'", ImageView.class), 
            Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.iv_spacing, "field 'ivMenuList'", ImageView.class), 
            Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.iv_outline, "field 'ivMenuList'", ImageView.class), 
            Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.iv_shadow, "field 'ivMenuList'", ImageView.class));
        // The eight labels are in the same order again; the labels already bound as fields above
        // are looked up again and return the same views.
        target.tvMenuList = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.tv_record, "field 'tvMenuList'", TextView.class), 
            Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.tv_logo_mask, "field 'tvMenuList'", TextView.class), 
            Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.tv_content, "field 'tvMenuList'", TextView.class), 
            Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.tv_font, "field 'tvMenuList'", TextView.class), 
            Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.tv_color, "field 'tvMenuList'", TextView.class), 
            Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.tv_spacing, "field 'tvMenuList'", TextView.class), 
            Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.tv_outline, "field 'tvMenuList'", TextView.class), 
            Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.tv_shadow, "field 'tvMenuList'", TextView.class));
    }

    /**
     * Must follow the constructor and may run only once per instance.
     */
    @Override
    public void unbind() {
        HTTextEditActivity target = this.target;
        // A second call stops here, before it could reach the listener slots that the first call
        // set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before anything else, so the guard above trips on any later call.
        this.target = null;

        // After this block the activity's view fields and menu lists read null, so activity code
        // that runs after unbind must not touch them.
        target.rootView = null;
        target.backBtn = null;
        target.doneBtn = null;
        target.topBar = null;
        target.bottom = null;
        target.container = null;
        target.bottomContainer = null;
        target.ivContent = null;
        target.ivFont = null;
        target.ivColor = null;
        target.ivSpacing = null;
        target.ivOutline = null;
        target.ivShadow = null;
        target.tvContent = null;
        target.tvFont = null;
        target.tvColor = null;
        target.tvOutline = null;
        target.tvShadow = null;
        target.llDebug = null;
        target.btnExport = null;
        target.tvIdHint = null;
        target.ivFront = null;
        target.ivNext = null;
        target.rlMenuList = null;
        target.ivMenuList = null;
        target.tvMenuList = null;

        // Each listener is detached before its slot is dropped, which removes the listener's
        // captured activity reference from the view.
        backBtnView.setOnClickListener(null);
        backBtnView = null;
        doneBtnView.setOnClickListener(null);
        doneBtnView = null;
        exportBtnView.setOnClickListener(null);
        exportBtnView = null;
        frontBtnView.setOnClickListener(null);
        frontBtnView = null;
        nextBtnView.setOnClickListener(null);
        nextBtnView = null;
        hideBackgroundBtnView.setOnClickListener(null);
        hideBackgroundBtnView = null;
        previewBtnView.setOnClickListener(null);
        previewBtnView = null;
        lastBtnView.setOnClickListener(null);
        lastBtnView = null;
        nextTextView.setOnClickListener(null);
        nextTextView = null;
        recordMenuView.setOnClickListener(null);
        recordMenuView = null;
        logoMaskMenuView.setOnClickListener(null);
        logoMaskMenuView = null;
        contentMenuView.setOnClickListener(null);
        contentMenuView = null;
        fontMenuView.setOnClickListener(null);
        fontMenuView = null;
        colorMenuView.setOnClickListener(null);
        colorMenuView = null;
        spacingMenuView.setOnClickListener(null);
        spacingMenuView = null;
        outlineMenuView.setOnClickListener(null);
        outlineMenuView = null;
        shadowMenuView.setOnClickListener(null);
        shadowMenuView = null;
        changeAnimView.setOnClickListener(null);
        changeAnimView = null;
    }
}
