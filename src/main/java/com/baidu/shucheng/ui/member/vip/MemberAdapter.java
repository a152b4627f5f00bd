/*
 * Feeds a RecyclerView from a single PurchaseMember by handing item count, view type and position
 * lookup to a chain of sections. setMember stores the model and, on the first non-null member,
 * builds the chain in display order: header, title, banner, promo, card list, book list, footer.
 * getItemCount and getItemViewType ask the root section, passing the current member each time.
 * onBindViewHolder turns the adapter position into the index that the holder's bindItem expects.
 * Holders come from MemberViewHolderFactory and all share one ImageLoader.
 */
package com.baidu.shucheng.ui.member.vip;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.baidu.netprotocol.PurchaseMember;
import com.baidu.shucheng.ui.common.cards.BaseItemViewHolder;
import com.baidu.shucheng.ui.member.vip.section.BannerSection;
import com.baidu.shucheng.ui.member.vip.section.BookListSection;
import com.baidu.shucheng.ui.member.vip.section.CardListSection;
import com.baidu.shucheng.ui.member.vip.section.FooterSection;
import com.baidu.shucheng.ui.member.vip.section.HeaderSection;
import com.baidu.shucheng.ui.member.vip.section.MemberSection;
import com.baidu.shucheng.ui.member.vip.section.PromoSection;
import com.baidu.shucheng.ui.member.vip.section.TitleSection;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.image.ImageLoader;

public class MemberAdapter extends RecyclerView.Adapter  {
    /**
     * Latest model given to setMember. It may be null and is passed to the sections and holders
     * unchanged.
     */
    private PurchaseMember member;
    private MemberSection rootSection;

    private ImageLoader imageLoader = new ImageLoader();

    /**
     * The member is stored even when it is null. The chain is built only once, so later calls just
     * swap the model, and the sections must recompute counts from whatever member they receive.
     */
    public void setMember(PurchaseMember member) {
        this.member = member;

        if (member == null) {
            return;
        }

        // Until a non-null member arrives there is no chain, and getItemCount reports an empty
        // list.
        if (null == rootSection) {
            // Each section is chained to the one after it.
            MemberSection rootSection = new HeaderSection();
            this.rootSection = rootSection;

            MemberSection titleSection = new TitleSection();
            rootSection.addNext(titleSection);

            MemberSection bannerSection = new BannerSection();
            titleSection.addNext(bannerSection);

            MemberSection promoSection = new PromoSection();
            bannerSection.addNext(promoSection);

            MemberSection cardListSection = new CardListSection();
            promoSection.addNext(cardListSection);

            MemberSection bookListSection = new BookListSection();
            cardListSection.addNext(bookListSection);

            bookListSection.addNext(new FooterSection());

        }
    }

    @Override
    public int getItemCount() {
        if (null == rootSection) {
            return 0;
        }
        return rootSection.getItemCount(member);
    }

    @Override
    public int getItemViewType(int position) {
        if (null == rootSection) {
            return 0;
        }

        // The section chain decides the type for each position. Every type it returns must be one
        // that MemberViewHolderFactory.create handles.
        return rootSection.getItemType(member, position);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast assumes every holder came from the factory. The root section maps the adapter
        // position to the index handed to bindItem; VipCardHolder, for example, uses that index to
        // pick an entry from the card list.
        BaseItemViewHolder itemViewHolder = (BaseItemViewHolder) holder;
        itemViewHolder.bindItem(member, rootSection.resolveItemIndex(member, itemViewHolder, position));

        // The status-bar margin is applied to the item's cover_image view, looked up by id, only
        // when the item lives in a BaseActivity.
        Context context = holder.itemView.getContext();
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).addStatusBarHeighMargin(holder.itemView.findViewById(R.id.cover_image));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The factory returns null for unknown view types, so the image loader is handed only to
        // holders that were actually created.
        BaseItemViewHolder baseItemViewHolder = MemberViewHolderFactory.create(parent, viewType);
        if (null != baseItemViewHolder) {
            baseItemViewHolder.setProvider(imageLoader);
        }
        return  baseItemViewHolder;
    }
}
