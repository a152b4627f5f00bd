/*
 * Lays out three children in a FlowLayout 100 pixels wide and checks where the third one wraps.
 */
package com.baidu.shucheng91.common.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    private View child(FlowLayout layout, int width, int height) {
        View view = new View(RuntimeEnvironment.getApplication());
        layout.addView(view, new ViewGroup.LayoutParams(width, height));
        return view;
    }

    @Test
    public void childrenWrapOntoANewLineWhenTheRowIsFull() {
        FlowLayout layout = new FlowLayout(RuntimeEnvironment.getApplication());
        layout.setHorizontalSpacing(10);
        layout.setVerticalSpacing(5);
        View first = child(layout, 60, 40);
        View second = child(layout, 30, 20);
        View third = child(layout, 50, 40);

        // Worked numbers: the first child spans 0 to 60, and the second starts at 60 + 10 spacing
        // = 70 and ends exactly at 100, so it fits. The third would need 100 + 10 + 50, so it
        // wraps to a new row at top 40 (the tallest child of row one) + 5 = 45, and the total
        // height is 45 + 40 = 85.
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // layout gives the children their left and top positions, which measure alone does not
        // set.
        layout.layout(0, 0, 100, layout.getMeasuredHeight());

        assertEquals(0, first.getLeft());
        assertEquals(70, second.getLeft());
        assertEquals(0, second.getTop());
        assertEquals(0, third.getLeft());
        assertEquals(45, third.getTop());
        assertEquals(85, layout.getMeasuredHeight());
    }
}
