package com.baidu.shucheng91.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.shucheng91.R;

/**
 * The banner at the reader's bottom that tells the reader a book reminder has run out. Mention
 * type 0 words it as a link (the tap opens the reminder page), others as a plain notice; a tap
 * runs the listener and hides the banner.
 */
public class BottomMentionLayout extends FrameLayout {
    private final TextView textView;

    public BottomMentionLayout(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setBackgroundColor(0xCC333333);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Words the banner for the mention type and the reminder's type (remindType 1: updates). */
    public void setStatusByType(int mentionType, int remindType, final OnClickListener listener) {
        int text = mentionType == 0 ? R.string.mention_remind_expired_link : R.string.mention_remind_expired;
        textView.setText(getContext().getString(text, getContext().getString(
                remindType == 1 ? R.string.mention_remind_type_update : R.string.mention_remind_type_other)));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                hide();
            }
        });
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
