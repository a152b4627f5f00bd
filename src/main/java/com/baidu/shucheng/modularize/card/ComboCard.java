/*
 * Shows up to two linked items, each with an image, a main title and a subtitle, and opens an
 * item's link on tap. Data arrives through setData or from saved state in onViewCreated; both
 * store the item list and then call renderItems, which fills the slots in order. Images come from
 * the loader's cache when present and are otherwise loaded. The requested url is kept as a view
 * tag, so a late result lands only on a view still waiting for it.
 */
package com.baidu.shucheng.modularize.card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.shucheng.modularize.bean.CardBean;
import com.baidu.shucheng.modularize.bean.ComboSingleBean;
import com.baidu.shucheng.modularize.common.BaseModule;
import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.modularize.view.ResizeRoundImageView;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.util.StatHelper;
import com.nd.android.pandareader.R;

import com.nd.android.pandareaderlib.util.Logger;

import java.util.List;

public class ComboCard extends BaseModule {

  private TextView mainTitle1;
  private TextView subTitle1;
  private TextView mainTitle2;
  private TextView subTitle2;
  private ImageLoader imageLoader;
  /**
   * Items shown in the slots; renderItems has two slot views to fill.
   */
  private List<ComboSingleBean> mItems;
  /**
   * Card info used for click statistics. It is set only from saved state in onViewCreated, and
   * clicks do nothing while it is null.
   */
  private CardBean cardBean;
  private ResizeRoundImageView imageView1;
  private ResizeRoundImageView imageView2;
  private View secondaryContainer;

  public ComboCard(Context context) {
    super(context);
    imageLoader = new ImageLoader();
  }

  /**
   * Must run after onViewCreated has looked up the views. With one item the second slot becomes
   * invisible but keeps its space; with none or two it stays visible.
   */
  private void renderItems() {

    // A null list counts as empty, so nothing renders beyond the visibility change.
    final int count = mItems == null ? 0 : mItems.size();
    if (count == 1) {
      secondaryContainer.setVisibility(View.INVISIBLE);
    } else {
      secondaryContainer.setVisibility(View.VISIBLE);
    }
    final ResizeRoundImageView viewList[] = { imageView1, imageView2 };

    final String[] urls = new String[count];
    for (int i = 0; i < count; i++) {
      ComboSingleBean item = mItems.get(i);
      urls[i] = item.getImg();
      // The plain tag holds the link the click listener reads; a keyed tag under the view's own id
      // holds the image size.
      viewList[i].setTag(item.getHref());
      viewList[i].setTag(viewList[i].getId(), item.getImg_size());
      final int viewPosition = i;
      viewList[i].setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Only a non-empty link with card info present is reported and opened. The link's bookid
          // query parameter and the slot index, as a string, go into the statistics.
          if(v.getTag() != null && !TextUtils.isEmpty(v.getTag().toString()) && cardBean != null){
            String bookid = Uri.parse(v.getTag().toString())
                .getQueryParameter("bookid");
            StatHelper.recordComboClick(v.getContext(), cardBean.getPageId(),
                cardBean.getCardid(), cardBean.getBck(), bookid,
                viewPosition + "");
            ModuleRouter.openUrl(context, v.getTag().toString());
            Logger.info("", v.getTag().toString());
          }
        }
      });

      // Empty titles hide their TextView instead of showing blank text.
      if (i == 0) {
        setTextOrHide(mainTitle1, item.getMain_title());
        setTextOrHide(subTitle1, item.getSub_title());
      } else if (i == 1) {
        setTextOrHide(mainTitle2, item.getMain_title());
        setTextOrHide(subTitle2, item.getSub_title());
      }
    }

    for (int i = 0; i < count; i++) {
      // On a cache hit the image is set at once and no load starts.
      Drawable drawable = imageLoader.getCached(urls[i]);
      if (drawable != null) {
        // Clearing first makes the ImageView take the drawable again even when it is the same
        // object it already holds.
        viewList[i].setImageDrawable(null);
        viewList[i].setImageDrawable(drawable);
        viewList[i].setTag(R.id.tag_image_url, urls[i]);
      } else {
        // The url tag is written before the load starts, so the callback has something to compare
        // against.
        viewList[i].setTag(R.id.tag_image_url, urls[i]);
        final int tag = i;
        imageLoader.load(viewList[tag], null, urls[i], 0,
            new ImageLoader.ImageLoadCallback() {
              @Override
              public void onImageLoaded(int myCode, Drawable drawable,
                  final String url) {
                try {
                  if (DrawableUtils.isInvalid(drawable))
                    return;
                  // Skip results for a view that has since been given another image
                  if (TextUtils.equals(url,
                      String.valueOf(viewList[tag].getTag(R.id.tag_image_url)))) {
                    viewList[tag].setImageDrawable(drawable);
                  }
                } catch (Exception e) {
                  Logger.error("" + e.getMessage());
                }
              }
            });
      }
    }

  }

  /**
   * The root view is inflated once and reused on later calls.
   */
  @Override public View inflateView(LayoutInflater inflater,
      ViewGroup container, boolean isRefresh) {
    if (rootView == null) {
      rootView = LayoutInflater.from(context).inflate(R.layout.card_combo, container,
          false);
    }
    return rootView;
  }

  /**
   * Saved state restores both the items and the card info before rendering; without it,
   * renderItems runs on whatever items are already stored.
   */
  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    mainTitle1 = (TextView) view.findViewById(R.id.combo_title_first);
    subTitle1 = (TextView) view.findViewById(R.id.combo_subtitle_first);
    mainTitle2 = (TextView) view.findViewById(R.id.combo_title_second);
    subTitle2 = (TextView) view.findViewById(R.id.combo_subtitle_second);
    imageView1 = (ResizeRoundImageView) view.findViewById(R.id.combo_image_first);
    imageView2 = (ResizeRoundImageView) view.findViewById(R.id.combo_image_second);
    secondaryContainer = view.findViewById(R.id.combo_container_second);

    if (savedInstanceState != null) {
      ModuleData data = savedInstanceState.getParcelable(ModuleData.KEY);
      if (data != null) {
        mItems = (List<ComboSingleBean>) data.getData();
        cardBean = (CardBean) data.getExtendObj();
        updateData(data);
      }
    }

    renderItems();
  }

  /**
   * Null data keeps the old items but still renders again.
   */
  @Override public void setData(ModuleData moduleData) {
    if (moduleData != null) {
      mItems = ((List<ComboSingleBean>) moduleData.getData());
      updateData(moduleData);
    }
    renderItems();
  }

  private void setTextOrHide(TextView textView, String text) {
    if (TextUtils.isEmpty(text)) {
      textView.setVisibility(View.GONE);
    } else {
      textView.setVisibility(View.VISIBLE);
      textView.setText(text);
    }
  }
}
