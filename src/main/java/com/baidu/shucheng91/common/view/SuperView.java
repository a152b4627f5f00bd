/*
 * A plain View whose one- and two-argument constructors pass a null attribute set and a default
 * style of 0 to the three-argument one.
 */
package com.baidu.shucheng91.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SuperView extends View {

    public SuperView(Context context) {
        this(context, null, 0);
    }
    
    public SuperView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
	public SuperView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
