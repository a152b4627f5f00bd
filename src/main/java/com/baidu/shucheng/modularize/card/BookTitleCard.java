/*
 * Shows a section header with a main title, a subtitle and a "more" link, and routes to the
 * header's href when the link text or its icon is tapped. createView must run first: it inflates
 * the layout once and finds the four child views again, and bindTitle writes to those views. Data
 * arrives either through bindData or through the ModuleData parcelled in bindView's bundle. Both
 * paths store the module data, fill the views and pass the data to saveData, but only bindData
 * also requests a new layout.
 */
package com.baidu.shucheng.modularize.card;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.shucheng.modularize.bean.CardBean;
import com.baidu.shucheng.modularize.bean.ComboBookTitleBean;
import com.baidu.shucheng.modularize.common.BaseModule;
import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;

public class BookTitleCard extends BaseModule {

    private ComboBookTitleBean comboBookTitle;
    private ModuleData moduleData;

    public BookTitleCard(Context context) {
        super(context);
    }

    @Override
    public void refresh() {
        if (rootView != null) {
            rootView.requestLayout();
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, boolean isFromResource) {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.card_book_title, container, false);
        }
        // Lookups run on every call, even when rootView was reused, so the fields point at the
        // current root's children.
        mainTitle = (TextView) rootView.findViewById(R.id.main_title);
        subTitle = (TextView) rootView.findViewById(R.id.sub_title);
        moreText = (TextView) rootView.findViewById(R.id.more);
        moreIcon = (ImageView) rootView.findViewById(R.id.icon_more);
        return rootView;
    }

    @Override
    public void bindData(ModuleData moduleData) {
        if (moduleData != null) {
            this.moduleData = moduleData;
            ComboBookTitleBean titleBean = (ComboBookTitleBean) moduleData.getData();
            bindTitle(titleBean);
            refresh();
            saveData(moduleData);
        }
    }

    @Override
    public void bindView(View rootView, Bundle data) {
        if (data != null) {
            ModuleData extra = data.getParcelable(ModuleData.KEY);
            // moduleData is replaced even by a null parcel, but the title is rebound only when one
            // is present.
            this.moduleData = extra;
            if (extra != null) {
                ComboBookTitleBean titleBean = (ComboBookTitleBean) extra.getData();
                bindTitle(titleBean);
                saveData(moduleData);
            }
        }
    }

    private TextView mainTitle, subTitle;
    private TextView moreText;
    private ImageView moreIcon;

    private void bindTitle(final ComboBookTitleBean titleBean) {
        if (titleBean != null) {
            // Both listeners read this field and moduleData when tapped, and bindTitle runs only
            // after moduleData has been set in the same call.
            this.comboBookTitle = titleBean;
            moreText.setText(titleBean.getText());
            moreText.setOnClickListener(clickListener);
            moreIcon.setOnClickListener(clickListener);
            mainTitle.setText(titleBean.getMain_title());
            subTitle.setText(titleBean.getSub_title());
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //防连点
            if (Utils.isFastClick(400)) {
                // Routing happens only when Utils.isFastClick(400) returns true. The click report
                // goes out afterwards and is skipped when the module has no extend object.
                ModuleRouter.route(v.getContext(), comboBookTitle.getHref());
                CardBean cardBean = (CardBean) moduleData.getExtendObj();
                if (cardBean != null) {
                    StatHelper.reportClick(context, cardBean.getPageId(), cardBean.getCardid(), cardBean.getBck(), null, null);
                }
            }

        }
    };

}
