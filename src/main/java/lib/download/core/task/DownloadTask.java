package lib.download.core.task;

import java.util.Map;

/** A file to download: from where, to where, under which key. */
public abstract class DownloadTask {

    public abstract Map<String, String> getHeaders();

    public abstract DownloadExtra getExtra();

    public abstract boolean isBackground();

    public abstract String getTaskKey();

    public abstract String getSavePath();

    public abstract String getDownloadUrl();
}
