/*
 * Wraps the caller's check-in content in a frame with a centred spinner and error line, asks the
 * service for the check-ins and passes the parsed answer or the failure to the CheckinListener. On
 * success the controller neither shows the content nor hides the spinner; that is left to whoever
 * handles the callbacks, through hideLoading and showError. Results that arrive once the activity
 * is finishing are dropped.
 */
package com.nd.android.pandareader.controller;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nd.android.pandareader.R;

/**
 * Checks today in with the service and loads the month's check-ins; shows a loading sign while it
 * asks and an error line (a tap asks again) when it fails with nothing to show.
 */
public class DefaultCheckinController implements CheckinController, PullCallback<String> {

    private final Activity activity;
    private final CheckinListener listener;
    private final FrameLayout root;
    private final ProgressBar loading;
    private final TextView error;
    private final NetRequest request = new NetRequest();

    public DefaultCheckinController(Activity activity, CheckinListener listener) {
        this.activity = activity;
        this.listener = listener;
        root = new FrameLayout(activity);
        loading = new ProgressBar(activity);
        loading.setId(R.id.checkin_loading);
        error = new TextView(activity);
        error.setId(R.id.checkin_error);
        error.setText(R.string.checkin_load_failed);
        error.setVisibility(View.GONE);
        // A tap on the error line runs the whole request again.
        error.setOnClickListener(v -> start());
        FrameLayout.LayoutParams center = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER);
        root.addView(loading, center);
        root.addView(error, new FrameLayout.LayoutParams(center));
    }

    @Override
    public void attachContent(View content) {
        // Added at index 0 so it lies under the spinner and the error line. It starts invisible,
        // and nothing here makes it visible again.
        content.setVisibility(View.INVISIBLE);
        root.addView(content, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void attachTo(ViewGroup container, ViewGroup.LayoutParams params) {
        container.addView(root, params);
    }

    @Override
    public void start() {
        // Hiding the error first means a retry shows only the spinner while it waits.
        error.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        request.request(UrlBuilder.getCheckinUrl(), String.class, this);
    }

    @Override
    public void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void showError(boolean hasContent) {
        hideLoading();
        // With content already on screen a failure is only a toast, so the content stays usable;
        // with none, the error line shows instead.
        if (hasContent) {
            ToastUtil.show(R.string.checkin_load_failed);
        } else {
            error.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPulled(int id, String text, NetRequest.ResponseInfo info) {
        if (activity.isFinishing()) {
            return;
        }
        ApiResponse response = new ApiResponse(text);
        // A nonzero code or missing data counts as a failure, passed on with the service's code
        // and message.
        if (response.getCode() != 0 || response.getData() == null) {
            listener.onCheckinFailed(response.getCode(), response.getMessage());
            return;
        }
        JsonObject data = new JsonParser().parse(response.getData()).getAsJsonObject();
        // The data object must hold year, month and today as numbers; either days array may be
        // absent.
        listener.onCheckinLoaded(data.get("year").getAsInt(), data.get("month").getAsInt(), data.get("today").getAsInt(),
                days(data.getAsJsonArray("days")), days(data.getAsJsonArray("lastDays")));
    }

    @Override
    public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
        if (!activity.isFinishing()) {
            // Network errors carry no message, so the listener gets null.
            listener.onCheckinFailed(errorCode, null);
        }
    }

    private static int[] days(JsonArray array) {
        // A missing array gives an empty one: null becomes {} and [3, 5] becomes {3, 5}.
        int[] days = new int[array == null ? 0 : array.size()];
        for (int i = 0; i < days.length; i++) {
            days[i] = array.get(i).getAsInt();
        }
        return days;
    }
}
