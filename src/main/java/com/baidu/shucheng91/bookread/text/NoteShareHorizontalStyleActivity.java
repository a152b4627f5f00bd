/*
 * Hosts a note-sharing editor: a text box pre-filled with the note text, a quoted reference line
 * and a publish switch. Intent extras set up the screen, and the two text watchers cap the input
 * at 500 characters and 35 lines. Send either returns the text to the caller as an activity
 * result, or first posts it as a comment and returns it once the server accepts it. Closing hides
 * the keyboard, and a weakly held handler finishes the activity after a short delay. In landscape
 * the same handler opens the keyboard shortly after creation.
 */
package com.baidu.shucheng91.bookread.text;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netprotocol.CommentPermissionBean;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.comment.emoji.EmojiContainerView;
import com.baidu.shucheng.ui.comment.emoji.EmojiHelper;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.ThemeUtils;
import com.baidu.shucheng91.util.Utils;

import com.baidu.shucheng.ui.account.AccountManager;
import app.reader.base.comment.permission.CommentPermissionHandler;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.nd.android.pandareaderlib.util.Logger;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteShareHorizontalStyleActivity extends BaseActivity {
    private EditText inputBox;
    /**
     * Created in onCreate; it carries message 1 (finish) and message 2 (show keyboard) to
     * ActivityHandler.
     */
    private Handler handler;
    private boolean isLandscape;
    private String noteContent;
    private String noteSign;
    private NetRequest requestManager;
    private TextView publishStatusText;
    /**
     * Time of the last limit toast, used by showLimitedToast to throttle repeated warnings.
     */
    private long lastToastTime;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.button_play: {
                    // "发送"按钮
                    String light_input = inputBox.getText().toString();
                    // Input made only of whitespace also counts as empty, so nothing is sent or
                    // saved.
                    if (TextUtils.isEmpty(light_input) || TextUtils.isEmpty(light_input.trim())) {
                        ToastUtil.show(R.string.please_input_share_content);
                        return;
                    }
                    boolean isPublishOpen = findViewById(R.id.switch_publish).isSelected();
                    // Publishing needs an account, so a logged-out user is sent to login and must
                    // tap send again afterwards.
                    if (isPublishOpen && !AccountManager.isLoggedIn()) {
                        LoginActivity.startUpdatingUserInfo(NoteShareHorizontalStyleActivity.this, false);
                        return;
                    }
                    // 发布
                    if (isPublishOpen) {
                        // This counts raw characters, including spaces and emoji text, before the
                        // comment request is made.
                        if (inputBox.getText().length() < 5) {
                            ToastUtil.show("\u53d1\u5e03\u5185\u5bb9\u9700\u8981\u5927\u4e8e5\u4e2a\u5b57");
                            return;
                        }
                        submitComment();
                    } else {
                        // When not publishing, the text is only handed back to the caller as the
                        // result, with no network call.
                        if (setNoteResult()) {
                            hideKeyboardAndFinish();
                            ToastUtil.show(R.string.share_to_note_ok_toast);
                        }
                    }
                    break;
                }
                case R.id.image_left_layout:
                case R.id.image_close_button: {
                    // "返回"/"关闭"按钮
                    hideKeyboardAndFinish();
                    break;
                }
                case R.id.switch_publish: {
                    // The switch keeps its on/off state in the view's selected flag, which the
                    // send handler reads back.
                    boolean isSelected = !view.isSelected();
                    view.setSelected(isSelected);
                    publishStatusText.setText(isSelected ? R.string.publish_share_on : R.string.publish_share_off);
                    break;
                }
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        // Caret position and full text captured before each edit, so an edit that goes over the
        // limit can be undone.
        private int selectionStart;
        private String beforeTextChanged = null;
        private String onTextChanged = null;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeTextChanged = s.toString();
            selectionStart = inputBox.getSelectionStart();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onTextChanged = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            final int textLength = onTextChanged == null ? 0 : onTextChanged.length();
            final int lineCount = inputBox.getLineCount();
            // For example, pasting text that brings the total to 510 characters shows the count
            // toast, puts back the pre-edit text and restores the old caret position.
            if (textLength > 500 || lineCount > 35) {
                if (textLength > 500) {
                    showLimitedToast(getString(R.string.share_note_text_count_limited,
                                               500));
                } else if (lineCount > 35) {
                    showLimitedToast(getString(R.string.share_note_text_line_limited));
                }
                int textCount = textLength(beforeTextChanged);
                int selectStart = selectionStart;
                // Calling setText here runs the watchers again with the restored text.
                inputBox.setText(beforeTextChanged);
                inputBox.setSelection(selectStart);
            }
        }
    };

    private int textLength(String onTextChanged) {
        return TextUtils.isEmpty(onTextChanged) ? 0 : onTextChanged.length();
    }

    private void applyTheme() {
        // The theme must be set before the content view is inflated, which is why onCreate calls
        // this before super.onCreate.
        setTheme(ReaderSettings.isDayMode() ? R.style.shareWindowStyleDay : R.style.shareWindowStyleNight);
    }

    private void hideKeyboardAndFinish() {
        Utils.hideSoftInput(inputBox);
        if (handler != null) {
            // Finishing 150 ms later gives the keyboard time to hide before the window closes. If
            // the handler does not exist yet, the activity finishes at once.
            handler.sendEmptyMessageDelayed(1, 150);
        } else {
            finish();
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Only the landscape flag changes startup behaviour, through the delayed keyboard message
        // in onCreate.
        isLandscape = intent.getBooleanExtra("is_landscape", false);
        noteSign = intent.getStringExtra("note_sign");
        noteContent = intent.getStringExtra("note_content");
        TextUtils.isEmpty(noteContent);
    }

    private void setupEmojiView() {
        EmojiContainerView container = (EmojiContainerView) findViewById(R.id.emoji_container);
        container.setDayTheme(ReaderSettings.isDayMode());
        ImageView emojiButton = (ImageView) findViewById(R.id.emoji_button);
        // Runs after initView, because inputBox must already be assigned for the emoji panel to
        // insert into it.
        container.setEditText(inputBox);
        container.setEmojiButton(emojiButton);
        container.setSendButton(findViewById(R.id.btnSendComment));
        ThemeUtils.apply(this);
    }

    private void submitComment() {
        final String bookId = getIntent().getStringExtra("book_id");
        final String chapterSign = getIntent().getStringExtra("chapter_id");
        // Missing position extras default to 0.
        final int paraNo = getIntent().getIntExtra("paragraph_number", 0);
        final int paraStart = getIntent().getIntExtra("text_start_index", 0);
        final int paraEnd = getIntent().getIntExtra("text_end_index", 0);
        final String paraText = getIntent().getStringExtra("paragraph_md5");
        // 是否是章评
        final boolean isChapterComment = getIntent().getBooleanExtra("is_chapter_comment", false);
        final int bookSource = 0;

        // A chapter comment has no anchor in the text, so the paragraph number, offsets, paragraph
        // hash and quoted sign are all sent as 0 or an empty string.
        final String url = UrlBuilder.buildNoteCommentUrl(bookId, chapterSign, bookSource, inputBox.getText().toString(),
                                        isChapterComment ? 0 : paraNo, isChapterComment ? 0 : paraStart, isChapterComment ? 0 : paraEnd,
                                        isChapterComment ? "" : paraText, isChapterComment ? "" : noteSign);
        Logger.debug("xxxxxx", "url is " + url);
        // The waiting indicator is hidden in both onPulled and onError, so every completed request
        // clears it.
        showWaiting(false, 0);
        requestManager.pull(NetRequest.RequestType.QT, 0, url, ApiResponse.class, null, null,
        new PullCallback<ApiResponse>() {
            @Override
            public void onPulled(int id, ApiResponse obj, NetRequest.ResponseInfo info) {
                hideWaiting();
                // Code 0 means success. The data field is parsed as JSON for cm_id, and the result
                // is returned even when that data is empty or not valid JSON.
                if (obj != null && obj.getCode() == 0) {
                    String cmId = "";
                    String content = obj.getData();
                    if (! TextUtils.isEmpty(content)) {
                        try {
                            JSONObject object = new JSONObject(content);
                            cmId = object.optString("cm_id");
                            Utils.onCommentPublished(NoteShareHorizontalStyleActivity.this, bookId, cmId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (setNoteResult()) {
                        hideKeyboardAndFinish();
                        ToastUtil.show(R.string.share_to_note_ok_toast);
                    }
                } else if (obj != null && obj.getCode() == 10009 && !TextUtils.isEmpty(obj.getData())) {
                    CommentPermissionBean commentPermissionBean = CommentPermissionBean.getIns(obj.getData());
                    CommentPermissionHandler.handle(NoteShareHorizontalStyleActivity.this, commentPermissionBean);
                } else {
                    // Any other failure shows the server message, or the generic failure text when
                    // the message is missing.
                    String message = obj == null ? null : obj.getMessage();
                    if (TextUtils.isEmpty(message)) {
                        message = getString(R.string.share_to_note_fail_toast);
                    }
                    ToastUtil.show(message);
                }
            }

            @Override
            public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
                hideWaiting();
                ToastUtil.show(R.string.share_to_note_fail_toast);
            }
        }, true, true);
    }

    private void showLimitedToast(String text) {
        long now = System.currentTimeMillis();
        // Any two toasts closer than 2000 ms apart in either direction are dropped; abs covers a
        // clock that moved backwards. For example, after a toast at 1000, one at 2500 is dropped
        // and one at 3000 is shown.
        if (Math.abs(now - lastToastTime) < 2000) {
            return;
        }
        lastToastTime = now;
        ToastUtil.show(text);
    }

    private void initView() {
        findViewById(R.id.image_close_button).setOnClickListener(clickListener);
        findViewById(R.id.image_left_layout).setOnClickListener(clickListener);
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.editor_note_title);

        final View submitButton = findViewById(R.id.button_play);
        submitButton.setOnClickListener(clickListener);
        // Send starts enabled only when pre-filled text exists. After that, the second watcher
        // enables it whenever the box is non-empty.
        submitButton.setEnabled(! TextUtils.isEmpty(noteContent));

        // 引用：<文摘/章评>
        TextView refView = (TextView) findViewById(R.id.share_reference);
        refView.setText(new StringBuilder()
                        .append(getIntent().getBooleanExtra("is_chapter_comment", false) ? "章评：" : "引用：")
                        .append(noteSign)
                        .toString());

        View publishSwitch = findViewById(R.id.switch_publish);
        publishSwitch.setOnClickListener(clickListener);
        // The switch starts on, but the can_publish check below decides the final state.
        publishSwitch.setSelected(true);// 默认开启
        publishStatusText = (TextView) findViewById(R.id.text_publish_desc);
        boolean canPublish = getIntent().getBooleanExtra("can_publish", false);
        if (canPublish) {
            publishStatusText.setText(R.string.publish_share_on);
        } else {
            // Without permission the switch is forced off and its listener removed, so the user
            // cannot turn it on.
            publishSwitch.setSelected(false);
            publishSwitch.setOnClickListener(null);
            publishStatusText.setText(R.string.publish_share_off);
        }
        // For chapter comments the description reads on and toggling is disabled. The selected
        // flag stays as set by the can_publish branch above.
        if (getIntent().getBooleanExtra("is_chapter_comment", false)) {
            publishStatusText.setText(R.string.publish_share_on);
            publishSwitch.setOnClickListener(null);
        }

        // 输入框控件
        inputBox = (EditText) findViewById(R.id.share_input);
        inputBox.setHint(getIntent().getBooleanExtra("is_chapter_comment", false) ? R.string.share_note_chapter_hint : R.string.share_note_hint);
        // Pre-filled text goes through the emoji builder, and the caret is placed at its end. A
        // null result puts the caret at 0.
        SpannableString content = EmojiHelper.buildEmojiText(inputBox, noteContent);
        inputBox.setText(content);
        inputBox.setSelection(content == null ? 0 : content.length());

        // Both watchers are added after the initial setText, so loading the pre-filled text
        // triggers neither of them.
        inputBox.addTextChangedListener(textWatcher);
        inputBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Warns when an edit starts while the text already holds 500 or more characters.
                // This is a separate toast from the throttled limit warning.
                if (s.length() >= 500) {
                    ToastUtil.show(R.string.share_content_is_too_long);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                submitButton.setEnabled(s != null && s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Puts the current text in the user_input_note extra with RESULT_OK. It returns true, so
     * callers go on to finish and show the success toast.
     */
    private boolean setNoteResult() {
        String comment = inputBox.getText().toString();
        Intent result = new Intent();
        result.putExtra("user_input_note", comment);
        setResult(RESULT_OK, result);
        return true;
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.note_share;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_share_layout);
        requestManager = new NetRequest();
        readIntentExtras();
        initView();
        setupEmojiView();

        // The handler is created after the views, so hideKeyboardAndFinish calls made before this
        // line finish directly.
        handler = new ActivityHandler(this);

        if (isLandscape) {
            // The 300 ms delay lets the window finish laying out before the keyboard is requested.
            handler.sendEmptyMessageDelayed(2, 300);
        }

        updateTopView(findViewById(R.id.image_close_button));
    }

    @Override
    protected void enterAnimation() {

    }

    @Override
    protected void exitAnimation() {

    }

    /**
     * Holds the activity weakly, so a delayed message still queued after the activity is gone does
     * nothing and does not keep it in memory.
     */
    private static class ActivityHandler extends Handler {
        private Reference<NoteShareHorizontalStyleActivity> activityRef;

        public ActivityHandler(NoteShareHorizontalStyleActivity activity) {
            activityRef = new WeakReference<NoteShareHorizontalStyleActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            NoteShareHorizontalStyleActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Message 2 opens the keyboard on the input box, and message 1 finishes the activity.
            // Other codes are ignored.
            switch (msg.what) {
                case 2:
                    Utils.showSoftInput(activity.inputBox);
                    break;
                case 1:
                    activity.finish();
                    break;
            }
        }
    }
}
