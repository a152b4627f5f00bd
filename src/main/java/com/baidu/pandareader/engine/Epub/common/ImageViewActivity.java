/*
 * Builds its whole view in code, with no layout file.
 */
package com.baidu.pandareader.engine.Epub.common;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows a picture on its own (extras epub_click_img_path, and its shown size epub_click_img_width /
 * epub_click_img_height); a tap closes it.
 */
public class ImageViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        // If the path extra is missing or the file can't be decoded, decodeFile yields null and
        // the view shows nothing, but a tap still closes it.
        image.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("epub_click_img_path")));
        image.setOnClickListener(v -> finish());
        FrameLayout root = new FrameLayout(this);
        // With no size extras, the picture fills the width and takes its own height.
        int width = getIntent().getIntExtra("epub_click_img_width", FrameLayout.LayoutParams.MATCH_PARENT);
        int height = getIntent().getIntExtra("epub_click_img_height", FrameLayout.LayoutParams.WRAP_CONTENT);
        // Gravity CENTER keeps a picture smaller than the screen in the middle of the root frame.
        root.addView(image, new FrameLayout.LayoutParams(width, height, android.view.Gravity.CENTER));
        setContentView(root);
    }
}
