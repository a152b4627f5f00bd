package com.baidu.shucheng91.setting.Typeface;

import android.app.Activity;

import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.download.DownloadData;
import com.baidu.shucheng91.payment.PaymentEntity;
import com.baidu.shucheng91.payment.PaymentTask;

/**
 * A font's payment task: once the font may be had, a font already in the fonts folder is taken into
 * use at once; another is fetched as a font package (download type 12) through the screen.
 */
class TypefacePaymentTask extends PaymentTask {

    private final TypefaceActivity screen;

    TypefacePaymentTask(TypefaceActivity screen, Activity activity, TypefaceEntity entity) {
        super(activity, entity);
        this.screen = screen;
    }

    @Override
    protected void onPaid(PaymentEntity paid) {
        TypefaceEntity font = (TypefaceEntity) paid;
        if (TypefaceHelper.isDownloaded(font.getName())) {
            screen.handlePayment(font, false);
            return;
        }
        DownloadData data = new DownloadData();
        data.setId(font.getId());
        data.setName(font.getName());
        data.setUrl(UrlBuilder.build(font.getBaseUrl()));
        data.setType(12);
        screen.showWaiting(0);
        screen.startDownload(data);
    }
}
