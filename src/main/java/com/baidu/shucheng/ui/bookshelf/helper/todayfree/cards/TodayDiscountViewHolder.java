/*
 * Binds a discount card of up to six fixed book slots, each with a cover, title, author, price
 * block and an optional buy or read button. bindItem first derives isShop from is_shop, and both
 * the bottom banner and the buy buttons branch on it: with is_shop 0 the banner shows and the
 * buttons are left alone, otherwise the buttons show and the banner hides. Buying goes through
 * BookOpener with a BuyCallback, which may flip a button to read or replace downloadDialog. Clicks
 * and exposure are logged under the fixed id "609".
 */
package com.baidu.shucheng.ui.bookshelf.helper.todayfree.cards;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netprotocol.BookShelfTodayDiscountBean;
import com.baidu.shucheng.modularize.common.BookOpener;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.ui.bookdetail.BaseBookDetailActivity;
import com.baidu.shucheng.ui.common.cards.BaseItemViewHolder;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.BookDownloadDialog;
import com.baidu.shucheng91.common.image.ImageLoader2;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.R;

public class TodayDiscountViewHolder extends BaseItemViewHolder<BookShelfTodayDiscountBean> {
    /**
     * Package-visible so BuyCallback can swap in a fresh dialog when a buy request arrives.
     */
    BookDownloadDialog downloadDialog = new BookDownloadDialog();
    private final TextView subTitleView;
    private final TextView titleView;
    /**
     * Reset by each bindItem call that passes the null checks.
     */
    private boolean isShop;

    public TodayDiscountViewHolder(View itemView) {
        super(itemView);
        subTitleView = itemView.findViewById(R.id.sub_title);
        titleView = itemView.findViewById(R.id.title);
    }

    private void bindTitles(BookShelfTodayDiscountBean item) {
        // Empty titles are skipped, so the view keeps the text it already had from the layout or a
        // previous bind.
        if (!TextUtils.isEmpty(item.getMainTitle())) {
            titleView.setText(item.getMainTitle());
        }
        if (!TextUtils.isEmpty(item.getSubTitle())) {
            subTitleView.setText(item.getSubTitle());
        }
    }

    final Context getContext() {
        return itemView.getContext();
    }

    private void bindBooks(BookShelfTodayDiscountBean item) {
        // Slots are matched to books by index through fixed ids; books past index 5 fall through
        // the switch and are not shown, and slots past the list size are not touched.
        for (int i = 0; i < item.getBook_list().size(); i++) {
            switch (i) {
                case 0:
                    bindBookItem(itemView.findViewById(R.id.book_item_0),
                            itemView.findViewById(R.id.button_0),
                            item.getBook_list().get(i), i);
                    break;
                case 1:
                    bindBookItem(itemView.findViewById(R.id.book_item_1),
                            itemView.findViewById(R.id.button_1),
                            item.getBook_list().get(i), i);
                    break;
                case 2:
                    bindBookItem(itemView.findViewById(R.id.book_item_2),
                            itemView.findViewById(R.id.button_2),
                            item.getBook_list().get(i), i);
                    break;
                case 3:
                    bindBookItem(itemView.findViewById(R.id.book_item_3),
                            itemView.findViewById(R.id.button_3),
                            item.getBook_list().get(i), i);
                    break;
                case 4:
                    bindBookItem(itemView.findViewById(R.id.book_item_4),
                            itemView.findViewById(R.id.button_4),
                            item.getBook_list().get(i), i);
                    break;
                case 5:
                    bindBookItem(itemView.findViewById(R.id.book_item_5),
                            itemView.findViewById(R.id.button_5),
                            item.getBook_list().get(i), i);
                    break;
            }
        }
    }

    @Override
    public void bindItem(BookShelfTodayDiscountBean item, int position) {
        // Returns before touching any view when the item or its book list is null.
        if (item == null || item.getBook_list() == null) {
            return;
        }
        // Set first, because bindBottomInfo and the buy buttons bound from bindBooks both branch
        // on it.
        isShop = item.getIs_shop() == 0;
        bindTitles(item);
        bindBottomInfo(item);
        bindBooks(item);
    }

    private void bindBookItem(View contentView, TextView buyButton, final BookShelfTodayDiscountBean.BookListBean item, int i) {
        // Shows the slot; only slots that have a book at their index reach this method.
        contentView.setVisibility(View.VISIBLE);
        loadImage((ImageView) contentView.findViewById(R.id.img), item.getFrontcover(), R.drawable.download_default_cover);
        ((TextView) contentView.findViewById(R.id.text_title)).setText(item.getBookname());
        ((TextView) contentView.findViewById(R.id.text_author)).setText(item.getAuthorname());
        bindPrice(contentView, item);
        // Tapping the slot opens the book detail and logs a click with the slot index as position.
        contentView.setOnClickListener(v -> {
            BaseBookDetailActivity.openBookDetail(v.getContext(), item.getBookid(), null, item.getBooktype());
            StatHelper.logClick(getContext(), "609", i + "", "book", item.getBookid(), item.getBookid(), (String) null);
        });
        bindBuyButton(buyButton, item, i);
    }

    @Override
    public void onRecycled() {
        StatHelper.logExposure(ApplicationInit.baseContext, "609");
    }

    private void bindBuyButton(TextView buyButton, final BookShelfTodayDiscountBean.BookListBean i, final int position) {
        // When isShop is true the button is not touched at all, so its visibility, text and
        // listener stay as the layout or an earlier bind left them.
        if (!isShop) {
            buyButton.setVisibility(View.VISIBLE);
            // A getBuy of 1 gives the unselected buy label; any other value gives the selected
            // read label.
            if (i.getBuy() == 1) {
                buyButton.setText(R.string.today_discount_buy);
                buyButton.setSelected(false);
            } else {
                buyButton.setSelected(true);
                buyButton.setText(R.string.file_label_read);
            }

            buyButton.setOnClickListener(v -> {
                String action;
                // A tap is acted on only when Utils.checkClickInterval accepts this view id with
                // 500; otherwise nothing runs and nothing is logged.
                if (Utils.checkClickInterval(v.getId(), 500)) {
                    // The current text picks the action, so a button that BuyCallback flipped to
                    // read after payment opens the book on the next tap.
                    if (TextUtils.equals(buyButton.getText(), getContext().getResources().getString(R.string.file_label_read))) {
                        action = "read";
                        openBook(i);
                    } else {
                        BookOpener.buyBook((Activity) getContext(), i.getBookid(), i.getBookname(), "0", 10, true, new BuyCallback(this, buyButton, i));
                        action = "buy";
                    }
                    StatHelper.logActionClick(getContext(), "609", position + "", "book", i.getBookid(), i.getBookid(), null, null, action, null);
                }
            });
        }
    }

    private void bindPrice(View contentView, BookShelfTodayDiscountBean.BookListBean item) {
        TextView text_label = (TextView) contentView.findViewById(R.id.text_label);
        TextView text_price = (TextView) contentView.findViewById(R.id.text_price);
        TextView text_real_price = (TextView) contentView.findViewById(R.id.text_real_price);
        Paint paint = text_real_price.getPaint();
        // setFlags replaces every paint flag with strike-through plus anti-alias, so the original
        // price shows crossed out.
        paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        // All three views are shown first because slot views are reused; each branch below hides
        // what it doesn't need.
        text_price.setVisibility(View.VISIBLE);
        text_real_price.setVisibility(View.VISIBLE);
        text_label.setVisibility(View.VISIBLE);
        // Booktype 0 is priced by is_discount; any other booktype compares price with org_price.
        if (item.getBooktype() == 0) {
            if (item.getIs_discount() == 0) {
                text_price.setVisibility(View.GONE);
                text_real_price.setVisibility(View.GONE);
                text_label.setVisibility(View.GONE);
            } else if (item.getIs_discount() == 1) {
                text_label.setText(R.string.today_discount_special_price);
                // Price is divided by 100 before formatting, so 199 becomes 1.99.
                text_price.setText(Utils.priceFormat.format(item.getPrice() / 100f));
                text_real_price.setText(item.getText_price());
            } else {
                text_label.setText(R.string.today_discount_label);
                // Discount is divided by 10 as a float, so 85 becomes 8.5 before discountFormat
                // and the off template.
                text_price.setText(getContext().getString(R.string.today_discount_off, (Utils.discountFormat.format(item.getDiscount() * 1f / 10))));
                text_real_price.setText(item.getText_price());
            }
        } else {
            // A price of -1 hides the whole price block.
            if (item.getPrice() == -1) {
                text_price.setVisibility(View.GONE);
                text_real_price.setVisibility(View.GONE);
                text_label.setVisibility(View.GONE);
            } else {
                text_price.setText(Utils.priceFormat.format(item.getPrice() / 100f));
                text_real_price.setText(Utils.priceFormat.format(item.getOrg_price() / 100f));
                // Equal prices, such as 300 and 300, show only the price; 150 against 300 gives
                // 1.5 with 3.0 struck through, under the special-price label.
                if (item.getPrice() == item.getOrg_price()) {
                    text_label.setVisibility(View.GONE);
                    text_real_price.setVisibility(View.GONE);
                } else {
                    text_label.setText(R.string.today_discount_special_price);
                }
            }
        }
    }

    private void loadImage(ImageView imageView, String url, int defaultImg) {
        ImageLoader2.display(provider, url, imageView, defaultImg);
    }

    private void openBook(BookShelfTodayDiscountBean.BookListBean book) {
        BookOpener.openBook(getContext(), book.getBookid(), book.getBookname(), "0", "0", "", false, false);
    }

    private void bindBottomInfo(BookShelfTodayDiscountBean item) {
        // The banner shows only when bottom info exists and isShop is true; every other case hides
        // image_bottom.
        if (item.getBottom_info() != null && isShop) {
            BookShelfTodayDiscountBean.BottomInfoBean info = item.getBottom_info();
            ImageView bottomImage = itemView.findViewById(R.id.image_bottom);
            bottomImage.setVisibility(View.VISIBLE);
            loadImage(bottomImage, info.getImg(), R.drawable.banner_placeholder);
            // Posted so the width is read after layout; the height is width * 158 / 550 in integer
            // math, so a width of 1080 gives 310.
            bottomImage.post(() -> {
                ViewGroup.LayoutParams params = bottomImage.getLayoutParams();
                params.height = bottomImage.getWidth() * 158 / 550;
                bottomImage.setLayoutParams(params);
            });
            bottomImage.setOnClickListener(v -> {
                ModuleRouter.openHref(v.getContext(), info.getHref());
                StatHelper.logClick(getContext(), "609", "", "url", null, null, info.getHref());
            });
        } else {
            itemView.findViewById(R.id.image_bottom).setVisibility(View.GONE);
        }
    }
}
