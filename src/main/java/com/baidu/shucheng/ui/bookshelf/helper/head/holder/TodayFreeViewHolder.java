/*
 * Binds a today-free card with a title, a banner image that can fall back to the title text, and
 * three cover thumbnails. bindItem stores the bean as the itemView tag. The click and recycle
 * handlers read that tag back for the URL and page id. For the banner, the requested URL is tagged
 * on the image view under a key, and BannerLoadCallback compares that key with the loaded URL
 * before showing the bitmap.
 */
package com.baidu.shucheng.ui.bookshelf.helper.head.holder;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netprotocol.BookshelfHeadBean;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.ui.bookshelf.BookshelfStat;
import com.baidu.shucheng.ui.common.cards.BaseItemViewHolder;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.ImageLoader2;
import com.baidu.shucheng91.util.Utils;

import java.lang.ref.WeakReference;
import java.util.List;

public class TodayFreeViewHolder extends BaseItemViewHolder<BookshelfHeadBean.TodayFreeBean> {

    private final TextView mainTitle;
    private final ImageView imageView;
    private final TextView subTitle;
    private final ImageView secondCover;
    private final ImageView thirdCover;
    private final ImageView firstCover;

    public TodayFreeViewHolder(View view) {
        super(view);
        mainTitle = view.findViewById(2131299793);
        imageView = view.findViewById(2131299794);
        subTitle = view.findViewById(2131299795);
        secondCover = view.findViewById(2131299791);
        thirdCover = view.findViewById(2131299792);
        firstCover = view.findViewById(2131299790);
    }

    private void reportClick() {
        // The instanceof check also guards the cast when the tag holds some other object.
        if (itemView.getTag() != null && itemView.getTag() instanceof BookshelfHeadBean.TodayFreeBean) {
            BookshelfStat.reportClick(((BookshelfHeadBean.TodayFreeBean) itemView.getTag()).getPageId());
        }
    }

    @Override
    public void onRecycled() {
        if (itemView.getTag() != null && itemView.getTag() instanceof BookshelfHeadBean.TodayFreeBean) {
            BookshelfStat.reportExposure(((BookshelfHeadBean.TodayFreeBean) itemView.getTag()).getPageId());
        }
    }

    @Override
    public void onClick(View v) {
        // A click needs the 200 ms interval to have passed and a bound bean; the listener is on
        // itemView, so v's tag is the bean.
        if (Utils.checkClickInterval(200) && v.getTag() != null) {
            reportClick();
            ModuleRouter.openUrl(v.getContext(), ((BookshelfHeadBean.TodayFreeBean)v.getTag()).getUrl());
        }
    }

    @Override
    public void bindItem(BookshelfHeadBean.TodayFreeBean data, int index) {
        bindTitles(data);

        loadCovers(data);

        // The tag is set only here, so clicks before the first bind are ignored by the null check
        // in onClick.
        itemView.setTag(data);
        itemView.setOnClickListener(this);
    }

    private void bindTitles(BookshelfHeadBean.TodayFreeBean data) {
        mainTitle.setText(data.getMainTitle());
        subTitle.setText(data.getSubTitle());
        loadBanner(data.getImgTitle());
    }

    private void loadBanner(String url) {
        // Rebinding overwrites this key, so a result that arrives for an earlier URL no longer
        // matches it in onLoaded.
        imageView.setTag(2131300104, url);
        imageView.setTag(new BannerLoadCallback(imageView, mainTitle));
        ImageLoader2.loadImageWithCallback(provider, url, imageView, 0);
    }

    private void loadCover(String url, ImageView iv) {
        // The resource id is the placeholder shown while a cover loads.
        ImageLoader2.loadImage(provider, url, iv, 2131231556);
    }

    private void loadCovers(BookshelfHeadBean.TodayFreeBean data) {
        // The book list must hold at least three entries; fewer makes get throw
        // IndexOutOfBoundsException. Entry 0 goes to firstCover, 1 to secondCover and 2 to
        // thirdCover.
        List<BookshelfHeadBean.TodayFreeBean.BookListBean> bookList = data.getBookList();
        loadCover(bookList.get(1).getFrontcover(), secondCover);
        loadCover(bookList.get(0).getFrontcover(), firstCover);
        loadCover(bookList.get(2).getFrontcover(), thirdCover);
    }


    static class BannerLoadCallback implements ImageLoader.ImageLoadCallback {

        /**
         * Weak references keep a pending load from holding the views alive after they are gone.
         */
        private final WeakReference<ImageView> imageRef;
        private final WeakReference<TextView> textRef;
        BannerLoadCallback(ImageView imageView, TextView textView) {
            imageRef = new WeakReference<>(imageView);
            textRef = new WeakReference<>(textView);
        }

        @Override
        public void onLoaded(int loaderAndDecoder, Drawable drawable, String url) {
            ImageView image = imageRef.get();
            TextView text = textRef.get();
            if (image == null) {
                return;
            }
            // The bitmap is shown only when the URL is non-empty, equals the URL last requested
            // for this view and a drawable arrived.
            if (!TextUtils.isEmpty(url) && url.equals(image.getTag(2131300104)) && drawable != null) {
                image.setTag(2131298665, url);
                // A drawable that is not a BitmapDrawable also falls through to the text fallback
                // below.
                if (drawable instanceof BitmapDrawable) {
                    image.setImageBitmap(((BitmapDrawable) drawable).getBitmap());
                    image.setVisibility(View.VISIBLE);
                    text.setVisibility(View.INVISIBLE);
                    return;
                }
            }
            // No usable bitmap: show the title text instead of the banner image
            text.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
        }
    }

}
