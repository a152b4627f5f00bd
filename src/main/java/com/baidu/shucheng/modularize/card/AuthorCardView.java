/*
 * Shows an author header card: a circular avatar, a subtitle, content text and an arrow over a
 * click area that opens a link. bindView finds the views once and, if a saved bundle is present,
 * binds from its ModuleData. setData binds new data and then requests a relayout. bindAuthor is
 * the one place that reads AuthorTitleBean and fills the views.
 */
package com.baidu.shucheng.modularize.card;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng.modularize.bean.AuthorTitleBean;
import com.baidu.shucheng.modularize.common.BaseModule;
import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.modularize.view.RoundImageView;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.ImageLoader2;
import com.baidu.shucheng91.util.Utils;

public class AuthorCardView extends BaseModule {

    /**
     * 作者信息数据bean.
     */
    private AuthorTitleBean authorBean;
    /**
     * 作者头像.
     */
    private RoundImageView avatar;
    /**
     * 图片请求接口.
     */
    private ImageLoader imageRequest = new ImageLoader();
    /**
     * 副标题.
     */
    private TextView subTitle;
    /**
     * 内容.
     */
    private TextView content;
    /**
     * 箭头提示图标.
     */
    private TextView arrowIcon;
    /**
     * 可点击区域
     */
    private View clickArea;

    public AuthorCardView(Context context) {
        super(context);
    }

    /**
     * 填充数据源
     *
     * @param moduleData 模块原始数据
     */
    private void bindAuthor(ModuleData moduleData) {
        // Null data or a null payload leaves the views as they were. onBindModuleData from
        // BaseModule runs before the bean is read.
        if (moduleData == null || moduleData.getData() == null) {
            return;
        }
        onBindModuleData(moduleData);
        authorBean = (AuthorTitleBean) moduleData.getData();
        // The listener reads the authorBean field, so it opens the href of whichever bean was
        // bound last, and only when Utils.isClickValid accepts the click for this view id with
        // 400.
        clickArea.setOnClickListener(v -> {
            if (Utils.isClickValid(v.getId(), 400)){
                ModuleRouter.openHref(v.getContext(), authorBean.getIcon().getHref());
            }
        });

        ImageLoader2.loadImage(imageRequest, authorBean.getIcon().getImg(), avatar, 0);
        subTitle.setText(authorBean.getSub_title());
        content.setText(authorBean.getContent());
        // INVISIBLE rather than GONE keeps the arrow's space, so the texts do not shift when there
        // is no link.
        if (TextUtils.isEmpty(authorBean.getIcon().getHref())) {
            arrowIcon.setVisibility(View.INVISIBLE);
        } else {
            arrowIcon.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Reuses the root once it is inflated, so repeated calls return the same view.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.card_author_title_layout, parent, false);
        }
        return rootView;
    }

    @Override
    public void bindView(View view, Bundle savedInstanceState) {
        // A null avatar marks the first bind: view lookups and the circular setting happen only
        // then.
        if (avatar == null) {
            avatar = view.findViewById(R.id.author_avatar);
            clickArea = view.findViewById(R.id.click_area);
            avatar.setIsCircular(true);
            subTitle = view.findViewById(R.id.sub_title);
            content = view.findViewById(R.id.content);
            arrowIcon = view.findViewById(R.id.arrow_icon);
        }
        if (null != savedInstanceState) {
            ModuleData moduleData = savedInstanceState.getParcelable(
                    ModuleData.KEY);
            bindAuthor(moduleData);
        }
    }

    @Override
    public void setData(ModuleData moduleData) {
        bindAuthor(moduleData);
        requestRelayout();
    }
}
