/*
 * Lays out a combo of up to three books, one with the big image size and two with the small one,
 * each with a main title and subtitle, and routes to a book's href when its image is tapped.
 * bindView finds the views, takes combo and card from the bundle's ModuleData if there is one, and
 * calls fillCombo. bindData does the same without the lookups, so bindView must have run first.
 * fillCombo binds text, tags and click listeners, shows cached images at once or loads the others
 * asynchronously, then posts adjustPadding to the main looper. adjustPadding trims the bottom
 * paddings of the second and third titles when the upper row runs into the lower one.
 */
package com.baidu.shucheng.modularize.card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shucheng.modularize.bean.CardBean;
import com.baidu.shucheng.modularize.bean.ComboBean;
import com.baidu.shucheng.modularize.bean.ComboSingleBean;
import com.baidu.shucheng.modularize.common.BaseModule;
import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.modularize.view.ResizeRoundImageView;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.util.StatHelper;

import com.nd.android.pandareaderlib.util.Logger;

public class ComboCard2 extends BaseModule {

    //view
    private LinearLayout upperLayout;
    private LinearLayout lowerLayout;
    private TextView firstMainTitle, firstSubTitle;
    private TextView secondMainTitle, secondSubTitle;
    private TextView thirdMainTitle, thirdSubTitle;
    private ResizeRoundImageView firstImage, secondImage, thirdImage;

    //data
    private ComboBean combo;
    private CardBean card;
    /**
     * One loader per card, used for both the cache lookup and the asynchronous loads in fillCombo.
     */
    private ImageLoader imageLoader = new ImageLoader();
    /**
     * Bound to the main looper, so the delayed padding adjustment runs on the UI thread whichever
     * thread posts it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public ComboCard2(Context context) {
        super(context);
    }

    private void fillCombo() {
        if (combo != null) {
            int combo_size = 0;
            // Entries past the third are ignored because there are only three slots. With fewer
            // entries, the unused slots keep whatever they showed before.
            if (combo.getData().size() > 3) {
                combo_size = 3;
            } else {
                combo_size = combo.getData().size();
            }
            final ResizeRoundImageView[] imageViews = {firstImage,
                    secondImage, thirdImage};
            String[] urls = new String[combo_size];

            for (int i = 0; i < combo_size; i++) {
                ComboSingleBean bean = combo.getData().get(i);
                urls[i] = bean.getImg();
                // The untagged slot holds the href that the click listener reads back. The tag
                // keyed by the view's own id holds an image size from the combo: the big size for
                // the first slot and the small size for the others.
                imageViews[i].setTag(bean.getHref());
                if (i == 0) {
                    imageViews[i].setTag(imageViews[i].getId(),
                            combo.getBig_img_size());
                } else {
                    imageViews[i].setTag(imageViews[i].getId(),
                            combo.getSmall_img_size());
                }
                // Copied into a final local so the listener reports the slot index, 0 to 2, as the
                // position.
                final int position = i;
                imageViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing is reported or routed when the href tag is empty or no CardBean
                        // was supplied. The book id sent with the report is the href's bookid
                        // query parameter, or null when the href has none.
                        if (v.getTag() != null && !TextUtils.isEmpty(v.getTag().toString()) && card != null) {
                            String bookId = Uri.parse(v.getTag().toString()).getQueryParameter("bookid");
                            StatHelper.reportClick(v.getContext(), card.getPageId(), card.getCardid(), card.getBck(), bookId, position + "");
                            ModuleRouter.route(context, v.getTag().toString());
                            Logger.log("zxdxp8l", v.getTag().toString());
                        }
                    }
                });
                // Titles go through bindTitle, which hides any TextView whose text is empty.
                switch (i) {
                    case 0:
                        bindTitle(firstMainTitle, bean.getMain_title());
                        bindTitle(firstSubTitle, bean.getSub_title());
                        break;
                    case 1:
                        bindTitle(secondMainTitle, bean.getMain_title());
                        bindTitle(secondSubTitle, bean.getSub_title());
                        break;
                    case 2:
                        bindTitle(thirdMainTitle, bean.getMain_title());
                        bindTitle(thirdSubTitle, bean.getSub_title());
                        break;
                }
            }

            for (int j = 0; j < combo_size; j++) {
                Drawable cached = imageLoader.getCached(urls[j]);
                if (cached != null) {
                    // Clearing first makes ImageView apply the cached drawable even if it is the
                    // object the view already holds, since setImageDrawable ignores an unchanged
                    // drawable.
                    imageViews[j].setImageDrawable(null);
                    imageViews[j].setImageDrawable(cached);
                    imageViews[j].setTag(R.id.tag, urls[j]);
                } else {
                    imageViews[j].setTag(R.id.tag, urls[j]);
                    final int temp = j;
                    imageLoader.load(imageViews[j], null, urls[j], 0,
                            new ImageLoader.ImageLoadCallback() {
                                @Override
                                public void onImageLoaded(int imageUrlHashCode,
                                                          Drawable drawable, String url) {
                                    try {
                                        if (!DrawableUtils.isEmptyDrawable(drawable)) {
                                            // A callback is applied only if its URL still matches
                                            // the view's R.id.tag, which is set just before each
                                            // load. This way a load started for an earlier binding
                                            // of the same view cannot overwrite the newer image,
                                            // and empty drawables are dropped.
                                            if (TextUtils.equals(url, String.valueOf(imageViews[temp].getTag(R.id.tag)))) {
                                                imageViews[temp].setImageDrawable(drawable);
                                            }
                                        }
                                    } catch (Exception e) {
                                        Logger.error("" + e.getMessage());
                                    }
                                }
                            });
                }
            }
        }
        // This runs even when combo is null. The 200 ms delay lets adjustPadding read getBottom
        // and getTop after a later layout pass, not right after the texts change, when those
        // positions have not yet been recomputed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adjustPadding();
            }
        }, 200);
    }

    /**
     * When the upper row's bottom lies below the lower row's top, the overlap is taken out of the
     * bottom paddings of the second and third titles, by the same amounts in each row. Otherwise
     * nothing changes.
     */
    private void adjustPadding() {
        if (upperLayout.getBottom() > lowerLayout.getTop()) {//upper layout overlaps lower layout, shrink the bottom paddings of the titles
            int diff = upperLayout.getBottom() - lowerLayout.getTop();
            int secondTitleBottom = secondMainTitle.getPaddingBottom();
            int secondSubTitleBottom = secondSubTitle.getPaddingBottom();
            int thirdTitleBottom = thirdMainTitle.getPaddingBottom();
            int thirdSubTitleBootom = thirdSubTitle.getPaddingBottom();
            int totalSecond = secondTitleBottom + secondSubTitleBottom;
            int totalThird = thirdTitleBottom + thirdSubTitleBootom;

            int totalPadding = totalSecond + totalThird;

            //paddings are too small to absorb the overlap
            if (totalPadding < diff) {
                secondTitleBottom = 0;
                secondSubTitleBottom = 0;
                thirdTitleBottom = 0;
                thirdSubTitleBootom = 0;
            } else {

                //split half of the overlap between main and sub titles by the second row's padding ratio
                float eachPadding = 1.0f * diff / 2;
                // Example: an overlap of 10 with paddings 6 and 4 in each row gives halfDiff 6,
                // subTitleReduce (int)(6 * 0.4 + 1) = 3 and mainTitleReduce 6 - 3 + 1 = 4. That
                // leaves 2 and 1 per row, a total reduction of 10. If both second-row paddings are
                // 0, the ratio is 0/0, which is NaN in float and casts to 0, so the main titles
                // take halfDiff + 1.
                int halfDiff = (int) (eachPadding + 1);
                int subTitleReduce = (int) (halfDiff * (secondSubTitleBottom * 1.0f / totalSecond) + 1);
                int mainTitleReduce = halfDiff - subTitleReduce + 1;
                // Reductions are clamped at 0, so a padding smaller than its share ends at zero
                // rather than going negative.
                secondTitleBottom = Math.max(0, secondTitleBottom - mainTitleReduce);
                secondSubTitleBottom = Math.max(0, secondSubTitleBottom - subTitleReduce);
                thirdTitleBottom = Math.max(0, thirdTitleBottom - mainTitleReduce);
                thirdSubTitleBootom = Math.max(0, thirdSubTitleBootom - subTitleReduce);

            }


            secondMainTitle.setPadding(secondMainTitle.getPaddingLeft(),
                    secondMainTitle.getPaddingTop(), secondMainTitle.getPaddingRight(), secondTitleBottom);

            secondSubTitle.setPadding(secondSubTitle.getPaddingLeft(),
                    secondSubTitle.getPaddingTop(), secondSubTitle.getPaddingRight(), secondSubTitleBottom);

            thirdMainTitle.setPadding(thirdMainTitle.getPaddingLeft(),
                    thirdMainTitle.getPaddingTop(), thirdMainTitle.getPaddingRight(), thirdTitleBottom);

            thirdSubTitle.setPadding(thirdSubTitle.getPaddingLeft(),
                    thirdSubTitle.getPaddingTop(), thirdSubTitle.getPaddingRight(), thirdSubTitleBootom);

            lowerLayout.invalidate();
            upperLayout.invalidate();
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           boolean isFromResource) {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(
                    R.layout.combo_card2, container, false);
        }
        return rootView;
    }

    @Override
    public void bindView(View rootView, Bundle data) {
        // Views are looked up on every bind, so fillCombo and adjustPadding work on the current
        // root's children.
        firstMainTitle = (TextView) rootView.findViewById(R.id.first_mainTitle);
        firstSubTitle = (TextView) rootView.findViewById(R.id.first_subTitle);
        secondMainTitle = (TextView) rootView.findViewById(R.id.sec_mainTitle);
        secondSubTitle = (TextView) rootView.findViewById(R.id.sec_subTitle);
        thirdMainTitle = (TextView) rootView.findViewById(R.id.third_mainTitle);
        thirdSubTitle = (TextView) rootView.findViewById(R.id.third_subTitle);
        firstImage = (ResizeRoundImageView) rootView.findViewById(R.id.first_image);
        secondImage = (ResizeRoundImageView) rootView.findViewById(R.id.sec_image);
        thirdImage = (ResizeRoundImageView) rootView.findViewById(R.id.third_image);
        upperLayout = (LinearLayout) rootView.findViewById(R.id.upper_layout);
        lowerLayout = (LinearLayout) rootView.findViewById(R.id.lower_layout);

        if (data != null) {
            ModuleData moduleData = data.getParcelable(ModuleData.KEY);
            if (moduleData != null) {
                // bindData sets combo and card from its module data in the same way.
                combo = (ComboBean) moduleData.getData();
                card = (CardBean) moduleData.getExtendObj();
                saveData(moduleData);
            }
        }
        fillCombo();
    }

    @Override
    public void bindData(ModuleData moduleData) {
        // With null module data, fillCombo still redraws from the combo and card kept from the
        // last bind.
        if (moduleData != null) {
            combo = (ComboBean) moduleData.getData();
            card = (CardBean) moduleData.getExtendObj();
            saveData(moduleData);
        }
        fillCombo();
    }

    private void bindTitle(TextView title, String text) {
        // Empty or null text hides the view as GONE so it takes no space. Non-empty text makes it
        // visible again, which matters when a view is rebound.
        if (TextUtils.isEmpty(text)) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(text);
        }
    }

}
