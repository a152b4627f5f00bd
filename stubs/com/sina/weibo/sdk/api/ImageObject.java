// Stand-in for the old Sina Weibo SDK, which is not served: the picture of a Weibo message.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {

    public void setImageObject(Bitmap bitmap) {
    }

    public void setThumbImage(Bitmap bitmap) {
    }
}
