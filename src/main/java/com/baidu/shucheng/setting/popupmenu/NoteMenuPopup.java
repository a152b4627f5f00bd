/*
 * Shows the action popup for a selected note: an action row of like, copy, quote, share and
 * delete, a title that opens or edits the note, and a swatch panel reached from a row of color
 * dots. The constructor wires every button, styles the dot row and the clickable swatch list, and
 * stores the callback in a field that the handlers read. showMenu stores the note and must run
 * before clicks, which hand actions to NoteActionCallback. The popup itself only copies text,
 * switches between the action row and the swatch panel, and dismisses. For the user's own note
 * with empty content, opening the swatch panel or picking a color also asks the callback to load
 * the content.
 */
package com.baidu.shucheng.setting.popupmenu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.pandareader.engine.bean.BookMark;
import com.baidu.pandareader.engine.layout.note.NoteItem;
import com.baidu.pandareader.engine.note.NoteColors;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareader.R;

import com.nd.android.pandareaderlib.util.Logger;

public class NoteMenuPopup extends PopupWindow implements View.OnClickListener {

    /**
     * Only the length is used, to size the two swatch arrays at five.
     */
    private static final int[] colorResIds = {
            R.drawable.note_color_red_day, R.drawable.note_color_orange_day, R.drawable.note_color_yellow_day,
            R.drawable.note_color_green_day, R.drawable.note_color_blue_day
    };
    /**
     * Arrow used under the panel when showCopy is true, chosen from the current day or night mode.
     */
    public static int getCopyIconRes() {
        boolean isDayMode = ReaderSettings.isDayMode();
        if (isDayMode) {
            return R.drawable.note_arrow_copy_day;
        }
        return R.drawable.note_arrow_copy_night;
    }
    /**
     * Panel background for the current mode, applied on each showMenu.
     */
    public static int getBackgroundRes() {
        boolean isDayMode = ReaderSettings.isDayMode();
        if (isDayMode) {
            return R.drawable.note_popup_bg_day;
        }
        return R.drawable.note_popup_bg_night;
    }
    /**
     * Arrow used above the panel when showCopy is false.
     */
    public static int getImageRes() {
        boolean isDayMode = ReaderSettings.isDayMode();
        if (isDayMode) {
            return R.drawable.note_arrow_day;
        }
        return R.drawable.note_arrow_night;
    }
    private View panelView;

    /**
     * Placeholder that showMenu hides once the panel is shown.
     */
    private View emptyView;
    private ImageView topIcon;
    private ImageView bottomIcon;

    private TextView titleView;

    private ThemeColorView[] topColorViews, bottomColorViews;

    /**
     * Swatch currently checked, shared by the swatch listener and setupColorViews.
     */
    private ThemeColorView selectedView;

    private Context context;
    private NoteItem currentNote;
    private NoteActionCallback callback;

    public NoteMenuPopup(Context context, NoteActionCallback callback) {
        super(View.inflate(context, R.layout.note_menu_popup, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.PopupAlphaAnimation);
        this.context = context;
        View contentView = getContentView();
        panelView = contentView.findViewById(R.id.note_panel);
        emptyView = contentView.findViewById(R.id.note_placeholder);
        topIcon = contentView.findViewById(R.id.note_top_icon);
        bottomIcon = contentView.findViewById(R.id.note_bottom_icon);
        titleView = contentView.findViewById(R.id.note_title);
        contentView.findViewById(R.id.note_color_dots).setOnClickListener(this);
        contentView.findViewById(R.id.note_color_back).setOnClickListener(this);
        contentView.findViewById(R.id.note_like).setOnClickListener(this);
        titleView.setOnClickListener(this);
        contentView.findViewById(R.id.note_copy).setOnClickListener(this);
        contentView.findViewById(R.id.note_quote).setOnClickListener(this);
        contentView.findViewById(R.id.note_menu_like).setOnClickListener(this);
        contentView.findViewById(R.id.note_menu_copy).setOnClickListener(this);
        contentView.findViewById(R.id.note_menu_quote).setOnClickListener(this);
        contentView.findViewById(R.id.note_menu_delete).setOnClickListener(this);

        // Both share buttons are shown and wired only when editing is allowed. Otherwise they keep
        // the layout's visibility.
        if (callback.canEdit()) {

            View shareTop = contentView.findViewById(R.id.note_share);
            shareTop.setVisibility(View.VISIBLE);
            shareTop.setOnClickListener(this);
            View shareBottom = contentView.findViewById(R.id.note_menu_share);
            shareBottom.setVisibility(View.VISIBLE);
            shareBottom.setOnClickListener(this);
        }


        topColorViews = new ThemeColorView[colorResIds.length];
        bottomColorViews = new ThemeColorView[colorResIds.length];

        final ViewGroup topParent = panelView.findViewById(R.id.note_color_dots);
        final ViewGroup bottomParent = panelView.findViewById(R.id.note_color_list);

        // On a swatch tap, returns to the action row, moves the check, and reports the tag as the
        // color index. For example, the second swatch reports 1. If the note is the user's own and
        // its bookmark's note content is empty, onLoadContent follows onColorSelected. The popup
        // then closes.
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
                    NoteMenuPopup.this.callback.onColorSelected(currentNote, index);
                    if (currentNote != null) {
                        BookMark bookMark = currentNote.bookMark;
                        if (bookMark != null) {
                            if (currentNote.isMine) {
                                if (TextUtils.isEmpty(bookMark.getNoteContent())) {
                                    NoteMenuPopup.this.callback.onLoadContent(currentNote);
                                }
                            }
                        }
                    }
                    dismiss();
                }
            }
        };
        // The dot row is only restyled. Its parent, note_color_dots, is the clickable view that
        // opens the swatch panel.
        for (int childIndex = 0; childIndex < topColorViews.length; childIndex++) {
            final View childView = topParent.getChildAt(childIndex);
            if (childView instanceof ThemeColorView) {
                ThemeColorView themeColorView = (ThemeColorView) childView;
                topColorViews[childIndex] = themeColorView;
            }
        }
        // A negative index restyles the dots without changing the selection.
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
        // Styles the clickable swatch list in the current mode.
        setupColorViews(bottomColorViews, 0);

        this.callback = callback;
    }

    /**
     * Share, like, quote and copy read currentNote, so showMenu must have run. Copy calls onEdit
     * without dismissing, while share dismisses between onShare and onEdit.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.note_share:
            case R.id.note_menu_share:
                callback.onShare(currentNote.bookMark.getMarkText());
                dismiss();
                callback.onEdit();
                break;
            case R.id.note_like:
            case R.id.note_menu_like:
                // Someone else's note closes the popup before onLike. The user's own note keeps it
                // open.
                if (!currentNote.isMine) {
                    dismiss();
                }
                callback.onLike(currentNote);
                break;
            case R.id.note_quote:
            case R.id.note_menu_quote:
                dismiss();
                callback.onQuote(currentNote.bookMark.getMarkText(), currentNote.isMine);
                break;

            case R.id.note_menu_delete:
                dismiss();
                callback.delete(currentNote);
                break;

            case R.id.note_title:
                // Dismisses first. Own notes go to onEdit, others to onOpen, and nothing happens
                // for a null note.
                dismiss();
                if (currentNote != null) {
                    if (currentNote.isMine) {
                        callback.onEdit();
                    } else {
                        callback.onOpen(currentNote);
                    }
                }
                break;
            case R.id.note_copy:
            case R.id.note_menu_copy:
                copyText();
                callback.onEdit();
                break;

            // Replaces the action row with the swatch panel. For the user's own note whose
            // bookmark has empty content, it first asks the callback to load that content.
            case R.id.note_color_dots://颜色圆点
                panelView.findViewById(R.id.note_action_row).setVisibility(View.GONE);
                panelView.findViewById(R.id.note_color_panel).setVisibility(View.VISIBLE);
                if (currentNote != null) {
                    BookMark bookMark = currentNote.bookMark;
                    if (bookMark != null) {
                        if (currentNote.isMine) {
                            if (TextUtils.isEmpty(bookMark.getNoteContent())) {
                                NoteMenuPopup.this.callback.onLoadContent(currentNote);
                            }
                        }
                    }
                }
                // Checks the swatch for the default note color. An index outside 0–4 or an empty
                // slot throws, and the exception is logged instead of ending the click.
                try {
                    bottomColorViews[ReaderSettings.getDefaultNoteColor()].setChecked(true);
                } catch (Exception e) {
                    Logger.logException(e);
                }

                break;

            // Returns from the swatch panel to the action row without closing.
            case R.id.note_color_back: //退回
                panelView.findViewById(R.id.note_action_row).setVisibility(View.VISIBLE);
                panelView.findViewById(R.id.note_color_panel).setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * Stores the note for later clicks, shows the panel with the current mode's background, and
     * hides the placeholder.
     */
    public void showMenu(NoteItem note, final boolean showCopy) {
        updateIconVisibility(showCopy);
        this.currentNote = note;
        this.panelView.setVisibility(View.VISIBLE);
        this.emptyView.setVisibility(View.GONE);
        this.panelView.setBackgroundResource(getBackgroundRes());
    }

    /**
     * With showCopy the arrow sits below the panel using the copy icon. Otherwise it sits above
     * using the plain arrow, and the other arrow is hidden.
     */
    private void updateIconVisibility(boolean showCopy) {
        if (showCopy) {
            topIcon.setVisibility(View.GONE);
            bottomIcon.setVisibility(View.VISIBLE);
            bottomIcon.setImageResource(getCopyIconRes());
        } else {
            topIcon.setVisibility(View.VISIBLE);
            topIcon.setImageResource(getImageRes());
            bottomIcon.setVisibility(View.GONE);
        }
    }


    /**
     * Restyles each swatch with a 23dp corner, its NoteColors fill by position and the mode's
     * check drawable. A positive index also unchecks the old selection and checks
     * views[selectedIndex].
     */
    private void setupColorViews(ThemeColorView[] views, int selectedIndex) {
        if (selectedIndex > 0) {
            if (selectedView != null) {
                selectedView.setChecked(false);
            }
        }

        int selectRes = ReaderSettings.isDayMode() ? R.drawable.note_color_selected_day : R.drawable.note_color_selected_night;
        int[] colors = NoteColors.getColors();
        int corner = Utils.dipToPixels(context, 23);
        for (int i = 0; i < colors.length; i++) {
            views[i].setRoundCorner(corner);
            views[i].setCircleBackgroundColor(colors[i]);
            views[i].setSelectedDrawable(selectRes);
        }

        if (selectedIndex > 0) {
            selectedView = views[selectedIndex];
            selectedView.setChecked(true);
        }
    }

    /**
     * Copies the marked text as a plain-text clip with no label, shows a toast and records a
     * "copy" event. Nothing is caught, so a missing bookmark throws before the clipboard changes.
     */
    private void copyText() {
        String text = currentNote.bookMark.getMarkText();
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, text);
        manager.setPrimaryClip(clip);
        Toast.makeText(context, context.getString(R.string.note_copied), Toast.LENGTH_LONG).show();
        StatHelper.onEvent(context, "copy");
    }

    /**
     * Receives every action from NoteActionPopup, NoteDetailPopup and NoteMenuPopup. Each popup
     * keeps one instance and calls it from its click handlers.
     */
    public interface NoteActionCallback {
        /**
         * The index is the tapped swatch's position in the list, from 0 to 4.
         */
        void onColorSelected(NoteItem content, int selectedColorIndex);

        void onShare(String shareText);

        /**
         * Every caller passes the note's marked text and currentNote.isMine.
         */
        void onQuote(String shareText, boolean showQuote);

        void onLike(NoteItem content);

        void onEdit();

        /**
         * Called from NoteActionPopup's label, and from NoteMenuPopup for the user's own note when
         * its content is empty.
         */
        void onLoadContent(NoteItem content);

        void onOpen(NoteItem note);

        void delete(NoteItem content);

        /**
         * Read once in each popup's constructor to decide whether the share buttons are shown and
         * wired.
         */
        boolean canEdit();
    }

    /** The reader's text-selection actions (a fresh selection or a note drawn in the text). */
    public interface NoteActionListener {
        void onSearch(String text, boolean clearSelection);

        void onShareIdea(com.baidu.pandareader.engine.layout.note.NoteDrawInfo selection);

        void onDraw(com.baidu.pandareader.engine.layout.note.NoteDrawInfo selection);

        void delete(com.baidu.pandareader.engine.layout.note.NoteDrawInfo selection);

        void onColorChanged(com.baidu.pandareader.engine.layout.note.NoteDrawInfo selection, int color);

        void onStartSelect();

        void onReport(String text);

        boolean canReport();

        void onIdea(com.baidu.pandareader.engine.layout.note.NoteDrawInfo selection);
    }
}
