/*
 * Fetches the text-to-speech switch settings from the server, saves the three switch values in the
 * "sp_listen_config" preferences, and passes the parsed bean to the listener. A network error, a
 * non-zero code or empty content makes it read the saved values on a background thread instead and
 * deliver them through the request object. The listener therefore gets either fresh values or the
 * stored ones, which default to 0.
 */
package com.baidu.shucheng91.bookread.tts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.netprotocol.TtsConfigBean;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;

/**
 * tts配置获取类
 * 功能：获取tts开关
 */
public class TtsConfigLoader {
    /**
     * 全量加载配置信息
     *
     * @param request  网络请求对象，为空时新建
     * @param listener 加载回调
     */
    public static void loadTtsConfig(NetRequest request, TtsConfigListener listener) {

        // With no request supplied, one bound to the main looper is created; the fallback path
        // later posts through this same object.
        if (request == null) {
            request = new NetRequest(Looper.getMainLooper());
        }

        String url = UrlBuilder.getTtsConfigUrl();

        // The request uses id 7001 and parses the response as ApiResponse.
        request.pullData(NetRequest.RequestType.ACT, 7001, url, ApiResponse.class, null,
                null, new TtsFetchCallback(listener, request), true);
    }

    /**
     * tts数据读取回调
     */
    public interface TtsConfigListener {

        /**
         * 配置信息读取回调，该数据已保存到sp中
         *
         * @param ttsBean 配置信息
         */
        void onConfigLoaded(TtsConfigBean ttsBean);
    }

    /**
     * 配置读取及持久化的回调
     */
    static final class TtsFetchCallback implements PullCallback<ApiResponse> {

        final TtsConfigListener listener;
        final NetRequest request;

        TtsFetchCallback(TtsConfigListener listener, NetRequest request) {
            this.listener = listener;
            this.request = request;
        }

        @Override
        public void onPulled(int id, ApiResponse apiResponse, NetRequest.ResponseInfo responseInfo) {
            if (apiResponse == null || apiResponse.getCode() != 0) {
                fallbackToLocal(request, listener);
                return;
            }

            String content = apiResponse.getContent();

            if (TextUtils.isEmpty(content)) {
                fallbackToLocal(request, listener);
                return;
            }

            final TtsConfigBean config = TtsConfigBean.getIns(content);

            Context context = ApplicationInit.baseContext;
            SharedPreferences preferences = context.getSharedPreferences("sp_listen_config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // These keys must match the ones readLocalConfig reads, so the fallback returns the
            // last values saved here.
            editor.putInt("key_read_switch", config.getRead_switch());
            editor.putInt("key_show_switch", config.getShow_switch());
            editor.putInt("key_auto_switch", config.getAuto_switch());
            // apply writes the values to disk asynchronously, so the listener call below does not
            // wait for the write.
            editor.apply();

            if (listener != null) {
                listener.onConfigLoaded(config);
            }

        }

        @Override
        public void onError(int id, int errorCode, NetRequest.ResponseInfo responseInfo) {
            fallbackToLocal(request, listener);
        }

        /**
         * Reads the stored values off the calling thread.
         */
        private void fallbackToLocal(NetRequest request, final TtsConfigListener listener) {
            ThreadUtils.runInBackground(new LocalConfigTask(this, request, listener));
        }

    }

    static class LocalConfigTask implements Runnable {

        final NetRequest request;
        final TtsConfigListener listener;

        LocalConfigTask(TtsFetchCallback callback, NetRequest request, final TtsConfigListener listener) {
            this.request = request;
            this.listener = listener;
        }

        @Override
        public void run() {
            TtsConfigBean config = readLocalConfig();
            // Delivery goes through request.post rather than calling the listener from this
            // background thread.
            request.post(new ConfigDeliverTask(this, config));
        }
    }

    static class ConfigDeliverTask implements Runnable {

        final LocalConfigTask task;

        final TtsConfigBean config;

        ConfigDeliverTask(LocalConfigTask task, TtsConfigBean config) {
            this.task = task;
            this.config = config;
        }

        @Override
        public void run() {
            if (task.listener != null) {
                task.listener.onConfigLoaded(config);
            }
        }
    }

    /**
     * Keys that were never saved read as 0.
     */
    public static TtsConfigBean readLocalConfig() {
        Context context = ApplicationInit.baseContext;
        SharedPreferences preferences = context.getSharedPreferences("sp_listen_config", Context.MODE_PRIVATE);
        return new TtsConfigBean(preferences.getInt("key_read_switch", 0), preferences.getInt("key_show_switch", 0), preferences.getInt("key_auto_switch", 0));
    }
}
