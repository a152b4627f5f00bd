package com.baidu.shucheng91.bookshelf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.image.ImageLoader;

/**
 * A book cover on the shelf: it shows the cover recorded for its file (fetched through
 * ImageLoader), else the default cover.
 */
public class BookShelfImageView extends ImageView {
    private String filePath;
    private int coverWidth;
    private int coverHeight;

    public BookShelfImageView(Context context) {
        super(context);
    }

    public BookShelfImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The size the cover is laid out with. */
    public void setWidthAndHeight(int width, int height) {
        coverWidth = width;
        coverHeight = height;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (coverWidth > 0 && coverHeight > 0) {
            setMeasuredDimension(coverWidth, coverHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** The book file whose cover this view shows; load draws the cover at once. */
    public void setFilePath(String path, boolean load) {
        filePath = path;
        if (load) {
            loadImage();
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public void loadImage() {
        final String path = filePath;
        String cover = TextUtils.isEmpty(path) ? null : BookShelfDao.findCoverUrl(path);
        if (TextUtils.isEmpty(cover)) {
            setImageResource(R.drawable.default_cover);
            return;
        }
        Drawable drawable = ImageLoader.getInstance().loadImage(null, cover, R.drawable.default_cover,
                (id, loaded, url) -> {
                    if (loaded != null && TextUtils.equals(path, filePath)) {
                        setImageDrawable(loaded);
                    }
                });
        if (drawable != null) {
            setImageDrawable(drawable);
        }
    }
}
