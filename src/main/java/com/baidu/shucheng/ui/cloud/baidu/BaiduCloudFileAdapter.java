/*
 * Binds one CloudFile row of the cloud listing to the holder views from BaseCloudAdapter, choosing
 * the icon and which trailing indicator is visible from the file's kind and state. Folders show
 * only a folder indicator. Files show type and author plus exactly one of these: a checkbox in
 * edit mode, an "other" icon for the unopenable type, or an add icon or a cloud icon depending on
 * shelf and download state. Edit mode, selection and download state come from the context cast to
 * CloudView, so the adapter must be built with a context that implements it.
 */
package com.baidu.shucheng.ui.cloud.baidu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.shucheng.ui.cloud.BaseCloudAdapter;
import com.baidu.shucheng.ui.cloud.CloudFileUtils;
import com.baidu.shucheng.ui.cloud.CloudView;
import com.baidu.shucheng.ui.cloud.bean.CloudFile;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.filter.FileUtils;
import com.nd.android.pandareader.R;

import java.util.List;

public class BaiduCloudFileAdapter extends BaseCloudAdapter<CloudFile> {

    public BaiduCloudFileAdapter(Context context, List<CloudFile> data) {
        super(context, data);
    }

    @Override
    public void bindView(int position, ViewHolder holder) {
        CloudFile file = data.get(position);
        String path = file.getPath();
        holder.titleText.setText(file.getBookName());

        // getIsdir() == 1 marks a folder. The app folder is recognised by comparing its name with
        // the localized folder-name string, which createRootFolder also uses, and it gets its own
        // icon.
        if (file.getIsdir() == 1) {
            holder.typeText.setVisibility(View.GONE);
            if (TextUtils.equals(file.getBookName(), ApplicationInit.baseContext.getString(R.string.baidu_cloud_app_folder))) {
                holder.icon.setImageResource(R.drawable.baidu_cloud_app_folder);
            } else {
                holder.icon.setImageResource(R.drawable.baidu_cloud_folder);
            }
            holder.authorText.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);
            holder.addIcon.setVisibility(View.GONE);
            holder.folderIcon.setVisibility(View.VISIBLE);
            holder.otherIcon.setVisibility(View.GONE);
            holder.cloudIcon.setVisibility(View.GONE);

            // Each branch sets the visibility of every indicator before returning, because row
            // views are recycled and would otherwise keep the previous row's state.
            return;
        }
        Drawable icon = FileUtils.getIconForName(path);
        holder.icon.setImageDrawable(icon);
        holder.typeText.setText(file.getBookType());
        holder.typeText.setVisibility(View.VISIBLE);
        holder.folderIcon.setVisibility(View.GONE);

        holder.authorText.setVisibility(View.VISIBLE);
        holder.authorText.setText(file.getAuthorName());

        // The context must implement CloudView; any other context throws ClassCastException here.
        CloudView activity = (CloudView) context;

        if (activity.isEditMode()) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.addIcon.setVisibility(View.GONE);
            holder.folderIcon.setVisibility(View.GONE);
            holder.checkBox.setSelected(activity.isFileSelected(file));
            holder.otherIcon.setVisibility(View.GONE);
            holder.cloudIcon.setVisibility(View.GONE);

            return;
        }

        holder.checkBox.setVisibility(View.GONE);
        // Files whose book type is "其他" cannot be opened (onItemClick shows a toast for them), so
        // they get the other icon instead of an add icon.
        if (TextUtils.equals(file.getBookType(), "其他")) {
            holder.addIcon.setVisibility(View.GONE);
            holder.otherIcon.setVisibility(View.VISIBLE);
            holder.cloudIcon.setVisibility(View.GONE);

            return;
        }

        holder.addIcon.setVisibility(View.VISIBLE);
        // The add icon is drawn selected while the file is not yet on the shelf.
        holder.addIcon.setSelected(!file.isOnShelf());
        holder.otherIcon.setVisibility(View.GONE);
        // If the file is on the shelf, the add icon shows. If it is a cloud file, the activity
        // decides whether it is downloading. Otherwise CloudFileUtils decides. A downloading file
        // swaps the add icon for the cloud icon.
        if (file.isOnShelf()) {
            holder.cloudIcon.setVisibility(View.GONE);
            holder.addIcon.setVisibility(View.VISIBLE);
        } else if (file.isCloudFile()) {
            if (activity.isDownloading(file)) {
                holder.cloudIcon.setVisibility(View.VISIBLE);
                holder.addIcon.setVisibility(View.GONE);
            } else {
                holder.cloudIcon.setVisibility(View.GONE);
                holder.addIcon.setVisibility(View.VISIBLE);
            }
        } else {
            if (CloudFileUtils.isDownloading(file)) {
                holder.cloudIcon.setVisibility(View.VISIBLE);
                holder.addIcon.setVisibility(View.GONE);
            } else {
                holder.cloudIcon.setVisibility(View.GONE);
                holder.addIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View newView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_baidu_cloud_file, parent, false);
    }
}
