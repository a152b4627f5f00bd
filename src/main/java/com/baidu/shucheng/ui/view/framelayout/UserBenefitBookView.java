package com.baidu.shucheng.ui.view.framelayout;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netprotocol.UserBenefitBookBean;
import com.baidu.shucheng.ui.bookdetail.BookDetailActivity;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.util.FormatUtils;
import com.baidu.shucheng91.util.StatisticsUtils;
import com.nd.android.pandareader.R;

public class UserBenefitBookView extends FrameLayout {
    /**
     * 封面
     */
    private ImageView coverView;
    /**
     * 书名
     */
    private TextView bookNameView;
    /**
     * 副标题
     */
    private TextView subtitleView;
    /**
     * Badge label; it is hidden when the book sells at its normal price.
     */
    private TextView badgeView;
    /**
     * 原价
     */
    private TextView originalPriceView;
    /**
     * Each view has its own loader, and only loadCover uses it.
     */
    private ImageLoader imageOptions;
    /**
     * context and position are kept for the click handler, which sends position as the statistic's
     * value.
     */
    Context context;
    int position;

    public void setBookData(UserBenefitBookBean.BenefitBook book) {
        // With no cover URL, the whole card container is made INVISIBLE and keeps its space, and
        // none of the other views are filled or made clickable.
        if (TextUtils.isEmpty(book.getFrontcover())) {
            findViewById(R.id.fl_benefit_book_container).setVisibility(View.INVISIBLE);
        } else {
            loadCover(coverView, book.getFrontcover());

            bookNameView.setText(book.getBookname());
            // For example, an original price of 1250 becomes 12.5 before priceFormat is applied,
            // and the strikethrough covers the whole formatted string. It is displayed only in the
            // discounted paid branch.
            SpannableString originFormat = new SpannableString(FormatUtils.priceFormat.format(book.getOrg_price() / 100.0f));
            StrikethroughSpan span = new StrikethroughSpan();
            originFormat.setSpan(span, 0, originFormat.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // A price of 0 means free: discount 0 marks a limited-time free activity, and any
            // other discount means plain free.
            if (book.getPrice()==0){
                //免费
                if (book.getDiscount() == 0) {
                    //限时免费
                    badgeView.setText(getResources().getString(R.string.activity_free));
                    subtitleView.setText(getResources().getString(R.string.limit_free_read));
                } else {
                    badgeView.setText(getResources().getString(R.string.free));
                    subtitleView.setText(getResources().getString(R.string.free_read));
                }
            }else if (book.getPrice()==-1){
                // A price of -1 defers to the discount: 0 is a limited-time free activity, 100 is
                // full price with no badge, and any other value is a discount.
                if (book.getDiscount() == 0) {
                    badgeView.setText(getResources().getString(R.string.activity_free));
                    subtitleView.setText(getResources().getString(R.string.limit_free_read));
                } else {
                    if (book.getDiscount()==100){
                        //正常价格
                        badgeView.setVisibility(GONE);
                    }else {
                        //折扣
                        badgeView.setText(getResources().getString(R.string.discount_text));
                        // For example, a discount of 85 gives 8.5, which discountFormat turns into
                        // the argument of the discount string.
                        String number = FormatUtils.discountFormat.format(book.getDiscount()*1.0f / 10);
                        subtitleView.setText(getResources().getString(R.string.discount,number));
                    }
                }
            }else if (book.getPrice()>0){
                //付费
                if (book.getPrice()==book.getOrg_price()){
                    //正常价格
                    badgeView.setVisibility(GONE);
                    if (book.getPrice() > 0){
                        subtitleView.setText(getResources().getString(R.string.ren_min_bi, FormatUtils.priceFormat.format(book.getPrice() / 100.0f)));
                    }
                }else {
                    //折扣
                    badgeView.setText(getResources().getString(R.string.benifit));
                    // Discounted paid book: the subtitle shows the current price (for example, 800
                    // becomes 8.0 before priceFormat), and the struck-through original price is
                    // set only when it is nonzero.
                    subtitleView.setText(getResources().getString(R.string.ren_min_bi, FormatUtils.priceFormat.format(book.getPrice() / 100.0f)));
                    if (book.getOrg_price() != 0){
                        originalPriceView.setText(originFormat);
                    }
                }
            }
            // The lambda captures book, and each setBookData call with a cover replaces the
            // listener, so a click uses the latest data.
            setOnClickListener(v -> {
                // The position is sent as a string, and the book id fills two of the argument
                // slots.
                StatisticsUtils.logEvent(context, "579", "" + position, "book", book.getBookid(), book.getBookid(), null);
                // Opens the detail screen using the context stored by the constructor and passes
                // the book's type.
                BookDetailActivity.start(context, book.getBookid(), null, book.getBook_type());
            });
        }
    }
    private void loadCover(ImageView view, String coverUrl) {
        String realCoverUrl;
        if (!coverUrl.contains("https://")) {
            realCoverUrl = "https://img.cover.example/novel/" + coverUrl;
        } else {
            realCoverUrl = coverUrl;
        }

        // The callback replaces the image only when DrawableUtils reports the drawable as valid;
        // otherwise the current image stays.
        imageOptions.loadImage(null, realCoverUrl, 0, (id, drawable, url) -> {
            if (!DrawableUtils.isInvalid(drawable)) {
                view.setImageDrawable(drawable);
            }
        });
    }

    /** The book card at this position of the benefits page (position goes with its click statistic). */
    public UserBenefitBookView(Context context, int position) {
        super(context);
        this.context = context;
        this.position = position;
        // inflate attaches the layout to this view, so the findViewById calls below can resolve
        // its children only after this line.
        inflate(context, R.layout.view_user_benefit_book, this);
        coverView = (ImageView) findViewById(R.id.iv_benefit_book_cover);
        bookNameView = (TextView) findViewById(R.id.tv_benefit_book_name);
        subtitleView = (TextView) findViewById(R.id.tv_benefit_book_subtitle);
        badgeView = (TextView) findViewById(R.id.tv_benefit_book_badge);
        originalPriceView = (TextView) findViewById(R.id.tv_benefit_book_original_price);
        imageOptions = new ImageLoader();
    }

    /**
     * The no-arg constructor passes a null context and leaves every child view field, and
     * imageOptions, null.
     */
    protected  UserBenefitBookView(){
        super(null);
    }

}
