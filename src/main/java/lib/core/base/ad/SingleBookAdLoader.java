package lib.core.base.ad;

import android.content.Context;

import com.baidu.netprotocol.SingleBookAdConfig;
import com.baidu.shucheng91.common.image.NetRequest;

import java.util.ArrayList;
import java.util.List;

/** A book's own ad places. No ad service is configured (AdUrlBuilder gives none): the list is empty. */
public class SingleBookAdLoader {

    public interface Callback {
        void onLoaded(List<SingleBookAdConfig> list);
    }

    public static void load(Context context, String bookId, NetRequest request, Callback callback) {
        if (callback != null) {
            callback.onLoaded(new ArrayList<SingleBookAdConfig>());
        }
    }
}
