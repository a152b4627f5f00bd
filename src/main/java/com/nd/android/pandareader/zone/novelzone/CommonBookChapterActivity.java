/*
 * Shows one page of a book's chapter list from the shared ChapterCache, with previous, next and
 * jump controls and an options menu for going back or downloading. onCreate copies the chapters,
 * page count, page index and book name out of the cache and calls showChapters; when there is no
 * cache the activity closes at once. Picking an entry goes through loadChapter, which computes an
 * absolute chapter number and starts a loader thread. The listener, handler and task objects each
 * receive this activity and act on its package-visible fields such as downloading, finishing and
 * pageIndex.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng91.BaseActivity;
import com.nd.android.pandareader.R;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;
import com.nd.android.pandareader.bookread.book.BookSource;
import com.nd.android.pandareader.util.theme.ThemeUtil;

import java.util.ArrayList;
import java.util.Timer;

public class CommonBookChapterActivity extends BaseActivity
{
	private Timer timer;
	String bookName;
	Context appContext;
	ChapterCache chapterCache;
	boolean downloading = false;
	/**
	 * Private, and read only in onSaveInstanceState for its site id.
	 */
	private BookSource site = new BookSource("default");
	ZoneChapter[] chapters = null;
	boolean finishing = false;
	int pageIndex = 1;
	int pageCount = 1;
	private String jumpLabel = null;

	int selectedIndex = 1;
	
	private int scrollPosition = 0;

	ArrayList items = new ArrayList<Object>();

	Context context = null;


	Handler chapterHandler = new ChapterHandler(this);
	
	private OnClickListener backListener =new BackClickListener(this);

	Handler delayHandler = new DelayHandler(this); 
	
	OnClickListener jumpListener = new JumpClickListener(this);

	Handler messageHandler = new MessageHandler(this);

	OnClickListener prevPageListener = new PrevPageClickListener(this);

	OnClickListener nextPageListener = new NextPageClickListener(this);

	OnClickListener extraListener = new ExtraClickListener(this);

	public Handler handler = new ChapterUpdateHandler(this);
	
	final void showChapters()
	{
		TextView edit = (TextView) findViewById(R.id.jumptext);
		// The page label reads current/total, e.g. 2/7 for the second of seven pages.
		edit.setText( pageIndex + "/" + pageCount );
		
		ChapterListAdapter adapter = new ChapterListAdapter(this, chapters);
		ListView listView = (ListView) findViewById(R.id.chapterlist);
		listView.setAdapter(adapter);
		// scrollPosition is never changed in this class, so the list opens at row 0.
		listView.setSelection(scrollPosition);
		listView.setVisibility(View.VISIBLE);
		// Message 0 is posted to delayHandler 500 ms after the list becomes visible.
		delayHandler.sendEmptyMessageDelayed(0, 500);
	}

	static void resetDownloading(CommonBookChapterActivity activity)
	{
		// Clears the flag set by the download menu item so that another download can be started.
		activity.downloading = false;
	}

	static void markFinishing(CommonBookChapterActivity activity)
	{
		activity.finishing = true;
	}

	// Loads the chapter at the given list position of the current page (10 chapters per page).
	static void loadChapter(CommonBookChapterActivity activity, int position)
	{
		// Positions are taken as 1-based, so selectedIndex becomes 0-based within the page; e.g.
		// pageIndex 3 and position 4 give selectedIndex 3 and chapter number 20 + 3 + 1 = 24.
		activity.selectedIndex = position - 1;
		Log.i("ca", String.valueOf((activity.pageIndex - 1) * 10 + activity.selectedIndex));
		int chapterNumber = (activity.pageIndex - 1) * 10 + activity.selectedIndex + 1;
		// The waiting view is shown before the thread starts, so the user sees progress while the
		// chapter loads off the UI thread.
		activity.showWaiting(0);
		new ChapterLoadThread(activity, chapterNumber).start();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = getBaseContext();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.bookchapter_layout);
		appContext = getBaseContext();
		chapterCache = ChapterCache.getInstance();
		findViewById(R.id.bottom).setVisibility(View.INVISIBLE);
		// Without a cached chapter list there is nothing to show, so the activity finishes
		// instead.
		if (chapterCache != null)
		{
			this.jumpLabel = getString(R.string.jump);
			((TextView) this.findViewById(R.id.topBarTitle))
					.setText(this.chapterCache.getBookName());
			ListView listView = (ListView) findViewById(R.id.chapterlist);
			// A cache color hint of 0 lets the list scroll without drawing a solid cached
			// background behind its rows.
			listView.setCacheColorHint(0);
			listView.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_INSET);
			
			listView.requestFocus();

			this.findViewById(R.id.prepage).setOnClickListener(prevPageListener);
			this.findViewById(R.id.nextpage).setOnClickListener(nextPageListener);
			((Button) this.findViewById(R.id.jump)).setText(this.jumpLabel);
			((Button) this.findViewById(R.id.jump)).setOnClickListener(this.jumpListener);
			((TextView) findViewById(R.id.common_back)).setOnClickListener(backListener);
			EditText edit = (EditText) findViewById(R.id.jumpedittext);
			// The jump box starts with the cached page index as its text.
			edit.setText(this.chapterCache.getPageIndex() + "");
			edit.setHapticFeedbackEnabled(false);

			this.chapters = this.chapterCache.getChapters();
			this.pageCount = this.chapterCache.getPageCount();
			this.pageIndex = this.chapterCache.getPageIndex();
			this.bookName = this.chapterCache.getBookName();

			showChapters();

		}
		else
		{
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater inflator = this.getMenuInflater();
		inflator.inflate(R.menu.bookchapter_menu, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// finishing is raised before finish on a back-key exit, and the key event is still
			// passed on to super afterwards.
			finishing = true;
			this.finish();

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		switch (item.getItemId())
		{
			
			case R.id.back:
			{
				this.finish();
				break;
			}
			
			case R.id.download:
			{
				// The downloading flag blocks a second download while one is running; any earlier
				// timer is cancelled, and a new one runs DownloadTask with no delay on the timer's
				// own thread.
				if (!downloading)
				{
					downloading = true;
					this.showWaiting(0);
					if (timer != null)
					{
						timer.cancel();
					}
					timer = new Timer();
					timer.schedule(new DownloadTask(this), 0);
				}
				break;
			}
			

		}
		// Every item is reported as handled, including ids not matched above.
		return true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

	}

	@Override
	protected void onDestroy()
	{
		// Cancelling the timer drops any DownloadTask still scheduled; a task already running is
		// not interrupted.
		if (timer != null)
		{
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Only the site id and page index are saved; onCreate here does not read them back from
		// the bundle.
		outState.putInt("currentSite", this.site.getSiteId());
		outState.putInt("pageindex", this.pageIndex);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onSkinChanged(boolean forceChange) {
		super.onSkinChanged(forceChange);
		findViewById(R.id.bookchapter)
				.setBackgroundColor(
						ThemeUtil.getColor("list_background"));
		
		ThemeUtil.setViewBackground(findViewById(R.id.topBar), "default_title");
	}

	OnCheckedChangeListener siteCheckedListener =new SiteCheckedChangeListener(this);

	OnCheckedChangeListener secondCheckedListener =new SecondCheckedChangeListener(this);
	
}
