package com.baidu.shucheng91.bookread.ndb.effect.mosaic;

import com.baidu.shucheng91.bookread.ndb.effect.EffectParams;

/**
 * Parameters of the mosaic effect (the pages and area of EffectParams).
 */
public class MosaicParams extends EffectParams {
}
