/*
 * Maps an integer effect code to a new effect, to its matching parameter object and to a display
 * name. In create, codes 0 to 4 select CoverEffect, PushEffect, CurlEffect, ShuffleEffect and
 * MosaicEffect. loadNames returns labels at the same indexes, so the switch and the name list must
 * change together.
 */
package com.baidu.shucheng91.bookread.ndb.effect;

import android.content.Context;

import com.baidu.shucheng91.bookread.ndb.effect.push.BitmapEffect;
import com.baidu.shucheng91.bookread.ndb.effect.push.PushEffect;
import com.baidu.shucheng91.bookread.ndb.effect.mosaic.MosaicEffect;
import com.baidu.shucheng91.bookread.ndb.effect.mosaic.MosaicParams;
import com.baidu.shucheng91.bookread.ndb.effect.page.CoverEffect;
import com.baidu.shucheng91.bookread.ndb.effect.page.CurlEffect;
import com.baidu.shucheng91.bookread.ndb.effect.page.ShuffleEffect;
import com.nd.android.pandareader.R;

public class EffectFactory {
    public static Effect create(int code, Effect.Callback callback) {
        Effect effect = null;

        switch (code) {
            case 0:
                effect = new CoverEffect();
                break;
            case 1:
                effect = new PushEffect();
                break;
            case 2:
                effect = new CurlEffect();
                break;
            case 3:
                effect = new ShuffleEffect();
                break;
            case 4:
                effect = new MosaicEffect(6, 8);
                break;
            default:
                break;
        }
        // Codes outside 0 to 4 return null without the callback being attached, so callers must
        // check the result.
        if (effect != null) {
            effect.setCallback(callback);
        }
        return effect;
    }

    public static EffectParams createParams(int code) {
        // Only codes 1 and 4 get specialised parameter objects; every other code, including
        // unknown ones, gets a plain EffectParams.
        switch (code) {
            case 1:
                return new BitmapEffect();
            case 4:
                return new MosaicParams();
            default:
                return new EffectParams();
        }
    }

    public static String[] loadNames(Context context) {
        // String resource ids of the effect names
        final int[] ids = {
            R.string.ndb_effect_cover,
            R.string.ndb_effect_push,
            R.string.ndb_effect_curl,
            R.string.ndb_effect_shuffle,
            R.string.ndb_effect_mosaic
        };
        // Index i holds the label for effect code i, because the id array follows the case order
        // in create.
        String[] names = new String[ids.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = context.getString(ids[i]);
        }
        return names;
    }
}
