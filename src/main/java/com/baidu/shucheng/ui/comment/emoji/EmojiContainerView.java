package com.baidu.shucheng.ui.comment.emoji;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Map;

/**
 * The emoji panel under a comment input: a grid of the emoji (EmojiHelper's type 1 map). A tap puts
 * the emoji's key ("[顶]") into the bound input at the cursor, drawn as its image. The emoji button
 * opens the panel (and hides the keyboard); the keyboard button or trigger closes it and brings the
 * keyboard back. The panel starts closed.
 */
public class EmojiContainerView extends LinearLayout {

    private static final int COLUMNS = 8;

    private EditText editText;
    private ImageView emojiButton;

    public EmojiContainerView(Context context) {
        this(context, null);
    }

    public EmojiContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(COLUMNS);
        int size = (int) (getResources().getDisplayMetrics().density * 36);
        for (Map.Entry<String, Integer> emoji : EmojiHelper.getEmojiMap(1).entrySet()) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(emoji.getValue());
            icon.setContentDescription(emoji.getKey());
            icon.setOnClickListener(v -> insert(emoji.getKey()));
            grid.addView(icon, size, size);
        }
        addView(grid);
        setVisibility(GONE);
    }

    private void insert(String key) {
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        int start = Math.max(editText.getSelectionStart(), 0);
        text.insert(start, EmojiHelper.buildEmojiText(editText, key));
    }

    public void bindEditText(EditText editText) {
        this.editText = editText;
        editText.setOnClickListener(v -> hidePanel());
    }

    public void setEditText(EditText editText) {
        bindEditText(editText);
    }

    /** The button that sends the text: a tap on it closes the panel. */
    public void setSendButton(View button) {
        button.setOnClickListener(v -> hidePanel());
    }

    public void bindEmojiButton(ImageView button) {
        emojiButton = button;
        button.setOnClickListener(v -> showPanel());
    }

    public void setEmojiButton(ImageView button) {
        bindEmojiButton(button);
    }

    public void bindKeyboardButton(View button) {
        button.setOnClickListener(v -> {
            hidePanel();
            if (editText != null) {
                editText.requestFocus();
                keyboard().showSoftInput(editText, 0);
            }
        });
    }

    public void bindEmojiTrigger(View trigger) {
        bindKeyboardButton(trigger);
    }

    /** Taps on the screen's root close the panel. */
    public void bindRootView(View root) {
        root.setOnClickListener(v -> hidePanel());
    }

    public void setDayTheme(boolean day) {
        setBackgroundColor(day ? Color.WHITE : Color.DKGRAY);
    }

    public void showPanel() {
        if (editText != null) {
            keyboard().hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        setVisibility(VISIBLE);
        if (emojiButton != null) {
            emojiButton.setSelected(true);
        }
    }

    public void hidePanel() {
        setVisibility(GONE);
        if (emojiButton != null) {
            emojiButton.setSelected(false);
        }
    }

    public void hide() {
        hidePanel();
    }

    private InputMethodManager keyboard() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
