package lib.download.core.task;

/** Extra information a download task may carry (none of the app's tasks carries any). */
public class DownloadExtra {
}
