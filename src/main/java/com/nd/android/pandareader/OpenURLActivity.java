/*
 * An activity with no UI that handles VIEW or MAIN intents whose data starts with the app's scheme
 * prefix. It parses the bookid and restype parameters into a Book. For a known resource type it
 * opens the resolved detail URL with the id appended, and then it always finishes.
 */
package com.nd.android.pandareader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookread.book.Book;
import com.nd.android.pandareader.common.ServiceUrlResolver;
import com.nd.android.pandareader.util.AppUtils;

import java.net.URLDecoder;

public class OpenURLActivity extends BaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null)
		{

			String action = intent.getAction();
			if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_MAIN.equals(action))
			{
				Uri uri = intent.getData();
				// Null intent data gives a null string, which fails the isEmpty check so nothing
				// is opened.
				String strUri = uri != null ? uri.toString() : null;

				boolean isUri = false;
				if ((!TextUtils.isEmpty(strUri)) && strUri.startsWith("your-wechat-app-id://"))
				{
					isUri = true;
				}
				if (isUri)
				{

					Book book = null;
					if (!TextUtils.isEmpty(strUri) && strUri.startsWith("your-wechat-app-id://"))
					{
						String paramStr = strUri.substring("your-wechat-app-id://".length());
						if (!TextUtils.isEmpty(paramStr))
						{
							// Keys match without regard to case, and each value is taken after the
							// fixed key length (7 for "bookid=", 8 for "restype="). For example,
							// "bookId=a%20b&resType=5" gives the id "a b" and type 5.
							String[] params = paramStr.split("&");
							if (params != null)
							{
								// A Book is created even if no parameter matches. An empty id then
								// stops the URL building below.
								book = new Book();

								for (String param : params)
								{
									if (param.toLowerCase().startsWith("bookid="))
									{
										try
										{
											book.setBookId(URLDecoder.decode(param.substring(7)));
										}
										catch (IllegalArgumentException e)
										{
											// A malformed escape leaves the id unset.
										}
									}
									else if (param.toLowerCase().startsWith("restype="))
									{
										// A restype value that is not an integer is
										// ignored here.
										try
										{
											book.setResType(Integer.valueOf(param.substring(8)));
										}
										catch (NumberFormatException e)
										{
										}
									}
								}
							}
						}
					}

					if (book != null)
					{
						int bookType = book.getResType();
						String bookId = book.getBookId();
						StringBuffer sb = null;

						if (!TextUtils.isEmpty(book.getBookId()))
						{

							if (!TextUtils.isEmpty(bookId))
							{

								// Only types 5, 8, 11 and 6 build a URL, in the form resolved
								// detail URL + "&id=" + the decoded id, appended without
								// re-encoding. Any other type leaves sb null, so nothing opens.
								switch (bookType)
								{
								case 5:
									sb = new StringBuffer(ServiceUrlResolver.resolve(ApiUrls.DETAIL_URL_5));
									sb.append("&id=");
									sb.append(bookId);
									break;
								case 8:
									sb = new StringBuffer(ServiceUrlResolver.resolve(ApiUrls.DETAIL_URL_8));
									sb.append("&id=");
									sb.append(bookId);
									break;
								case 11:
									sb = new StringBuffer(ServiceUrlResolver.resolve(ApiUrls.DETAIL_URL_11));
									sb.append("&id=");
									sb.append(bookId);
									break;
								case 6:
									sb = new StringBuffer(ServiceUrlResolver.resolve(ApiUrls.DETAIL_URL_6));
									sb.append("&id=");
									sb.append(bookId);
									break;
								}

							}

							if (sb != null)
							{
								AppUtils.openUrl(this, sb.toString());
							}

						}
					}
				}
			}
		}

		// The activity finishes whether or not a URL was opened.
		finish();
	}
}
