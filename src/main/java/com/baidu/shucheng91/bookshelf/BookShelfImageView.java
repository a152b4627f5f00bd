package com.baidu.shucheng91.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import com.baidu.shucheng.ui.bookshelf.BookshelfConfig;
import com.baidu.shucheng.ui.bookshelf.item.BookShelfCoverCache;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.image.ImageLoader;

/**
 * A book cover on the shelf: it shows the cover chosen for its file (BookShelfCoverCache), else the
 * cover recorded for it (fetched through ImageLoader), else the default cover.
 */
public class BookShelfImageView extends ImageView {
    /** The slot of a single cover; slots 0..3 are the covers of a folder's first books. */
    public static final int SINGLE = 10;

    /** Told when the covers start loading and when one arrives. */
    public interface BitmapSetCallBack {
        void onLoadStart();

        void onBitmapSet(Bitmap bitmap, boolean isDefault, int position);
    }

    private String filePath;
    private List<String> filesPathList;
    private final Drawable[] slots = new Drawable[4];
    private final BitmapSetCallBack bitmapSetCallBack = new BitmapSetCallBack() {
        @Override
        public void onLoadStart() {
        }

        @Override
        public void onBitmapSet(Bitmap bitmap, boolean isDefault, int position) {
            setCoverDrawable(position, bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
        }
    };
    private int coverWidth;
    private int coverHeight;
    /** The name drawn on a default cover. */
    private String text;
    private boolean defaultCover;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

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

    /** Cover mode lays the cover out at the shelf's cover size; list mode keeps the layout's size. */
    public void setShelfMode(boolean shelfMode) {
        if (shelfMode) {
            setWidthAndHeight(BookshelfConfig.coverWidth, BookshelfConfig.coverHeight);
        }
    }

    /** Drops what the view showed for its last file. */
    public void reset() {
        filePath = null;
        filesPathList = null;
        text = null;
        defaultCover = false;
        Arrays.fill(slots, null);
        setImageDrawable(null);
    }

    /** The name drawn on the default cover. */
    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    /** Loads the cover: a folder's is made of its first books' covers. */
    public void refreshCover() {
        if (!isCombined()) {
            loadImage();
            return;
        }
        Arrays.fill(slots, null);
        final List<String> paths = filesPathList;
        for (int i = 0; i < filesPathList.size() && i < slots.length; i++) {
            String cover = BookShelfDao.findCoverUrl(filesPathList.get(i));
            if (TextUtils.isEmpty(cover)) {
                setCoverDrawable(i, getResources().getDrawable(R.drawable.default_cover));
            } else {
                final int slot = i;
                Drawable drawable = ImageLoader.getInstance().loadImage(null, cover, R.drawable.default_cover,
                        (id, loaded, url) -> {
                            if (paths.equals(filesPathList)) {
                                setCoverDrawable(slot, loaded);
                            }
                        });
                if (drawable != null) {
                    setCoverDrawable(i, drawable);
                }
            }
        }
    }

    /** The book file whose cover this view shows; load draws the cover at once. */
    public void setFilePath(String path, boolean load) {
        filePath = path;
        if (load) {
            loadImage();
        }
    }

    /** A folder shows the covers of its first books (up to four). */
    public void setFilesPathList(List<String> paths) {
        filesPathList = paths;
    }

    public List<String> getFilesPathList() {
        return filesPathList;
    }

    public boolean isCombined() {
        return filesPathList != null;
    }

    public BitmapSetCallBack getBitmapSetCallBack() {
        return bitmapSetCallBack;
    }

    /** Sets the cover in a slot (SINGLE for the view's one cover). */
    public void setCoverDrawable(int position, Drawable drawable) {
        if (position == SINGLE) {
            if (drawable != null) {
                setImageDrawable(drawable);
            }
            return;
        }
        if (position >= 0 && position < slots.length) {
            slots[position] = drawable;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (defaultCover && !TextUtils.isEmpty(text)) {
            textPaint.setColor(Color.DKGRAY);
            textPaint.setTextSize(getHeight() / 10f);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, 0, Math.min(text.length(), 8), getWidth() / 2f, getHeight() / 3f, textPaint);
        }
        if (!isCombined()) {
            return;
        }
        int w = getWidth() / 2;
        int h = getHeight() / 2;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                int left = (i % 2) * w;
                int top = (i / 2) * h;
                slots[i].setBounds(left, top, left + w, top + h);
                slots[i].draw(canvas);
            }
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public void loadImage() {
        final String path = filePath;
        // a cover chosen for the book (its cover file) goes before the recorded one
        if (!TextUtils.isEmpty(path) && new File(BookNames.getCoverPath(path)).exists()) {
            defaultCover = false;
            BookShelfCoverCache.loadCovers(this);
            return;
        }
        String cover = TextUtils.isEmpty(path) ? null : BookShelfDao.findCoverUrl(path);
        defaultCover = TextUtils.isEmpty(cover);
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
