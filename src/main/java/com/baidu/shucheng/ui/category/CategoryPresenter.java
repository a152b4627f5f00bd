package com.baidu.shucheng.ui.category;

import com.baidu.netprotocol.CategoryFilterBean;
import com.baidu.netprotocol.CategoryResultBean;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;

/**
 * Loads a category's filters (on creation and on reload) and the pages of its tabs for the
 * category screen.
 */
public class CategoryPresenter {

    /** The category screen as the presenter drives it. */
    public interface CategoryView {
        void onFilterLoaded(CategoryFilterBean categoryFilter);

        /** A page of the tab's books; refresh: it replaces the tab's rows. */
        void onBooksLoaded(CategoryResultBean categoryBook, int index, boolean refresh);

        /** The tab's page came empty while more follow: the tab asks for the next one. */
        void onLoadNextPage(int index);

        void showErrorView();

        void showLoading();

        void hideLoading();
    }

    private final CategoryView view;
    private final String columnType;
    private final NetRequest request = new NetRequest();

    public CategoryPresenter(CategoryView view, String columnType) {
        this.view = view;
        this.columnType = columnType;
        reload();
    }

    /** Pulls the category's filters. */
    public void reload() {
        view.showLoading();
        request.pull(NetRequest.RequestType.ACT, 0, UrlBuilder.getCategoryFilterUrl(columnType), ApiResponse.class, null, null,
                new PullCallback<ApiResponse>() {
                    @Override
                    public void onPulled(int id, ApiResponse response, NetRequest.ResponseInfo info) {
                        view.hideLoading();
                        CategoryFilterBean filter = response.getCode() == 0 ? CategoryFilterBean.getIns(response.getData()) : null;
                        if (filter == null || filter.getData() == null) {
                            view.showErrorView();
                            return;
                        }
                        view.onFilterLoaded(filter);
                    }

                    @Override
                    public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
                        view.hideLoading();
                        view.showErrorView();
                    }
                }, true);
    }

    /** Pulls a page of a tab (force: a later page or a retry, added to the tab's rows). */
    public void load(String url, final int position, final boolean force) {
        request.pull(NetRequest.RequestType.ACT, position + 1, url, ApiResponse.class, null, null, new PullCallback<ApiResponse>() {
            @Override
            public void onPulled(int id, ApiResponse response, NetRequest.ResponseInfo info) {
                CategoryResultBean books = response.getCode() == 0 ? CategoryResultBean.getIns(response.getData()) : null;
                if (books == null) {
                    view.showErrorView();
                    return;
                }
                if ((books.getBooks() == null || books.getBooks().isEmpty()) && books.getIsnext() == 1) {
                    view.onLoadNextPage(position);
                    return;
                }
                view.onBooksLoaded(books, position, !force);
            }

            @Override
            public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
                view.showErrorView();
            }
        }, force);
    }
}
