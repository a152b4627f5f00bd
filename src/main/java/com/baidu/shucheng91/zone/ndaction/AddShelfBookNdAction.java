/*
 * Queues the action's url for download, typed 17, under the file name from the "save_as_file_name"
 * parameter, via NdActionDispatcher.addBook. Both entry points return 0, even for a null action.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

import com.baidu.shucheng91.download.DownloadData;

// 加入书架，下载到本地
public class AddShelfBookNdAction extends ActionType {

    @Override
    protected int execute(WebView view, NdAction action, NdActionHandler handler) {
        super.execute(view, action, handler);

        if (action != null) {
            String saveFileName = action.getParam("save_as_file_name");
            String url = action.getUrl();
            DownloadData downloadData = new DownloadData();
            downloadData.setFileName(saveFileName);
            downloadData.setUrl(url);
            downloadData.setType(17);

            NdActionDispatcher.addBook(getContext(), downloadData);
        }

        return 0;
    }


    /**
     * The base step runs here, and the base WebView step runs again inside the execute call below,
     * with a null view.
     */
    @Override
    protected int execute(NdAction action, NdActionHandler handler, boolean fromNewBookShop) {
        super.execute(action, handler, fromNewBookShop);
        execute(null, action, handler);
        return 0;
    }
}
