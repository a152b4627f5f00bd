package com.nd.android.pandareader.common.view;

/** An item of an older web screen's panel was picked: the link it stands for. */
public interface ItemListener {

    void onItemClick(String url);
}
