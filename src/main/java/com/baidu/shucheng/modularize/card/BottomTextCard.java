/*
 * Shows a single line of text from the module data and routes to its link when the card is tapped.
 * createView inflates the layout once and reuses it. onViewCreated then reads the data bundled
 * under ModuleData.KEY, sets the text and attaches the click handler to the whole root view.
 */
package com.baidu.shucheng.modularize.card;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.shucheng.modularize.bean.RBottomBean;
import com.baidu.shucheng.modularize.common.BaseModule;
import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng91.R;

public class BottomTextCard extends BaseModule {

    private TextView textView;

    public BottomTextCard(Context context) {
        super(context);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup root, boolean attach) {
        // The root is inflated only on the first call, so later calls return the same view.
        if (rootView == null) {
            rootView = LayoutInflater.from(context)
                    .inflate(R.layout.mcb, root, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        textView = (TextView) view.findViewById(R.id.bottom_text);
        // A missing bundle, module data or bean leaves the text unset and the card without a click
        // handler.
        ModuleData moduleData = savedInstanceState != null? savedInstanceState.getParcelable(ModuleData.KEY): null;
        RBottomBean data = moduleData != null? (RBottomBean) moduleData.getData(): null;
        if (data != null) {
            final String href = data.getHref();
            String text = data.getText();
            textView.setText(text);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is captured when the view is bound, so a tap routes to the href of
                    // the last data applied.
                    ModuleRouter.route(v.getContext(), href);
                }
            });
        }
    }
}
