package com.nd.android.pandareader.zone.softwarecommend;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.nd.android.pandareader.R;

/**
 * Opened from the download's notification: tells that the program is still downloading.
 */
public class SoftwareCommendLoadingDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.software_downloading);
        setContentView(text);
    }
}
