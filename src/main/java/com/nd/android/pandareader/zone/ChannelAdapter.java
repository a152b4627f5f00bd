/*
 * Shows the activity's channel list as rows with a title, an icon and a checkbox. Tapping a row
 * flips that channel's selected flag, re-checks the box to match, and asks the activity to update
 * its edit button. Icons load only while the activity's channelHelper is set.
 */
package com.nd.android.pandareader.zone;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.pandareader.R;
import com.nd.android.pandareader.zone.channel.ChannelItem;

import java.util.ArrayList;

/** The rows of the channel list: icon, title and a check the reader taps to choose the channel. */
class ChannelAdapter extends BaseAdapter {

    private final PyhChannelActivity activity;
    private final ArrayList channels;

    ChannelAdapter(PyhChannelActivity activity, ArrayList channels) {
        this.activity = activity;
        this.channels = channels;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids do not follow a channel when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused. A new row is inflated with attachToRoot false because the list
        // attaches rows itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_pyh_channel, parent, false);
        // The list is untyped, so any element that is not a ChannelItem throws ClassCastException
        // here.
        final ChannelItem channel = (ChannelItem) channels.get(position);
        ((TextView) row.findViewById(R.id.channel_title)).setText(channel.getTitle());
        if (activity.channelHelper != null) {
            activity.channelHelper.loadIcon((ImageView) row.findViewById(R.id.channel_icon), channel.getImage());
        }
        final CheckBox check = (CheckBox) row.findViewById(R.id.channel_check);
        check.setChecked(channel.isSelected());
        // A new listener is set on every bind, so a recycled row always acts on the channel it is
        // showing now. The box is set from the flipped flag, which keeps the two in step.
        row.setOnClickListener(v -> {
            channel.setSelected(!channel.isSelected());
            check.setChecked(channel.isSelected());
            activity.updateEditButton();
        });
        return row;
    }
}
