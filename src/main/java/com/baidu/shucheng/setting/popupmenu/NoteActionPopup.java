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

/**
 * Popup of note actions and a colour row. The click handlers read currentNote without a null
 * check, so showActions must run before any button can be clicked.
 */
public class NoteActionPopup extends PopupWindow implements View.OnClickListener {

    /**
     * Day and night icons are picked with the same colour index, so both arrays must keep the same
     * length and order. Their length also sets how many colour swatches the constructor binds.
     */
    private static final int[] dayThemeIcons = {
            2131233011, 2131233013, 2131233005,
            2131233007, 2131233009
    };
    private static final int[] nightThemeIcons = {
                    2131233012, 2131233014, 2131233006,
                    2131233008, 2131233010
    };

    public static int getCopyIconRes() {
        boolean isDayMode = ReaderSettings.isDayMode();
        if (isDayMode) {
            return 2131233089;
        }
        return 2131233090;
    }
    public static int getBackgroundRes() {
        boolean isDayMode = ReaderSettings.isDayMode();
        if (isDayMode) {
            return 2131233087;
        }
        return 2131233088;
    }
    public static int getImageRes() {
        return ReaderSettings.isDayMode()?2131233091:2131233093;
    }

    private View contentLayout;

    private View placeholderView;
    private ImageView topIcon;
    private ImageView bottomIcon;
    private TextView labelView;

    private ThemeColorView[] colorViews;
    private ThemeColorView selectedColorView;

    private Context context;
    private NoteItem currentNote;
    private NoteMenuPopup.NoteActionCallback callback;

    /**
     * callback.canEdit() is called here, so callback must not be null even though the field is
     * assigned last.
     */
    public NoteActionPopup(Context context, NoteMenuPopup.NoteActionCallback callback) {
        super(View.inflate(context, 2131428294, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(2131689696);
        this.context = context;
        View contentView = getContentView();
        contentLayout = contentView.findViewById(2131298769);
        placeholderView = contentView.findViewById(2131298766);
        topIcon = contentView.findViewById(2131299817);
        bottomIcon = contentView.findViewById(2131296559);
        labelView = contentView.findViewById(2131299715);
        View likeView = contentView.findViewById(2131299716);
        labelView.setOnClickListener(this);
        likeView.setOnClickListener(this);
        contentView.findViewById(2131299711).setOnClickListener(this);
        contentView.findViewById(2131299718).setOnClickListener(this);
        contentView.findViewById(2131298982).setOnClickListener(this);
        contentView.findViewById(2131298979).setOnClickListener(this);
        contentView.findViewById(2131298984).setOnClickListener(this);
        contentView.findViewById(2131298980).setOnClickListener(this);
        // In teenage mode the like and label views are hidden and the content is narrowed to
        // 128dp. The share views below stay hidden in that mode even when canEdit() is true.
        boolean isOpen = TeenageModeManager.getInstance().isTeenageModeOpen();
        if (isOpen) {
            likeView.setVisibility(View.GONE);
            labelView.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
            params.width = Utils.dp2px(128.0f);
            contentLayout.setLayoutParams(params);
        }
        if (callback.canEdit()) {
            View shareBottom = contentView.findViewById(2131299713);
            shareBottom.setVisibility(isOpen ? View.GONE : View.VISIBLE);
            shareBottom.setOnClickListener(this);
            View share = contentView.findViewById(2131298981);
            share.setVisibility(isOpen ? View.GONE : View.VISIBLE);
            share.setOnClickListener(this);
        }

        // Only the first dayThemeIcons.length children are bound. A child that is not a
        // ThemeColorView leaves a null slot and gets no listener.
        colorViews = new ThemeColorView[dayThemeIcons.length];
        final ViewGroup colorParent = contentView.findViewById(2131296914);
        // The child's position, stored as its tag, is passed to onColorSelected as the colour
        // index.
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
        for (int childIndex = 0; childIndex < colorViews.length; childIndex++) {
            final View childView = colorParent.getChildAt(childIndex);
            if (childView instanceof ThemeColorView) {
                ThemeColorView themeColorView = (ThemeColorView) childView;
                colorViews[childIndex] = themeColorView;
                childView.setTag(childIndex);
                childView.setOnClickListener(colorSelectListener);
            }
        }
        // Stored only after the listeners are built; they read the field when clicked, which is
        // after construction.
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131298981:
            case 2131299713:
                // onShare gets the text before the popup closes, and onEdit runs after dismiss.
                callback.onShare(currentNote.bookMark.getMarkText());
                dismiss();
                callback.onEdit();
                break;
            case 2131299715:
                callback.onLoadContent(currentNote);
                break;
            case 2131298982:
            case 2131299716:
                // The popup stays open when the user likes their own note.
                if (!currentNote.isMine) {
                    dismiss();
                }
                callback.onLike(currentNote);
                break;
            case 2131298984:
            case 2131299718:
                dismiss();
                callback.onQuote(currentNote.bookMark.getMarkText(), currentNote.isMine);
                break;
            case 2131298979:
            case 2131299711:
                // The popup stays open after a copy, and onEdit runs even if the copy failed.
                copyText();
                callback.onEdit();
                break;
            case 2131298980:
                dismiss();
                callback.delete(currentNote);
                break;
            default:
                break;
        }
    }

    public void showActions(NoteItem note, final boolean showCopy) {
        updateIconVisibility(showCopy);
        this.currentNote = note;
        this.contentLayout.setVisibility(View.VISIBLE);
        this.placeholderView.setVisibility(View.GONE);
        this.contentLayout.setBackgroundResource(getBackgroundRes());
        int defRes;
        // The default note colour indexes the icon arrays, so it must be within 0..4, or an
        // ArrayIndexOutOfBoundsException is thrown.
        defRes = ReaderSettings.isDayMode()?dayThemeIcons[ReaderSettings.getDefaultNoteColor()]:nightThemeIcons[ReaderSettings.getDefaultNoteColor()];
        labelView.setCompoundDrawablesWithIntrinsicBounds(0,
                defRes,
                0,
                0);
    }

    /**
     * Exactly one of the two icons is visible. With showCopy the bottom one shows the copy icon.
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


    private void copyText() {
        // Any failure is only printed, so a click never crashes here.
        try {
            String text =currentNote.bookMark.getMarkText();
            ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, text);
            manager.setPrimaryClip(clip);
            Toast.makeText(context, context.getString(2131624673), Toast.LENGTH_LONG).show();
            StatHelper.onEvent(context, "copy");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
