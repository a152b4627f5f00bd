package com.baidu.shucheng91.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * A page that a screen hosts in one of its containers (made by {@link ControllerFactory}): it
 * builds its view in onCreate, the screen shows or hides it and hands it its lifecycle and menu.
 */
public abstract class PageController {

    protected Activity activity;
    private boolean shown;

    /** Builds the page's view; the extras are the screen's. */
    protected void onCreate(Bundle savedInstanceState) {
    }

    /** The page's view (getContentView unless a page answers otherwise). */
    public View getView() {
        return getContentView();
    }

    public View getContentView() {
        return null;
    }

    public void show() {
        shown = true;
        View view = getView();
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        onResume();
    }

    public void hide() {
        if (shown) {
            onPause();
        }
        shown = false;
        View view = getView();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public boolean isShown() {
        return shown;
    }

    /** The screen was shown again: a shown page comes back. */
    public void resume() {
        if (shown) {
            onResume();
        }
    }

    public void pause() {
        if (shown) {
            onPause();
        }
    }

    public void stop() {
        onStop();
    }

    public void destroy() {
        onDestroyView();
        onDestroy();
    }

    /** The page loads its content again. */
    public void refresh() {
    }

    /** The screen shows the page (older pages' name for show). */
    public void onDisplay() {
        show();
    }

    /** The screen hands the page new extras (a page that reads extras again overrides this). */
    public void updateArguments(Bundle arguments) {
    }

    /** The screen is finishing. */
    public void onFinish() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    /** The page was left (its menu or dialog closed). */
    public void onClose() {
    }

    public boolean hasOptionsMenu() {
        return false;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return onMenuItemSelected(item);
    }

    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }
}
