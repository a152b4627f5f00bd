package com.baidu.shucheng91.zone.search;

import android.text.TextPaint;
import android.text.style.RelativeSizeSpan;

/**
 * Scales text by the given proportion and also draws it fake-bold.
 */
class SearchAdapter$1 extends RelativeSizeSpan {
   final SearchAdapter owner;

   SearchAdapter$1(SearchAdapter adapter, float proportion) {
      super(proportion);
      this.owner = adapter;
   }

   @Override
   public void updateDrawState(TextPaint paint) {
      super.updateDrawState(paint);
      paint.setFakeBoldText(true);
   }

   @Override
   public void updateMeasureState(TextPaint paint) {
      super.updateMeasureState(paint);
      // Bolding while measuring too keeps measured width matching the bold text drawn.
      paint.setFakeBoldText(true);
   }
}
