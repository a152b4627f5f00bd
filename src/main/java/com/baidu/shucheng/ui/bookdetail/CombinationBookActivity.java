/*
 * Lists a book bundle's books and buys the ones the user picks in one batch. The bundle id (bcid)
 * and title come from the intent extras. onCreate wires the list, the price line and the two
 * buttons, then load() pulls the bundle from the service into the books list that was handed to
 * the adapter. The adapter reports each change of the pick through updateSelection, which
 * recomputes the count and price. buy() joins the picked ids and hands them to a new
 * BatchBuyController; when that controller reports the books ready, load() runs again.
 */
package com.baidu.shucheng.ui.bookdetail;

import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netprotocol.CombinationBookBean;
import com.baidu.netprotocol.CombinationBookBean.CombinationBook;
import com.baidu.netprotocol.NdlFile;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.payment.BatchBuyController;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The book detail's combination-book page (a book bundle, extras title and bcid): lists the
 * bundle's books from the book service, the user picks the ones to buy, the price follows the
 * pick, and BatchBuyController buys them with coins.
 */
public class CombinationBookActivity extends BaseActivity implements View.OnClickListener,
        BatchBuyController.BatchBuyListener {

    /**
     * Read from the extras with a default of 0; it builds the load URL and is passed as a string
     * to the controller.
     */
    private int bcid;
    private String title;
    /**
     * This same list object was given to the adapter, so load() clears and refills it rather than
     * replacing it.
     */
    private final List<CombinationBook> books = new ArrayList<>();
    private CombinationBookAdapter adapter;
    private TextView priceView;
    private View buyButton;
    /**
     * Cancelled in onDestroy so a pending load does not call back into a destroyed page.
     */
    private final NetRequest request = new NetRequest(Looper.getMainLooper());
    /**
     * At most one controller is live; releaseController closes the old one before buy() makes
     * another.
     */
    private BatchBuyController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combination_book);
        title = getIntent().getStringExtra("title");
        bcid = getIntent().getIntExtra("bcid", 0);
        ((TextView) findViewById(R.id.combination_title)).setText(title);
        adapter = new CombinationBookAdapter(this, new ImageLoader(Looper.getMainLooper()), books);
        ((ListView) findViewById(R.id.combination_list)).setAdapter(adapter);
        priceView = findViewById(R.id.combination_price);
        buyButton = findViewById(R.id.combination_buy);
        buyButton.setOnClickListener(this);
        findViewById(R.id.combination_select_all).setOnClickListener(this);
        // priceView and buyButton must be found before this call. It starts the page at zero
        // books, zero price and a disabled buy button.
        updateSelection(new ArrayList<CombinationBook>(), 0);
        load();
    }

    /** Loads the bundle's books (again after a purchase: the bought ones are marked). */
    private void load() {
        request.pull(UrlBuilder.getCombinationBookUrl(bcid), ApiResponse.class, new PullCallback<ApiResponse>() {
            @Override
            public void onPulled(int id, ApiResponse response, NetRequest.ResponseInfo info) {
                // A null response shows the generic network error, and a nonzero code shows the
                // server's own message.
                if (response == null || response.getCode() != 0) {
                    ToastUtil.showShort(response == null ? getString(R.string.net_error) : response.getMessage());
                    return;
                }
                CombinationBookBean bean = new Gson().fromJson(response.getData(), CombinationBookBean.class);
                books.clear();
                // A bundle with no book list leaves the page empty rather than failing.
                if (bean.getBooks() != null) {
                    books.addAll(bean.getBooks());
                }
                // The pick is cleared after each load, including the reload after a purchase.
                adapter.selectAll(false);
            }

            @Override
            public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
                ToastUtil.showShort(R.string.net_error);
            }
        });
    }

    /** Told by the adapter after every change of the pick: the count and the price follow it. */
    public void updateSelection(List<CombinationBook> selected, int total) {
        // The price is the plain sum of the picked books' prices; for example, picks priced 30 and
        // 50 show 2 books and 80.
        int price = 0;
        for (CombinationBook book : selected) {
            price += book.getPrice();
        }
        priceView.setText(getString(R.string.combination_book_selection, selected.size(), price));
        // The buy button is enabled only while at least one book is picked, which matches buy()
        // ignoring an empty pick.
        buyButton.setEnabled(!selected.isEmpty());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.combination_select_all) {
            // Counts the books not yet bought. If fewer than that are picked, the tap selects all;
            // otherwise it clears the pick. For example, with 5 books of which 2 are bought,
            // unbought is 3: 1 picked selects all, and 3 picked clears.
            int unbought = 0;
            for (CombinationBook book : books) {
                unbought += book.isBought() ? 0 : 1;
            }
            adapter.selectAll(adapter.getSelectedBooks().size() < unbought);
        } else if (v.getId() == R.id.combination_buy) {
            buy();
        }
    }

    private void buy() {
        List<CombinationBook> selected = adapter.getSelectedBooks();
        if (selected.isEmpty()) {
            return;
        }
        // The ids are joined with commas in pick order, with no leading comma; for example, ids 11
        // and 12 give "11,12".
        StringBuilder ids = new StringBuilder();
        for (CombinationBook book : selected) {
            ids.append(ids.length() == 0 ? "" : ",").append(book.getBookid());
        }
        // Any earlier controller is closed before a new one replaces it.
        releaseController();
        controller = new BatchBuyController(this, String.valueOf(bcid), ids.toString(), title);
        controller.setListener(this);
        // retry() is what starts the purchase of the picked ids.
        controller.retry();
    }

    @Override
    public NdlFile buildChargeMessage(String bookId, String cover) {
        NdlFile ndl = new NdlFile();
        ndl.setBookId(bookId);
        for (CombinationBook book : books) {
            if (TextUtils.equals(book.getBookid(), bookId)) {
                ndl.setBookName(book.getBookname());
            }
        }
        ndl.setImgUrl(cover);
        return ndl;
    }

    @Override
    public void notifyBooksReady(ArrayList<String> bookIds) {
        // The list is reloaded so it shows the new purchase, unless the page is already closing.
        if (!isFinishing()) {
            load();
        }
    }

    private void releaseController() {
        if (controller != null) {
            controller.isLandscape();
            controller.close();
            controller = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The controller is closed, the pending request cancelled and the adapter released before
        // the base class tears the page down.
        releaseController();
        request.cancel();
        adapter.release();
        super.onDestroy();
    }
}
