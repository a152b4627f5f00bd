package com.baidu.shucheng.ui.download.history;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.shucheng.ui.download.DownloadManager;
import com.baidu.shucheng.ui.download.db.DownloadInfo;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.util.ImageProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for finished downloads. setItems swaps the whole list, and callers must then call
 * notifyDataSetChanged.
 */
public class HistoryAdapter extends BaseAdapter {
    private List<DownloadInfo> items;

    private Context context;

    private ImageProcessor imageProcessor;

    private ImageLoader imageLoader;

    HistoryAdapter(Context context) {
        this.context = context;
        imageLoader = new ImageLoader();
        imageProcessor = new ImageProcessor();
        items = new ArrayList<>();
    }

    private ViewHolder createHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.cover = view.findViewById(2131297118);
        holder.titleView = view.findViewById(2131297126);
        holder.statusView = view.findViewById(2131297111);
        holder.deleteButton = view.findViewById(2131297119);
        return holder;
    }

    private void delete(DownloadInfo item) {
        DownloadManager.deleteHistory(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when there is no view to recycle, and caches the view lookups in the
        // view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(2131427566, parent, false);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindHolder(position, holder);
        return convertView;
    }

    private void bindHolder(int position, ViewHolder viewHolder) {
        final DownloadInfo item = items.get(position);
        loadCover(item.getPath(), viewHolder.cover, item.getType());
        viewHolder.titleView.setText(item.getTitle());

        // A null or empty description falls back to a fixed string resource.
        if (TextUtils.isEmpty(item.getDescription())) {
            viewHolder.statusView.setText(2131624484);
        } else {
            viewHolder.statusView.setText(item.getDescription());
        }

        // The listener is set again on every bind so a recycled row deletes the item it now shows.
        // Deletion runs only after the positive button in the dialog.
        viewHolder.deleteButton.setOnClickListener(view -> {
            AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(this.context);
            builder.setTitle(2131624493);
            builder.setMessage(2131624491);
            builder.setNegativeButton(2131624260, null);
            builder.setPositiveButton(2131624492, (dialogInterface, i) -> delete(item));
            builder.show();
        });
    }

    private void loadCover(String path, ImageView cover, final String fileType) {
        // Cloud files get a fixed icon chosen by extension and start no image load. The suffix
        // match is case-sensitive.
        if (TextUtils.equals(fileType, "cloud")) {
            if (path.endsWith(".txt")) {
                cover.setImageResource(2131232960);
            } else if (path.endsWith(".epub")) {
                cover.setImageResource(2131231669);
            } else if (path.endsWith(".pdf")){
                cover.setImageResource(2131232566);
            } else {
                cover.setImageResource(2131232559);
            }
            return;
        }

        // The keyed tag holds the path being shown, the plain tag holds the reusable load callback
        boolean equals = TextUtils.equals(path, (CharSequence) cover.getTag(2131300104));
        // Records the new path before loading, so a late callback for an earlier path on this
        // recycled view fails the key check.
        cover.setTag(2131300104, path);
        if (cover.getTag() == null) {
            cover.setTag((ImageLoader.ImageLoadCallback) (requestId, drawable, key) -> {
                if (!TextUtils.isEmpty(key) && key.equals(cover.getTag(2131300104))) {
                    // process runs before the null check, so it also receives null drawables.
                    drawable = imageProcessor.process(key, drawable);
                    if (drawable != null) {
                        cover.setImageDrawable(drawable);
                    } else {
                        cover.setImageResource(2131231556);
                    }
                }
            });
        }
        // An unchanged path means the cover is already shown or loading, so it is not reset and no
        // second request is made.
        if (!equals) {
            cover.setImageResource(2131231556);
            imageLoader.loadImage(
                    null,
                    path,
                    0,
                    (ImageLoader.ImageLoadCallback) cover.getTag()
            );
        }

    }

    void setItems(List<DownloadInfo> items) {
        this.items = items;
    }

    DownloadInfo getItemAt(int position) {
        return items.get(position);
    }

    private class ViewHolder {
        ImageView cover;
        TextView titleView;
        TextView statusView;
        ImageView deleteButton;
    }
}
