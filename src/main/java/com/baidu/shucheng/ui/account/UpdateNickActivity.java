/*
 * Edits the nickname, prefilled from the nick_name extra. The trimmed text is sent in the update
 * URL. Code 0 refreshes the account and closes the screen; any other answer or a network error
 * hides the waiting dialog and shows a failure toast.
 */
package com.baidu.shucheng.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;

/** Changes the signed-in user's nickname (the profile screen's nickname row). */
public class UpdateNickActivity extends SlidingBackActivity implements View.OnClickListener {

    private EditText nickInput;
    /**
     * One request manager per screen, used for the single save request.
     */
    private final NetRequest requestManager = new NetRequest();

    public static void start(Context context, String nickName) {
        Intent intent = new Intent(context, UpdateNickActivity.class);
        intent.putExtra("nick_name", nickName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_nick);
        ((TextView) findViewById(R.id.title)).setText(R.string.my_info_nickname);
        nickInput = (EditText) findViewById(R.id.nick_input);
        // When the extra is present, the field is prefilled and the cursor is placed after the
        // last character.
        String nickName = getIntent().getStringExtra("nick_name");
        if (!TextUtils.isEmpty(nickName)) {
            nickInput.setText(nickName);
            nickInput.setSelection(nickName.length());
        }
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.nick_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back layout and the save button have this listener, so everything below handles
        // save.
        if (v.getId() == R.id.back_layout) {
            finish();
            return;
        }
        // The text is trimmed, so a name made only of spaces counts as empty and is rejected
        // before any request.
        String nickName = nickInput.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            ToastUtil.show(R.string.nick_empty);
            return;
        }
        showWaiting(false, 0);
        // The nickname goes into the URL and no form body is sent.
        requestManager.request(NetRequest.RequestType.ACT, 7001, UrlBuilder.getUpdateNickNameUrl(nickName),
                ApiResponse.class, null, null, new PullCallback<ApiResponse>() {
                    @Override
                    public void onPulled(int id, ApiResponse data, NetRequest.ResponseInfo info) {
                        hideWaiting();
                        if (data != null && data.getCode() == 0) {
                            // The profile is read again so the screens showing the name follow.
                            AccountManager.getInstance().refresh(true);
                            finish();
                        } else {
                            // The screen stays open with the typed name, so the user can save
                            // again.
                            ToastUtil.show(R.string.change_nickname_failed);
                        }
                    }

                    @Override
                    public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
                        hideWaiting();
                        ToastUtil.show(R.string.change_nickname_failed);
                    }
                }, true);
    }
}
