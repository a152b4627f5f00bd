package com.baidu.shucheng.ui.common;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.nd.android.pandareader.R;

/**
 * The state view over a list (a layout holding load_error_text_1 and retry_image): shown while
 * there is nothing to list, with the empty text; a tap on it asks for a retry. Hidden once data
 * has arrived.
 */
public class EmptyViewHelper {

    public interface RetryListener {
        void onRetry();
    }

    private final Context context;
    private final View stateView;

    public EmptyViewHelper(Context context, View stateView, final RetryListener listener) {
        this.context = context;
        this.stateView = stateView;
        stateView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRetry();
            }
        });
    }

    public void setEmptyText(int textRes) {
        TextView text = stateView.findViewById(R.id.load_error_text_1);
        if (text != null) {
            text.setText(context.getString(textRes));
        }
    }

    public void show() {
        stateView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        stateView.setVisibility(View.GONE);
    }

    public void onDataLoaded() {
        hide();
    }
}
