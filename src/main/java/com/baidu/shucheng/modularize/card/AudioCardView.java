/*
 * Shows an audio card made of a list of audio chapters, cut to a display count, and a bottom text
 * link. createView inflates the root. bindView finds the list and the bottom text, restores
 * CardAudioBean and CardBean from a saved ModuleData bundle, reports a card-show statistic once,
 * then calls refreshContent. setData later replaces cardAudio and calls refreshContent again.
 * refreshContent feeds the inner AudioListAdapter, which copies the items into its own list and
 * fills each row through a recycled holder.
 */
package com.baidu.shucheng.modularize.card;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.baidu.shucheng.modularize.bean.AudioBean;
import com.baidu.shucheng.modularize.bean.CardAudioBean;
import com.baidu.shucheng.modularize.bean.CardBean;
import com.baidu.shucheng.modularize.common.BaseModule;
import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.modularize.view.InternalListView;
import com.baidu.shucheng.ui.listen.view.CusPlayLoadingView;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.StatHelper;

import java.util.ArrayList;

public class AudioCardView extends BaseModule {

    private TextView bottomText;
    private InternalListView listView;
    /**
     * Created with the card so it exists before bindView attaches it to the list; it keeps its own
     * copy of the items.
     */
    private AudioListAdapter adapter = new AudioListAdapter();
    /**
     * Latest card payload, read by refreshContent and by the bottom-text click listener when a
     * click happens, so a later setData changes the link target.
     */
    private CardAudioBean cardAudio;
    /**
     * Full list taken from cardAudio before the adapter cuts it to the display count.
     */
    private ArrayList<AudioBean> audioList;
    /**
     * Card metadata from the bundle's extend object, used here only for the show statistic.
     */
    private CardBean cardBean;

    public AudioCardView(Context context) {
        super(context);
    }

    /**
     * 格式化持续时间
     * @return 持续时间
     */
    private String formatDuration(int duration) {
        String durationStr = "";
        // Splits a count of seconds: 3725 gives seconds 5 and minutes 62, which the next branch
        // turns into 1 hour 2 minutes, returning "1:2:5"; 125 returns "2:5". No zero padding is
        // added to any part.
        int seconds = duration % 60;
        int minutes = duration / 60;
        int hours = 0;
        if (minutes >= 60) {
            hours = minutes / 60;
            minutes = minutes % 60;
        }
        // The hours part appears only when the duration reaches at least one hour.
        if (hours == 0) {
            durationStr = minutes + ":" + seconds;
        } else {
            durationStr = hours + ":" + minutes + ":" + seconds;
        }
        return durationStr;
    }

    /**
     * Does nothing until cardAudio is set. The cast needs the bean's list to be an ArrayList. The
     * bottom text changes only when an r_bottom object exists, otherwise the earlier text stays.
     * bottomText is assigned in bindView, so this path relies on bindView having run.
     */
    private void refreshContent() {
        if (this.cardAudio != null){
            audioList = (ArrayList<AudioBean>) cardAudio.getData();
            adapter.setItems(audioList, cardAudio.getData_display_num());
            if (cardAudio.getR_bottom() != null) {
                bottomText.setText(cardAudio.getR_bottom().getText());
            }
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent,
                           boolean attachToParent) {
        // Inflates a new root on every call with attachToParent fixed to false; the parent only
        // supplies layout params.
        rootView = LayoutInflater.from(context).inflate(
                R.layout.card_audio_list_layout, parent, false);
        return rootView;
    }

    @Override
    public void bindView(View view, Bundle savedInstanceState) {
        // Looks views up through rootView rather than the passed view, so createView must have run
        // first.
        listView = rootView.findViewById(R.id.book_catalog_lv);
        bottomText = rootView.findViewById(R.id.book_shelf_tv);
        bottomText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without bottom data the click does nothing.
                if (cardAudio != null && cardAudio.getR_bottom() != null) {
                    ModuleRouter.openHref(view.getContext(),
                            cardAudio.getR_bottom().getHref());
                }
            }
        });
        listView.setAdapter(adapter);
        // Without a saved bundle the card stays empty until setData supplies data.
        if (savedInstanceState != null) {
            ModuleData moduleData = savedInstanceState
                    .getParcelable(ModuleData.KEY);
            if (moduleData != null) {
                cardAudio = (CardAudioBean) moduleData.getData();
                cardBean = ((CardBean) moduleData.getExtendObj());
                // 首次展示时上报一次统计
                if (moduleData.getShowState() == 0) {
                    if (cardBean != null) {
                        StatHelper.reportCardShow(context, cardBean.getPageId(),
                                cardBean.getCardid(), cardBean.getBck());
                        // The show state is written back into the ModuleData, so binding the same
                        // object again skips the report; if cardBean is null the state stays 0 and
                        // a later bind tries again.
                        moduleData.setShowState(1);
                    }
                }
            }
        }
        refreshContent();
    }

    @Override
    public void setData(ModuleData data) {
        // Null data keeps the previous cardAudio, but the content is still refreshed.
        if (data != null) {
            cardAudio = (CardAudioBean) data.getData();
        }
        refreshContent();


    }

    /**
     * Row adapter for the audio list; it holds its own list, so later changes to the bean's list
     * do not reach it until setItems runs again.
     */
    class AudioListAdapter extends BaseAdapter {

        private ArrayList<AudioBean> items;


        /**
         * Rebuilds the list by creating or clearing it, then copying at most audioSize items: 8
         * items with audioSize 5 copies the first five, 3 items copies all three, and audioSize 0
         * copies none. A null source leaves the list empty.
         */
        public void setItems(ArrayList<AudioBean> items,int audioSize) {
            if (this.items == null) {
                this.items = new ArrayList<AudioBean>();
            } else {
                this.items.clear();
            }
            if (items == null) {
                this.items.clear();
            } else {
                this.items.addAll(items.size() > audioSize ? items.subList(0, audioSize) : items);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Zero rows until the first setItems call.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position,  View convertView,
                            ViewGroup parent) {
            // Views are looked up once per inflated row and reused through the tag on recycled
            // rows.
            AudioItemHolder holder = null;
            if (convertView == null) {
                holder = new AudioItemHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.catalog_listview_item, parent, false);
                holder.bookName = (TextView) convertView
                        .findViewById(R.id.book_catalog_audio_item_book_name_tv);
                holder.chapterName = (TextView) convertView
                        .findViewById(R.id.book_catalog_item_tv);
                holder.duration = (TextView) convertView
                        .findViewById(R.id.book_catalog_audio_item_durayion_tv);
                holder.loadingView = (CusPlayLoadingView) convertView
                        .findViewById(R.id.book_catalog_audio_item_loading_view);
                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.book_catalog_item_ck);
                convertView.setTag(holder);
            } else {
                holder = (AudioItemHolder) convertView.getTag();

            }
            // Texts are set only for a non-null item; otherwise a recycled row keeps its old
            // texts.
            AudioBean item = (AudioBean) getItem(position);
            if (item != null) {
                holder.bookName.setText(item.getBookname());
                holder.duration.setText(formatDuration(item.getDuration()));
                holder.chapterName.setText(item.getChaptername());
            }
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                }
            });
            return convertView;
        }

        class AudioItemHolder {
            private CheckBox checkBox;
            private TextView bookName;
            private TextView chapterName;
            private TextView duration;
            private CusPlayLoadingView loadingView;
        }

    }
}
