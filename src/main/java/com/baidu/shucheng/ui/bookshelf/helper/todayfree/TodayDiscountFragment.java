/*
 * Shows one welfare page with up to six discounted books and an optional banner, inside the
 * TodayFreeHelperActivity host. newInstance puts the page into the fragment arguments.
 * onCreateView inflates the layout and reads the page back. onViewCreated starts the request,
 * whose callback fills discountData, binds the banner and the book slots, and sends a show event
 * if this page is the one recorded in the host's static currentPageId. Every failure path reports
 * back to the host through onPageLoadFailed, and the cast there means the fragment only works
 * inside TodayFreeHelperActivity.
 */
package com.baidu.shucheng.ui.bookshelf.helper.todayfree;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netprotocol.BookShelfTodayDiscountBean;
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
import com.baidu.shucheng91.common.image.ImageLoader2;
import com.baidu.shucheng91.util.StatUtil;
import com.baidu.shucheng91.util.UrlUtil;
import com.nd.android.pandareader.R;

public class TodayDiscountFragment extends LazyBaseFragment {
    /**
     * Restored from the arguments in onCreateView. requestData calls getId on it, so readArguments
     * must have set it before onViewCreated runs.
     */
    private BookShelfWelfareBean.PagesBean welfarePage;
    private View rootView;
    /**
     * Set only by the response callback. Non-null means parsing ran, which bindBooks and the show
     * event in resetLoadState both check for.
     */
    private BookShelfTodayDiscountBean discountData;
    /**
     * One loader instance serves both the banner and every book cover on this page.
     */
    private ImageLoader imageLoader = new ImageLoader();

    /**
     * The page goes into the argument Bundle under "book_key", so it survives fragment recreation.
     * readArguments must use the same key.
     */
    public static TodayDiscountFragment newInstance(BookShelfWelfareBean.PagesBean page) {
        TodayDiscountFragment fragment = new TodayDiscountFragment();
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
     * Requests the welfare URL built from the page id. The body is decoded as a LoginResponse
     * whose result string holds the page JSON.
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
                        // If the fragment is detached, the response is dropped without reporting
                        // failure, since notifyLoadFailed also needs the activity.
                        if (getActivity() == null) {
                            return;
                        }

                        // Success needs code 0, a non-null result, a parsed bean and a non-empty
                        // book list. An empty list (size 0) falls through to notifyLoadFailed.
                        if (data.getCode() == 0) { // success
                            String json = data.getResult();
                            if (json != null) {
                                discountData = BookShelfTodayDiscountBean.getIns(json);
                                if (discountData != null && discountData.getBook_list() != null &&
                                        discountData.getBook_list().size() > 0) {
                                    bindBooks();
                                    // The show event is sent only when this page is the current
                                    // one. Otherwise the views are bound silently.
                                    if (TextUtils.equals(welfarePage.getId(), TodayFreeHelperActivity.currentPageId)) {
                                        resetLoadState();
                                    }
                                    return;
                                }
                            }
                        }

                        // Reached on a nonzero code, a null result, a bean that fails to parse, or
                        // an empty book list.
                        notifyLoadFailed();
                    }

                    @Override
                    public void onError(int style, int failureType, DataPullover.ResponseInfo info) {
                        notifyLoadFailed();
                    }
                }, true);
    }

    /**
     * The activity is cast to TodayFreeHelperActivity, so any other host would throw
     * ClassCastException here.
     */
    private void notifyLoadFailed() {
        if (getActivity() != null) {
            ((TodayFreeHelperActivity)getActivity()).onPageLoadFailed(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        rootView = inflater.inflate(R.layout.bookshelf_today_discount_fragment, container, false);
        // The boolean result is ignored. A missing argument leaves welfarePage null.
        readArguments();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs on every view creation, so a recreated view issues a fresh request.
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
     * List index i maps to slot book(i+1). Entries past index 5 are ignored, and slots with no
     * entry are not touched. For example, 3 books make book1 to book3 visible and leave book4 to
     * book6 as the layout declares them.
     */
    private void bindBooks() {
        if (discountData == null || discountData.getBook_list() == null) {
            return;
        }

        if (discountData.getBottom_info() != null) {
            bindBottomInfo(discountData.getBottom_info());
        }

        for (int i = 0; i < discountData.getBook_list().size(); i++) {
            switch (i) {
                case 0: {
                    bindBook(rootView.findViewById(R.id.book1), discountData.getBook_list().get(i), i);
                    break;
                }
                case 1: {
                    bindBook(rootView.findViewById(R.id.book2), discountData.getBook_list().get(i), i);
                    break;
                }
                case 2: {
                    bindBook(rootView.findViewById(R.id.book3), discountData.getBook_list().get(i), i);
                    break;
                }
                case 3: {
                    bindBook(rootView.findViewById(R.id.book4), discountData.getBook_list().get(i), i);
                    break;
                }
                case 4: {
                    bindBook(rootView.findViewById(R.id.book5), discountData.getBook_list().get(i), i);
                    break;
                }
                case 5: {
                    bindBook(rootView.findViewById(R.id.book6), discountData.getBook_list().get(i), i);
                    break;
                }
            }
        }
    }

    private void bindBottomInfo(final BookShelfTodayDiscountBean.BottomInfoBean bean) {
        // The banner is loaded with default_banner_bg as its placeholder.
        final ImageView imageView = rootView.findViewById(R.id.iv_banner);
        loadImage(imageView, bean.getImg(), R.drawable.default_banner_bg);

        // keep the banner at a 550:158 aspect ratio
        imageView.post(new Runnable() {
            @Override
            public void run() {
                // This runs after layout, so getWidth is real rather than 0. Multiplying before
                // dividing keeps integer precision: a width of 1100 gives 1100*158/550 = 316.
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.height = imageView.getWidth() * 158 / 550;
                imageView.setLayoutParams(params);
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click routes to the banner href and logs the same href with the stat event.
                ModuleRouter.route(v.getContext(), bean.getHref());
                StatUtil.onClickEvent(getContext(), "609", "", "url", null, null, bean.getHref());
            }
        });
    }

    /**
     * Makes the slot visible, then fills its cover, title and one of two price layouts depending
     * on the price sign.
     */
    private void bindBook(View view, final BookShelfTodayDiscountBean.BookListBean bean, final int pos) {
        view.setVisibility(View.VISIBLE);

        ImageView coverView = view.findViewById(R.id.cover);
        loadImage(coverView, bean.getFrontcover(), R.drawable.default_bg_small);

        TextView titleView = view.findViewById(R.id.book_name);
        titleView.setText(bean.getBookname());

        TextView tagView = view.findViewById(R.id.tv_tag);
        TextView priceView = view.findViewById(R.id.price1);
        TextView oldPriceView = view.findViewById(R.id.price2);
        // setFlags replaces every paint flag, so anti-aliasing has to be included with the
        // strike-through.
        oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        oldPriceView.getPaint().setAntiAlias(true);

        // a price of -1 means the book is sold at a discount rate
        if (bean.getPrice() == -1) {
            // The discount is stored in tenths before formatting, so 85 becomes 8.5 before
            // DISCOUNT_FORMAT and the discount string resource.
            String discount = UrlUtil.DISCOUNT_FORMAT.format(bean.getDiscount() * 1f / 10);
            priceView.setText(getString(R.string.discount, discount));
            oldPriceView.setText(bean.getText_price());
            // A discount of 100 means no reduction, so all three price views are hidden.
            if (bean.getDiscount() == 100) {
                priceView.setVisibility(View.GONE);
                oldPriceView.setVisibility(View.GONE);
                tagView.setVisibility(View.GONE);
            } else {
                tagView.setText(R.string.discount_text);
            }
        } else {
            // Prices are in cents: a price of 150 becomes 1.5 and an original price of 300 becomes
            // 3.0.
            priceView.setText(UrlUtil.PRICE_FORMAT.format(bean.getPrice() * 1f / 100));
            oldPriceView.setText(UrlUtil.PRICE_FORMAT.format(bean.getOrg_price() * 1f / 100));
            // Equal prices mean no special offer, so the tag and the struck-out old price are
            // hidden.
            if (bean.getPrice() == bean.getOrg_price()) {
                tagView.setVisibility(View.GONE);
                oldPriceView.setVisibility(View.GONE);
            } else {
                tagView.setText(R.string.special_price);
            }
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseBookDetailActivity.openBookDetail(v.getContext(), bean.getBookid(), null);
                // The slot position is sent as a string ("0" to "5") together with the book id.
                StatUtil.onClickEvent(getContext(), "609", "" + pos, "book", bean.getBookid(), bean.getBookid(), null);
            }
        });
    }

    private void loadImage(ImageView img, String url, int def) {
        ImageLoader2.display(imageLoader, url, img, def);
    }

    public void resetLoadState() {
        if (welfarePage != null && discountData != null) {
            StatUtil.onShowEvent(getContext(), "609");
        }

        TodayFreeHelperActivity.currentPageId = "today_discount";
    }
}
