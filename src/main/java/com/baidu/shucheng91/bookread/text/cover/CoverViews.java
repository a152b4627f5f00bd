/*
 * Builds a book cover page from the bookread_metapage2 layout: the book name is set in bold right
 * away, and the cover image is filled in later. Both factory methods inflate the same layout. Each
 * then hands a loading task to ThreadUtils.execute. That task tries a chain of image sources and
 * posts any bitmap it finds to the main looper. The ImageView is held only through a
 * WeakReference, so a view that is gone before loading ends is skipped. Both methods return null
 * when the context is null.
 */
package com.baidu.shucheng91.bookread.text.cover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookshelf.CoverImageLoader;
import com.baidu.shucheng91.download.DownloadRecorder;
import com.baidu.shucheng91.download.NetworkUtils;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.lang.ref.WeakReference;

public class CoverViews {
	
	/**
	 * Returns the view at once, with no image. The task then tries three sources in order: the
	 * cover at coverPath, then the whole file downloaded from coverUrl, then loadDrawable on the
	 * same path.
	 */
	public static View createCoverViewWithDownload(Context context, 
			String coverPath, String bookname, final String coverUrl){
		if(context == null)
			return null;
		LayoutInflater in = LayoutInflater.from(context);
		// Inflated with a null parent, so the caller decides where the view is attached.
		View coverView = in.inflate(R.layout.bookread_metapage2, null);
		
		ImageView cover = (ImageView) coverView.findViewById(R.id.book_cover);

		TextView book = (TextView) coverView.findViewById(R.id.book_name);
		TextPaint tp = book.getPaint();
		if(tp != null){
			tp.setFakeBoldText(true);
		}
		book.setText(bookname);

		// Holding the view weakly lets it be collected if the page is dropped while the task is
		// still running.
		final WeakReference<ImageView> imgViewRef = new WeakReference<ImageView>(cover);
		ThreadUtils.execute(()->{
			
				Bitmap bitmap = CoverImageLoader.getInstance().loadCover(
						StorageUtils.resolvePath(coverPath), false, false);
				// 本地没有使用网络封面
				if (bitmap == null && !TextUtils.isEmpty(coverUrl)) {
					try {
						// Any download or decode exception is printed and leaves bitmap null, so
						// the loadDrawable fallback below still runs.
						byte[] data = NetworkUtils.create(DownloadRecorder.RequestType.get).downloadBytes(coverUrl, -1);
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// 仍然没有时读取封面图片
				if (bitmap == null) {
					BitmapDrawable d = (BitmapDrawable) CoverImageLoader.getInstance()
							.loadDrawable(StorageUtils.resolvePath(coverPath));
					if (d != null) {
						bitmap = d.getBitmap();
					}
				}
				
				if (bitmap != null) {
					final Bitmap _b = bitmap;
					// Views may only be changed on the main thread, so the bitmap is posted there.
					// img is null if the view was already collected.
					new Handler(Looper.getMainLooper()).post(() -> {
						ImageView img = imgViewRef.get();
						if(img != null){
							img.setImageBitmap(_b);
						}
					});
				}
			
		});
	
		return coverView;
	}
	
	/**
	 * Works like createCoverViewWithDownload but has no network step. The first attempt asks for a
	 * cover scaled to the bookshelf list cover width and height, read from dimension resources and
	 * truncated to int pixels.
	 */
	public static View createCoverView(Context context, String coverPath, String bookname){
		if(context == null)
			return null;
		LayoutInflater in = LayoutInflater.from(context);
		View coverView = in.inflate(R.layout.bookread_metapage2, null);
		
		ImageView cover = (ImageView) coverView.findViewById(R.id.book_cover);

		TextView book = (TextView) coverView.findViewById(R.id.book_name);
		TextPaint tp = book.getPaint();
		if(tp != null){
			tp.setFakeBoldText(true);
		}
		book.setText(bookname);

		final WeakReference<ImageView> imgViewRef = new WeakReference<ImageView>(cover);
		ThreadUtils.execute(()->{

			Bitmap bitmap = CoverImageLoader.getInstance().loadScaledCover(
					StorageUtils.resolvePath(coverPath), "", (int) context.getResources()
							.getDimension(R.dimen.bookshelf_list_book_cover_width), (int) context
							.getResources().getDimension(R.dimen.bookshelf_list_book_cover_height), false, false);
			// 仍然没有时读取封面图片
			if (bitmap == null) {
				BitmapDrawable d = (BitmapDrawable) CoverImageLoader.getInstance()
						.loadDrawable(StorageUtils.resolvePath(coverPath));
				if (d != null) {
					bitmap = d.getBitmap();
				}
			}

			if (bitmap != null) {
				final Bitmap _b = bitmap;
				new Handler(Looper.getMainLooper()).post(() -> {
					ImageView img = imgViewRef.get();
					if(img != null){
						img.setImageBitmap(_b);
					}
				});
			}
		});
		return coverView;
	}
}
