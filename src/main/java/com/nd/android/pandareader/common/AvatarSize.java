package com.nd.android.pandareader.common;

import com.baidu.shucheng91.common.DrawableSize;

/** A width and height in pixels (the fields of {@link DrawableSize}). */
public class AvatarSize extends DrawableSize {
}
