/*
 * Fetches the ad places of one book from the book service through the caller's NetRequest and
 * hands them to the callback as a list. A nonzero code, missing data, a parse that yields null, or
 * a network error all end in an empty list rather than null.
 */
package lib.core.base.ad;

import android.content.Context;

import com.baidu.netprotocol.SingleBookAdConfig;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/** A book's own ad places, asked of the book service (/api/ad/book); none when it does not answer. */
public class SingleBookAdLoader {

    public interface Callback {
        void onLoaded(List<SingleBookAdConfig> list);
    }

    public static void load(Context context, String bookId, NetRequest request, final Callback callback) {
        // The book id is URL-encoded into the query so a character such as & in it cannot split
        // the parameters.
        request.pull(UrlBuilder.build("/api/ad/book?bookid=" + UrlBuilder.encode(bookId)), ApiResponse.class, new PullCallback<ApiResponse>() {
            @Override
            public void onPulled(int id, ApiResponse response, NetRequest.ResponseInfo info) {
                // The data is JSON text, and the TypeToken carries the generic list type that a
                // plain class literal would lose to erasure.
                List<SingleBookAdConfig> list = response.getCode() == 0 && response.getData() != null
                        ? new Gson().<List<SingleBookAdConfig>>fromJson(response.getData(), new TypeToken<List<SingleBookAdConfig>>() {
                        }.getType()) : null;
                // A parse that yields null, as with the JSON text "null", also becomes an empty
                // list.
                callback.onLoaded(list != null ? list : new ArrayList<SingleBookAdConfig>());
            }

            @Override
            public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
                // A network error gives the same empty list, so callers treat "no answer" and "no
                // ads" alike.
                callback.onLoaded(new ArrayList<SingleBookAdConfig>());
            }
        });
    }
}
