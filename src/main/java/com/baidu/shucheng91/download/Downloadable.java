package com.baidu.shucheng91.download;

import android.os.IInterface;

/**
 * Something the download service can fetch (DownloadData); it travels as its own binder.
 */
public interface Downloadable extends IInterface {
}
