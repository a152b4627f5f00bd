package com.baidu.shucheng.ui.comment;

import android.app.Activity;

import com.baidu.shucheng.ui.home.HomeActivity;

/**
 * The "me" tab's "my comments": the signed-in user's comments are listed on his own home page
 * (HomeActivity, under his profile and recent books), which this opens.
 */
public class MyCommentListActivity {

    public static void start(Activity activity) {
        HomeActivity.launch(activity);
    }
}
