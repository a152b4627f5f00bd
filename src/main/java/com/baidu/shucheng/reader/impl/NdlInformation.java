/*
 * Supplies a reader book whose chapters come from an online chapter listing rather than a local
 * file. Chapter records are looked up through PayManager by book path and index, then wrapped with
 * their payment state into PaidChapter objects. The chapter total is read lazily from a
 * FavoriteHelper query and cached in chapterCount, and both getSettings and setListener load it
 * before using it. getChapter resolves pay info with the auto-buy choice, while setListener walks
 * every chapter in NOT_DOWNLOAD mode.
 */
package com.baidu.shucheng.reader.impl;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.pandareader.engine.bean.BookProgress;
import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng.reader.BookType;
import com.baidu.shucheng.reader.chapter.ChapterInfo;
import com.baidu.shucheng.reader.chapter.PaidChapter;
import com.baidu.shucheng.reader.error.ReaderMessageException;
import com.baidu.shucheng.reader.page.ChapterPageSource;
import com.baidu.shucheng.reader.page.PageSource;
import com.baidu.shucheng.reader.pay.PayInfo;
import com.baidu.shucheng.reader.pay.PayManager;
import com.baidu.shucheng91.common.data.FavoriteListItem;
import com.baidu.shucheng91.favorite.FavoriteHelper;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;
import com.nd.android.pandareader.R;
import com.third.compat.cmread.CMReadCompat;

class NdlInformation extends AbstractBookInformation {
	
	/**
	 * Cached chapter total, where zero means not loaded yet, so loadChapterCount queries again for
	 * as long as it stays zero.
	 */
	private int chapterCount;

	/**
	 * Returns null when PayManager has no chapter at that index. Otherwise the chapter text is the
	 * pay info's message, and extend chooses between the buy modes and NOT_DOWNLOAD.
	 */
	private ChapterInfo loadChapter(int index, boolean extend) {
		ZoneChapter nativeChapter = PayManager.findChapter(getBookPath(), index);
		
		if (nativeChapter == null) {
			return null;
		}
		
		PayInfo payInfo = resolveReadState(nativeChapter, extend);
		String content = payInfo.getMessage();

		return new PaidChapter(this, nativeChapter.getChapterIndex(), content, payInfo);
	}
	
	@Override
	public ChapterInfo getChapter(int chapterIndex) {
		return this.loadChapter(chapterIndex, true);
	}
	
	@Override
	public PageSource getSettings() {
		loadChapterCount();
		return new ChapterPageSource(this, chapterCount, getProgress().getChapterIndex(),
				getProgress().getOffset());
	}

	@Override
	public void setListener(BookInformation.Listener listener) {
		loadChapterCount();
		// Each index from 0 to chapterCount - 1 is tried without download, and indices with no
		// chapter record are skipped rather than reported.
		for (int index = 0; index < chapterCount; index++) {
			ChapterInfo chapterInfo = this.loadChapter(index, false);
			if (chapterInfo != null) {
				listener.onPageChanged(chapterInfo);
			}
		}
	}

	private void loadChapterCount() {
		if (chapterCount == 0) {
			// The helper is opened on the book path only for the count and closed right after.
			FavoriteHelper helper = new FavoriteHelper();
			helper.open(getBookPath());
			this.chapterCount = helper.count(getBookPath());
			helper.close();
		}
	}

	private PayInfo resolveReadState(ZoneChapter chapter, boolean extend) {
		// With extend true, the mode is AUTO_BUY when the book path is in the FavoriteListItem
		// list and NOT_BUY otherwise. With extend false it is NOT_DOWNLOAD, so setListener never
		// triggers the isAutoBuy lookup.
		PayManager.PayMode readType = extend ? (this.isAutoBuy() ? PayManager.PayMode.AUTO_BUY : PayManager.PayMode.NOT_BUY) : PayManager.PayMode.NOT_DOWNLOAD;
		PayInfo payInfo = PayManager.getPayInfo(chapter, readType);
		return payInfo;
	}

	private boolean isAutoBuy() {
		FavoriteListItem book = new FavoriteListItem();
		book.attach(getContext());
		// The finally block closes the list even when contains throws.
		try {
			return book.contains(getBookPath());
		} finally {
			book.close();
		}
	}

	@Override
	public BookType loadContent() throws ReaderMessageException {
		// Without a chapter URL there is nothing to fetch, so loading fails with a message tied to
		// the cover URL.
		if (TextUtils.isEmpty(getProgress().getChapterUrl())) {
			throw new ReaderMessageException(getContext().getString(
					R.string.online_chapter_link_missing), getCoverUrl());
		}
		
		return BookType.TEXT;
	}
	
	@Override
	public void initFromIntent(Intent intent) {
		super.initFromIntent(intent);
		BookProgress progress = getProgress();
		
		String bookPath = progress.getChapterUrl();
		// The chapter URL serves as the book path here, and the parsed action may be null, which
		// the site check below tests for.
		NdAction ndAction = NdAction.parse(bookPath);
		intent.putExtra("key_entity", ndAction);
		
		// key_create_ndl is true exactly when no cover URL is set.
		intent.putExtra("key_create_ndl", TextUtils.isEmpty(getCoverUrl()));
		intent.putExtra("ro", true);
		intent.putExtra("from", "chapteractivity");
		intent.putExtra("chapterIndex", progress.getChapterIndex());
		intent.putExtra("siteFlag", 1);
		intent.putExtra("chapterURL", bookPath);
		intent.putExtra("key_primeval_url", bookPath);
		
		if (ndAction != null && CMReadCompat.isCMLReadUrl(ndAction.getUrl())) {
			intent.putExtra("siteID", "28");
		}
	}
	
	@Override
	public String getBookPath() {
		return super.getBookPath();
	}

	NdlInformation() {
	}

	NdlInformation(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<NdlInformation> CREATOR = new Parcelable.Creator<NdlInformation>() {

		@Override
		public NdlInformation createFromParcel(Parcel source) {
			return new NdlInformation(source);
		}

		@Override
		public NdlInformation[] newArray(int size) {
			return new NdlInformation[size];
		}

	};

	@Override
	public boolean isLoaded() {
		return true;
	}

}
