/*
 * Backs the download history list, where each row shows the cover, title and description of a
 * DownloadInfo. The delete button asks for confirmation before DownloadManager.deleteHistory is
 * called. Rows reuse views through a ViewHolder stored in the row's tag. Covers use two tags on
 * the image view: a keyed tag for the wanted path and a plain tag for one load callback kept for
 * the life of that view. The list is replaced only through setItems, and the caller must notify
 * the adapter afterwards.
 */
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
import com.nd.android.pandareader.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {
    private List<DownloadInfo> items;

    private Context context;

    private ImageProcessor imageProcessor;

    private ImageLoader imageLoader;

    HistoryAdapter(Context context) {
        this.context = context;
        imageLoader = new ImageLoader();
        imageProcessor = new ImageProcessor();
        // Starts empty, so getCount returns 0 until setItems is called.
        items = new ArrayList<>();
    }

    private ViewHolder createHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.cover = view.findViewById(R.id.download_history_cover);
        holder.titleView = view.findViewById(R.id.download_history_title);
        holder.statusView = view.findViewById(R.id.download_history_status);
        holder.deleteButton = view.findViewById(R.id.download_history_delete);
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
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows inflate the layout and store their holder in the row's tag; recycled rows read
        // it back.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_download_history, parent, false);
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

        // An empty or null description falls back to a fixed string.
        if (TextUtils.isEmpty(item.getDescription())) {
            viewHolder.statusView.setText(R.string.download_history_no_description);
        } else {
            viewHolder.statusView.setText(item.getDescription());
        }

        // The listener is reset on each bind so that it captures this row's item. Deletion happens
        // only after the dialog's positive button, and the adapter's own list is not changed here.
        viewHolder.deleteButton.setOnClickListener(view -> {
            AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(this.context);
            builder.setTitle(R.string.download_history_delete_title);
            builder.setMessage(R.string.download_history_delete_message);
            builder.setNegativeButton(R.string.download_cancel, null);
            builder.setPositiveButton(R.string.download_history_delete, (dialogInterface, i) -> delete(item));
            builder.show();
        });
    }

    private void loadCover(String path, ImageView cover, final String fileType) {
        // Cloud entries get a fixed icon by extension and return without changing either tag.
        if (TextUtils.equals(fileType, "cloud")) {
            if (path.endsWith(".txt")) {
                cover.setImageResource(R.drawable.download_icon_txt);
            } else if (path.endsWith(".epub")) {
                cover.setImageResource(R.drawable.download_icon_epub);
            } else if (path.endsWith(".pdf")){
                cover.setImageResource(R.drawable.download_icon_pdf);
            } else {
                cover.setImageResource(R.drawable.download_icon_file);
            }
            return;
        }

        // The keyed tag holds the path being shown, the plain tag holds the reusable load callback
        boolean equals = TextUtils.equals(path, (CharSequence) cover.getTag(R.id.tag_image_url));
        cover.setTag(R.id.tag_image_url, path);
        // The callback is created once per image view and reads the current path from the keyed
        // tag each time it runs, so it serves every later binding of that view.
        if (cover.getTag() == null) {
            cover.setTag((ImageLoader.ImageLoadCallback) (requestId, drawable, key) -> {
                if (!TextUtils.isEmpty(key) && key.equals(cover.getTag(R.id.tag_image_url))) {
                    // The result is processed before the null check, so imageProcessor also
                    // receives null drawables.
                    drawable = imageProcessor.process(key, drawable);
                    if (drawable != null) {
                        cover.setImageDrawable(drawable);
                    } else {
                        cover.setImageResource(R.drawable.download_default_cover);
                    }
                }
            });
        }
        // A changed path shows the default cover and starts a load; an unchanged path keeps
        // whatever is shown.
        if (!equals) {
            cover.setImageResource(R.drawable.download_default_cover);
            imageLoader.loadImage(
                    null,
                    path,
                    0,
                    (ImageLoader.ImageLoadCallback) cover.getTag()
            );
        }

    }

    /**
     * Keeps the given list by reference; callers must call notifyDataSetChanged for the rows to
     * redraw.
     */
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
