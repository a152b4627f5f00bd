/*
 * When the view with the first id in parent is clicked, it empties the EditText with the second id
 * found in the clicked view's parent; any exception there is ignored.
 */
package com.baidu.shucheng91.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public class ClearTextHelper {

    public static void bind(View parent) {
        parent.findViewById(2131296845).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    ((EditText)((ViewGroup)v.getParent()).findViewById(2131297192)).setText("");
                } catch (Exception e) { }
            }

        });
    }

}
