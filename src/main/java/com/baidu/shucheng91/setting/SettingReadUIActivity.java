/*
 * Builds one radio button per entry of the read_ui_format string array and checks the one matching
 * the stored format type. Whenever the checked button changes, its index is written back to
 * ReaderSettings. Each button carries its array index as its tag, so the array order must match
 * the format types.
 */
package com.baidu.shucheng91.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.SlidingBackActivity;

/**
 * The reading layout: one of the four preset spacings or the customized one (format types 0..4 of
 * ReaderSettings).
 */
public class SettingReadUIActivity extends SlidingBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_read_ui);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RadioGroup group = findViewById(R.id.read_ui_format_group);
        String[] names = getResources().getStringArray(R.array.read_ui_format);
        for (int i = 0; i < names.length; i++) {
            RadioButton button = new RadioButton(this);
            button.setId(View.generateViewId());
            // The tag holds the index that becomes the format type, because generated view ids
            // carry no order.
            button.setTag(i);
            button.setText(names[i]);
            group.addView(button);
            // Checking happens before the change listener is set, so the initial selection does
            // not write the setting back; a stored type outside the array checks no button.
            if (i == ReaderSettings.getFormatType()) {
                group.check(button.getId());
            }
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked id back to its button and stores its tag; for example, the
                // third entry stores 2.
                ReaderSettings.setFormatType((Integer) group.findViewById(checkedId).getTag());
            }
        });
    }
}
