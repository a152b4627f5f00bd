/*
 * Bottom-docked dialog where the reader writes a note on selected text, or a chapter comment, and
 * can optionally publish it. Callers open it through the static start methods, which pack the
 * book, chapter, selection range and flags into the Intent. onCreate then reads those extras and
 * builds the views and emoji panel. On submit the text is either only returned as the activity
 * result, or first posted to the server when the publish switch is selected. Closing goes through
 * dismiss and a delayed WeakHandler message, and finish caches any unsent text so initView can
 * restore it next time.
 */
package com.baidu.shucheng91.bookread.text;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.shucheng91.R;
import com.baidu.netprotocol.CommentPermissionBean;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.cloud.NoteCacheManager;
import com.baidu.shucheng.ui.comment.emoji.EmojiContainerView;
import com.baidu.shucheng.ui.comment.emoji.EmojiHelper;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.common.text.HtmlTextUtils;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.ThemeUtils;
import com.baidu.shucheng91.util.Utils;

import com.baidu.shucheng.ui.account.AccountManager;
import app.reader.base.comment.permission.CommentPermissionHandler;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng.net.model.ApiResponse;
import com.nd.android.pandareaderlib.util.Logger;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteShareActivity extends BaseActivity {

    /**
     * Set from the is_landscape extra. When true, onCreate posts a delayed message that opens the
     * soft keyboard.
     */
    private boolean isLandscape;
    private EditText contentEdit;
    /**
     * Initial note text from the Intent. When it is empty, initView falls back to the cached
     * draft.
     */
    private String noteContent;
    /**
     * Quoted text shown after the label prefix. It is part of the draft cache key and, for
     * non-chapter comments, of the server request.
     */
    private String noteSign;
    private NetRequest netRequester;
    private TextView publishLabel;
    /**
     * Created in onCreate after initView. Until it exists, dismiss finishes directly.
     */
    private Handler handler;
    private long lastToastTime;

    /**
     * Null-safe length: returns 0 for null or empty text.
     */
    private int countChars(String text) {
        if (!TextUtils.isEmpty(text)) {
            return text.length();
        }
        return 0;
    }

    private void applyTheme() {
        // Runs before super.onCreate, so the day or night style is in place before the window and
        // content view are built.
        setTheme(ReaderSettings.isDayMode() ?
                R.style.gj : R.style.gl);
    }

    private void dismiss() {
        // The keyboard is hidden first. Message 1 then makes WeakHandler finish 150 ms later
        // instead of at once.
        Utils.hideSoftInput(contentEdit);
        if (handler != null) {
            handler.sendEmptyMessageDelayed(1, 150);
        } else {
            finish();
        }
    }

    /**
     * Copies the landscape flag, quoted text and initial content out of the Intent. It must run
     * before initView, which reads noteContent and noteSign.
     */
    private void readIntent() {
        Intent intent = getIntent();
        isLandscape = intent.getBooleanExtra("is_landscape", false);
        noteSign = intent.getStringExtra("note_sign");
        noteContent = intent.getStringExtra("note_content");
        if (!TextUtils.isEmpty(noteContent)) {
        }
    }

    /**
     * Binds the emoji panel to the edit box, the toggle button and the root view. It runs after
     * initView because it needs contentEdit to be set already.
     */
    private void initEmojiPanel() {
        EmojiContainerView emojiView = (EmojiContainerView) findViewById(R.id.l_);
        emojiView.setDayTheme(ReaderSettings.isDayMode());
        ImageView emojiBtn = (ImageView) findViewById(R.id.note_emoji_button);
        emojiView.bindEditText(contentEdit);
        emojiView.bindEmojiButton(emojiBtn);
        emojiView.bindRootView(findViewById(R.id.al));
        ThemeUtils.apply(this);
    }

    private void submitNote() {
        String bookId = getIntent().getStringExtra("book_id");
        String chapterId = getIntent().getStringExtra("chapter_id");
        int paragraphIndex = getIntent().getIntExtra("paragraph_number", 0);
        int start = getIntent().getIntExtra("text_start_index", 0);
        int end = getIntent().getIntExtra("text_end_index", 0);
        String paragraphId = getIntent().getStringExtra("paragraph_md5");
        boolean isChapterComment = getIntent().getBooleanExtra("is_chapter_comment", false);
        // For a chapter comment the paragraph index, range, paragraph id and quoted text are sent
        // as 0 or empty, so only the book, chapter and text identify it.
        String url = UrlBuilder.buildNoteCommentUrl(bookId, chapterId, 0, contentEdit.getText().toString(),
                isChapterComment ? 0 : paragraphIndex, isChapterComment ? 0 : start, isChapterComment ? 0 : end, isChapterComment ? "" : paragraphId, isChapterComment ? "" : noteSign);
        Logger.debug("xxxxxx", "url is " + url);
        // The waiting indicator is hidden in both callbacks, whether the request succeeds or
        // fails.
        showWaiting(false, 0);
        netRequester.pull(NetRequest.RequestType.QT, 0, url, ApiResponse.class, null, null, new PullCallback<ApiResponse>() {
            @Override
            public void onPulled(int id, ApiResponse result, NetRequest.ResponseInfo responseInfo) {
                hideWaiting();
                // Code 0 is success. The optional cm_id from the data JSON goes to
                // Utils.handleCommentPublished; a JSON parse error is only printed and does not
                // stop the success path.
                if (result != null && result.getCode() == 0) {
                    String json = result.getData();
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            JSONObject obj = new JSONObject(json);
                            String cmId = obj.optString("cm_id");
                            Utils.handleCommentPublished(NoteShareActivity.this, bookId, cmId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (setNoteResult()) {
                        // Emptying the box before dismiss keeps finish from caching the
                        // already-published text as a draft.
                        contentEdit.setText("");
                        dismiss();
                        ToastUtil.showToast(R.string.a22);
                    }
                } else if (result != null && result.getCode() == 10009 && !TextUtils.isEmpty(result.getData())) {
                    CommentPermissionBean ins = CommentPermissionBean.getIns(result.getData());
                    CommentPermissionHandler.handle(NoteShareActivity.this, ins);
                } else {
                    String msg = null;
                    if (result != null) {
                        msg = result.getMessage();
                    }
                    if (TextUtils.isEmpty(msg)) {
                        msg = getString(R.string.a21);
                    }
                    ToastUtil.showToast(msg);
                }
            }

            @Override
            public void onError(int id, int errorCode, NetRequest.ResponseInfo responseInfo) {
                hideWaiting();
                ToastUtil.showToast(R.string.a21);
            }
        }, true, true);
    }

    // Shows the message at most once every two seconds.
    private void showThrottledToast(String msg) {
        // Math.abs lets a clock set back by two seconds or more re-allow the message. Example: last
        // shown at 10000, now 11500, gap 1500, so the message is skipped.
        long tickTime = System.currentTimeMillis();
        long relatedTime = Math.abs(tickTime - lastToastTime);
        if (relatedTime >= 2000) {
            lastToastTime = tickTime;
        } else {
            return;
        }
        ToastUtil.showToast(msg);
    }

    /**
     * Enforces the 500-character and 35-line limits by saving the text and cursor before each
     * change and restoring them in afterTextChanged.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        private String beforeText = null;
        private String changedText = null;

        private int selectionStart;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // Saved before the edit so that a rejected change can be undone.
            beforeText = charSequence.toString();
            selectionStart = contentEdit.getSelectionStart();
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            changedText = charSequence.toString();
        }

        @Override
        public void afterTextChanged(Editable editable) {

            // changedText is the whole text after the edit. For example, pasting 5 characters into
            // 498 gives 503, so a toast shows and the box goes back to the 498-character text.
            int editCount = countChars(changedText);
            int textLine = contentEdit.getLineCount();

            // Revert the edit when the note exceeds 500 characters or 35 lines.
            if (editCount > 500 || textLine > 35) {
                if (editCount > 500) {
                    showThrottledToast(getString(R.string.e4, 500));
                } else if (textLine > 35) {
                    showThrottledToast(getString(R.string.e1));
                }

                editCount = countChars(beforeText);
                int position = selectionStart;
                // setText re-enters this watcher. When the restored text is within the limits,
                // that nested pass leaves it alone.
                contentEdit.setText(beforeText);
                // Puts the cursor back where it was before the rejected edit.
                contentEdit.setSelection(position);
            }
        }
    };

    private void initView() {
        findViewById(R.id.al).setOnClickListener(clickListener);
        View submit = findViewById(R.id.ky);
        submit.setOnClickListener(clickListener);
        // Submit starts enabled only when some content was passed in.
        submit.setEnabled(!TextUtils.isEmpty(noteContent));
        ((TextView) findViewById(R.id.om)).setText(
                new StringBuilder().append(getIntent().getBooleanExtra("is_chapter_comment", false)
                        ? "章评：" : "引用：").append(noteSign).toString());
        View switcher = findViewById(R.id.ov);
        switcher.setOnClickListener(clickListener);
        // The publish switch starts selected. When can_publish is false it is deselected, stops
        // responding to clicks and shows the non-publish label.
        switcher.setSelected(true);
        publishLabel = (TextView) findViewById(R.id.ow);
        if (getIntent().getBooleanExtra("can_publish", false)) {
            publishLabel.setText(R.string.xn);
        } else {
            switcher.setSelected(false);
            switcher.setOnClickListener(null);
            publishLabel.setText(R.string.xm);
        }
        // For a chapter comment the label is forced to the publish text and the switch stops
        // responding to clicks. Its selected state is whatever the can_publish branch left.
        if (getIntent().getBooleanExtra("is_chapter_comment", false)) {
            publishLabel.setText(R.string.xn);
            switcher.setOnClickListener(null);
        }
        contentEdit = (EditText) findViewById(R.id.ns);
        contentEdit.setHint(getIntent().getBooleanExtra("is_chapter_comment", false) ?
                R.string.cv : R.string.d4);
        String noteText = noteContent;
        // When no content was passed, the draft cached under chapter, start index and quoted text
        // is restored and removed, so it is used only once.
        if (TextUtils.isEmpty(noteText)) {
            final String noteKey = NoteCacheManager.buildKey(getIntent().getStringExtra("chapter_id"), getIntent().getIntExtra("text_start_index", 0), noteSign);
            String cachedNote = NoteCacheManager.getInstance().get(noteKey);
            NoteCacheManager.getInstance().remove(noteKey);
            noteText = Utils.valueOrDefault(cachedNote, "");
            submit.setEnabled(!TextUtils.isEmpty(noteText));
        }
        // EmojiHelper turns the text into a SpannableString for the edit box. The cursor is then
        // placed at its end, or at 0 when the result is null.
        SpannableString text = EmojiHelper.buildEmojiText(contentEdit, noteText);
        contentEdit.setText(text);
        contentEdit.setSelection(text != null ? text.length() : 0);
        contentEdit.addTextChangedListener(textWatcher);
        // This second watcher keeps the submit button in step with the text and warns at length
        // 500. The first watcher handles the limits.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Warns each time an edit begins on text that is already 500 or more characters
                // long. This toast is not throttled.
                if (charSequence.length() >= 500) {
                    ToastUtil.showToast(R.string.ai);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any character, whitespace included, enables submit. Blank text is rejected
                // later, in the click handler.
                submit.setEnabled(s != null && s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // A tap on the root view, the same view the emoji panel receives, closes the
                // dialog.
                case R.id.al:
                    dismiss();
                    break;
                case R.id.ky:
                    String editContent = contentEdit.getText().toString();
                    // Empty or whitespace-only text is refused before anything else is checked.
                    if (TextUtils.isEmpty(editContent) || TextUtils.isEmpty(editContent.trim())) {
                        ToastUtil.showToast(R.string.g1);
                        return;
                    }
                    // The switch's selected state chooses between publishing and keeping the note
                    // local. Publishing needs a login and at least 5 characters: 4 characters are
                    // refused with a toast, 5 pass.
                    boolean publishToServer = findViewById(R.id.ov).isSelected();
                    if (publishToServer && !AccountManager.isLoggedIn()) {
                        // The login screen opens and nothing is submitted, so the user has to tap
                        // submit again after logging in.
                        LoginActivity.startUpdatingUserInfo(NoteShareActivity.this, false);
                        return;
                    }
                    if (publishToServer) {
                        if (contentEdit.getText().length() < 5) {
                            ToastUtil.showToast("发布内容需要大于5个字");
                            return;
                        }
                        submitNote();
                    } else if (setNoteResult()) {
                        contentEdit.setText("");
                        dismiss();
                        ToastUtil.showToast(R.string.a22);
                    }
                    break;
                case R.id.ov:
                    // Toggles the switch and shows the matching publish or non-publish label.
                    boolean isSelect = !v.isSelected();
                    v.setSelected(isSelect);
                    publishLabel.setText(isSelect ? R.string.xn : R.string.xm);
                    break;
            }
        }
    };

    /**
     * Hands the current text back under user_input_note with RESULT_OK. The caller receives it for
     * the request code given at launch.
     */
    private boolean setNoteResult() {
        String result = contentEdit.getText().toString();
        Intent intent = new Intent();
        intent.putExtra("user_input_note", result);
        setResult(Activity.RESULT_OK, intent);
        return true;
    }

    public void applyBottomDialogLayout() {
        // Docks the window to the bottom with zero offsets.
        setWindowGravity(Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void finish() {
        super.finish();
        // Any text still in the box is stored under the same chapter, start index and quoted-text
        // key that initView reads. This lets an unsent draft survive closing.
        if (contentEdit.getText() != null && !TextUtils.isEmpty(contentEdit.getText().toString())) {
            String chapterId = getIntent().getStringExtra("chapter_id");
            int start = getIntent().getIntExtra("text_start_index", 0);
            NoteCacheManager.getInstance().put(NoteCacheManager.buildKey(chapterId, start, noteSign), contentEdit.getText().toString());
        }
    }

    @Override
    public BaseActivity.ActivityType getActivityType() {
        return BaseActivity.ActivityType.note_share;
    }

    /**
     * Empty body, so no exit animation runs from this hook.
     */
    @Override
    protected void exitAnimation() {

    }

    /**
     * Empty body, so no enter animation runs from this hook. onCreate sets the transition itself.
     */
    @Override
    protected void enterAnimation() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        // Order matters: the theme is applied before super, netRequester exists before any submit,
        // and readIntent, initView and initEmojiPanel each depend on the step before.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e2);
        netRequester = new NetRequest();
        applyBottomDialogLayout();
        readIntent();
        initView();
        initEmojiPanel();
        handler = new NoteShareActivity.WeakHandler(this);
        if (isLandscape) {
            // In landscape the keyboard opens 300 ms after creation through message 2.
            handler.sendEmptyMessageDelayed(2, 300);
        }
        // Applies the orientation value that the launcher put in the Intent.
        setScreen(getIntent().getIntExtra("orientation", 0), false);

        overridePendingTransition(R.anim.k4, R.anim.j5);
    }

    /**
     * Holds the activity only weakly, so a pending delayed message does not keep a closed activity
     * alive. Messages that arrive after it is collected are dropped. Message 1 finishes the
     * activity and message 2 shows the keyboard.
     */
    private static class WeakHandler extends Handler {

        private Reference<NoteShareActivity> activityReference;

        public WeakHandler(NoteShareActivity activity) {
            activityReference = new WeakReference<NoteShareActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            NoteShareActivity activity = activityReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    activity.finish();
                    break;
                case 2:
                    Utils.showSoftInput(activity.contentEdit);
                    break;
            }
        }
    }

    /** From a chapter's comment pop-up: the share is a chapter comment (the book's title is the callers'). */
    public static void start(Activity activity, String noteSign, String noteContent, int or, int requestCode, String bookId, String chapterId, int paragraphIndex,
                             int start, int end, String paragraphMd5, String bookTitle) {
        // Sets both canPublish and isChapterComment to true.
        startNoteShareWithFlags(activity, noteSign, noteContent, or, requestCode, bookId, chapterId, paragraphIndex, start, end, paragraphMd5, true, true);
    }

    /**
     * Launch for a text-selection note: the caller chooses canPublish and isChapterComment is
     * false.
     */
    public static void startNoteShare(Activity activity, String noteSign, String noteContent, int or, int requestCode, String bookId, String chapterId, int paragraphIndex,
                                      int start, int end, String paragraphMd5, boolean canPublish) {
        startNoteShareWithFlags(activity, noteSign, noteContent, or, requestCode, bookId, chapterId, paragraphIndex, start, end, paragraphMd5, canPublish, false);
    }

    /**
     * The or value chooses the target. 0 opens this class with key_do_not_show_anim; any other
     * value opens NoteShareHorizontalStyleActivity. Only or == 1 also sets is_landscape, so or ==
     * 2 opens the horizontal style without the automatic keyboard.
     */
    public static void startNoteShareWithFlags(Activity activity, String noteSign, String noteContent, int or, int requestCode, String bookId, String chapterId, int paragraphIndex,
                                               int start, int end, String paragraphMd5, boolean canPublish, boolean isChapterComment) {
        Intent intent = null;
        if (or == 0) {
            intent = new Intent(activity, NoteShareActivity.class);
            intent.putExtra("key_do_not_show_anim", "no");
        } else {
            intent = new Intent(activity, NoteShareHorizontalStyleActivity.class);
        }
        intent.putExtra("note_sign", noteSign);
        // Content is stripped of HTML and trimmed, so whitespace-only content arrives empty and
        // makes initView use the cached draft.
        intent.putExtra("note_content", HtmlTextUtils.toPlainText(noteContent).trim());
        intent.putExtra("book_id", bookId);
        intent.putExtra("chapter_id", chapterId);
        intent.putExtra("paragraph_number", paragraphIndex);
        intent.putExtra("text_start_index", start);
        intent.putExtra("text_end_index", end);
        intent.putExtra("paragraph_md5", paragraphMd5);
        intent.putExtra("can_publish", canPublish);
        intent.putExtra("is_chapter_comment", isChapterComment);
        intent.putExtra("orientation", or);
        if (or == 1) {
            intent.putExtra("is_landscape", true);
        }
        // Started for a result so the caller gets the text that setNoteResult stores.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Sets the gravity and offsets, and forces both the window's width and height to MATCH_PARENT.
     */
    public void setWindowGravity(int gravity, int x, int y) {
        Window window = getWindow();
        window.setGravity(gravity);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.x = x;
        lp.y = y;
        window.setAttributes(lp);
    }
}
