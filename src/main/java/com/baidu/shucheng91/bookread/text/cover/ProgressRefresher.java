/*
 * Stores the latest EPUB download progress on a TextDraw and limits how often that TextDraw is
 * redrawn.
 */
package com.baidu.shucheng91.bookread.text.cover;


import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.bookread.text.textpanel.info.EpubDownloadStatusInfo;

public class ProgressRefresher {
	private long lastRefreshTime;
	private TextDraw textDraw;
	
	public ProgressRefresher(TextDraw textDraw){
		this.textDraw = textDraw;
	}

	/**
	 * The status is stored on every call. invalidate runs only for progress 0, on the first call,
	 * or when more than 1000 ms have passed since the last redraw. For example, progress 30 at 0
	 * ms redraws, but progress 35 at 400 ms does not.
	 */
	public void updateDownloadStatus(int progress) {
		
		long currentTime = System.currentTimeMillis();
		if(textDraw != null){
			textDraw.setEpubDownloadStatusInfo(new EpubDownloadStatusInfo(
					1, progress));
		}
		// 非零进度最多每秒刷新一次
		if(progress == 0
				|| lastRefreshTime == 0
				|| Math.abs(lastRefreshTime - currentTime) > 1000){
			if(textDraw != null){
				textDraw.invalidate();
			}
			lastRefreshTime = currentTime;
		}
	}

}
