package com.baidu.shucheng91.bookread.text;

import android.os.AsyncTask;

import com.baidu.netprotocol.RecommendBean;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.data.DataPullover;

/**
 * Fetches the books recommended at a book's end (the URL given to execute) off the main thread;
 * the result is an ArrayList of RecommendBean.RecommendData, or null when the request failed.
 */
abstract class LoadRecommendTask extends AsyncTask<String, Void, Object> {

    @Override
    protected Object doInBackground(String... urls) {
        ApiResponse response = new DataPullover().pull(DataPullover.ActionType.ACT, 7002, urls[0], ApiResponse.class);
        if (response == null || response.getCode() != 0) {
            return null;
        }
        return RecommendBean.getList(response.getData());
    }
}
