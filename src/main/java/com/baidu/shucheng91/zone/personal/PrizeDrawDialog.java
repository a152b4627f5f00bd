/*
 * Runs the prize draw for a reward level. The draw button disables itself and sends the draw
 * request with a ResultCallback bound to a main-looper handler and two message codes. onAnswer
 * then shows the prize, or on failure shows the message and enables the button again. Dismissing
 * the dialog cancels any pending request and tells the listener, whether or not a draw happened.
 */
package com.baidu.shucheng91.zone.personal;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng.ui.common.ResultCallback;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.widget.dialog.CustomDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import android.os.Handler;
import android.os.Looper;

/**
 * The prize draw of a reward level (signing needDays days): the user draws, the dialog shows the
 * prize, and closing it tells the listener (the sign-in page then reloads).
 */
public class PrizeDrawDialog extends CustomDialog {

    /** Told when the dialog closes after a draw (or without one). */
    public interface OnDrawListener {
        void onDrawFinished();
    }

    private static final int MSG_DRAWN = 1;
    private static final int MSG_FAILED = 2;

    private final View view;
    private final int needDays;
    private final NetRequest netRequest = new NetRequest();
    /**
     * Messages are handled on the main thread; msg.what picks the branch in onAnswer, and an obj
     * that is not a String arrives there as null.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        onAnswer(msg.what, msg.obj instanceof String ? (String) msg.obj : null);
        return true;
    });

    private PrizeDrawDialog(Activity activity, int needDays, OnDrawListener listener) {
        super(activity);
        this.needDays = needDays;
        view = activity.getLayoutInflater().inflate(R.layout.dialog_prize_draw, null);
        Button draw = view.findViewById(R.id.prize_draw_button);
        draw.setOnClickListener(v -> {
            // The button stays disabled while a draw is pending, so a second tap sends no second
            // request; only a failed answer enables it again.
            v.setEnabled(false);
            netRequest.request(NetRequest.RequestType.ACT, 0, UrlBuilder.getPrizeDrawUrl(needDays), ApiResponse.class,
                    null, null, new ResultCallback(handler, MSG_DRAWN, MSG_FAILED), true);
        });
        view.findViewById(R.id.prize_draw_close).setOnClickListener(v -> dismiss());
        setOnDismissListener(dialog -> {
            // Runs on every dismiss, both from the close button and from outside the dialog.
            netRequest.cancel();
            if (listener != null) {
                listener.onDrawFinished();
            }
        });
    }

    public static void start(Activity activity, int needDays, OnDrawListener listener) {
        // A null or finishing activity gets no dialog and no listener call.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new PrizeDrawDialog(activity, needDays, listener).show();
    }

    @Override
    public View getCustomView() {
        return view;
    }

    private void onAnswer(int what, String text) {
        TextView result = view.findViewById(R.id.prize_draw_result);
        if (what == MSG_DRAWN) {
            // An answer of {"prize":"X"} shows X; null text or no "prize" field shows an empty
            // result.
            JsonObject prize = text == null ? null : new Gson().fromJson(text, JsonObject.class);
            result.setText(prize != null && prize.has("prize") ? prize.get("prize").getAsString() : "");
        } else {
            // An empty failure text falls back to the generic request-failed string.
            result.setText(TextUtils.isEmpty(text) ? getContext().getString(R.string.welfare_request_failed) : text);
            view.findViewById(R.id.prize_draw_button).setEnabled(true);
        }
    }
}
