/*
 * Shows one welfare page with up to four free books and a "more" link, inside the
 * TodayFreeHelperActivity host. The page travels through the fragment arguments. onViewCreated
 * starts the request, and its callback parses freeData and binds the views. The first book gets a
 * full card with size, status and an iconised description, while books two to four show only
 * cover, title and author. A show event is sent only if this page is the host's static
 * currentPageId, and every failure path calls the host's onPageLoadFailed.
 */
package com.baidu.shucheng.ui.bookshelf.helper.todayfree;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netprotocol.BookShelfTodayFreeBean;
import com.baidu.netprotocol.BookShelfWelfareBean;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.net.response.LoginResponse;
import com.baidu.shucheng.net.url.LoginUrlBuilder;
import com.baidu.shucheng.ui.bookdetail.BaseBookDetailActivity;
import com.baidu.shucheng.ui.bookshelf.helper.TodayFreeHelperActivity;
import com.baidu.shucheng.ui.main.LazyBaseFragment;
import com.baidu.shucheng91.common.data.ActionCallback;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.util.StatUtil;
import com.baidu.shucheng91.util.UrlUtil;
import com.nd.android.pandareader.R;

public class TodayFreeFragment extends LazyBaseFragment {
    /**
     * Read from the arguments in onCreateView. requestData needs its id, so it must be set before
     * onViewCreated.
     */
    private BookShelfWelfareBean.PagesBean welfarePage;
    private View rootView;
    /**
     * Assigned only in the response callback. The "more" click listener reads its href when the
     * click happens, not when it is bound.
     */
    private BookShelfTodayFreeBean freeData;

    /**
     * Stores the page under "book_key", the same key that readArguments reads.
     */
    public static TodayFreeFragment newInstance(BookShelfWelfareBean.PagesBean page) {
        TodayFreeFragment fragment = new TodayFreeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("book_key", page);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void loadData() {
        if (!shouldLoad()){
            return;
        }
        dataLoaded = true;
    }

    /**
     * Fetches the page by its id. Success requires code 0, a non-null result and a non-empty book
     * list, and anything else reports failure.
     */
    private void requestData() {
        new DataPullover().pullData(DataPullover.ActionType.ACT,
                7001,
                LoginUrlBuilder.getWelfarePageUrl(welfarePage.getId()), LoginResponse.class,
                null, null, new ActionCallback() {
                    @Override
                    public void onPulled(int style, Object data, DataPullover.ResponseInfo info) {
                        onResponse(style, (LoginResponse) data, info);
                    }

                    public void onResponse(int style, LoginResponse data, DataPullover.ResponseInfo info) {
                        // A detached fragment ignores the response entirely, including failure
                        // reporting.
                        if (getActivity() == null) {
                            return;
                        }

                        if (data.getCode() == 0) { // success
                            String json = data.getResult();
                            if (json != null) {
                                freeData = BookShelfTodayFreeBean.getIns(json);
                                if (freeData != null && freeData.getBook_list() != null &&
                                        freeData.getBook_list().size() > 0) {
                                    bindBooks();
                                    // The show event is sent now only if this page is already
                                    // current.
                                    if (TextUtils.equals(welfarePage.getId(), TodayFreeHelperActivity.currentPageId)) {
                                        resetLoadState();
                                    }
                                    return;
                                }
                            }
                        }

                        // Reached on a nonzero code, a null result, a bean that fails to parse, or
                        // an empty list.
                        notifyLoadFailed();
                    }

                    @Override
                    public void onError(int style, int failureType, DataPullover.ResponseInfo info) {
                        notifyLoadFailed();
                    }
                }, true);
    }

    private void notifyLoadFailed() {
        // The cast ties the fragment to TodayFreeHelperActivity as its host.
        if (getActivity() != null) {
            ((TodayFreeHelperActivity)getActivity()).onPageLoadFailed(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here, because the framework attaches the returned view.
        rootView = inflater.inflate(R.layout.bookshelf_today_free_fragment, container, false);
        readArguments();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Each view creation triggers a new request.
        requestData();
    }

    private boolean readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            welfarePage = (BookShelfWelfareBean.PagesBean) bundle.getSerializable("book_key");
        }
        return welfarePage != null;
    }

    /**
     * The "more" link is shown only after a successful parse. Index 0 to 3 map to the four book
     * binders, entries past index 3 are ignored, and containers with no book are left as in the
     * layout.
     */
    private void bindBooks() {
        if (freeData == null || freeData.getBook_list() == null) {
            return;
        }

        TextView more = rootView.findViewById(R.id.more);
        more.setVisibility(View.VISIBLE);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModuleRouter.route(v.getContext(), freeData.getHref());
                StatUtil.onClickEvent(getContext(), "608", "", "url", null, null, freeData.getHref());
            }
        });

        for (int i = 0; i < freeData.getBook_list().size(); i++) {
            switch (i) {
                case 0: {
                    // The first binder receives get(0), which is the same element as get(i) here
                    // because i is 0.
                    bindFirstBook(freeData.getBook_list().get(0));
                    break;
                }
                case 1: {
                    bindSecondBook(freeData.getBook_list().get(i));
                    break;
                }
                case 2: {
                    bindThirdBook(freeData.getBook_list().get(i));
                    break;
                }
                case 3: {
                    bindFourthBook(freeData.getBook_list().get(i));
                    break;
                }
            }
        }
    }

    /**
     * Fills the large first card. Book status 1 shows the done text, and any other value shows the
     * serialize text.
     */
    private void bindFirstBook(BookShelfTodayFreeBean.BookListBean bean) {
        ImageView coverView = rootView.findViewById(R.id.cover1);
        bindCover(coverView, bean);

        TextView title = rootView.findViewById(R.id.book_name1);
        title.setText(bean.getBookname());

        TextView author = rootView.findViewById(R.id.author1);
        author.setText(bean.getAuthorname());

        TextView size = rootView.findViewById(R.id.textsize);
        // UrlUtil.formatTextSize turns the raw book size into the display string.
        size.setText(UrlUtil.formatTextSize(bean.getBooksize()));

        TextView desc = rootView.findViewById(R.id.bookdesc);
        bindDescription(desc, bean);

        TextView state = rootView.findViewById(R.id.bookstate);
        if (bean.getBookstatus() == 1) {
            state.setText(R.string.done1);
        } else {
            state.setText(R.string.serialize);
        }

        // Index 0 is the position reported in the click stat for this card.
        bindBookContainer(R.id.book_container1, bean, 0);
    }

    /**
     * An empty or null description leaves the view unchanged. Otherwise line breaks are removed
     * and a placeholder character is prepended so that a 13dp icon can replace it.
     */
    private void bindDescription(TextView desc, BookShelfTodayFreeBean.BookListBean bean) {
        String raw = bean.getDescription();
        if (TextUtils.isEmpty(raw)) {
            return;
        }

        String value = raw.replace("\\s", "").replace("\n", "");
        // the leading placeholder character is replaced by the icon span
        Spannable spanValue = Spannable.Factory.getInstance().newSpannable("占" + value);
        Drawable d = getResources().getDrawable(R.drawable.icon_text_left);
        d.setBounds(0, 0, UrlUtil.dip2px(13.0F), UrlUtil.dip2px(13.0F));
        // The span covers only index 0 to 1, the prepended character, so the description text
        // itself stays plain.
        spanValue.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        desc.setText(spanValue);
    }

    /**
     * Fills card two and reports position 1 on click.
     */
    private void bindSecondBook(BookShelfTodayFreeBean.BookListBean bean) {
        ImageView coverView = rootView.findViewById(R.id.cover2);
        bindCover(coverView, bean);

        TextView title = rootView.findViewById(R.id.book_name2);
        title.setText(bean.getBookname());

        TextView author = rootView.findViewById(R.id.author2);
        author.setText(bean.getAuthorname());

        bindBookContainer(R.id.book_container2, bean, 1);
    }

    /**
     * Fills card three and reports position 2 on click.
     */
    private void bindThirdBook(BookShelfTodayFreeBean.BookListBean bean) {
        ImageView coverView = rootView.findViewById(R.id.cover3);
        bindCover(coverView, bean);

        TextView title = rootView.findViewById(R.id.book_name3);
        title.setText(bean.getBookname());

        TextView author = rootView.findViewById(R.id.author3);
        author.setText(bean.getAuthorname());

        bindBookContainer(R.id.book_container3, bean, 2);
    }

    /**
     * Fills card four and reports position 3 on click.
     */
    private void bindFourthBook(BookShelfTodayFreeBean.BookListBean bean) {
        ImageView coverView = rootView.findViewById(R.id.cover4);
        bindCover(coverView, bean);

        TextView title = rootView.findViewById(R.id.book_name4);
        title.setText(bean.getBookname());

        TextView author = rootView.findViewById(R.id.author4);
        author.setText(bean.getAuthorname());

        bindBookContainer(R.id.book_container4, bean, 3);
    }

    /**
     * Shows the container for a bound book and wires its click, which makes only filled cards
     * visible.
     */
    private void bindBookContainer(int id, BookShelfTodayFreeBean.BookListBean bean, final int index) {
        View container = rootView.findViewById(id);
        container.setVisibility(View.VISIBLE);
        bindClick(container, bean.getBookid(), index);
    }

    /**
     * The book id is stored as the view tag and read back on click to open the detail page. The
     * stat uses the captured id and position.
     */
    private void bindClick(View container, final String bookId, final int pos) {
        container.setTag(bookId);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag();
                BaseBookDetailActivity.openBookDetail(v.getContext(), tag, null);
                StatUtil.onClickEvent(getContext(), "608", "" + pos, "book", bookId, bookId, null);
            }
        });
    }

    private void bindCover(ImageView cover, BookShelfTodayFreeBean.BookListBean bean) {
        loadCover(cover, bean.getFrontcover());
    }

    /**
     * Each call creates its own ImageLoader with no placeholder. The drawable is set only when one
     * arrives, so a failed load keeps whatever the ImageView already shows.
     */
    private void loadCover(final ImageView imageView, String url) {
        new ImageLoader().pullDrawable(-1, null, url, 0, 0,
                new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onImageLoaded(int categoryId, Drawable drawable, String url) {
                        if (drawable != null && imageView != null) {
                            imageView.setImageDrawable(drawable);
                        }
                    }
                });
    }

    public void resetLoadState() {
        if (welfarePage != null && freeData != null) {
            StatUtil.onShowEvent(getContext(), "608");
        }
        TodayFreeHelperActivity.currentPageId = "today_free";
    }
}
