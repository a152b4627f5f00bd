/*
 * The search page: a text box on top and a content area that holds either SearchHomeFragment
 * (suggestions while typing) or SearchResultFragment (the results tabs), swapped with immediate
 * fragment transactions. search() is the one path into results; it saves the keyword in the
 * history and either adds the results fragment or resets its current tab. Typing different text,
 * or pressing back, removes the results and shows the home again. The keyword field holds the text
 * of the results shown, and the text watcher compares against it so that the box's own updates
 * don't close the results.
 */
package com.baidu.shucheng91.zone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;

/**
 * The search page. Its box shows the keyword it was started with, else the hint the caller gives
 * (the store's hint of the day). While the box is being typed in, SearchHomeFragment shows the hot
 * keywords, the history and the shelf books that match; a search (the keyboard's search key, the
 * search button, a tapped keyword) shows SearchResultFragment's tabs. An empty search is refused.
 */
public class SearchActivity extends BaseActivity implements SearchHomeFragment.SearchCallback {

    public static final String EXTRA_KEYWORD = "keyword";
    public static final String EXTRA_HINT = "hint";
    public static final String EXTRA_SEARCH_NOW = "search_now";
    public static final String EXTRA_FROM_VIP = "from_vip";
    public static final String EXTRA_SEARCH_MODE = "search_mode";
    private static final String TAG_HOME = "search_home";
    private static final String TAG_RESULT = "search_result";

    /**
     * Released in onDestroy, so it must not be used after the page is gone.
     */
    private final DataPullover dataPullover = new DataPullover();
    private EditText input;
    private String keyword;
    /**
     * The shelf block's mode, read from the start intent, defaults to 1 when the caller gives
     * none.
     */
    private int searchMode = 1;

    public static void start(Context context, String keyword) {
        start(context, keyword, null);
    }

    public static void start(Context context, String keyword, String hint) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(EXTRA_KEYWORD, keyword);
        intent.putExtra(EXTRA_HINT, hint);
        context.startActivity(intent);
    }

    /** Opens the page (from a VIP channel: fromVip) with the shelf block's mode. */
    public static void start(Context context, String keyword, String hint, boolean fromVip, int searchMode) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(EXTRA_KEYWORD, keyword);
        intent.putExtra(EXTRA_HINT, hint);
        intent.putExtra(EXTRA_FROM_VIP, fromVip);
        intent.putExtra(EXTRA_SEARCH_MODE, searchMode);
        context.startActivity(intent);
    }

    /** Opens the page and searches the keyword at once. */
    public static void startSearch(Context context, String keyword) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(EXTRA_KEYWORD, keyword);
        intent.putExtra(EXTRA_SEARCH_NOW, true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        searchMode = getIntent().getIntExtra(EXTRA_SEARCH_MODE, 1);
        input = (EditText) findViewById(R.id.search_input);
        String hint = getIntent().getStringExtra(EXTRA_HINT);
        if (!TextUtils.isEmpty(hint)) {
            input.setHint(hint);
        }
        String start = getIntent().getStringExtra(EXTRA_KEYWORD);
        if (!TextUtils.isEmpty(start)) {
            // The starting text is set before the text watcher is added, so it does not trigger
            // onInputChanged.
            input.setText(start);
        }
        // After the page is recreated, the home fragment is already restored under its tag, so it
        // is only added when missing. commitNow lets homeFragment() find it straight away.
        if (getSupportFragmentManager().findFragmentByTag(TAG_HOME) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.search_content, SearchHomeFragment.newInstance(start), TAG_HOME).commitNow();
        }
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onInputChanged(s.toString());
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(input.getText().toString());
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(input.getText().toString());
            }
        });
        findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A blank starting keyword here is refused by search() with its toast.
        if (getIntent().getBooleanExtra(EXTRA_SEARCH_NOW, false)) {
            search(start);
        }
    }

    private SearchHomeFragment homeFragment() {
        return (SearchHomeFragment) getSupportFragmentManager().findFragmentByTag(TAG_HOME);
    }

    private SearchResultFragment resultFragment() {
        return (SearchResultFragment) getSupportFragmentManager().findFragmentByTag(TAG_RESULT);
    }

    /** Typing goes back from the results to the suggestions of the new text. */
    private void onInputChanged(String text) {
        // search() sets the box text, which triggers the watcher. With results shown for that same
        // text, this check keeps them instead of switching back to the home.
        if (resultFragment() != null && TextUtils.equals(text, keyword)) {
            return;
        }
        showHome();
        SearchHomeFragment home = homeFragment();
        if (home != null && home.getView() != null) {
            home.search(text);
        }
    }

    /** Searches the text; an empty (or blank) text is refused with a hint. */
    public void search(String text) {
        // The trim is only used for the check; the keyword is searched and saved as it was typed.
        if (text == null || TextUtils.isEmpty(text.trim())) {
            ToastUtil.showToast(R.string.search_keyword_empty);
            return;
        }
        keyword = text;
        SearchHomeFragment home = homeFragment();
        if (home != null) {
            home.saveKeyword(text);
            home.clearSearchResults();
        }
        // Only sets the text when it differs, to avoid an extra watcher call. The cursor is then
        // moved to the end of the text.
        if (!TextUtils.equals(input.getText().toString(), text)) {
            input.setText(text);
            input.setSelection(text.length());
        }
        Utils.hideSoftInput(input);
        FragmentManager fm = getSupportFragmentManager();
        SearchResultFragment result = resultFragment();
        // The first search adds the results fragment over the hidden home. Later searches reuse it
        // and restart its current tab from page 1.
        if (result == null) {
            fm.beginTransaction().hide(home).add(R.id.search_content, SearchResultFragment.newInstance(text), TAG_RESULT)
                    .commitNow();
        } else {
            result.setKeyword(text);
            ResultPageFragment page = result.currentFragment();
            if (page != null) {
                page.clearResults();
                // resetPage must come before requestData: it clears loading and discards the
                // answer of any pull still running for the old keyword.
                page.resetPage();
                page.requestData(false);
            }
        }
    }

    /** Leaves the results: the page shows the history and hot keywords again. */
    private void showHome() {
        SearchResultFragment result = resultFragment();
        if (result != null) {
            // The results fragment is removed rather than hidden, so the next search creates a new
            // one. The keyword is cleared so that getKeyword reports null on the home.
            getSupportFragmentManager().beginTransaction().remove(result).show(homeFragment()).commitNow();
            keyword = null;
            homeFragment().showHistory();
        }
    }

    @Override
    public void onBackPressed() {
        // With results shown, back returns to the home first; only a second back leaves the page.
        if (resultFragment() != null) {
            showHome();
            return;
        }
        super.onBackPressed();
    }

    /** The keyword of the results shown (null on the home). */
    public String getKeyword() {
        return keyword;
    }

    public DataPullover getDataPullover() {
        return dataPullover;
    }

    /** How the results' shelf block shows the matching books: 1 the first one, 2 all of them. */
    public int getSearchMode() {
        return searchMode;
    }

    public void setSearchMode(int searchMode) {
        this.searchMode = searchMode;
    }

    @Override
    public void onSearchRetry() {
        String text = input.getText().toString();
        // Unlike search(), a blank box is ignored here without showing the toast.
        if (!TextUtils.isEmpty(text.trim())) {
            search(text);
        }
    }

    @Override
    public void onKeywordSelected(String keyword) {
        search(keyword);
    }

    @Override
    public void onKeywordSourceSelected(String source) {
        // Records the source with the keyword field, which is null while the home is showing.
        StatHelper.onSearchKeywordClick(this, keyword, source, 0, 0);
    }

    @Override
    protected void onDestroy() {
        dataPullover.release();
        super.onDestroy();
    }
}
