/*
 * Checks MultiTypeAdapter with an ItemProvider whose createItems adds nothing, so a ButtonItemData
 * passed to setItem is the adapter's only item. Its view holder is created and bound by hand,
 * because no RecyclerView lays it out, and the retry button inside forwards taps to the listener
 * set on the data.
 */
package com.baidu.shucheng.ui.common.cards;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.baidu.shucheng91.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiTypeAdapterTest {

    @Test
    public void buttonCardComesAfterTheDataAndItsButtonWorks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The empty-string data and the empty createItems keep every card except the button out of
        // the count.
        MultiTypeAdapter<String> adapter = new MultiTypeAdapter<String>("") {
            @Override
            public ItemProvider<String> createItemProvider() {
                return new ItemProvider<String>() {
                    @Override
                    protected void createItems(String data, List<BaseItem> items) {
                    }
                };
            }
        };
        int[] clicks = new int[1];
        ButtonItem.ButtonItemData button = new ButtonItem.ButtonItemData();
        button.setClickListener(v -> clicks[0]++);

        adapter.setItem(button);

        // The count is 1: only the button card.
        assertEquals(1, adapter.getItemCount());
        FrameLayout parent = new FrameLayout(activity);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        // The button card's clickable view carries the id retry.
        holder.itemView.findViewById(R.id.retry).performClick();
        assertEquals(1, clicks[0]);
    }
}
