package lib.core.base.net.api;

import com.baidu.netprotocol.CommonResponse;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.image.NetRequest;
import com.google.gson.Gson;

/**
 * Synchronous requests to the book service (callers run them off the UI thread). The answer's
 * data is parsed into the given bean class; a null class keeps only code, message and data.
 */
public class ApiClient {

    /** The answer, or null when the request failed. */
    public static <T> CommonResponse<T> request(String url, Class<T> cls) {
        ApiResponse response = new NetRequest().request(NetRequest.RequestType.ACT, 0, url, ApiResponse.class);
        if (response == null) {
            return null;
        }
        CommonResponse<T> result = new CommonResponse<>();
        result.setCode(response.getCode());
        result.setMsg(response.getMsg());
        result.setData(response.getData());
        if (cls != null && response.getData() != null) {
            try {
                result.setResult(new Gson().fromJson(response.getData(), cls));
            } catch (RuntimeException e) {
                result.setResult(null);
            }
        }
        return result;
    }

    public static <T> CommonResponse<T> get(String url, Class<T> cls) {
        return request(url, cls);
    }
}
