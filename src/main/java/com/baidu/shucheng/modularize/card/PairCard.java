package com.baidu.shucheng.modularize.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng.modularize.bookcover.BookCoverViews;
import com.baidu.shucheng.modularize.bookcover.ModuleDispatcher;

public class PairCard extends BaseCardView {
  private BookCoverViews leftViews;
  private BookCoverViews rightViews;

  public PairCard(Context context) {
    super(context);
  }

  @Override public void buildViews(ViewGroup parentView) {
    rootView = LayoutInflater.from(context)
        .inflate(2131428161, parentView, false);
    leftViews = new BookCoverViews(
        rootView.findViewById(2131299301),
        rootView.findViewById(2131297012),
        rootView.findViewById(2131296486),
        rootView.findViewById(2131298600),
        null,
        rootView.findViewById(2131296499),
        rootView.findViewById(2131296345),
        rootView.findViewById(2131299334),
        rootView.findViewById(2131299050),
        rootView.findViewById(2131298901),
        null,
        rootView.findViewById(2131300173),
        rootView.findViewById(2131296302));

    rightViews = new BookCoverViews(
        rootView.findViewById(2131299302),
        rootView.findViewById(2131297014),
        rootView.findViewById(2131296487),
        rootView.findViewById(2131298601),
        null,
        rootView.findViewById(2131296500),
        rootView.findViewById(2131296346),
        rootView.findViewById(2131299335),
        rootView.findViewById(2131299051),
        rootView.findViewById(2131298902),
        null,
        rootView.findViewById(2131300174),
        rootView.findViewById(2131296303));
  }

  @Override public void bindPairData(ModuleData moduleData) {
    if (moduleData == null) return;
    ModuleDispatcher.dispatch(12, moduleData, new BookCoverViews[]{leftViews, rightViews});
  }
}
