/*
 * Shows a full-screen popup with one note's content, the signed-in user's name, avatar and VIP
 * badge, an action row, and a swatch panel for recoloring. The constructor wires the clicks and
 * styles two swatch rows. The top row is only restyled, while the bottom row is tagged and
 * clickable. showNote aligns the layout and calls bindNote, which stores the note, checks the
 * swatch for its color and fills in the text. onClick and the swatch listener read that stored
 * note, so bindNote must run first. Actions go to the NoteMenuPopup.NoteActionCallback; the popup
 * itself only copies to the clipboard, switches between the action row and the swatch panel, and
 * dismisses.
 */
package com.baidu.shucheng.setting.popupmenu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.netprotocol.UserInfoBean;
import com.baidu.pandareader.engine.layout.note.NoteItem;
import com.baidu.pandareader.engine.note.NoteColors;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.comment.emoji.EmojiHelper;
import com.baidu.shucheng.modularize.view.RoundImageView;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.ImageUtils;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareader.R;

public class NoteDetailPopup extends PopupWindow implements View.OnClickListener {


    private TextView titleText;

    /**
     * Container found by the note_placeholder id. Both swatch rows, the action row and the color
     * panel are looked up under it.
     */
    private View panelView;

    /**
     * Both arrays are sized from colorResIds, so they hold five slots each.
     */
    private ThemeColorView[] topColorViews, bottomColorViews;

    /**
     * Swatch currently checked. The listener and setupColorViews share it, so moving the check
     * always unchecks the previous view first.
     */
    private ThemeColorView selectedView;

    private Context context;
    private NoteItem currentNote;
    private NoteMenuPopup.NoteActionCallback callback;

    public NoteDetailPopup(Context context, NoteMenuPopup.NoteActionCallback callback) {
        super(View.inflate(context, R.layout.note_detail_popup,null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.PopupAlphaAnimation);
        this.context = context;
        View contentView = getContentView();
        // Tapping the top bar closes the popup (see the top_bar case).
        contentView.findViewById(R.id.top_bar).setOnClickListener(this);
        panelView = contentView.findViewById(R.id.note_placeholder);
        titleText = contentView.findViewById(R.id.note_title);
        contentView.findViewById(R.id.note_color_dots).setOnClickListener(this);
        contentView.findViewById(R.id.note_menu_back).setOnClickListener(this);

        contentView.findViewById(R.id.note_menu_copy).setOnClickListener(this);
        contentView.findViewById(R.id.note_menu_quote).setOnClickListener(this);
        contentView.findViewById(R.id.note_menu_delete).setOnClickListener(this);

        contentView.findViewById(R.id.note_author).setOnClickListener(this);
        TextView authorName = contentView.findViewById(R.id.note_author_name);
        RoundImageView headView = contentView.findViewById(R.id.note_author_avatar);
        headView.setType(0);
        View tvWatch = contentView.findViewById(R.id.note_author_vip);
        // The author block shows the signed-in account. With no user info, the layout's defaults
        // stay in place.
        UserInfoBean userInfo = AccountManager.getInstance().getUserInfo();
        if (userInfo != null) {
            tvWatch.setVisibility(userInfo.isVip() ? View.VISIBLE : View.GONE);
            authorName.setText(userInfo.getNickName());
            ImageUtils.displayImage(new ImageLoader(), userInfo.getUserHeadImg(), headView, R.drawable.note_avatar_default);
        }
        // Share is shown and wired only when the callback allows editing.
        if (callback.canEdit()) {
            View shareBottom = contentView.findViewById(R.id.note_menu_share);
            shareBottom.setVisibility(View.VISIBLE);
            shareBottom.setOnClickListener(this);
        }


        topColorViews = new ThemeColorView[colorResIds.length];
        bottomColorViews = new ThemeColorView[colorResIds.length];

        final ViewGroup topParent = panelView.findViewById(R.id.note_color_dots);
        final ViewGroup bottomParent = panelView.findViewById(R.id.note_color_list);

        // On a swatch tap, switches back to the action row, moves the check to the tapped swatch,
        // reports its tag as the color index for the stored note, and closes. For example, the
        // fourth swatch reports 3.
        final View.OnClickListener colorSelectListener = v -> {
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                if (v instanceof ThemeColorView) {
                    panelView.findViewById(R.id.note_action_row).setVisibility(View.VISIBLE);
                    panelView.findViewById(R.id.note_color_panel).setVisibility(View.GONE);


                    if (selectedView != null) {
                        selectedView.setChecked(false);
                    }
                    selectedView = (ThemeColorView) v;
                    selectedView.setChecked(true);
                    int index = (Integer) tag;
                    NoteDetailPopup.this.callback.onColorSelected(currentNote, index);
                    dismiss();
                }
            }
        };
        // The top row's children are only stored for styling. They get no tag or listener, so taps
        // on them reach only the row's own click handler.
        for (int childIndex = 0; childIndex < topColorViews.length; childIndex++) {
            final View childView = topParent.getChildAt(childIndex);
            if (childView instanceof ThemeColorView) {
                ThemeColorView themeColorView = (ThemeColorView) childView;
                topColorViews[childIndex] = themeColorView;
            }
        }
        // A negative index restyles the swatches without touching the selection.
        setupColorViews(topColorViews, -1);

        for (int childIndex = 0; childIndex < bottomColorViews.length; childIndex++) {
            final View childView = bottomParent.getChildAt(childIndex);
            if (childView instanceof ThemeColorView) {
                ThemeColorView themeColorView = (ThemeColorView) childView;
                bottomColorViews[childIndex] = themeColorView;
                childView.setTag(childIndex);
                childView.setOnClickListener(colorSelectListener);
            }
        }
        // Checks the first swatch until bindNote moves the check to the note's own color.
        setupColorViews(bottomColorViews, 0);

        this.callback = callback;
    }

    /**
     * A null note or bookmark leaves the previous text in place. Emoji are rendered into the
     * content, and the view scrolls by itself for long notes.
     */
    private void showNoteContent(NoteItem note) {
        if (note == null || note.bookMark == null) {
            return;
        }
        TextView mContent = getContentView().findViewById(R.id.note_content);
        mContent.setText(EmojiHelper.buildEmojiText(mContent, note.bookMark.getNoteContent()));
        mContent.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    /**
     * Share, copy and quote read currentNote.bookMark, so bindNote must have run. Copy calls
     * onEdit without dismissing, while share dismisses between onShare and onEdit.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.note_author:
                dismiss();
                callback.onOpen(currentNote);
                break;
            case R.id.note_title:
                dismiss();
                if (currentNote != null) {
                    if (currentNote.isMine) {
                        callback.onEdit();
                    } else {
                        callback.delete(currentNote);
                    }
                }
                break;

            case R.id.top_bar:
                dismiss();
                break;

            // Replaces the action row with the swatch panel without closing the popup.
            case R.id.note_color_dots: //颜色圆点
                panelView.findViewById(R.id.note_action_row).setVisibility(View.GONE);
                panelView.findViewById(R.id.note_color_panel).setVisibility(View.VISIBLE);
                break;

            // Returns from the swatch panel to the action row.
            case R.id.note_menu_back: //退回
                panelView.findViewById(R.id.note_action_row).setVisibility(View.VISIBLE);
                panelView.findViewById(R.id.note_color_panel).setVisibility(View.GONE);
                break;

            case R.id.note_menu_share:
            case R.id.note_share:
                callback.onShare(currentNote.bookMark.getMarkText());
                dismiss();
                callback.onEdit();
                break;

            case R.id.note_menu_copy:
            case R.id.note_copy:
                copyNote();
                callback.onEdit();
                break;
            case R.id.note_menu_delete:
                dismiss();
                callback.delete(currentNote);
                break;

            case R.id.note_menu_quote:
            case R.id.note_quote:
                dismiss();
                callback.onQuote(currentNote.bookMark.getMarkText(), currentNote.isMine);
                break;
            default:
                break;
        }
    }

    /**
     * There is no catch here, so a failure in reading the text or in the clipboard propagates to
     * onClick before onEdit runs.
     */
    private void copyNote() {
        String text = currentNote.bookMark.getMarkText();
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, text);
        manager.setPrimaryClip(clip);
        Toast.makeText(context, context.getString(R.string.note_copied), Toast.LENGTH_LONG).show();
        StatHelper.onEvent(context, "copy");
    }

    /**
     * Aligns the note's layout to the top or the bottom before binding. See applyLayoutGravity for
     * the margins.
     */
    public void showNote(NoteItem note, boolean rightAlign) {
        View mainView = getContentView().findViewById(R.id.note_main);
        View contentViewById = getContentView().findViewById(R.id.web_fragment_container);
        applyLayoutGravity(rightAlign, mainView, contentViewById);
        bindNote(note);
    }

    /**
     * The note and its bookmark must be non-null. The bookmark's color index must be in 0–4 to
     * pick a swatch in bottomColorViews; a negative index only restyles.
     */
    public void bindNote(NoteItem note) {
        this.currentNote = note;
        setupColorViews(bottomColorViews, note.bookMark.getColorIndex());
        showNoteContent(currentNote);
    }

    /**
     * Only its length is used here; it sizes the two swatch arrays.
     */
    private static final int[] colorResIds = {
            R.drawable.note_color_red_day, R.drawable.note_color_orange_day, R.drawable.note_color_yellow_day,
            R.drawable.note_color_green_day, R.drawable.note_color_blue_day
    };


    /**
     * A non-negative index unchecks the previous selection and checks views[selectedIndex]. A
     * negative index only restyles. A non-negative index must be below views.length.
     */
    private void setupColorViews(ThemeColorView[] views, int selectedIndex) {
        // The old check must be cleared before selectedView is replaced below, or two swatches
        // would show as checked.
        if (selectedIndex >= 0) {
            if (selectedView != null) {
                selectedView.setChecked(false);
            }
        }

        // Each swatch gets a 23dp corner radius, its fill color from NoteColors by position, and
        // the check drawable for the current day or night mode.
        int selectRes = ReaderSettings.isDayMode() ? R.drawable.note_color_selected_day : R.drawable.note_color_selected_night;
        int[] colors = NoteColors.getColors();
        int corner = Utils.dipToPixels(context, 23);
        for (int i = 0; i < colors.length; i++) {
            views[i].setRoundCorner(corner);
            views[i].setCircleBackgroundColor(colors[i]);
            views[i].setSelectedDrawable(selectRes);
        }

        // For example, index 2 makes views[2] the selectedView and checks it.
        if (selectedIndex >= 0) {
            selectedView = views[selectedIndex];
            selectedView.setChecked(true);
        }
    }

    /**
     * Re-measures and redraws the top bar, for example after setPanelPadding. It does nothing if
     * the bar is absent.
     */
    public void refreshPanel() {
        View contentById = getContentView().findViewById(R.id.top_bar);
        if (contentById != null) {
            contentById.requestLayout();
            contentById.invalidate();
        }
    }

    /**
     * Changes only the top padding and keeps the other three sides. It does nothing if the top bar
     * is absent.
     */
    public void setPanelPadding(int paddingTop) {
        View contentById = getContentView().findViewById(R.id.top_bar);
        if (contentById != null) {
            contentById.setPadding(contentById.getPaddingLeft(), paddingTop, contentById.getPaddingRight(), contentById.getPaddingBottom());
        }
    }

    /**
     * 设置布局对齐方式
     */
    private void applyLayoutGravity(boolean rightAlign, View mainView, View contentViewById) {
        // Left alignment pins the main view to the top and gives the content a 5dp top margin.
        // Right alignment pins it to the bottom with a 5dp bottom margin. The opposite margin is
        // zeroed in each branch, so repeated calls don't build up margins.
        if (!rightAlign) {
            ViewGroup.LayoutParams groupParam = mainView.getLayoutParams();
            if (groupParam instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) groupParam;
                linearLayoutParams.gravity = Gravity.TOP;
            }
            ViewGroup.LayoutParams layoutParams = contentViewById.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
                params.topMargin = Utils.dp2px(5);
                params.bottomMargin = 0;
            }
        } else {
            ViewGroup.LayoutParams groupParam = mainView.getLayoutParams();
            if (groupParam instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) groupParam;
                linearLayoutParams.gravity = Gravity.BOTTOM;
            }
            ViewGroup.LayoutParams layoutParams = contentViewById.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
                params.bottomMargin = Utils.dp2px(5);
                params.topMargin = 0;
            }
        }
    }


}
