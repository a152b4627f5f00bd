/*
 * Grid adapter over the activity's list of (title, bitmap) cover pairs. getView reuses a holder
 * kept in the view tag. bindView derives a view type from the title, asks CoverBinderFactory for a
 * binder of that type, and passes it a fresh CoverItemState holding the holder, current path,
 * pair, selection and enabled flag. The list and the checked-state map are the owner's own
 * objects, so the owner changes them and then calls notifyDataSetChanged. The owner also sets the
 * selection.
 */
package com.baidu.shucheng.ui.bookshelf.updatecover;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.shucheng91.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CoverAdapter extends BaseAdapter {

    /**
     * The constructor assigns the caller's list, so this empty list is discarded and later changes
     * by the caller show up here.
     */
    private List<Pair<String, Bitmap>> coverList = new ArrayList<Pair<String, Bitmap>>();
    private String currentPath;
    private Context context;
    private Map<String, Boolean> checkedStates = new HashMap<String, Boolean>();
    /**
     * A primitive copy taken at construction, so later changes to the activity's flag are not seen
     * by the adapter.
     */
    private boolean defaultEnabled;
    private Pair<String, Bitmap> selectedPair;

    CoverAdapter(Context context, List<Pair<String, Bitmap>> coverList, String currentPath, Map<String,
            Boolean> checkedStates, boolean defaultEnabled) {
        this.context = context;
        this.coverList = coverList;
        this.checkedStates = checkedStates;
        this.currentPath = currentPath;
        this.defaultEnabled = defaultEnabled;
    }

    @Override
    public int getCount() {
        return coverList.size();
    }

    @Override
    public Object getItem(int position) {
        return coverList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the owner inserts or removes covers.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        Pair<String, Bitmap> item = coverList.get(position);
        // The type depends only on the title and the default flag, never on the bitmap.
        return CoverUtils.viewType(item.first, defaultEnabled);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates and builds a holder only when there is no recycled view; recycled views keep
        // their holder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ls, parent, false);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindView(position, holder);
        return convertView;
    }

    private ViewHolder createHolder(View convertView) {
        ViewHolder holder;
        holder = new ViewHolder();
        holder.coverImage = (ImageView) convertView.findViewById(R.id.bx);
        holder.actionButton = (ImageButton) convertView.findViewById(R.id.by);
        holder.checkText = (TextView) convertView.findViewById(R.id.cn);
        holder.titleText = (TextView) convertView.findViewById(R.id.dr);
        return holder;
    }

    /**
     * 按封面类型各自绑定
     */
    private void bindView(int position, ViewHolder holder) {
        int type = getItemViewType(position);
        // A new binder and state object are made on every bind, so no per-row state survives
        // between binds.
        CoverItemBinder binder = CoverBinderFactory.create(type);
        CoverItemState state = new CoverItemState();
        state.holder = holder;
        state.currentPath = currentPath;
        state.pair = coverList.get(position);
        state.selectedPair = selectedPair;
        Boolean enabled = checkedStates.get(state.pair.first);
        // A missing entry counts as enabled; only an explicit false disables. Example: a title
        // that was never toggled gives true.
        state.enabled = enabled == null || enabled;
        binder.bind(state);
    }

    class ViewHolder {
        ImageView coverImage;
        ImageButton actionButton;
        TextView checkText;
        TextView titleText;

        ViewHolder() {}
    }

    /**
     * Null means nothing is selected; the activity hides its bottom panels in that case.
     */
    public Pair<String, Bitmap> getSelectedPair() {
        return selectedPair;
    }

    public void setSelectedPair(Pair<String, Bitmap> selectedPair) {
        this.selectedPair = selectedPair;
    }
}
