/*
 * Shows one user comment: the commenter's circular avatar and bold name, the comment text led by a
 * placeholder icon, and the commented book's cover and name. bindView finds the views and, if its
 * bundle carries ModuleData, takes the comment and CardBean from it; bindData takes them from its
 * argument. Both then call fillContent, which needs the views found by bindView. A tap on the card
 * opens the comment's href and a tap on the cover opens the book's href, each reported to
 * StatHelper first when a CardBean is present.
 */
package com.baidu.shucheng.modularize.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.shucheng.modularize.bean.CardBean;
import com.baidu.shucheng.modularize.bean.CommentBean;
import com.baidu.shucheng.modularize.common.BaseModule;
import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.modularize.view.RoundImageView;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.ImageLoader2;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;

public class CommentCard extends BaseModule {

    private CardBean cardBean;
    private CommentBean.DataBean commentData;

    private RoundImageView avatar;
    private TextView userName;
    private TextView content;
    private RoundImageView coverImage;
    private TextView bookName;
    private View bookContainer;

    private Bitmap placeholderIcon;
    /**
     * Shared by both image loads in fillContent.
     */
    ImageLoader imageLoader = new ImageLoader();

    public CommentCard(Context context) {
        super(context);
        // Only a BitmapDrawable yields a bitmap for the span built in fillContent. For any other
        // drawable type, placeholderIcon stays null.
        Drawable drawable = ApplicationInit.baseContext.getResources().getDrawable(R.drawable.icon_placeholder);

        if (drawable instanceof BitmapDrawable) {
            placeholderIcon = ((BitmapDrawable ) drawable).getBitmap();
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The comment travels on the view's R.id.adaptive_grid tag, set in fillContent. A view
            // without a DataBean there does nothing.
            Object tag = v.getTag(R.id.adaptive_grid);
            if (tag instanceof CommentBean.DataBean) {
                CommentBean.DataBean data = (CommentBean.DataBean) tag;
                // Branches on the clicked view's id, so a tap on rootView is handled only if the
                // inflated root's id is card_container.
                switch (v.getId()) {
                    case R.id.image_book:
                        // Each branch proceeds only when Utils.checkClickInterval returns true for
                        // that view id and 500. The cover's report also carries the book id and
                        // the comment's position.
                        if (Utils.checkClickInterval(v.getId(), 500)) {
                            if (cardBean != null) {
                                StatHelper.reportClick(v.getContext(), cardBean.getPageId(), cardBean.getCardid(), cardBean.getBck(), data.getBookid()
                                        , String.valueOf(data.getPosition()));
                            }
                            ModuleRouter.route(v.getContext(), data.getBook_href());
                        }
                        break;
                    case R.id.card_container:
                        if (Utils.checkClickInterval(v.getId(), 500)) {
                            if (cardBean != null) {
                                StatHelper.reportClick(v.getContext(), cardBean.getPageId(), cardBean.getCardid(), cardBean.getBck(), null, null);
                            }
                            ModuleRouter.route(v.getContext(), data.getHref());
                        }
                        break;
                }
            }

        }
    };

    public void fillContent() {
        if (commentData == null) return;
        String href = commentData.getHref();
        String book_href = commentData.getBook_href();

        // Listeners are cleared when the link is empty, so a card rebound with new data does not
        // keep its old click handler.
        if (!TextUtils.isEmpty(href)) {
            rootView.setTag(R.id.adaptive_grid, commentData);
            rootView.setOnClickListener(clickListener);
        } else {
            rootView.setOnClickListener(null);
        }
        if (!TextUtils.isEmpty(book_href)) {
            coverImage.setTag(R.id.adaptive_grid, commentData);
            coverImage.setOnClickListener(clickListener);
        } else {
            coverImage.setOnClickListener(null);
        }

        //用户名
        String name = commentData.getUser_name();
        userName.setText(name);


        ImageSpan imageSpan = new ImageSpan(ApplicationInit.baseContext, this.placeholderIcon, ImageSpan.ALIGN_BASELINE);
        // The image span covers characters 0 to 4, exactly the "icon" prefix, so the placeholder
        // bitmap is drawn in their place, baseline-aligned, before the comment text.
        SpannableString spanString = new SpannableString("icon" + commentData.getContent());
        spanString.setSpan(imageSpan, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        content.setText(spanString);

        //书籍名称
        bindBookName(commentData);

        // Avatar and cover are loaded through the card's shared loader, each with its own default
        // drawable resource.
        ImageLoader2.load(imageLoader, commentData.getUser_img(), avatar, R.drawable.icon_default_avatar);
        ImageLoader2.load(imageLoader, commentData.getFrontcover(), coverImage, R.drawable.bc);

    }

    @Override
    public void bindData(ModuleData moduleData) {
        // saveData and fillContent run only for non-null data, and fillContent needs the views
        // found in bindView.
        super.bindData(moduleData);
        if (moduleData != null) {
            commentData = (CommentBean.DataBean) moduleData.getData();
            cardBean = (CardBean) moduleData.getExtendObj();
            saveData(moduleData);
            fillContent();
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, boolean isFromResource) {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.card_comment, container, false);
        }
        return rootView;
    }

    @Override
    public void bindView(View rootView, Bundle data) {
        super.bindView(rootView, data);
        avatar = (RoundImageView) rootView.findViewById(R.id.image_avatar);
        // The avatar is drawn as a circle, and the user name gets fake bold through its paint.
        avatar.setIsCircular(true);
        userName = (TextView) rootView.findViewById(R.id.text_username);
        TextPaint paint = userName.getPaint();
        if (paint != null) {
            paint.setFakeBoldText(true);
        }
        content = (TextView) rootView.findViewById(R.id.text_content);
        coverImage = (RoundImageView) rootView.findViewById(R.id.image_book);
        bookContainer = rootView.findViewById(R.id.container_book);
        bookName = (TextView) rootView.findViewById(R.id.text_book);
        if (data != null) {
            ModuleData extra = data.getParcelable(ModuleData.KEY);
            if (extra != null) {
                commentData = (CommentBean.DataBean) extra.getData();
                cardBean = (CardBean) extra.getExtendObj();
                saveData(extra);
            }
        }
        // Called even when there is no bundle; fillContent then redraws from earlier data, or
        // returns at once if there is none.
        fillContent();
    }

    private void bindBookName(CommentBean.DataBean comment) {
        // Without a book name, the container and label become INVISIBLE rather than GONE, so they
        // keep their space in the layout.
        String name = comment.getBookname();
        if (!TextUtils.isEmpty(name)) {
            bookContainer.setVisibility(View.VISIBLE);
            bookName.setVisibility(View.VISIBLE);
            bookName.setText(ApplicationInit.baseContext.getString(R.string.format_card_book_name, name));
        } else {
            bookContainer.setVisibility(View.INVISIBLE);
            bookName.setVisibility(View.INVISIBLE);
        }
    }

}
