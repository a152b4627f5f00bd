package app.reader.base.ad;

import com.baidu.pandareader.engine.ad.AdItem;
import com.baidu.pandareader.engine.ad.AdItemHandler;

/** The form of an ad that offers a program to download: told when the program got installed. */
public abstract class AdDownloadHandler extends AdItemHandler {

    protected AdDownloadHandler(Object configuration) {
        super(configuration);
    }

    public abstract void onInstalled(AdItem item);
}
