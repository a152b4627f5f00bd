/*
 * Sends the listen-end reports stored through ListenDao as JSON, in batches, and deletes each
 * batch once the server accepts it. saveReport and uploadReports both hand their work to
 * ThreadUtils, so neither blocks the caller, and any failure is only logged. An upload first runs
 * ListenDao.cleanReports and then keeps sending batches until a stop condition holds.
 */
package com.baidu.shucheng.ui.listen;

import com.baidu.netprotocol.ListenEndReportBean;
import com.baidu.shucheng.ui.listen.db.ListenDao;
import com.baidu.shucheng.ui.listen.db.ListenEndReport;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.download.HttpRequest;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.util.ListUtils;
import com.google.gson.Gson;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.nd.android.pandareaderlib.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class ListenEndReportUploader {

    /**
     * Single shared instance; the class has no fields, so all state lives in ListenDao.
     */
    private static final ListenEndReportUploader INSTANCE = new ListenEndReportUploader();

    public static ListenEndReportUploader getInstance() {
        return INSTANCE;
    }

    public void uploadReports() {
        // A manual upload, which skips the minimum-count check.
        uploadReports(false);
    }

    public void uploadReports(final boolean isAutoTriggered) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ListenDao.cleanReports();
                    // automatic uploads wait until at least 50 reports are stored
                    if (isAutoTriggered && ListenDao.countReports() < 50) {
                        return;
                    }

                    // Each pass sends whatever queryReports(100) returns. The loop ends when that
                    // comes back empty, the network is down, the response code is not 0, or the
                    // delete count is negative. E.g. 230 stored reports go out as 100, 100 and 30
                    // if each query returns up to 100.
                    for (; NetworkUtils.isConnected(); ) {
                        ArrayList<ListenEndReport> reports = (ArrayList<ListenEndReport>) ListenDao.queryReports(100);
                        if (ListUtils.size(reports) == 0) {
                            return;
                        }
                        ListenEndReportBean bean = new ListenEndReportBean();
                        bean.setData(reports);

                        Gson gson = new Gson();
                        String json = gson.toJson(bean);
                        HttpRequest request = NetworkUtils.createHttpRequest();
                        HashMap<String, Object> headers = new HashMap<>();
                        // The body is the Gson JSON of a ListenEndReportBean that wraps the batch,
                        // encoded as UTF-8.
                        headers.put("Content-Type", "application/json");
                        request.setHeaders(headers);
                        request.setBody(json.getBytes("UTF-8"));

                        byte[] responseBytes = request.execute(UrlBuilder.getListenEndReportUrl(), -1);
                        ApiResponse response = new ApiResponse(responseBytes);
                        Logger.debug("xxxxxx", "acmeResponse code " + response.getCode() + ",msg " + response.getMessage());
                        if (response.getCode() == 0) {
                            // Only a code of 0 removes the sent reports, so a failed batch stays
                            // stored for the next upload.
                            int effectRow = ListenDao.deleteReports(reports);
                            if (effectRow < 0) {
                                break;
                            }
                        } else {
                            break;
                        }

                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        });
    }

    public void saveReport(final ListenEndReport report) {
        // A null report is dropped without queuing any work.
        if (report == null) {
            return;
        }
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ListenDao.insertReport(report);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        });
    }

}
