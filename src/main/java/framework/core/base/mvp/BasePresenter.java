package framework.core.base.mvp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;

/**
 * A presenter of the MVP screens. Its handler runs on the main thread and hands every message to
 * handleMessage; requestData answers through it.
 */
public abstract class BasePresenter<V extends BaseView> {

    protected final V baseView;
    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BasePresenter.this.handleMessage(msg);
        }
    };
    private final NetRequest netRequest = new NetRequest(Looper.getMainLooper());

    @SuppressWarnings("unchecked")
    public BasePresenter(BaseView view) {
        this.baseView = (V) view;
    }

    protected void handleMessage(Message message) {
    }

    /**
     * Asks the book service for url: an answer with code 0 comes back as message okWhat with its
     * data (JSON text) as obj, anything else as message failWhat.
     */
    protected void requestData(String url, final int okWhat, final int failWhat) {
        netRequest.request(NetRequest.RequestType.ACT, okWhat, url, ApiResponse.class, null, null,
                new PullCallback<ApiResponse>() {
                    @Override
                    public void onPulled(int id, ApiResponse response, NetRequest.ResponseInfo info) {
                        if (response != null && response.getCode() == 0) {
                            handler.sendMessage(handler.obtainMessage(okWhat, response.getData()));
                        } else {
                            handler.sendMessage(handler.obtainMessage(failWhat));
                        }
                    }

                    @Override
                    public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
                        handler.sendMessage(handler.obtainMessage(failWhat));
                    }
                }, true);
    }

    protected abstract Class<? extends V> getViewClass();
}
