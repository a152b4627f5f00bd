/*
 * Sends requests through DataPullover and NetRequest to the test book service and reads what
 * arrives at one shared callback. The callback writes into a three-slot array: the request id,
 * then the parsed response on success or the error code on failure. Slot 0 doubles as the done
 * flag that each wait polls, so it is reset to null before every further request. The cases cover
 * a parsed envelope, a 404, an unreachable server, and a cache path that is empty before a pull
 * and filled after it.
 */
package com.baidu.shucheng91.common.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.data.ActionCallback;
import com.baidu.shucheng91.common.data.DataPullover;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class NetRequestTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Slot 0 holds the request id, slot 1 the ApiResponse and slot 2 the error code as an Integer.
     */
    private final Object[] result = new Object[3];

    private final ActionCallback<ApiResponse> callback = new ActionCallback<ApiResponse>() {
        @Override
        public void onPulled(int id, ApiResponse response, DataPullover.ResponseInfo info) {
            result[0] = id;
            result[1] = response;
        }

        @Override
        public void onError(int id, int errorCode, DataPullover.ResponseInfo info) {
            result[0] = id;
            result[2] = errorCode;
        }
    };

    @Test
    public void pullReachesTheServiceAndReadsTheEnvelope() {
        new DataPullover().pull(DataPullover.ActionType.ACT, 7001, UrlBuilder.build("/api/book?id=1001"),
                ApiResponse.class, null, null, callback, true);
        BookServiceRule.await(() -> result[0] != null);

        ApiResponse response = (ApiResponse) result[1];
        // The id given to pull, 7001, comes back unchanged in the callback.
        assertEquals(7001, result[0]);
        assertEquals(0, response.getCode());
        assertTrue(response.getData().contains("\"name\":\"The Lantern Road\""));
    }

    @Test
    public void unknownEndpointAndUnreachableServerGoToOnError() {
        new NetRequest().pull(UrlBuilder.build("/api/no-such-endpoint"), ApiResponse.class, callback);
        BookServiceRule.await(() -> result[0] != null);
        assertEquals(404, result[2]);

        // Without this reset, the next wait would pass at once on the previous answer.
        result[0] = null;
        // Port 1 on the loopback address has nothing listening here, so the request fails at the
        // network level and reports ERROR_NETWORK rather than an HTTP status.
        new NetRequest().pull("http://127.0.0.1:1/api/books", ApiResponse.class, callback);
        BookServiceRule.await(() -> result[0] != null);
        assertEquals(NetRequest.ERROR_NETWORK, result[2]);
    }

    @Test
    public void anAnswerKeptUnderACachePathIsReadBackFromTheCache() {
        DataPullover pullover = new DataPullover();
        String url = UrlBuilder.build("/api/books?page=2&size=2");
        String cachePath = pullover.getCachePath(DataPullover.ActionType.ACT, 5, url, null, ApiResponse.class);
        // Removing the file makes the first cache read fail with ERROR_NO_CACHE.
        new java.io.File(cachePath).delete();
        pullover.pullFromCache(DataPullover.ActionType.ACT, 5, ApiResponse.class, null, cachePath, true, callback);
        BookServiceRule.await(() -> result[0] != null);
        assertEquals(NetRequest.ERROR_NO_CACHE, result[2]);

        result[0] = null;
        // Passing the cache path to pull stores the answer there, and the later pullFromCache
        // reads it back; page 2 in the data shows it is this request's answer.
        pullover.pull(DataPullover.ActionType.ACT, 5, url, ApiResponse.class, null, cachePath, callback, true);
        BookServiceRule.await(() -> result[0] != null);
        result[0] = null;
        pullover.pullFromCache(DataPullover.ActionType.ACT, 5, ApiResponse.class, null, cachePath, true, callback);
        BookServiceRule.await(() -> result[0] != null);
        assertTrue(((ApiResponse) result[1]).getData().contains("\"page\":2"));
    }
}
