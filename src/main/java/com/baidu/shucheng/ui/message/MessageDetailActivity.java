/*
 * Opens the detail screen for one message conversation. onCreate reads the conversation type, peer
 * id and template type from the intent, then asks MessageTypeHelper which fragment fits. It adds
 * that fragment to the container view. start() writes the same three extra keys that onCreate
 * reads, so the two must stay in step. A negative conversation type, or one no helper check
 * accepts, shows a toast and finishes the activity.
 */
package com.baidu.shucheng.ui.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.shucheng.ui.message.fragment.AnnouncementFragment;
import com.baidu.shucheng.ui.message.fragment.ChatFragment;
import com.baidu.shucheng.ui.message.fragment.NotificationFragment;
import com.baidu.shucheng.ui.message.fragment.WelfareFragment;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.R;

/**
 * 消息详情界面
 */
public class MessageDetailActivity extends SlidingBackActivity {

    /**
     * Set in onCreate before any show method runs, and passed into every fragment's newInstance.
     */
    private int conversationType;

    private void showAnnouncementFragment(String faUserId) {
        // After recreation the fragment manager restores the fragment added earlier during
        // super.onCreate, so this check stops a second fragment being stacked in the container;
        // commitAllowingStateLoss does not throw if state was already saved.
        if(getSupportFragmentManager().findFragmentById(R.id.container) ==null){
            AnnouncementFragment dialog = AnnouncementFragment.newInstance(conversationType,faUserId);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container,dialog)
                    .commitAllowingStateLoss();
        }
    }

    private void showSystemDetailFragment(String faUserId) {
        if(getSupportFragmentManager().findFragmentById(R.id.container) ==null){
            NotificationFragment dialog = NotificationFragment.newInstance(conversationType,faUserId);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container,dialog)
                    .commitAllowingStateLoss();
        }
    }

    private void showChatFragment(String faUserId, int templateType) {
        if(getSupportFragmentManager().findFragmentById(R.id.container) ==null){
            ChatFragment dialog = ChatFragment.newInstance(conversationType,faUserId,templateType);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container,dialog)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * The extra keys here must match the ones read in onCreate; type becomes the template type
     * there.
     */
    public static void start(Context context, int conversationType, String faUserId, int type) {
        Intent intent = new Intent(context,MessageDetailActivity.class);
        intent.putExtra("conversation_type",conversationType);
        intent.putExtra("conversation_with",faUserId);
        intent.putExtra("conversation_template_type",type);
        context.startActivity(intent);
    }

    /**
     * Used for both template and secondary template messages; both get the same WelfareFragment.
     */
    private void showTemplateFragment(String faUserId, int templateType) {
        if(getSupportFragmentManager().findFragmentById(R.id.container) ==null){
            WelfareFragment dialog = WelfareFragment.newInstance(conversationType,faUserId);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container,dialog)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message_detail);
        // A missing extra yields -1, which the check below rejects; a missing template type yields
        // 0.
        conversationType = getIntent().getIntExtra("conversation_type",-1);
        String faUserId = getIntent().getStringExtra("conversation_with");
        int templateType = getIntent().getIntExtra("conversation_template_type",0);

        if(conversationType < 0){
            ToastUtil.showToast(R.string.not_support_message_type);
            finish();
            return;
        }

        // The checks run in this order and the first match wins, so a type accepted by two helpers
        // gets the earlier fragment.
        if(MessageTypeHelper.isAnnouncement(templateType,conversationType)){
            showAnnouncementFragment(faUserId);
        }else if(MessageTypeHelper.isSystemMessage(templateType,conversationType)){
            showSystemDetailFragment(faUserId);
        }else if(MessageTypeHelper.isChat(templateType,conversationType)){
            showChatFragment(faUserId, templateType);
        }else if(MessageTypeHelper.isTemplateMessage(templateType,conversationType)||MessageTypeHelper.isSecondaryTemplateMessage(templateType,conversationType)){
            showTemplateFragment(faUserId,templateType);
        }else {
            // finish() does not return from the method, so the top view below is still updated for
            // this closing activity.
            ToastUtil.showToast(R.string.not_support_message_type);
            finish();
        }
        View root = findViewById(R.id.container);
        updateTopView(root);
    }
}
