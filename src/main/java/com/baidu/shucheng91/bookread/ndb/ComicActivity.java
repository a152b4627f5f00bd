package com.baidu.shucheng91.bookread.ndb;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.ToastUtil;
import com.nd.android.pandareaderlib.parser.ndb.NdbParser;

/**
 * The screen of an NDB comic file (the intent's data; "sectOffset" the page read). The file must be
 * an NDB book of this screen's kind, else it closes with a toast; then the copy-protection check
 * runs, which refuses every book here (no licence key is made): a dialog says so and the screen
 * closes with it.
 */
public class ComicActivity extends BaseActivity {

    @Override
    public ActivityType getActivityType() {
        return ActivityType.comic;
    }

    /** The kind of NDB book this screen shows. */
    protected int getBookType() {
        return NdbParser.TYPE_COMIC;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        NdbParser parser = data == null ? null : NdbParser.open(data.getPath());
        if (parser == null || parser.getType() != getBookType()) {
            ToastUtil.show(R.string.invalid_pdb);
            finish();
            return;
        }
        if (!parser.verify(this)) {
            new AlertDialog.Builder(this).setMessage(R.string.failed_load_help_protection)
                    .setPositiveButton(R.string.do_ok, (dialog, which) -> finish())
                    .setOnCancelListener(dialog -> finish()).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NdbParser.release();
    }
}
