/*
 * Shows two book covers side by side. buildViews inflates the layout and gathers each side's views
 * into a BookCoverViews holder. bindPairData then hands the data and both holders, left first, to
 * ModuleDispatcher under type 12, which fills them.
 */
package com.baidu.shucheng.modularize.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng.modularize.bookcover.BookCoverViews;
import com.baidu.shucheng.modularize.bookcover.ModuleDispatcher;
import com.nd.android.pandareader.R;

public class PairCard extends BaseCardView {
  private BookCoverViews leftViews;
  private BookCoverViews rightViews;

  public PairCard(Context context) {
    super(context);
  }

  /**
   * Two of the holder's slots get null on both sides. This must run before bindPairData, or the
   * holders passed on are null.
   */
  @Override public void buildViews(ViewGroup parentView) {
    rootView = LayoutInflater.from(context)
        .inflate(R.layout.card_pair, parentView, false);
    leftViews = new BookCoverViews(
        rootView.findViewById(R.id.pair_slot_left),
        rootView.findViewById(R.id.pair_cover_left),
        rootView.findViewById(R.id.pair_icon_left),
        rootView.findViewById(R.id.pair_title_left),
        null,
        rootView.findViewById(R.id.pair_author_left),
        rootView.findViewById(R.id.pair_category_left),
        rootView.findViewById(R.id.pair_title_bottom_left),
        rootView.findViewById(R.id.pair_update_days_left),
        rootView.findViewById(R.id.pair_tag_left),
        null,
        rootView.findViewById(R.id.pair_finished_left),
        rootView.findViewById(R.id.pair_audio_left));

    rightViews = new BookCoverViews(
        rootView.findViewById(R.id.pair_slot_right),
        rootView.findViewById(R.id.pair_cover_right),
        rootView.findViewById(R.id.pair_icon_right),
        rootView.findViewById(R.id.pair_title_right),
        null,
        rootView.findViewById(R.id.pair_author_right),
        rootView.findViewById(R.id.pair_category_right),
        rootView.findViewById(R.id.pair_title_bottom_right),
        rootView.findViewById(R.id.pair_update_days_right),
        rootView.findViewById(R.id.pair_tag_right),
        null,
        rootView.findViewById(R.id.pair_finished_right),
        rootView.findViewById(R.id.pair_audio_right));
  }

  @Override public void bindPairData(ModuleData moduleData) {
    // Null data leaves both sides as they were.
    if (moduleData == null) return;
    ModuleDispatcher.dispatch(12, moduleData, new BookCoverViews[]{leftViews, rightViews});
  }
}
