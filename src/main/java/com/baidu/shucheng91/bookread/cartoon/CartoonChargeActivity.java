/*
 * Shows a full-screen charge page for a cartoon chapter: onCreate sets up the window, then
 * initData fills the price, balance and auto-buy fields, and initViews writes them into the page.
 */
package com.baidu.shucheng91.bookread.cartoon;

import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.baidu.shucheng91.SuperViewerActivity;
import com.nd.android.pandareader.R;

public class CartoonChargeActivity extends SuperViewerActivity
{
    private int chapterPrice;  // 本章收费金额
    private int balance;  // 当前余额金额
    private boolean autoBuyEnabled;  // 是否开启自动购买

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this runs ahead of
        // the layout being set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  // 去掉 title bar
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);  // 设置软键盘弹出方式
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.cartoon_charge_page);
        // initData has to run before initViews, since initViews formats the two amounts it sets.
        initData();
        initViews();
    }

    private void initData()
    {
        getIntent();
        chapterPrice = 100;
        balance = 10000;
        autoBuyEnabled = false;
    }

    private void initViews()
    {
        // The price goes through String.format and then Html.fromHtml so the font tags color it;
        // with chapterPrice 100, the number 100 shows in the first font color and the unit text
        // after it in the second.
        String spendMoneyStr = String.format("本话收费<font color=\"#00BF99\">%s<font color=\"#AAAAAA\">熊猫币", chapterPrice);
        String leftMoneyStr = "当前余额：" + balance + "熊猫币";

        TextView spendMoneyTv = (TextView) findViewById(R.id.cartoon_charge_page_spend_money_tv);
        spendMoneyTv.setText(Html.fromHtml(spendMoneyStr));
        TextView leftMoneyTv = (TextView) findViewById(R.id.cartoon_charge_page_left_money_tv);
        leftMoneyTv.setText(leftMoneyStr);
        CheckBox openAutoBuyCB = (CheckBox) findViewById(R.id.cartoon_charge_page_open_auto_buy_check);
        openAutoBuyCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            }
        });
    }
}
