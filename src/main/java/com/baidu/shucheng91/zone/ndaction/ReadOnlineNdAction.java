/*
 * Opens an online book after the base page check. When OnlineBookLoader.enabled is set, it starts
 * TextViewerActivity with the action and its original string in the extras. Otherwise it asks the
 * loader to open the book if it can.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.OpenFileActivity;

public class ReadOnlineNdAction extends ReadMetaNdAction {

    @Override
    protected void handleAction(NdAction ndAction, NdActionHandler handler, boolean fromWebView) {

        super.handleAction(ndAction, handler, fromWebView);

        // The loader is built before the enabled check, but it is used only in the else branch.
        OnlineBookLoader loader = new OnlineBookLoader(getActivity(), ndAction, fromWebView);

        if(OnlineBookLoader.enabled){
            Intent i = new Intent(getActivity(), TextViewerActivity.class);
            Bundle extras = new Bundle();
            extras.putSerializable("key_entity", ndAction);
            extras.putString("key_primeval_url", ndAction.toString());
            extras.putBoolean("key_create_ndl", fromWebView);
            // Open types 1 and 2 add key_do_not_show_anim with the value "no".
            if(ndAction.getOpenType() == 1 || ndAction.getOpenType() == 2){
                extras.putString("key_do_not_show_anim", "no");
            }
            i.putExtras(extras);
            if (getActivity() instanceof OpenFileActivity) {
                // For an external open through OpenFileActivity, FLAG_ACTIVITY_CLEAR_TOP is added
                // to the viewer intent.
                if (((OpenFileActivity) getActivity()).externalOpen) {
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            }
            getActivity().startActivity(i);
        }else if(loader.canOpen()){
            loader.open();
        }
    }
}
