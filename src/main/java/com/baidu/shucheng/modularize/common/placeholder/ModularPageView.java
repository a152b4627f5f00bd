package com.baidu.shucheng.modularize.common.placeholder;

/** A screen that hosts a page of cards (ModularFragment): it shows a waiting sign while the page loads. */
public interface ModularPageView {

    void showWaitting();
}
