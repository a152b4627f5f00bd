/*
 * Shows one comic page in a recycled list row. bind draws the page from a local file when imageUrl
 * names one; otherwise it hands the url to the image loader with the default cover as placeholder.
 * recycle clears the image so that a reused row shows no stale page.
 */
package com.baidu.shucheng91.bookread.cartoon.viewholder;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.cartoon.CartoonLoader;
import com.baidu.shucheng91.bookread.cartoon.bean.CartoonPage;
import com.baidu.shucheng91.common.image.ImageLoader2;

import java.io.File;

/** A page image of a comic chapter: a downloaded file, else loaded from its url. */
public class CartoonImageHolder extends CartoonViewHolder {

    private final ImageView imageView;

    public CartoonImageHolder(Context context, View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.cartoon_page_image);
        contentView = imageView;
    }

    @Override
    public void recycle(Object data, int position) {
        imageView.setImageDrawable(null);
    }

    @Override
    public void bind(Object data, int position) {
        this.position = position;
        String image = ((CartoonPage) data).imageUrl;
        // A null url skips the file check and is passed to the loader as it is.
        if (image != null && new File(image).isFile()) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(image));
        } else {
            ImageLoader2.display(CartoonLoader.getInstance(), image, imageView, R.drawable.default_cover);
        }
    }
}
