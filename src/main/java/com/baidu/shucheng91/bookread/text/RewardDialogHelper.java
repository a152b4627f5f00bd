/*
 * Fetches the open-read reward for a book and shows it in a custom dialog. fetchReward requests
 * the reward URL through the given NetRequest. On a code-0 response with a payload, it parses an
 * OpenReadRewardBean, shows the dialog through showRewardDialog, and then reports the bean's
 * can-open count to RewardCallback; otherwise it reports 0. The dialog shows the prize, a pulsing
 * video text that routes through ModuleRouter, and a tip line. That tip either counts remaining
 * opens or, through the callback, gives a wait time or says the reward is unavailable. Only the
 * latest dialog is kept, and a new one dismisses the old.
 */
package com.baidu.shucheng91.bookread.text;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.baidu.netprotocol.OpenReadRewardBean;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.common.widget.dialog.DialogWidthMode;
import com.baidu.shucheng91.home.HomeConfig;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.R;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.nd.android.pandareaderlib.util.Logger;

public class RewardDialogHelper {
    private final BaseActivity activity;
    /**
     * May be null: then no can-open count is reported and the tip is left empty when no opens
     * remain.
     */
    private final RewardCallback callback;
    /**
     * Empty or null means no particular book, which selects the non-cache reward URL and the
     * default wait time.
     */
    private final String bookId;
    private final NetRequest requester;
    /**
     * This is the last dialog created by showRewardDialog, kept so that the next call can dismiss
     * it first.
     */
    private AlertDialogBuilder dialog;
    public RewardDialogHelper(BaseActivity activity, NetRequest requester, RewardCallback callback, String bookId) {
        this.activity = activity;
        this.requester = requester;
        this.callback = callback;
        this.bookId = bookId;
    }

    public void fetchReward() {

        // Nothing is requested when the interval check fails, so neither the callback nor the
        // error toast follows.
        if (!Utils.checkClickInterval(2147483639, 500)) {
            return;
        }

        // A non-empty bookId builds the URL for a cached book.
        boolean isCacheBook = !TextUtils.isEmpty(bookId);
        String url = UrlBuilder.getOpenReadRewardUrl(bookId, isCacheBook);
        requester.pullData(NetRequest.RequestType.ACT, 7001, url, ApiResponse.class, null, null, new PullCallback<ApiResponse>() {
            @Override
            public void onPulled(int errCode, ApiResponse data, NetRequest.ResponseInfo info) {{
                // This stays 0 unless the response has code 0 and a non-empty payload, so a
                // non-zero code still reports 0 to the callback.
                int canOpen = 0;
                if (data != null && data.getCode() == 0) {
                    String content = data.getData();
                    if (!TextUtils.isEmpty(content)) {
                        OpenReadRewardBean bean = OpenReadRewardBean.getIns(content);
                        // The dialog is built before the callback is told the new count; while
                        // building it, showRewardDialog may read listener.isAvailable().
                        RewardDialogHelper.this.showRewardDialog(activity, bean);
                        canOpen = bean.getCan_open();
                    }
                }

                if (callback != null) {
                    callback.onCanOpenChanged(canOpen);
                }
        }}

            @Override
            public void onError(int errCode, int msg, NetRequest.ResponseInfo info) {
                // Network errors only show a toast; the callback is not told, so whatever count it
                // last received stands.
                ToastUtil.showToast(activity.getResources().getString(R.string.reward_fetch_failed));
            }
        }, true);

    }

    public void showRewardDialog(Activity context, OpenReadRewardBean bean) {
        // A finishing activity gets no dialog, and the previous dialog is left as it is.
        if (context.isFinishing()) {
            return;
        }

        //设置对话框的布局
        View view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_open_read_reward, null);

        // Dismiss the older dialog before the field is replaced, so it is not left on screen
        // without a reference.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        //创建对话框
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(context);
        builder.setView(view, 0, 0, 0, 0);
        builder.setLayoutMode(DialogWidthMode.MATCH_SCREEN_WIDTH_CENTER);
        final AlertDialogBuilder dialog = builder.create();

        this.dialog = dialog;

        //全屏模式下对话框也隐藏顶端状态栏
        try {
            // Copies the full-screen state to the dialog window so the status bar stays hidden
            // there too; an error here is logged and the dialog is still shown.
            if (Utils.isFullScreen()) {
                Window dialogWindow = dialog.getWindow();
                if (dialogWindow != null) {
                    dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }

        //设置布局监听事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The posted runnable runs on a later turn of the main looper. When this method runs on
        // the main thread, that is after dialog.show() at the end, once the window holds
        // parentPanel and its background can be cleared.
        Utils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                //去掉背景
                Window window = dialog.getWindow();

                if (window != null) {
                    final View v = window.findViewById(R.id.parentPanel);
                    if (v != null) {
                        v.setBackgroundDrawable(null);
                    }
                }
            }
        });

        TextView title = (TextView) view.findViewById(R.id.reward_title);
        TextView prize = (TextView) view.findViewById(R.id.reward_prize);
        TextView video_text = (TextView) view.findViewById(R.id.reward_video_text);
        TextView can_open = (TextView) view.findViewById(R.id.reward_can_open);
        View angleImage = view.findViewById(R.id.reward_angle);
        // The corner image is shown only in night mode.
        angleImage.setVisibility(ReaderSettings.isDayMode() ? View.GONE : View.VISIBLE);
        View closeImage = view.findViewById(R.id.reward_close);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Utils.applyTextStyle(title);
        Utils.applyTextStyle(prize);
        Utils.applyTextStyle(video_text);
        Animation scale = AnimationUtils.loadAnimation(context, R.anim.reward_text_pulse);
        // REVERSE makes the 400 ms scale run back and forth, so the text pulses.
        scale.setRepeatCount(Animation.INFINITE);
        scale.setRepeatMode(Animation.REVERSE);
        scale.setDuration(400);
        video_text.startAnimation(scale);

        video_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The video text has its own interval check. After it passes, the dialog closes
                // whether or not a link is present, and navigation happens only for a non-empty
                // link.
                if (!Utils.checkClickInterval(2147483641, 500)) {
                    return;
                }
                dialog.dismiss();
                String video_link = bean.getVideo_link();
                if (!TextUtils.isEmpty(video_link)) {
                    ModuleRouter.navigate(context, bean.getVideo_link());
                }
                }

        });

        prize.setText(bean.getPrize());
        video_text.setText(bean.getVideo_text());

        String canOpenTip;
        int canOpenTime = bean.getCan_open();
        // A positive count shows the remaining-opens text; zero or a negative value falls through
        // to the wait-time or unavailable tip.
        if (canOpenTime > 0) {
            canOpenTip = context.getResources().getString(R.string.reward_can_open_times,canOpenTime);
        }else {
            RewardCallback listener = this.callback;
            if (listener != null) {
                if (listener.isAvailable()) {
                    int time;
                    if (!TextUtils.isEmpty(bookId)) {
                        time = HomeConfig.getBookWaitSeconds();
                    } else {
                        time = HomeConfig.getDefaultWaitSeconds();
                    }

                    String timeStr;
                    // Times above 60 seconds are shown in whole minutes by integer division, so
                    // 150 becomes "2分钟" while exactly 60 stays "60秒".
                    if (time > 60) {
                        timeStr = time / 60 + "分钟";
                    } else {
                        timeStr = time + "秒";
                    }
                    canOpenTip = context.getResources().getString(R.string.reward_open_after, timeStr);
                } else {
                    canOpenTip = context.getResources().getString(R.string.reward_not_available);
                }
            }else {
                // Without a callback the tip is left blank.
                canOpenTip = "";
            }
        }
        can_open.setText(canOpenTip);

        //显示对话框
        dialog.show();
    }


    public interface RewardCallback {
         void onCanOpenChanged(int canOpenTime);
         boolean isAvailable();

    }
}
