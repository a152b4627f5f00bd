package com.baidu.shucheng.modularize.common;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.shucheng91.BaseActivity;

/**
 * A card of a module page. ModuleController creates its view through createView, hands the first
 * data to bindView (in a Bundle under ModuleData.KEY) and later data to setData. The defaults pass
 * each call on: bindView to onViewCreated, setData to bindData, bindData to updateData and
 * updateData to onDataChanged, so a card overrides the ones it uses; onCreateView and inflateView
 * are the older names of createView.
 */
public class BaseModule {

    public Context context;
    protected View rootView;
    private ModuleData moduleData;
    private ModuleRouter router;

    public BaseModule(Context context) {
        this.context = context;
    }

    public View createView(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = onCreateView(inflater, parent, attachToParent);
        if (view != null) {
            rootView = view;
        }
        return rootView;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        return inflateView(inflater, container, attachToRoot);
    }

    public View inflateView(LayoutInflater inflater, ViewGroup container, boolean isRefresh) {
        return rootView;
    }

    protected void bindData(ModuleData moduleData) {
        updateData(moduleData);
    }

    public void bindView(View view, Bundle savedInstanceState) {
        onViewCreated(view, savedInstanceState);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void setData(ModuleData moduleData) {
        bindData(moduleData);
    }

    public void updateData(ModuleData moduleData) {
        onDataChanged(moduleData);
    }

    public void onDataChanged(ModuleData data) {
    }

    /** Keeps the data as the card's current data (getModuleData). */
    public void saveData(ModuleData moduleData) {
        this.moduleData = moduleData;
    }

    public void bindBase(ModuleData moduleData) {
        saveData(moduleData);
    }

    public void onBindModuleData(ModuleData moduleData) {
        saveData(moduleData);
    }

    public ModuleData getModuleData() {
        return moduleData;
    }

    /** The router of the card's page; its container is the page (a ModuleUtils). */
    public ModuleRouter getRouter() {
        return router;
    }

    public void setRouter(ModuleRouter router) {
        this.router = router;
    }

    /** Shows the screen's waiting sign while the card waits for the service. */
    public void showLoading() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showWaiting(0);
        }
    }

    public void hideLoading() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).hideWaiting();
        }
    }

    public void refresh() {
    }

    public void reset() {
    }

    public void requestRelayout() {
    }

    public void stopScroll() {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onResumeCard() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
