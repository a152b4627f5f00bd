/*
 * Serves as a transient host activity that only shows a dialog listing assets parsed from a string
 * extra, and finishes at once when there is nothing to show. The dialog's list height and bottom
 * area depend on the item count and on whether the bean has bottom text. Closing by cancel, by the
 * close icon or through the bottom button dismisses the dialog and finishes the activity together.
 * Each row sizes its image by window type, loads it asynchronously, and, when tapped, opens the
 * item's URL and reports a click statistic while leaving the dialog open.
 */
package com.baidu.shucheng91.zone.personal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netprotocol.GiftAssetsBean;
import com.baidu.shucheng.modularize.common.UrlRouter;
import com.baidu.shucheng.modularize.view.RoundImageView;
import com.baidu.shucheng91.common.widget.dialog.CustomDialog;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.DrawableUtil;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.util.StatUtil;
import com.baidu.shucheng91.util.UrlUtil;
import com.nd.android.pandareader.R;
import com.nd.android.pandareaderlib.util.Logger;

import java.net.URLDecoder;
import java.util.ArrayList;

public class GiftAssetsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which start passes the raw asset data that GiftAssetsBean.getIns
     * parses.
     */
    public static String DATA = "data";

    /**
     * 类型：
     * 礼物弹窗样式
     * 优惠券弹窗样式
     * 书籍弹窗样式
     */
    public static String GIFT_TYPE = "GIFT";
    public static String COUPON_TYPE = "COUPON";
    public static String BOOK_TYPE = "BOOK";
    /**
     * In row click statistics, DEFAULT is reported as "other" instead of its own value.
     */
    public static String DEFAULT_TYPE = "DEFAULT";

    private Context mContext;
    private GiftAssetsBean assetsBean;
    private CustomDialog mSignDialog;
    /**
     * A single loader is shared by the dialog's rows through setNetImg.
     */
    private ImageLoader drawablePullover = new ImageLoader();

    public static void start(Context context, String todayGot) {
        // An exception from startActivity is logged and not rethrown to the caller.
        try {
            Intent intent = new Intent(context, GiftAssetsActivity.class);
            intent.putExtra(DATA, todayGot);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero enter/exit animations, so only the dialog appears to the user.
        overridePendingTransition(0, 0);
        mContext = this;
        String data = getIntent().getStringExtra(DATA);
        // Null or empty data leaves assetsBean null, and initAssetsInfo then finishes the activity
        // without showing anything.
        if (!TextUtils.isEmpty(data)) {
            assetsBean = GiftAssetsBean.getIns(data);
        }
        initAssetsInfo();
    }

    /**
     * 显示资产弹窗
     */
    private void initAssetsInfo() {
        if (assetsBean != null){
            showAssetsDialog(assetsBean);
            // The toast statistic is reported only when the dialog was actually shown.
            StatUtil.reportToast(mContext, assetsBean.getToast_key());
        } else {
            finishBySuper();
        }
    }

    /**
     * Back or outside-touch cancellation also finishes the activity, so no empty host is left
     * behind.
     */
    DialogInterface.OnCancelListener cancelListener = di -> {
        dismissAndFinish();
    };

    private void dismissAndFinish(){
        dismissDialog();
        finishBySuper();
    }

    private void dismissDialog(){
        if (mSignDialog != null && mSignDialog.isShowing()) {
            mSignDialog.dismiss();
        }
    }
    private void showAssetsDialog(GiftAssetsBean bean) {
        View assetsDialogView = getLayoutInflater().inflate(R.layout.gift_assets_activity, null);
        RelativeLayout list_rl = assetsDialogView.findViewById(R.id.list_rl);
        TextView titleTv = assetsDialogView.findViewById(R.id.title);
        ListView assetsLv = assetsDialogView.findViewById(R.id.assets_listview);
        TextView buttomTv = assetsDialogView.findViewById(R.id.buttom_tv);
        ImageView closeIv = assetsDialogView.findViewById(R.id.close);
        FrameLayout buttom_fl = assetsDialogView.findViewById(R.id.buttom_fl);
        View line_view = assetsDialogView.findViewById(R.id.line_view);
        closeIv.setOnClickListener(this);
        buttomTv.setOnClickListener(this);

        RelativeLayout.LayoutParams layoutParams_list_rl = (RelativeLayout.LayoutParams)list_rl.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams_buttom_fl = (RelativeLayout.LayoutParams)buttom_fl.getLayoutParams();

        // More than one item gives a 191dp list area, otherwise 108dp; e.g. 3 items gives 191dp
        // and 1 item gives 108dp.
        if (bean.getItems().size() > 1){
            layoutParams_list_rl.height = UrlUtil.dpToPx(this, 191);
        }else {
            layoutParams_list_rl.height = UrlUtil.dpToPx(this, 108);
        }

        // Three layouts: no bottom text with several items shows a 30dp spacer without line or
        // button; no bottom text with at most one item hides the bottom area; bottom text shows a
        // 55dp area with the line and the button.
        if (bean.getBottom() == null || TextUtils.isEmpty(bean.getBottom().getText())){
            if (bean.getItems().size() > 1){
                buttom_fl.setVisibility(View.VISIBLE);
                layoutParams_buttom_fl.height = UrlUtil.dpToPx(this, 30);
                line_view.setVisibility(View.GONE);
                buttomTv.setVisibility(View.GONE);
            }else {
                buttom_fl.setVisibility(View.GONE);
            }
        }else {
            layoutParams_buttom_fl.height = UrlUtil.dpToPx(this, 55);
            line_view.setVisibility(View.VISIBLE);
            buttomTv.setVisibility(View.VISIBLE);
            // Server texts arrive URL-encoded and are decoded with the one-argument
            // URLDecoder.decode.
            buttomTv.setText(URLDecoder.decode(bean.getBottom().getText()));
        }


        titleTv.setText(URLDecoder.decode(bean.getTitle()));
        assetsLv.setAdapter(new AssetsListAdapter(this, bean.getItems()));
        // CustomDialog is given the view inflated above through an anonymous subclass.
        mSignDialog = new CustomDialog(this) {
            @Override
            public View getCustomView() {
                return assetsDialogView;
            }
        };
        mSignDialog.setOnCancelListener(cancelListener);
        mSignDialog.show();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttom_tv:
                // The button is visible only in the bottom-text layout, so a tap here implies
                // getBottom() is non-null. A tap opens its URL, reports "other" and closes
                // everything.
                if (null != assetsBean) {
                    if (UrlUtil.isClickAllowed(v.getId(), 500)) {
                         UrlRouter.open(v.getContext(),assetsBean.getBottom().getUrl());
                        StatUtil.reportClick(mContext, "other");
                        dismissAndFinish();
                    }
                }
                break;
            case R.id.close:
                dismissAndFinish();
                break;
        }
    }

    private void setNetImg(ImageView imageView, String path) {
        // Clearing the image and tagging the view with the requested path lets a recycled row
        // ignore a late result. For example, if a view bound to path A is rebound to B before A
        // loads, A's callback sees tag B and skips.
        imageView.setImageDrawable(null);
        imageView.setTag(R.id.assets_iv, path);
        drawablePullover.load(null, path, 0, (index, result, isCacheFile) -> {
            // Empty drawables are skipped, so a failed load leaves the image blank.
            if (!DrawableUtil.isEmptyDrawable(result)
                    && TextUtils.equals(path, (String) imageView.getTag(R.id.assets_iv))) {
                imageView.setImageDrawable(result);
            }
        });
    }

    public class AssetsListAdapter extends BaseAdapter {

        private Context mContect;
        private ArrayList<GiftAssetsBean.Items> dataList;

        public AssetsListAdapter(Context context, ArrayList<GiftAssetsBean.Items> dataList) {
            this.mContect = context;
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            // A null item list shows zero rows instead of failing.
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList == null ? null : dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are inflated only when none is recycled, and the holder caches the lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContect).inflate(R.layout.gift_assets_activity_item, parent, false);
                holder.assets_iv = convertView.findViewById(R.id.assets_iv);
                holder.describe_tv = convertView.findViewById(R.id.describe_tv);
                holder.name_tv = convertView.findViewById(R.id.name_tv);
                holder.item_cl = convertView.findViewById(R.id.item_cl);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            final GiftAssetsBean.Items item = (GiftAssetsBean.Items) getItem(position);

            ViewGroup.LayoutParams lp = holder.assets_iv.getLayoutParams();

            // GIFT and DEFAULT get 60x60dp, BOOK 48x65dp and COUPON 80x75dp. Since lp is changed
            // in place, any other type keeps whatever size the reused view last had.
            if (GIFT_TYPE.equals(item.getWindow_type())) {//礼物弹窗样式
                lp.width = UrlUtil.dpToPx(mContext, 60);
                lp.height = UrlUtil.dpToPx(mContext, 60);
            }else if (BOOK_TYPE.equals(item.getWindow_type())){//书籍弹窗样式
                lp.width = UrlUtil.dpToPx(mContext, 48);
                lp.height = UrlUtil.dpToPx(mContext, 65);
            }
            if (COUPON_TYPE.equals(item.getWindow_type())) {//优惠券弹窗样式
                lp.width = UrlUtil.dpToPx(mContext, 80);
                lp.height = UrlUtil.dpToPx(mContext, 75);
            }
            if (DEFAULT_TYPE.equals(item.getWindow_type())) {//默认弹窗样式
                lp.width = UrlUtil.dpToPx(mContext, 60);
                lp.height = UrlUtil.dpToPx(mContext, 60);
            }

            setNetImg(holder.assets_iv, item.getImg());

            holder.name_tv.setText(URLDecoder.decode(item.getTitle()));
            holder.describe_tv.setText(URLDecoder.decode(item.getDesc()));
            // A new listener is set on each bind so it captures this row's item.
            holder.item_cl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UrlUtil.isClickAllowed(v.getId(), 500)) {
                        // Rows without btn_url do nothing when tapped. Otherwise the click is
                        // reported under the item's window type, with DEFAULT mapped to "other".
                        if (!TextUtils.isEmpty(item.getBtn_url())) {
                            UrlRouter.open(v.getContext(),item.getBtn_url());
                            String typeAlise = item.getWindow_type();
                            if (DEFAULT_TYPE.equals(item.getWindow_type())){
                                typeAlise = "other";
                            }
                            StatUtil.reportClick(mContext, typeAlise);
                        }
                    }
                }
            });
            return convertView;
        }

        /**
         * Holds the row's looked-up views; it is stored as the convert view's tag.
         */
        public class ViewHolder {
            RoundImageView assets_iv;
            TextView describe_tv;
            TextView name_tv;
            ConstraintLayout item_cl;
        }
    }
}
