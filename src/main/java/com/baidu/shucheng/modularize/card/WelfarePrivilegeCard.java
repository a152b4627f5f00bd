/*
 * Shows a privilege title and up to three privilege lines in three TextViews. bindView finds the
 * views, records the first line's original size and typeface once, reads the bean from the
 * bundle's ModuleData if there is one, and calls fillPrivileges. bindData only replaces the bean
 * and refills, so bindView must have run first. With one or two privileges, the first line becomes
 * a bold fixed header and the privileges follow it. With three or more, the first line shows the
 * first privilege in its original style.
 */
package com.baidu.shucheng.modularize.card;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.shucheng.modularize.bean.WelfareLifePrivilegeTagBean;
import com.baidu.shucheng.modularize.common.BaseModule;
import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng91.R;

public class WelfarePrivilegeCard extends BaseModule {

    private WelfareLifePrivilegeTagBean privilege;

    private TextView titleView;
    private TextView firstItem;
    private TextView secondItem;
    private TextView thirdItem;
    private float firstItemTextSize;
    private Typeface firstItemTypeface;


    public WelfarePrivilegeCard(Context context) {
        super(context);
    }

    @Override
    public void bindData(ModuleData moduleData) {
        super.bindData(moduleData);
        if (moduleData != null) {
            privilege = (WelfareLifePrivilegeTagBean) moduleData.getData();
            fillPrivileges();
        }
    }

    public void fillPrivileges() {
        if (privilege != null) {
            titleView.setText(privilege.getPrivilege_title());

            int size = privilege.getPrivilege().size();
            // An empty list changes nothing, so the lines keep what they showed before. Entries
            // after the third are never shown.
            switch (size) {
                case 0:
                    break;
                case 1:
                    // The header reads "welfare details are as follows:". setTextSize with a plain
                    // float is in sp, so this is 14 sp.
                    firstItem.setText("福利详情如下:");
                    firstItem.setTextSize(14);
                    firstItem.setTypeface(Typeface.DEFAULT_BOLD);
                    secondItem.setText(privilege.getPrivilege().get(0));
                    thirdItem.setVisibility(View.GONE);
                    break;
                case 2:
                    firstItem.setText("福利详情如下:");
                    firstItem.setTextSize(14);
                    firstItem.setTypeface(Typeface.DEFAULT_BOLD);
                    secondItem.setText(privilege.getPrivilege().get(0));
                    thirdItem.setText(privilege.getPrivilege().get(1));
                    thirdItem.setVisibility(View.VISIBLE);
                    break;
                default:
                    firstItem.setText(privilege.getPrivilege().get(0));
                    // Restores the style saved in bindView. The size uses COMPLEX_UNIT_PX because
                    // getTextSize returns pixels.
                    firstItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, firstItemTextSize);
                    firstItem.setTypeface(firstItemTypeface);
                    secondItem.setText(privilege.getPrivilege().get(1));
                    thirdItem.setText(privilege.getPrivilege().get(2));
                    thirdItem.setVisibility(View.VISIBLE);
            }


        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, boolean isFromResource) {
        if (rootView == null) {
            rootView =
                    LayoutInflater.from(context).inflate(R.layout.welfare_privilege_card, container, false);
        }
        return rootView;
    }

    @Override
    public void bindView(View rootView, Bundle data) {
        super.bindView(rootView, data);
        titleView = (TextView) rootView.findViewById(R.id.main_title);
        firstItem = (TextView) rootView.findViewById(R.id.privilege_first);
        // Captured only on the first bind, while firstItem still has the layout's own style. This
        // keeps a later bindView, run after the 14 sp bold header was applied, from saving the
        // header style as the original.
        if (firstItemTextSize == 0) {
            firstItemTextSize = firstItem.getTextSize();
            firstItemTypeface = firstItem.getTypeface();
        }
        secondItem = (TextView) rootView.findViewById(R.id.privilege_second);
        thirdItem = (TextView) rootView.findViewById(R.id.privilege_third);
        if (data != null) {
            ModuleData moduleData = data.getParcelable(ModuleData.KEY);
            if (moduleData != null) {
                privilege = (WelfareLifePrivilegeTagBean) moduleData.getData();
            }
        }
        fillPrivileges();
    }
}
