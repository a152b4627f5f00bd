/*
 * Binds one membership card, taken from the member's card list at the given index, and arranges
 * the same set of views in one of four ways according to the card's type, VIP status and sign.
 * Each bind method sets the visibility of every view it toggles, so a recycled holder drops the
 * previous card's arrangement. bindItem tags the item root with the card bean. onClick reads that
 * tag back through the clicked view's parent and forwards it to the hosting Context when that
 * Context implements MemberActionListener, choosing the buy, login or more callback by view id.
 */
package com.baidu.shucheng.ui.member.vip.holder;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.netprotocol.PurchaseMember;
import com.baidu.shucheng.ui.common.cards.BaseItemViewHolder;
import com.baidu.shucheng.ui.member.vip.MemberActionListener;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.Utils;

import java.util.List;

 /**
 * vip 会员卡
 */
 public class VipCardHolder extends BaseItemViewHolder<PurchaseMember> {

    private View cardBackground;
    private TextView badge;

    private TextView mainTitle;

    private TextView promoText;

    private TextView subTitleText;
    private TextView buyButton;

    /**
     * Shown in place of the original price on promo and signed cards that have no original price.
     */
    private View placeholder;

    /**
     * This view and strikePrice both carry the original price with a strike-through; promo and
     * signed cards use this one, default cards use strikePrice.
     */
    private TextView originalPrice;

    private TextView strikePrice;
    private TextView actionButton;

    private TextView sectionTitle;
    private TextView loginButton;

    private TextView moreLink;

    public VipCardHolder(View itemView) {
        super(itemView);

        cardBackground = itemView.findViewById(R.id.member_info);
        mainTitle = (TextView) itemView.findViewById(R.id.member_info_title);
        promoText = (TextView) itemView.findViewById(R.id.member_title_promo);

        subTitleText = (TextView) itemView.findViewById(R.id.member_info_title2);
        buyButton = (TextView) itemView.findViewById(R.id.member_title_promo2);
        placeholder = itemView.findViewById(R.id.member_price_holder);
        originalPrice = (TextView) itemView.findViewById(R.id.member_price);
        // setFlags replaces all paint flags, so anti-aliasing has to be added back next to the
        // strike-through.
        originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        badge = (TextView) itemView.findViewById(R.id.member_badge);
        actionButton = (TextView) itemView.findViewById(R.id.member_price_continue);
        strikePrice = (TextView) itemView.findViewById(R.id.member_card_price);
        strikePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        sectionTitle = (TextView) itemView.findViewById(R.id.section_title);
        loginButton = (TextView) itemView.findViewById(R.id.member_login);
        moreLink = (TextView) itemView.findViewById(R.id.jump_more);
    }

    /**
     * Layout for a non-promo card whose VIP status is 0 and whose sign is not "1". It is 68dp tall
     * and shows the badge and actionButton, which carries the button text; buyButton gets the text
     * but stays hidden. The original price goes in strikePrice, which is hidden when the price is
     * empty.
     */
    private void bindDefaultCard(PurchaseMember.VipCardBean vipCard) {
        cardBackground.setOnClickListener(this);
        cardBackground.setBackgroundResource(R.drawable.member_card_bg);

        // The height is given in dp and converted to pixels. Default, promo and signed cards use
        // 68dp; locked cards use 125dp.
        cardBackground.getLayoutParams().height = Utils.dipToPx(
                ApplicationInit.baseContext, 68.0f);

        subTitleText.setVisibility(View.VISIBLE);
        subTitleText.setText(vipCard.getSubTitle());
        buyButton.setText(vipCard.getButton());
        buyButton.setVisibility(View.GONE);

        placeholder.setVisibility(View.GONE);
        originalPrice.setVisibility(View.GONE);

        badge.setVisibility(View.VISIBLE);

        actionButton.setText(vipCard.getButton());
        actionButton.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(vipCard.getOriPrice())) {
            strikePrice.setVisibility(View.GONE);
        } else {
            strikePrice.setText(vipCard.getOriPrice());
            strikePrice.setVisibility(View.VISIBLE);
        }

        sectionTitle.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);
        moreLink.setVisibility(View.GONE);
    }

    /**
     * Used for type 1 cards, and for status-0 cards whose sign is "1". buyButton is shown and
     * clickable; the badge, actionButton and strikePrice are hidden. The price goes in
     * originalPrice, or the placeholder keeps its space when the price is empty.
     */
    private void bindPromoCard(PurchaseMember.VipCardBean vipCard) {
        cardBackground.setOnClickListener(this);
        cardBackground.setBackgroundResource(R.drawable.member_card_promo_bg);

        cardBackground.getLayoutParams().height = Utils.dipToPx(
                ApplicationInit.baseContext, 68.0f);

        subTitleText.setVisibility(View.VISIBLE);
        subTitleText.setText(vipCard.getSubTitle());
        buyButton.setText(vipCard.getButton());

        buyButton.setOnClickListener(this);
        buyButton.setVisibility(View.VISIBLE);

        badge.setVisibility(View.GONE);

        actionButton.setVisibility(View.GONE);
        strikePrice.setVisibility(View.GONE);

        if (TextUtils.isEmpty(vipCard.getOriPrice())) {
            placeholder.setVisibility(View.VISIBLE);
            originalPrice.setVisibility(View.GONE);
        } else {
            placeholder.setVisibility(View.GONE);
            originalPrice.setVisibility(View.VISIBLE);
            originalPrice.setText(vipCard.getOriPrice());
        }

        sectionTitle.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);
        moreLink.setVisibility(View.GONE);

    }

    /**
     * Used for cards whose status is not 0 and whose sign is not "1". The card is 125dp tall,
     * every price and buy view is hidden, and the subtitle moves into sectionTitle, with the login
     * and more buttons shown. No click listener is set on cardBackground here.
     */
    private void bindLockedCard(PurchaseMember.VipCardBean vipCard) {
        cardBackground.setBackgroundResource(R.drawable.member_card_bg);
        cardBackground.getLayoutParams().height = Utils.dipToPx(ApplicationInit.baseContext, 125.0f);

        subTitleText.setVisibility(View.GONE);
        placeholder.setVisibility(View.GONE);
        buyButton.setVisibility(View.GONE);
        originalPrice.setVisibility(View.GONE);
        badge.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        strikePrice.setVisibility(View.GONE);

        sectionTitle.setVisibility(View.VISIBLE);
        sectionTitle.setText(vipCard.getSubTitle());

        loginButton.setVisibility(View.VISIBLE);
        moreLink.setVisibility(View.VISIBLE);
        moreLink.setOnClickListener(this);

        // Both branches set the same listener. The text is changed to member_card_login only when
        // ReaderSettings is not enabled; otherwise the text is left as it is.
        if (!ReaderSettings.getInstance().isEnabled()) {
            loginButton.setText(R.string.member_card_login);
            loginButton.setOnClickListener(this);
        } else {
            loginButton.setOnClickListener(this);
        }

    }

    /**
     * Used for cards whose status is not 0 and whose sign is "1". The views are arranged exactly
     * as in bindPromoCard except for the background, which here is member_card_bg.
     */
    private void bindSignedCard(PurchaseMember.VipCardBean vipCard) {
        cardBackground.setOnClickListener(this);
        cardBackground.setBackgroundResource(R.drawable.member_card_bg);

        cardBackground.getLayoutParams().height = Utils.dipToPx(
                ApplicationInit.baseContext, 68.0f);

        subTitleText.setVisibility(View.VISIBLE);
        subTitleText.setText(vipCard.getSubTitle());
        buyButton.setText(vipCard.getButton());

        buyButton.setOnClickListener(this);
        buyButton.setVisibility(View.VISIBLE);

        badge.setVisibility(View.GONE);

        actionButton.setVisibility(View.GONE);
        strikePrice.setVisibility(View.GONE);

        if (TextUtils.isEmpty(vipCard.getOriPrice())) {
            placeholder.setVisibility(View.VISIBLE);
            originalPrice.setVisibility(View.GONE);
        } else {
            placeholder.setVisibility(View.GONE);
            originalPrice.setVisibility(View.VISIBLE);
            originalPrice.setText(vipCard.getOriPrice());
        }

        sectionTitle.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);
        moreLink.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        // Taps are ignored unless isClickAllowed(200) lets them through.
        if (!Utils.isClickAllowed(200)) {
            return;
        }

        int id = v.getId();

        if (id == R.id.jump_more) {

            // Each branch casts the parent's tag to VipCardBean. The bean is found only when the
            // clicked view's direct parent is the item root that bindItem tagged.
            if (v.getContext() instanceof MemberActionListener) {
                ((MemberActionListener) v.getContext()).onMoreClick((PurchaseMember.VipCardBean) ((View) v.getParent()).getTag());
            }
        } else if (id == R.id.member_login){

            if (v.getContext() instanceof MemberActionListener) {
                ((MemberActionListener) v.getContext()).onLoginClick((PurchaseMember.VipCardBean) ((View) v.getParent()).getTag());
            }
        } else {
            // Any other clicked view lands here, which covers cardBackground and buyButton, so
            // both trigger onBuyClick.
            if (v.getContext() instanceof MemberActionListener) {
                ((MemberActionListener) v.getContext()).onBuyClick((PurchaseMember.VipCardBean) ((View) v.getParent()).getTag());
            }
        }
    }

    /**
     * position is the card index from the section chain and must be below the size of the card
     * list, since List.get throws otherwise. A null model, a missing or empty list, or a null
     * entry returns early and leaves the previous content on screen.
     */
    @Override
    public void bindItem(PurchaseMember data, int position) {
        if (data == null) {
            return;
        }

        List<PurchaseMember.VipCardBean> vipCard = data.getVipCard();
        if (vipCard == null || vipCard.isEmpty()) {
            return;
        }

        PurchaseMember.VipCardBean vipCardBean = vipCard.get(position);
        if (null == vipCardBean) {
            return;
        }
        // onClick reads this tag back through the clicked view's parent.
        itemView.setTag(vipCardBean);
        mainTitle.setText(vipCardBean.getMainTitle());
        if (TextUtils.isEmpty(vipCardBean.getPromoInfo())) {
            promoText.setVisibility(View.GONE);
        } else {
            promoText.setVisibility(View.VISIBLE);
            promoText.setText(vipCardBean.getPromoInfo());
        }

        // The card type wins first: type 1 always uses the promo layout. Otherwise, status 0 uses
        // promo when sign is "1" and default when it is not; any other status uses signed when
        // sign is "1" and locked when it is not. For example, type 0, status 2, sign "0" gives
        // locked. A null sign counts as not "1".
        if (vipCardBean.getType() == 1) {
            bindPromoCard(vipCardBean);
        } else {
            if (vipCardBean.getVipStatus() == 0) {
                if (TextUtils.equals(vipCardBean.getSign(), "1")) {
                    bindPromoCard(vipCardBean);
                } else {
                    bindDefaultCard(vipCardBean);
                }
            } else {
                if (TextUtils.equals(vipCardBean.getSign(), "1")) {
                    bindSignedCard(vipCardBean);
                } else {
                    bindLockedCard(vipCardBean);
                }
            }
        }
    }
}
