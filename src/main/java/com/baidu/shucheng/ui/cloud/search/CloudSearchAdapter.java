/*
 * Binds cloud search results into list rows: each row gets a cover, book and author names with the
 * search keyword highlighted, and add and detail buttons. The host must be a CloudSearchView that
 * also implements View.OnClickListener, since the adapter casts it both ways. It asks the host for
 * the keyword, shelf membership and loading state, and sends both button clicks to the host.
 */
package com.baidu.shucheng.ui.cloud.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.shucheng.ui.cloud.BaseCloudAdapter;
import com.baidu.shucheng.ui.cloud.CloudFileUtils;
import com.baidu.shucheng.ui.cloud.bean.CloudFile;
import com.baidu.shucheng91.bookread.ndb.format.html.HtmlParser;
import com.baidu.shucheng91.common.image.ImageHelper;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.filter.FileUtils;

import java.util.List;
import java.util.regex.Pattern;

public class CloudSearchAdapter extends BaseCloudAdapter<CloudFile> {

    /**
     * One loader serves the cover requests of every row this adapter binds.
     */
    private ImageLoader imageLoader = new ImageLoader();

    public CloudSearchAdapter(Context context, List<CloudFile> items) {
        super(context, items);
    }

    @Override
    public void bindViewHolder(int pos, ViewHolder holder) {
        CloudFile file = items.get(pos);
        // Cloud files show an icon chosen from their file path; other books load their remote
        // cover URL into the same view.
        if (file.isCloudFile()) {
            Drawable drawable = FileUtils.getDocIcon(file.getPath());
            holder.cover.setImageDrawable(drawable);
        } else {
            ImageHelper.loadImage(imageLoader, file.getCoverUrl(), holder.cover, 2131231556);
        }
        // Pattern.quote stops regex characters in the keyword from acting as syntax, and $1 puts
        // back the matched text so its original case survives: keyword "ab" turns "xAbx" into
        // "x<font color="#33C3A5">Ab</font>x". String.valueOf turns a null keyword into the text
        // "null".
        String keyword = ((CloudSearchView) host).getKeyword();
        // the keyword is matched literally, case-insensitive
        String name = file.getBookName().replaceAll("((?i)" + Pattern.quote(String.valueOf(keyword)) + ")", "<font color=\"#33C3A5\">$1</font>");
        holder.title.setText(HtmlParser.fromHtml(name));
        String author = file.getAuthorName().replaceAll("((?i)" + Pattern.quote(String.valueOf(keyword)) + ")", "<font color=\"#33C3A5\">$1</font>");
        holder.author.setText(HtmlParser.fromHtml(author));
        // The add button is selected while the file is off the shelf; both buttons carry the file
        // as their tag so the host's click handler can tell which row was pressed.
        holder.addButton.setSelected(!file.isOnShelf());
        holder.addButton.setTag(file);
        holder.addButton.setOnClickListener((View.OnClickListener) host);
        holder.detailButton.setTag(file);
        holder.detailButton.setOnClickListener((View.OnClickListener) host);

        // Exactly one of shelf icon and add button ends up visible. Files on the shelf show the
        // add button; cloud files show the shelf icon when the host finds a download task with the
        // same fsId; other books show it while their download runs.
        if (file.isOnShelf()) {
            holder.shelfIcon.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.VISIBLE);
        } else if (file.isCloudFile()) {
            if (((CloudSearchView) host).isInBookshelf(file)) {
                holder.shelfIcon.setVisibility(View.VISIBLE);
                holder.addButton.setVisibility(View.GONE);
            } else {
                holder.shelfIcon.setVisibility(View.GONE);
                holder.addButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (CloudFileUtils.isDownloading(file)) {
                holder.shelfIcon.setVisibility(View.VISIBLE);
                holder.addButton.setVisibility(View.GONE);
            } else {
                holder.shelfIcon.setVisibility(View.GONE);
                holder.addButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View createItemView(ViewGroup parent) {
        // attachToRoot is false: the parent only supplies layout parameters, and the list attaches
        // the row itself.
        return LayoutInflater.from(host).inflate(2131427491, parent, false);
    }

    @Override
    public boolean canLoadMore() {
        // More rows may be requested only while the host reports no load in progress.
        return !((CloudSearchView) host).isLoading();
    }
}
