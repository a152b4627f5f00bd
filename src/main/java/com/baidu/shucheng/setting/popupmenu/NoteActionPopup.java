/*
 * Shows a compact popup of actions for a note already drawn in the reader text: like, copy, quote,
 * share, delete, a label that asks for the note's content, and a row of color swatches. The
 * constructor wires every button to onClick and each swatch to one shared listener. showActions
 * stores the note and must run before any click, because every handler reads that stored note.
 * Actions go to the NoteMenuPopup.NoteActionCallback, and the popup itself only copies text to the
 * clipboard and dismisses itself. Icons and backgrounds are chosen from the reader's day or night
 * mode each time the popup is shown.
 */
package com.baidu.shucheng.setting.popupmenu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.pandareader.engine.layout.note.NoteItem;
import com.baidu.shucheng.ui.teenagemode.TeenageModeManager;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareader.R;

public class NoteActionPopup extends PopupWindow implements View.OnClickListener {

    /**
     * Swatch drawables in color order. showActions indexes this array with the default note color,
     * so that setting must be below its length of five. The length also sizes colorViews.
     */
    private static final int[] dayThemeIcons = {
            R.drawable.note_color_red_day, R.drawable.note_color_orange_day, R.drawable.note_color_yellow_day,
            R.drawable.note_color_green_day, R.drawable.note_color_blue_day
    };
    /**
     * Night counterparts in the same order and length as dayThemeIcons, so one color index selects
     * the matching icon in either mode.
     */
    private static final int[] nightThemeIcons = {
                    R.drawable.note_color_red_night, R.drawable.note_color_orange_night, R.drawable.note_color_yellow_night,
                    R.drawable.note_color_green_night, R.drawable.note_color_blue_night
    };

    /**
     * Arrow used under the panel when showCopy is true. The mode is read on each call, so a day or
     * night switch shows on the next showActions.
     */
    public static int getCopyIconRes() {
        boolean isDayMode = ReaderSettings.isDayMode();
        if (isDayMode) {
            return R.drawable.note_arrow_copy_day;
        }
        return R.drawable.note_arrow_copy_night;
    }
    /**
     * Panel background for the current mode, applied on every showActions.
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
        return ReaderSettings.isDayMode()?R.drawable.note_arrow_day:R.drawable.note_arrow_night;
    }

    /**
     * Panel holding the buttons; showActions makes it visible and re-themes it each time.
     */
    private View contentLayout;

    private View placeholderView;
    private ImageView topIcon;
    private ImageView bottomIcon;
    private TextView labelView;

    private ThemeColorView[] colorViews;
    /**
     * Swatch currently checked. The swatch listener unchecks it before checking the tapped one, so
     * at most one swatch shows as checked.
     */
    private ThemeColorView selectedColorView;

    private Context context;
    private NoteItem currentNote;
    /**
     * Assigned at the end of the constructor. The swatch listener reads this field only when
     * clicked, so it is set by then.
     */
    private NoteMenuPopup.NoteActionCallback callback;

    public NoteActionPopup(Context context, NoteMenuPopup.NoteActionCallback callback) {
        super(View.inflate(context, R.layout.note_action_popup, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.PopupAlphaAnimation);
        this.context = context;
        View contentView = getContentView();
        contentLayout = contentView.findViewById(R.id.note_panel);
        placeholderView = contentView.findViewById(R.id.note_placeholder);
        topIcon = contentView.findViewById(R.id.note_top_icon);
        bottomIcon = contentView.findViewById(R.id.note_bottom_icon);
        labelView = contentView.findViewById(R.id.note_label);
        View likeView = contentView.findViewById(R.id.note_like);
        labelView.setOnClickListener(this);
        likeView.setOnClickListener(this);
        contentView.findViewById(R.id.note_copy).setOnClickListener(this);
        contentView.findViewById(R.id.note_quote).setOnClickListener(this);
        contentView.findViewById(R.id.note_menu_like).setOnClickListener(this);
        contentView.findViewById(R.id.note_menu_copy).setOnClickListener(this);
        contentView.findViewById(R.id.note_menu_quote).setOnClickListener(this);
        contentView.findViewById(R.id.note_menu_delete).setOnClickListener(this);
        // Teenage mode hides like and the content label and narrows the panel to 128dp to fit the
        // remaining buttons.
        boolean isOpen = TeenageModeManager.getInstance().isTeenageModeOpen();
        if (isOpen) {
            likeView.setVisibility(View.GONE);
            labelView.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
            params.width = Utils.dp2px(128.0f);
            contentLayout.setLayoutParams(params);
        }
        // Share buttons are wired only when the callback allows editing, and teenage mode still
        // keeps them GONE. Without canEdit, they keep the visibility set in the layout.
        if (callback.canEdit()) {
            View shareBottom = contentView.findViewById(R.id.note_share);
            shareBottom.setVisibility(isOpen ? View.GONE : View.VISIBLE);
            shareBottom.setOnClickListener(this);
            View share = contentView.findViewById(R.id.note_menu_share);
            share.setVisibility(isOpen ? View.GONE : View.VISIBLE);
            share.setOnClickListener(this);
        }

        colorViews = new ThemeColorView[dayThemeIcons.length];
        final ViewGroup colorParent = contentView.findViewById(R.id.note_color_list);
        // Shared by all swatches. The Integer tag set in the loop below is the color index, so
        // tapping the third swatch reports index 2 to onColorSelected for the stored note, then
        // closes the popup.
        final View.OnClickListener colorSelectListener = v -> {
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                if (v instanceof ThemeColorView) {
                    if (selectedColorView != null) {
                        selectedColorView.setChecked(false);
                    }
                    selectedColorView = (ThemeColorView) v;
                    selectedColorView.setChecked(true);
                    int index = (Integer) tag;
                    NoteActionPopup.this.callback.onColorSelected(currentNote, index);
                    dismiss();
                }
            }
        };
        // Takes the first five children of the color list in order. A child that is not a
        // ThemeColorView gets no tag and no listener, and its slot stays null.
        for (int childIndex = 0; childIndex < colorViews.length; childIndex++) {
            final View childView = colorParent.getChildAt(childIndex);
            if (childView instanceof ThemeColorView) {
                ThemeColorView themeColorView = (ThemeColorView) childView;
                colorViews[childIndex] = themeColorView;
                childView.setTag(childIndex);
                childView.setOnClickListener(colorSelectListener);
            }
        }
        this.callback = callback;
    }

    /**
     * Needs showActions first, since the cases read currentNote. Share sends the marked text,
     * dismisses, then calls onEdit. Copy calls onEdit without dismissing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.note_menu_share:
            case R.id.note_share:
                callback.onShare(currentNote.bookMark.getMarkText());
                dismiss();
                callback.onEdit();
                break;
            case R.id.note_label:
                callback.onLoadContent(currentNote);
                break;
            case R.id.note_menu_like:
            case R.id.note_like:
                // On someone else's note the popup closes before onLike. On the user's own note it
                // stays open.
                if (!currentNote.isMine) {
                    dismiss();
                }
                callback.onLike(currentNote);
                break;
            case R.id.note_menu_quote:
            case R.id.note_quote:
                dismiss();
                callback.onQuote(currentNote.bookMark.getMarkText(), currentNote.isMine);
                break;
            case R.id.note_menu_copy:
            case R.id.note_copy:
                copyText();
                callback.onEdit();
                break;
            case R.id.note_menu_delete:
                dismiss();
                callback.delete(currentNote);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the note for later clicks, shows the panel and hides the placeholder. The label's top
     * drawable is the default color's swatch, so default color 1 in night mode gives
     * nightThemeIcons[1].
     */
    public void showActions(NoteItem note, final boolean showCopy) {
        updateIconVisibility(showCopy);
        this.currentNote = note;
        this.contentLayout.setVisibility(View.VISIBLE);
        this.placeholderView.setVisibility(View.GONE);
        this.contentLayout.setBackgroundResource(getBackgroundRes());
        int defRes;
        defRes = ReaderSettings.isDayMode()?dayThemeIcons[ReaderSettings.getDefaultNoteColor()]:nightThemeIcons[ReaderSettings.getDefaultNoteColor()];
        labelView.setCompoundDrawablesWithIntrinsicBounds(0,
                defRes,
                0,
                0);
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
     * Puts the note's marked text on the clipboard as a plain-text clip with no label, shows a
     * toast and records a "copy" event. Any exception is caught and printed, so the click handler
     * still goes on to onEdit.
     */
    private void copyText() {
        try {
            String text =currentNote.bookMark.getMarkText();
            ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, text);
            manager.setPrimaryClip(clip);
            Toast.makeText(context, context.getString(R.string.note_copied), Toast.LENGTH_LONG).show();
            StatHelper.onEvent(context, "copy");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
