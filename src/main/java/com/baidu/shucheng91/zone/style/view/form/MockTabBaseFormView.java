/*
 * Base for form views with action buttons: vote, flower, egg, comment, reward, share and chapter
 * batch. onButtonClick maps the button form's href to an ActionType and passes the work to
 * NdActionDispatcher with a callback tied to this view, but only while hasLayout() is false. Each
 * callback holds the view, and its count text and button views, through weak references, so if the
 * view is gone by completion the update is skipped. The vote and flower callbacks write the
 * returned count, set the selected/enabled state with an optional scale pulse, and unless
 * cancelled ask a StyleActivity on the activity stack to refresh. Values such as the current vote
 * state come from the enclosing StyleLayout, with defaults when there is none.
 */
package com.baidu.shucheng91.zone.style.view.form;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.baidu.netprotocol.FormEntity;
import com.baidu.netprotocol.FormEntity.StyleForm;
import com.baidu.netprotocol.FormEntity.StyleForm7;
import com.baidu.netprotocol.NdDataConst;
import com.baidu.netprotocol.NdStyleFormData;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.ActivityStack;
import com.baidu.shucheng91.common.ChapterCommandDispatcher;
import com.baidu.shucheng91.zone.StyleActivity;
import com.baidu.shucheng91.zone.ndaction.ActionListener;
import com.baidu.shucheng91.zone.ndaction.ActionType;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;
import com.baidu.shucheng91.zone.style.FormGroup;
import com.baidu.shucheng91.zone.style.StyleHelper;
import com.baidu.shucheng91.zone.style.view.FormView;
import com.baidu.shucheng91.zone.style.view.StyleLayout;
import com.nd.android.pandareaderlib.util.LogUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 点赞、送花、评论、送蛋、打赏、更多图标
 */
public abstract class MockTabBaseFormView extends FormView {

    /**
     * 批注/评论
     */
    class PyhCommentCallback implements ActionListener {

        /**
         * The weak reference lets the dispatcher keep the listener without keeping the view alive.
         */
        WeakReference<MockTabBaseFormView> reference;

        PyhCommentCallback(MockTabBaseFormView view) {
            this.reference = new WeakReference<MockTabBaseFormView>(view);
        }

        @Override
        public void onActionInvoked(final ActionType type, final View source, final FormEntity.StyleForm7 data, final Bundle extras) {
            // If the view has been collected, the comment result is dropped.
            MockTabBaseFormView view = reference.get();
            if (view != null) {
                CommentTask task = new CommentTask(view, type, source, data, extras);
                task.execute();
            }
        }
    }

    /**
     * 打赏
     */
    class PyhRewardCallback implements ActionListener {

        WeakReference<MockTabBaseFormView> reference;
        WeakReference<TextView> rewardCountRef;

        PyhRewardCallback(MockTabBaseFormView view, TextView rewardCount) {
            this.reference = new WeakReference<MockTabBaseFormView>(view);
            this.rewardCountRef = new WeakReference<TextView>(rewardCount);
        }

        @Override
        public void onActionInvoked(final ActionType type, final View source, final FormEntity.StyleForm7 data, final Bundle extras) {
            MockTabBaseFormView view = reference.get();
            if (view != null) {
                RewardTask task = new RewardTask(view, type, source, data, extras);
                // The count view may already be collected; RewardTask then only refreshes the
                // screen.
                task.execute(rewardCountRef.get());
            }
        }
    }

    class BatchActionCallback implements ActionListener {

        WeakReference<MockTabBaseFormView> reference;
        WeakReference<TextView> countRef;

        BatchActionCallback(MockTabBaseFormView view, TextView commentCount) {
            this.reference = new WeakReference<MockTabBaseFormView>(view);
            this.countRef = new WeakReference<TextView>(commentCount);
        }

        @Override
        public void onActionInvoked(final ActionType type, final View source, final FormEntity.StyleForm7 data, final Bundle extra) {
            // A missing bundle becomes an empty one, so the count read below gives 0.
            final Bundle extras = extra != null ? extra : new Bundle();
            MockTabBaseFormView view = reference.get();
            if (view != null) {
                if (type == ActionType.CHAPTER) {
                    // A chapter action also posts vote state 0 for the matching chapter through
                    // sendChapterOption.
                    view.sendChapterOption(view.getStyleLayout(), "js_chapter_vote_state", 0);
                }
                TextView countView = countRef.get();
                if (countView != null) {
                    int count = extras.getInt(DATA_CHAPTER_COMMENT_COUNT, 0);
                    if (count > 0) countView.setText(String.valueOf(count));
                    boolean isNone = "action://none".equals(data.href);
                    if (count > 0 && !isNone) {
                        if (source != null) source.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    class FlowerActionCallback implements ActionListener {

        WeakReference<MockTabBaseFormView> reference;
        WeakReference<TextView> countRef;
        WeakReference<View> btnRef;
        WeakReference<View> imgRef;
        boolean animate;

        FlowerActionCallback(MockTabBaseFormView view, TextView flowerCount, FormEntity.StyleForm7 data, View button, View flowerView, boolean animate) {
            this.reference = new WeakReference<MockTabBaseFormView>(view);
            this.countRef = new WeakReference<TextView>(flowerCount);
            this.btnRef = new WeakReference<View>(button);
            this.imgRef = new WeakReference<View>(flowerView);
            this.animate = animate;
        }

        @Override
        public void onActionInvoked(ActionType type, View source, FormEntity.StyleForm7 data, Bundle extras) {
            // The type-specific ActionCallback is told of the result before the view check, so it
            // runs even when the view is gone.
            ActionCallback callback = ActionCallback.getActionCallback(type);
            boolean cancel = extras.getBoolean(FEDBACK_CANCEL, false);
            callback.onSuccess(cancel, extras);

            String count = extras.getString(FEDBACK_COUNT);
            MockTabBaseFormView view = reference.get();
            if (view != null) {
                TextView countView = countRef.get();
                if (countView != null) countView.setText(count);
                View button = btnRef.get();
                View imageView = imgRef.get();
                // The cancel flag is passed as updateButtonState's hasVote argument.
                view.updateButtonState(button, imageView, animate, cancel);
                // type.flag() picks which stacked activity is refreshed.
                if (!cancel) view.refreshStyleActivity(type.flag());
            }
        }
    }

    class CommendActionCallback implements ActionListener {

        WeakReference<MockTabBaseFormView> reference;
        WeakReference<TextView> countRef;
        WeakReference<View> btnRef;
        WeakReference<View> imgRef;
        boolean animate;


        CommendActionCallback(MockTabBaseFormView view, TextView commendCount, View button, View commendView, boolean animate) {
            this.reference = new WeakReference<MockTabBaseFormView>(view);
            this.countRef = new WeakReference<TextView>(commendCount);
            this.btnRef = new WeakReference<View>(button);
            this.imgRef = new WeakReference<View>(commendView);
            this.animate = animate;
        }

        @Override
        public void onActionInvoked(ActionType type, View source, FormEntity.StyleForm7 data, Bundle extras) {
            String count = extras.getString(FEDBACK_COUNT);
            boolean cancel = extras.getBoolean(FEDBACK_CANCEL, false);
            // This always goes to COMMEND_CALLBACK, whatever the type, so PYH_COMMEND results pass
            // through it too.
            ActionCallback.COMMEND_CALLBACK.onSuccess(cancel, extras);

            MockTabBaseFormView view = reference.get();
            if (view != null) {
                TextView countView = countRef.get();
                if (countView != null) countView.setText(count);
                View button = btnRef.get();
                View imageView = imgRef.get();
                view.updateButtonState(button, imageView, animate, cancel);
                if (!cancel) view.refreshStyleActivity(type.flag());
            }
        }
    }

    class ShareActionCallback implements ActionListener {

        WeakReference<MockTabBaseFormView> reference;
        WeakReference<TextView> countRef;

        ShareActionCallback(MockTabBaseFormView view, TextView commendCount) {
            this.reference = new WeakReference<MockTabBaseFormView>(view);
            this.countRef = new WeakReference<TextView>(commendCount);
        }

        @Override
        public void onActionInvoked(ActionType type, View source, FormEntity.StyleForm7 data, Bundle extras) {
            MockTabBaseFormView view = reference.get();
            // Completion of a share leaves the view unchanged.
            if (view != null) {

            }
        }
    }

    public MockTabBaseFormView(Context context) {
        super(context);
    }

    public MockTabBaseFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The icon grows to 1.2x about its centre over 300 ms, and because fillAfter is false it
     * returns to normal size when done.
     */
    protected Animation getScaleAnimation() {
        ScaleAnimation animation = new ScaleAnimation(1.0F, 1.2F, 1.0F, 1.2F, Animation.RELATIVE_TO_SELF,
                0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setStartOffset(0);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(300L);
        animation.setFillAfter(false);
        animation.setRepeatCount(0);
        return animation;
    }

    /**
     * These helpers read the enclosing StyleLayout's arguments and return the default when there
     * is no layout.
     */
    protected int getIntParam(String key, int defaultValue) {
        StyleLayout layout = getStyleLayout();
        return layout != null ? layout.getIntArg(key, defaultValue) : defaultValue;
    }

    protected boolean getBooleanParam(String key, boolean defaultValue) {
        StyleLayout layout = getStyleLayout();
        return layout != null ? layout.getBooleanArg(key, defaultValue) : defaultValue;
    }

    protected Serializable getSerializableParam(String key) {
        StyleLayout layout = getStyleLayout();
        // The stored value is cast to String, so callers get either null or a String.
        return layout != null ? (String) layout.getSerializableArg(key) : null;
    }

    /**
     * 根据按钮的href分发点赞、送花、评论、打赏、分享等操作
     */
    protected void onButtonClick(View button, View iconImg, boolean animate, TextView countView, StyleForm7 form) {
        // Clicks are acted on only while hasLayout() returns false; otherwise this does nothing.
        if (!hasLayout()) {
            switch (ActionType.fromHref(form.href)) {
                case COMMEND:
                    // Vote buttons are disabled before dispatch so a second tap cannot send again;
                    // updateButtonState sets enabled again from the result.
                    button.setEnabled(false);
                    toggleVote(button, iconImg, animate, countView, form, getBooleanParam("data_comment_has_up_vote", false));
                    break;
                case BATCH:
                case CHAPTER:
                    openActivity(countView, form);
                    break;
                case PYH_COMMEND:
                    button.setEnabled(false);
                    toggleVote(button, iconImg, animate, countView, form, getBooleanParam("data_pyh_comment_has_up_vote", false));
                    break;
                case REVERT_COMMENT:
                case PYH_COMMENT:
                    // Comment and reward pass the data_pyh_title argument as the title.
                    openComment(countView, form, (String) getSerializableParam("data_pyh_title"));
                    break;
                case PYH_REWARD:
                case REWARD_COMMENT:
                    openReward(countView, form, (String) getSerializableParam("data_pyh_title"));
                    break;
                case FLOWER:
                    // Flower and egg keep the button enabled during dispatch, unlike the vote
                    // cases.
                    toggleReaction(button, iconImg, animate, countView, form, getBooleanParam("data_has_flower", false));
                    break;
                case EGG:
                    toggleReaction(button, iconImg, animate, countView, form, getBooleanParam("data_has_egg", false));
                    break;
                case SHARE:
                    openHref(countView, form);
                    break;
                case NONE:
                    // An href with no mapped action goes to the style click listener as a
                    // widget-button click with this item's extras.
                    if (styleClickListener != null) {
                        styleClickListener.onStyleClick(NdDataConst.FormStyle.OPT_WIDGET_BUTTON, form.href, this, extras);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 分享
     */
    private void openHref(TextView countView, StyleForm7 form) {
        Context context = getContext();
        if (context != null && context instanceof Activity && form != null) {
            // Like the param helpers, each value falls back to the default when there is no StyleLayout.
            StyleLayout layout = getStyleLayout();
            // All four values go into the bundle, each as an empty string when missing.
            String title = layout != null ? layout.getStringArg("data_title", "") : "";
            String img = layout != null ? layout.getStringArg("data_img", "") : "";
            String bookId = layout != null ? layout.getStringArg("data_bookid", "") : "";
            String resType = layout != null ? layout.getStringArg("data_restype", "") : "";
            Bundle b = new Bundle();
            b.putString("data_title", title);
            b.putString("data_img", img);
            b.putString("data_bookid", bookId);
            b.putString("data_restype", resType);
            NdActionDispatcher.dispatch((Activity) context, form.href, form.caption, b,
                    new ShareActionCallback(MockTabBaseFormView.this, countView));
        }
    }

    /**
     * 启动点赞
     */
    private void toggleVote(View button, View iconImg, boolean animate, TextView countView, StyleForm7 form, boolean push) {
        Context context = getContext();
        if (context != null && context instanceof Activity && form != null) {
            // The current state is encoded as "1" for true and "0" for false.
            NdActionDispatcher.dispatch((Activity) context, form.href, String.valueOf(push ? 1 : 0), null,
                    new CommendActionCallback(MockTabBaseFormView.this, countView, button, iconImg, animate));
        }
    }

    /**
     * 启动送花/送蛋
     */
    private void toggleReaction(View button, View iconImg, boolean animate, TextView countView, StyleForm7 form, boolean push) {
        Context context = getContext();
        if (context != null && context instanceof Activity && form != null) {
            NdActionDispatcher.dispatch((Activity) context, form.href, String.valueOf(push ? 1 : 0),
                    null, new FlowerActionCallback(MockTabBaseFormView.this, countView, form, button, iconImg, animate));
        }
    }

    /**
     * 点赞状态
     */
    private void updateButtonState(View button, View iconImg, boolean animate, boolean hasVote) {
        // Both views are needed; a collected weak reference makes this a no-op.
        if (button == null || iconImg == null) return;

        // The icon shows selected when hasVote is true, and the button accepts presses only when
        // it is false.
        iconImg.setSelected(hasVote);
        button.setEnabled(!hasVote);

        if (animate) {
            Animation animation = getScaleAnimation();
            if (animation != null) {
                // clearAnimation restarts the pulse from normal size when taps come quickly.
                iconImg.clearAnimation();
                iconImg.startAnimation(animation);
            }
        }
    }

    private void openActivity(TextView countView, StyleForm7 form) {
        Context context = getContext();
        if (context != null && context instanceof Activity && form != null) {
            // BatchActionCallback later fills countView from the returned comment count.
            NdActionDispatcher.dispatch((Activity) context, form.href, form.caption, null,
                    new BatchActionCallback(MockTabBaseFormView.this, countView));
        }
    }

    /**
     * 启动评论
     */
    private void openComment(TextView commentCount, StyleForm7 form, String pyhTitle) {
        Context context = getContext();
        if (context != null && context instanceof Activity && form != null) {
            // The comment action gets an empty string and no bundle; the count view plays no part.
            NdActionDispatcher.dispatchWithTitle((Activity) context, form.href, "", null, new PyhCommentCallback(MockTabBaseFormView.this), pyhTitle);
        }
    }

    /**
     * 启动打赏
     */
    private void openReward(TextView rewardCount, StyleForm7 form, String pyhTitle) {
        Context context = getContext();
        if (context != null && context instanceof Activity && form != null) {
            // The data_old_panda_restype argument, default 0, is passed as its decimal string, for
            // example "0".
            NdActionDispatcher.dispatchWithTitle((Activity) context, form.href, "" + getIntParam("data_old_panda_restype", 0), null,
                    new PyhRewardCallback(MockTabBaseFormView.this, rewardCount), pyhTitle);
        }
    }

    private void sendChapterOption(StyleLayout styleLayout, String key, int value) {
        // Runs only when the item_position argument is above 0; position 0 and a missing value
        // (-1) both skip it.
        if (styleLayout != null && getArgInt("item_position", -1) > 0) {
            NdStyleFormData formData = styleLayout.getNdStyleFormData();
            if (formData != null) {
                // Groups are scanned in order; the first group whose first entity's first form is
                // a StyleForm17 gets the command, and break ensures at most one post.
                ArrayList<FormGroup> groups = StyleHelper.groupForms(formData);
                if (groups != null && !groups.isEmpty()) {
                    int size = groups.size();
                    for (int i = 0; i < size; i++) {
                        FormGroup group = groups.get(i);
                        if (group != null) {
                            FormEntity entity = group.getFormEntity(0);
                            if (entity != null) {
                                StyleForm form = entity.getStyleForm(0);
                                if (form != null && form instanceof FormEntity.StyleForm17) {
                                    FormEntity.StyleForm17 form17 = (FormEntity.StyleForm17) form;
                                    String chapterId = form17.chapterID;
                                    Bundle bundle = new Bundle();
                                    // The same chapter id is both the command_id value and the key
                                    // passed to postCommand.
                                    bundle.putString("command_id", chapterId);
                                    try {
                                        bundle.putInt(key, value);
                                    } catch (Exception e) {
                                        LogUtil.e(e);
                                    }
                                    ChapterCommandDispatcher.getInstance().postCommand(chapterId, bundle);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 若已有StyleActivity在界面栈中
     * 则刷新
     */
    private void refreshStyleActivity(int activityFlag) {
        // Only a StyleActivity registered under this flag is refreshed; any other activity, or
        // none, is left alone.
        BaseActivity activity = ActivityStack.getInstance().getActivity(activityFlag);
        if (activity != null && activity instanceof StyleActivity) {
            ((StyleActivity) activity).onStateRefresh(false, false, true);
        }
    }

    /** After a comment was written: the hosting style screen shows the new state. */
    static class CommentTask {
        final MockTabBaseFormView view;
        final ActionType type;

        CommentTask(MockTabBaseFormView view, ActionType type, View source, StyleForm7 data, Bundle extras) {
            this.view = view;
            this.type = type;
        }

        void execute() {
            // Its only effect is refreshing the style screen registered under the action type's
            // flag.
            view.refreshStyleActivity(type.flag());
        }
    }

    /** After a reward: the count shows the new number, and the hosting style screen its state. */
    static class RewardTask {
        final MockTabBaseFormView view;
        final ActionType type;
        final Bundle extras;

        RewardTask(MockTabBaseFormView view, ActionType type, View source, StyleForm7 data, Bundle extras) {
            this.view = view;
            this.type = type;
            this.extras = extras;
        }

        void execute(TextView countView) {
            // The count is written only when both the view and FEDBACK_COUNT are present; the
            // refresh happens in every case.
            String count = extras != null ? extras.getString(ActionListener.FEDBACK_COUNT) : null;
            if (countView != null && count != null) {
                countView.setText(count);
            }
            view.refreshStyleActivity(type.flag());
        }
    }
}
