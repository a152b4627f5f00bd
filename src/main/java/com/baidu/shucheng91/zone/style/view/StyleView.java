/*
 * Shows a group of forms as one vertical block: an optional top spacer, a tab bar, a frame holding
 * one FormView per form, a "more" paging bar and a bottom divider. bindStyle drives a rebuild: it
 * clears the old forms, resets paging, builds the new forms, configures the tab bar and sizes the
 * spacer. The selected tab index is kept in the inherited extras bundle under "item_tabindex". The
 * tab change listener reads and writes that index, shows the matching form and refreshes the tab
 * bar's buttons and countdown. Touch dispatch follows the child under the finger so its pressed
 * state can be set and cleared.
 */
package com.baidu.shucheng91.zone.style.view;

import com.baidu.shucheng91.R;

import android.content.Context;
import android.graphics.ColorFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netprotocol.FormEntity;
import com.baidu.netprotocol.NdDataConst;
import com.baidu.shucheng91.common.ScreenInfo;
import com.baidu.shucheng91.common.view.TabGroup;
import com.baidu.shucheng91.common.view.TabChangeListener;
import com.baidu.shucheng91.common.view.TabClickAgainListener;
import com.baidu.shucheng91.common.view.TabItem;
import com.baidu.shucheng91.common.view.TabTextHelper;
import com.baidu.shucheng91.util.DisplayUtil;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.baidu.shucheng91.zone.style.FormGroup;
import com.baidu.shucheng91.zone.style.ListPager;
import com.baidu.shucheng91.zone.style.StyleDataListener;
import com.baidu.shucheng91.zone.style.StyleManager;
import com.baidu.shucheng91.zone.style.StyleHelper;

import java.util.ArrayList;

public class StyleView extends SuperStyleView {

    /**
     * Copied into each form's list packet as "view_page_support_damping" when the form is bound,
     * so changing it affects only forms built afterwards.
     */
    private boolean viewPageDamping;
    /**
     * Taken from StyleManager.getInstance in initState; it loads further pages for the more bar,
     * and resetState and destroy cancel it.
     */
    StyleManager styleManager;
    /**
     * Paging state of the current list. A form's more listener sets it, resetState clears it, and
     * the more click handler needs it to load the next page.
     */
    ListPager pageInfo;
    /**
     * While true, setupTabBar and resetTabs return without touching the tab bar; bindStyle clears
     * it before it configures the tabs.
     */
    boolean bindPending;
    /**
     * The group passed to the last successful bindStyle; buildTabItems and getLastTabEntity read
     * its forms.
     */
    FormGroup styleMeta;

    /**
     * Added to topPadding in updateTopPadding to get the spacer height.
     */
    private int topPaddingWarp;
    private int topPadding;
    /**
     * One slot per form of the bound group, indexed by form and tab position; a slot stays null
     * when its entity or the created view was null.
     */
    private FormView[] formViews;
    /**
     * The child hit by the last ACTION_DOWN; dispatchSetPressed(false) resets it to null.
     */
    private View pressedView;
    /**
     * Lets only the first PYH_CONTENT form built while it is true get the full screen height;
     * buildForms then sets it to false until setNewStyle(true).
     */
    private boolean newStyle = true;
    private StyleListView styleListView;

    /**
     * Set on every ACTION_DOWN; cleared on ACTION_UP only when the finger lifts over a view other
     * than the pressed one.
     */
    protected boolean touchDown;

    public StyleView(Context context) {
        this(context, null);
    }

    public StyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState(context);
        initViews(context);
    }

    public void setStyleListView(StyleListView styleListView) {
        this.styleListView = styleListView;
    }

    public StyleListView getStyleListView() {
        return styleListView;
    }

    private StyleClickHandler layoutMoreListener;

    public void setOnStyleLayoutMoreListener(StyleClickHandler styleClickListener) {
        this.layoutMoreListener = styleClickListener;
    }

    public void setViewPageDampingSupport(boolean supported) {
        this.viewPageDamping = supported;
    }

    public int getFormViewCount() {
        return formViews == null ? 0 : formViews.length;
    }

    public boolean isNewStyle() {
        return newStyle;
    }

    public void setNewStyle(boolean newStyle) {
        this.newStyle = newStyle;
    }

    /**
     * Returns null for an index at or past the end or for an empty slot; the position must not be
     * negative.
     */
    public FormView getFormView(int position) {
        return formViews == null || position >= formViews.length ? null : formViews[position];
    }

    /**
     * Hit-tests every event before passing it on, so the pressed state follows the child under the
     * finger. Up and cancel are handled after super so children still see the view as pressed
     * while they process the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masking removes the pointer index bits, so the pointer variants of an action compare
        // equal to the plain constants below.
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;

        View hit = findViewAt((int) ev.getX(), (int) ev.getY());

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                // Releases the earlier target when a new down lands on another child, so two
                // children are never shown as pressed at once.
                if (pressedView != null && pressedView != hit && pressedView.isPressed()) {
                    pressedView.setPressed(false);
                }
                pressedView = hit;
                // Sets this view as pressed; the dispatchSetPressed override passes that state to
                // pressedView only.
                setPressed(true);
                break;
            case MotionEvent.ACTION_UP:
                if (pressedView != null && pressedView != hit) {
                    touchDown = false;
                }
                break;
        }

        // Runs between the two switches, so children get the event while the new pressed target is
        // already recorded.
        final boolean superResult = super.dispatchTouchEvent(ev);

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An up or a cancel always ends the press on the tracked child, whether or not
                // super consumed the event.
                if (pressedView != null) {
                    pressedView.setPressed(false);
                }
                break;
        }

        return superResult;
    }

    /**
     * Empty override: selection requests made on this view are ignored.
     */
    @Override
    public void setSelected(boolean selected) {
    }

    /**
     * Looks in the tab bar first. Otherwise it shifts y by the bar height so the point becomes
     * relative to the forms, then asks the visible form. For example, with a visible bar 96 px
     * tall, a touch at y=120 reaches the form as y=24.
     */
    @Override
    protected View findViewAt(int x, int y) {
        View child = super.findHitChild(tabBarView, x, y);

        if (child != null) {
            return child;
        } else {
            if (tabBarView != null && tabBarView.getVisibility() != View.GONE) {
                y -= tapBarHeight;
            }

            View v = getCurrentView();
            if (v != null) {
                // A FormView resolves the point to one of its own children; any other visible
                // child is returned as is.
                return v instanceof FormView ? ((FormView) v).findViewAt(x, y) : v;
            } else {
                return null;
            }
        }
    }

    /**
     * Passes the pressed state to the tracked child only, not to all children. On release the
     * child is dropped, so the list view then receives null as its motion view.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        if (pressedView != null) {
            pressedView.setPressed(pressed);

            if (!pressed) {
                pressedView = null;
            }
        }

        if (styleListView != null) {
            styleListView.setMotionView(pressedView);
        }
    }


    /**
     * The key must match the one bindStyle writes, character for character.
     */
    public boolean isStyleViewFirst() {
        return getBoolean("is_styleview_frist", false);
    }

    private View shellView;
    private View tabBarView;
    private View topSpacerView;

    public boolean isTabBarShown() {
        return tabBarView != null && tabBarView.getVisibility() == View.VISIBLE;
    }

    private int tapBarHeight;
    private int tabTextSize;

    public int getTapBarHeight() {
        return tapBarHeight;
    }

    /**
     * Returns the first visible child of the form container. Tab changes hide every form except
     * the selected one, so this is the active form; it returns null when no form is visible.
     */
    private View getCurrentView() {
        if (formContainer != null) {
            final int childCount = formContainer.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View child = formContainer.getChildAt(i);

                if (child.getVisibility() == View.VISIBLE) {
                    return child;
                }
            }
        }

        return null;
    }

    /**
     * Looks up the form at the packet's tab index, which defaults to 0. Returns true when that
     * form is null or is not a DETAIL_RPRCO widget button. Returns false for an empty group, a
     * null packet or an index past the end; for example, with 2 forms and index 3 it returns
     * false.
     */
    public boolean isDriverVisible(FormGroup style, Bundle packet) {
        if (style != null && style.forms != null && !style.forms.isEmpty() && packet != null) {
            final int tabIndex = packet.getInt("item_tabindex", 0);

            if (style.forms.size() > tabIndex) {
                final FormEntity form = style.forms.get(tabIndex);
                return form == null || (form.style != NdDataConst.FormStyle.OPT_WIDGET_BUTTON || (StyleHelper.getMockType(form) != NdDataConst.MockType.DETAIL_RPRCO));
            }
        }

        return false;
    }

    /**
     * The tab group is recoloured through TabTextHelper without using the given filter; each built
     * form receives the filter itself.
     */
    @Override
    public void setColorFilter(ColorFilter filter) {
        if (tabBarView != null) {
            TabTextHelper.applyColorFilter(tabBarView.findViewById(R.id.style_tab_group));
        }

        if (formViews != null && formViews.length > 0) {
            for (FormView formView : formViews) {
                if (formView != null) {
                    formView.setColorFilter(filter);
                }
            }
        }
    }

    public void setShellViewVisibility(int visibility) {
        if (shellView != null) {
            shellView.setVisibility(visibility);
        }
    }

    public View getShellView() {
        return shellView;
    }

    /**
     * The order matters. Old forms are cleared and recycled before new ones are built. Read-ajax
     * tabs are adjusted before the forms bind, so they see the new record count. bindPending is
     * cleared before setupTabBar, because that method does nothing while the flag is set. A null
     * style only hides the shell and leaves the previous forms in place.
     */
    public void bindStyle(FormGroup style) {
        if (style != null) {
            setShellViewVisibility(View.VISIBLE);

            styleMeta = style;

            clearForms();

            bindPending = false;

            checkReadAjaxTabs();
            resetState();
            buildForms(styleMeta);
            setupTabBar(styleMeta);
            updateTopPadding();

            // Records that this view has been bound at least once; isStyleViewFirst reads this
            // flag.
            putBoolean("is_styleview_frist", false);
        } else {
            setShellViewVisibility(View.GONE);
        }
    }

    /**
     * Top image forms whose tab button action is "readajax" show four records.
     */
    private void checkReadAjaxTabs() {
        // Only TOP_IMG entries whose tab button action parses to the name "readajax" change. The
        // entity is changed in place, so the record count of 4 stays in the shared FormGroup for
        // later binds.
        if (styleMeta != null && styleMeta.forms != null && !styleMeta.forms.isEmpty()) {
            for (FormEntity entity : styleMeta.forms) {
                if (entity != null && entity.style == NdDataConst.FormStyle.TOP_IMG
                        && !TextUtils.isEmpty(entity.tabButtonAction)) {
                    NdAction action = NdAction.parse(entity.tabButtonAction);

                    if (action != null && "readajax".equalsIgnoreCase(action.getName())) {
                        entity.recordCount = 4;
                        putInt("specify_type", 1);
                        putInt("specify_type", 1);
                    }
                }
            }
        }
    }

    public FormGroup getStyleFromMeta() {
        return styleMeta;
    }

    /**
     * A count of 0 never matches, because position would have to be -1.
     */
    @Override
    protected boolean isLastPosition(int position, int count) {
        return position == (count - 1);
    }

    /**
     * Cancels pending loads, destroys each built form and drops the array, so getFormViewCount
     * returns 0 afterwards.
     */
    @Override
    public void destroy() {
        super.destroy();

        if (styleManager != null) {
            styleManager.cancel();
        }

        if (formViews != null && formViews.length > 0) {
            for (FormView formView : formViews) {
                if (formView != null) {
                    formView.destroy();
                }
            }

            formViews = null;
        }
    }

    /**
     * Parent of every FormView; getCurrentView and buildForms depend on it holding nothing but
     * forms.
     */
    FrameLayout formContainer;
    private TabGroup realTabGroup;
    /**
     * 2 px divider at the bottom of the shell; setDriverVisibility controls it.
     */
    private View driverView;

    /**
     * Defaults for single-line tab captions; buildTabItems overwrites both values for each caption
     * it reads.
     */
    private void initState(Context context) {
        styleManager = StyleManager.getInstance();
        tapBarHeight = (int) getResources().getDimension(R.dimen.style_tab_bar_height);
        tabTextSize = 18;
    }

    /**
     * Builds the shell in a fixed top-to-bottom order: spacer (10 dp, hidden), tab bar, form
     * container, more bar and divider. findViewAt relies on the tab bar sitting directly above the
     * form container.
     */
    private void initViews(final Context context) {
        LinearLayout shellContainer = new LinearLayout(context);
        shellContainer.setOrientation(LinearLayout.VERTICAL);

        shellView = shellContainer;

        topSpacerView = new FrameLayout(getContext());

        int padding = DisplayUtil.dipToPx(10.0F);

        shellContainer.addView(topSpacerView, new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding));

        // Stays hidden until updateTopPadding finds item_position 0 in the extras.
        topSpacerView.setVisibility(View.GONE);

        tabBarView = View.inflate(getContext(), R.layout.style_tab_bar, null);

        shellContainer.addView(tabBarView, new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        formContainer = new FrameLayout(context);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        shellContainer.addView(formContainer, layoutParams);

        moreBar = View.inflate(getContext(), R.layout.style_more_bar, null);
        moreLabel = (TextView) moreBar.findViewById(R.id.style_more_label);
        moreIconView = moreBar.findViewById(R.id.style_more_icon);

        shellContainer.addView(moreBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        driverView = new FrameLayout(context);
        driverView.setBackgroundResource(R.drawable.style_divider);

        shellContainer.addView(driverView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .MATCH_PARENT, 2));
        addView(shellContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams
                .WRAP_CONTENT));
    }

    TextView moreLabel;
    View moreIconView;
    private View moreBar;
    /**
     * The loading flag blocks a second request while a page is in flight. The flag is set and the
     * bar shows the loading text before the load starts, and formDataListener updates the bar when
     * the data arrives.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            if (pageInfo != null && !pageInfo.loading) {
                pageInfo.loading = true;
                updateMoreBar(pageInfo);
                styleManager.load(pageInfo, formDataListener);
            }
        }
    };

    /**
     * Without the listener a tap on the label does nothing, even when the bar is visible.
     */
    final void setMoreFun(boolean more) {
        if (moreLabel != null) {
            moreLabel.setOnClickListener(more ? moreClickListener : null);
        }
    }

    /**
     * Shows the bar with the loading text while a load runs. Once loading ends, it hides the bar
     * when all records are covered. For example, pageIndex 3, pageSize 10 and recordNum 25 give 30
     * ≥ 25, so the bar hides; with recordNum 40 it stays visible. A null pager hides the bar.
     */
    private void updateMoreBar(ListPager pageInfo) {
        if (pageInfo != null) {
            if (pageInfo.loading) {
                if (moreLabel != null) {
                    moreLabel.setText(R.string.style_more_loading);
                }

                if (moreBar != null) {
                    moreBar.setVisibility(View.VISIBLE);
                }
            } else {
                if (moreLabel != null) {
                    moreLabel.setText(R.string.style_more);
                }

                if (pageInfo.pageIndex * pageInfo.pageSize >= pageInfo.recordNum) {
                    if (moreBar != null) {
                        moreBar.setVisibility(View.GONE);
                    }
                } else if (moreBar != null) {
                    moreBar.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (moreBar != null) {
                moreBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Calls super only when the value actually changes, so repeated calls with the same visibility
     * do nothing.
     */
    @Override
    public void setVisibility(int visibility) {
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
        }
    }

    /**
     * Read only by updateTopPadding, so a new value takes effect at the next bindStyle.
     */
    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    /**
     * Shows the spacer only for the view whose extras hold item_position 0, with height topPadding
     * − 3 dp + topPaddingWarp. For example, at 3 px per dp with topPadding 60 and a warp of 0 the
     * height is 51 px. At any other position the spacer is gone.
     */
    private void updateTopPadding() {
        if (topSpacerView != null) {
            boolean showTopPadding = false;

            if (extras != null && extras.getInt("item_position", -1) == 0) {
                showTopPadding = true;

                ViewGroup.LayoutParams layoutParams = topSpacerView.getLayoutParams();

                int height = topPadding - DisplayUtil.dipToPx(3.0F) + topPaddingWarp;

                if (layoutParams != null && layoutParams.height != height) {
                    layoutParams.height = height;
                }
            }

            topSpacerView.setVisibility(showTopPadding ? View.VISIBLE : View.GONE);
        }
    }

    public void setTopPaddingViewWarp(int height) {
        this.topPaddingWarp = height;
    }

    /**
     * Builds a bit mask from the tab bar parts: 2 for a tab button caption, 4 for a new-tab button
     * caption, 8 for a running countdown. The bar is shown only when at least one caption produced
     * a tab item; buttons alone do not show it.
     */
    public View setupTabBar(FormGroup style) {
        if (!bindPending && tabBarView != null && style != null) {
            boolean gone = true;

            // Has to run before tapBarHeight and tabTextSize are used below, because it resets
            // both from the captions.
            TabItem[] tabItems = buildTabItems();

            final FormEntity tabEntity = getLastTabEntity();

            final int tabBtnMask = setupTabButton(tabEntity);
            final int newTabBtnMask = setupNewTabButton(tabEntity);

            final int countDownMask = setupCountDown(tabEntity);

            final int bgMask = (tabBtnMask | newTabBtnMask | countDownMask);

            final int showMask = (tabItems != null && tabItems.length > 0 ? 0x00000010 : 0x00000000)
                    | (bgMask != 0 ? 0x00000001 : 0x00000000);

            TabGroup tabGroup = (TabGroup) tabBarView.findViewById(R.id.style_tab_group);

            ViewGroup.LayoutParams layoutParams = tabBarView.getLayoutParams();

            if (layoutParams != null) {
                // Set again on every bind, because two-line captions change the bar height.
                layoutParams.height = tapBarHeight;
                tabBarView.setLayoutParams(layoutParams);
            }

            setupTabGroup(tabGroup, tabItems, getLastTabIndex(), tabChangeListener, tabClickAgainListener);

            // applyAlign sets the widths of the group and its container; applyAlignAndLabels then
            // sets which parts are visible and the group's weight.
            applyAlign(tabGroup, tabEntity == null ? NdDataConst.AlignType.LEFT : tabEntity.alignType);

            applyAlignAndLabels(tabGroup, tabEntity == null ? NdDataConst.AlignType.LEFT : tabEntity.alignType, bgMask);

            if (showMask != 0 && tabItems != null && tabItems.length > 0) {
                gone = false;
            }

            tabBarView.setVisibility(gone ? View.GONE : View.VISIBLE);
            // The margin pulls the forms up under a visible bar and is 0 when the bar is gone.
            setFormTopMargin(gone);
        }

        return tabBarView;
    }

    /**
     * getRealTabGroup returns this group in preference to the one inside the tab bar.
     */
    public void setRealTabGroup(TabGroup tabGroup) {
        realTabGroup = tabGroup;
    }

    private TabGroup getRealTabGroup() {
        return realTabGroup != null ? realTabGroup : (tabBarView != null ? (TabGroup) tabBarView.findViewById(R.id.style_tab_group) : null);
    }

    /**
     * Refreshes the buttons, countdown and alignment for the currently selected tab entity without
     * rebuilding the tab items; the tab change listener calls it after every switch.
     */
    final void resetTabs() {
        if (!bindPending && tabBarView != null) {

            final FormEntity tabEntity = getLastTabEntity();

            final int tabBtnMask = setupTabButton(tabEntity);
            final int newTabBtnMask = setupNewTabButton(tabEntity);

            final int countDownMask = setupCountDown(tabEntity);

            final int bgMask = (tabBtnMask | newTabBtnMask | countDownMask);

            final TabGroup tabGroup = (TabGroup) tabBarView.findViewById(R.id.style_tab_group);

            applyAlign(tabGroup, tabEntity == null ? NdDataConst.AlignType.LEFT : tabEntity.alignType);

            applyAlignAndLabels(tabGroup, tabEntity == null ? NdDataConst.AlignType.LEFT : tabEntity.alignType, bgMask);
        }
    }

    /**
     * A -4 dp top margin makes the forms overlap a visible bar slightly; the margin is 0 when the
     * bar is hidden.
     */
    private void setFormTopMargin(final boolean hided) {
        if (formContainer != null) {
            final ViewGroup.LayoutParams params = formContainer.getLayoutParams();

            if (params != null && params instanceof LinearLayout.LayoutParams) {
                final LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) params;

                final int topMargin = hided ? 0 : DisplayUtil.dipToPx(-4.0F);

                linearParams.topMargin = topMargin;

                formContainer.setLayoutParams(linearParams);
            }
        }
    }

    /**
     * Turns each captioned form into a tab item. Entries that are null or have an empty caption
     * add no item.
     */
    private TabItem[] buildTabItems() {
        ArrayList<FormEntity> forms = styleMeta.forms;

        if (forms != null && !forms.isEmpty()) {
            final int formCount = forms.size();

            ArrayList<TabItem> newTabItems = new ArrayList<TabItem>(formCount);

            // The "item_tabindex_query" flag records that a marked tab has already been chosen.
            // Only the first marked caption moves item_tabindex, and it does so only once while
            // the extras keep the flag.
            boolean mixValid = extras.getBoolean("item_tabindex_query", false);

            for (int index = 0; index < formCount; index++) {
                FormEntity entity = styleMeta.forms.get(index);

                if (entity != null && !TextUtils.isEmpty(entity.caption)) {
                    final String[] parts = TextUtils.split(entity.caption, "\r");

                    // A caption split by "\r" into exactly two parts whose second part is all
                    // digits becomes a two-line tab. For example, "Hot\r3" is two-line, while
                    // "Hot" and "Hot\rnew" are single-line.
                    if (parts == null || parts.length != 2 || TextUtils.isEmpty(parts[1]) || !TextUtils.isDigitsOnly(parts[1])) {
                        // Both values are overwritten for each caption, so the last captioned form
                        // decides the bar height and text size for all tabs.
                        tapBarHeight = (int) getResources().getDimension(R.dimen.style_tab_bar_height);
                        tabTextSize = 18;

                        newTabItems.add(new TabItem(entity.caption));
                    } else {
                        tapBarHeight = (int) getResources().getDimension(R.dimen.style_tab_bar_height_two_lines);
                        // Takes half of the bar height minus 28 dp, converted to sp. For example,
                        // a 150 px bar at a scaled density of 3 gives (150 − 84) / 6 = 11.
                        tabTextSize = (int) ((tapBarHeight - DisplayUtil.dipToPx(14.0F) * 2) / (2.0F * getResources().getDisplayMetrics().scaledDensity));

                        // The carriage return becomes a line break, so the two parts show on
                        // separate lines.
                        CharSequence caption = entity.caption.replace("\r", "\n");

                        // A second part of "0" leaves the caption undecorated and does not move
                        // the selected tab.
                        if (!parts[1].equals("0")) {
                            caption = TabTextHelper.decorateCaption(getContext(), caption);

                            if (!mixValid) {
                                // Stores the form index, which is the index the tab change
                                // listener uses into formViews.
                                extras.putInt("item_tabindex", index);
                                extras.putBoolean("item_tabindex_query", true);
                                mixValid = true;
                            }
                        }

                        newTabItems.add(new TabItem(caption));
                    }
                }
            }

            if (!newTabItems.isEmpty()) {
                return newTabItems.toArray(new TabItem[newTabItems.size()]);
            }
        }

        return null;
    }

    /**
     * Returns 2 when the caption is non-empty. The click handler reads getLastTabEntity again at
     * click time, so it runs the action of the tab selected then. A null entity returns 0 and
     * leaves the button as it was.
     */
    private int setupTabButton(FormEntity entity) {
        if (entity != null) {
            TextView tabButton = (TextView) tabBarView.findViewById(R.id.style_tab_button);
            tabButton.setText(entity.tabButtonCaption);
            tabButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    FormEntity entity = getLastTabEntity();

                    if (entity != null && !TextUtils.isEmpty(entity.tabButtonAction)) {
                        NdAction.execute(getContext(), entity.tabButtonAction);
                    }
                }
            });

            return !TextUtils.isEmpty(entity.tabButtonCaption) ? 0x00000002 : 0x00000000;
        } else {
            return 0x00000000;
        }
    }

    /**
     * Same pattern as setupTabButton, using the new-tab caption and action and returning 4.
     */
    private int setupNewTabButton(FormEntity entity) {
        if (entity != null) {
            TextView newTabButton = (TextView) tabBarView.findViewById(R.id.style_tab_new_button);
            newTabButton.setText(entity.newTabButtonCaption);
            newTabButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    FormEntity entity = getLastTabEntity();

                    if (entity != null && !TextUtils.isEmpty(entity.newTabButtonAction)) {
                        NdAction.execute(getContext(), entity.newTabButtonAction);
                    }
                }
            });

            return !TextUtils.isEmpty(entity.newTabButtonCaption) ? 0x00000004 : 0x00000000;
        } else {
            return 0x00000000;
        }
    }

    /**
     * Both values are supplied from outside; setupCountDown takes the time elapsed as
     * currentTimeMillis − lastModified.
     */
    private long currentTimeMillis;
    private long lastModified;

    /**
     * Always stops the previous countdown first. It restarts only when there is a caption, the
     * clock is not before lastModified and the elapsed time is under tabCountDown. For example,
     * lastModified 10000, current 25000 and tabCountDown 60000 give 15000 elapsed and 45000
     * remaining, so it returns 8.
     */
    private int setupCountDown(final FormEntity entity) {
        if (entity != null) {
            StyleChronometer styleChronometer = (StyleChronometer) tabBarView.findViewById(R.id.style_tab_countdown);
            styleChronometer.stop();

            if (!TextUtils.isEmpty(entity.tabCountDownCaption) &&
                    currentTimeMillis >= lastModified &&
                    (currentTimeMillis - lastModified) < entity.tabCountDown) {
                final long base = currentTimeMillis;

                long count = (entity.tabCountDown - (currentTimeMillis - lastModified));

                if (count > 0) {
                    styleChronometer.setCaption(entity.tabCountDownCaption);
                    styleChronometer.setBase(base, count);
                    styleChronometer.start();

                    return 0x00000008;
                }
            }

            return 0x00000000;
        } else {
            return 0x00000000;
        }
    }

    /**
     * LEFT or null: the group wraps its content and the container gets a fixed side width. CENTER:
     * the group fills the width and the container gets width 0 and weight 0. RIGHT: the group
     * wraps and the container fills with weight 1. Any other align type changes nothing.
     */
    private void applyAlign(final TabGroup tabGroup, NdDataConst.AlignType alignType) {
        if (tabGroup != null) {
            if (alignType == null || alignType == NdDataConst.AlignType.LEFT) {
                setGroupWidth(tabGroup, LinearLayout.LayoutParams.WRAP_CONTENT);
                final int width = (int) getResources().getDimension(R.dimen.style_tab_side_width);
                setTabLayoutParams(width, 0);
            } else {
                if (alignType == NdDataConst.AlignType.CENTER) {
                    setGroupWidth(tabGroup, LinearLayout.LayoutParams.MATCH_PARENT);
                    setTabLayoutParams(0, 0);
                } else if (alignType == NdDataConst.AlignType.RIGHT) {
                    setGroupWidth(tabGroup, LinearLayout.LayoutParams.WRAP_CONTENT);
                    setTabLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                }
            }
        }
    }

    /**
     * Reads the new-tab bit (4) and the countdown bit (8) with NdDataConst.ShowRightLabel.is. With
     * left alignment the tab button shows only when neither is set. With center alignment a shown
     * new-tab button hides the right space and gives the group weight 1. The side parts then
     * follow the two flags.
     */
    private void applyAlignAndLabels(final TabGroup tabGroup, final NdDataConst.AlignType align, final int mask) {
        if (tabGroup != null) {
            final boolean leftLabel = (mask != 0) && NdDataConst.ShowRightLabel.is(mask, 0x00000004);
            final boolean rightLabel = (mask != 0) && NdDataConst.ShowRightLabel.is(mask, 0x00000008);

            if (align == null || align == NdDataConst.AlignType.LEFT) {
                tabBarView.findViewById(R.id.style_tab_button).setVisibility((!leftLabel && !rightLabel) ? View.VISIBLE : View.GONE);

                tabBarView.findViewById(R.id.style_tab_right_space).setVisibility(View.VISIBLE);

                setGroupWeight(tabGroup, 0);
            } else if (align == NdDataConst.AlignType.CENTER) {
                tabBarView.findViewById(R.id.style_tab_button).setVisibility(View.GONE);

                tabBarView.findViewById(R.id.style_tab_right_space).setVisibility(leftLabel ? View.GONE : View.VISIBLE);

                setGroupWeight(tabGroup, leftLabel ? 1 : 0);
            } else if (align == NdDataConst.AlignType.RIGHT) {
                tabBarView.findViewById(R.id.style_tab_button).setVisibility(View.GONE);

                tabBarView.findViewById(R.id.style_tab_right_space).setVisibility(View.VISIBLE);

                setGroupWeight(tabGroup, 0);
            }

            tabBarView.findViewById(R.id.style_tab_left_space).setVisibility(leftLabel ? View.VISIBLE : View.GONE);

            tabBarView.findViewById(R.id.style_tab_new_button).setVisibility(leftLabel ? View.VISIBLE : View.GONE);

            tabBarView.findViewById(R.id.style_tab_countdown).setVisibility(rightLabel ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Changes the width only for LinearLayout params, in place; any other params type is left
     * unchanged.
     */
    private void setGroupWidth(TabGroup tabGroup, int width) {
        if (tabGroup != null) {
            ViewGroup.LayoutParams layoutParams = tabGroup.getLayoutParams();

            if (layoutParams != null && layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearlayout = (LinearLayout.LayoutParams) layoutParams;
                linearlayout.width = width;
            }
        }
    }

    private void setGroupWeight(TabGroup tabGroup, int weight) {
        if (tabGroup != null) {
            ViewGroup.LayoutParams layoutParams = tabGroup.getLayoutParams();

            if (layoutParams != null && layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layoutParams;
                linearParams.weight = weight;
            }
        }
    }

    /**
     * Applies to the bar's tab container, again only when it has LinearLayout params.
     */
    private void setTabLayoutParams(int width, int weight) {
        if (tabBarView != null) {
            View view = tabBarView.findViewById(R.id.style_tab_container);

            if (view != null) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

                if (layoutParams != null && layoutParams instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layoutParams;
                    linearParams.width = width;
                    linearParams.weight = weight;
                }
            }
        }
    }

    /**
     * Removes the form views without requesting layout and detaches their more listeners, so
     * recycled views no longer call back into this view. The array goes to the builder for
     * recycling and is not nulled here; buildForms replaces it.
     */
    public void clearForms() {
        if (formContainer != null) {
            formContainer.removeAllViewsInLayout();
        }

        if (formViews != null) {
            for (FormView formView : formViews) {
                if (formView != null) {
                    formView.setOnStyleViewMoreListener(null);
                    formView.setOnStyleLayoutMoreListener(null);
                }
            }
        }

        if (styleViewBuilder != null) {
            styleViewBuilder.recycle(formViews);
        }
    }

    /**
     * Must be set before bindStyle or resetTabs for the countdown to use it.
     */
    public void setCurrentTimeMillis(long currentTimeMillis) {
        this.currentTimeMillis = currentTimeMillis;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setDriverVisibility(FormGroup style, Bundle packet) {
        if (driverView != null) {
            driverView.setVisibility(isDriverVisible(style, packet) ? View.VISIBLE : View.GONE);
        }
    }

    public void setDriverVisibility(final int visibility) {
        if (driverView != null) {
            driverView.setVisibility(visibility);
        }
    }

    /**
     * Drops the paging state, cancels in-flight loads, hides the more bar and resets the tab
     * group's selection state before a rebind.
     */
    public void resetState() {
        if (pageInfo != null) {
            pageInfo = null;
        }

        if (styleManager != null) {
            styleManager.cancel();
        }

        if (moreBar != null) {
            moreBar.setVisibility(View.GONE);
        }

        if (tabBarView != null) {
            ((TabGroup) tabBarView.findViewById(R.id.style_tab_group)).reset();
        }
    }

    /**
     * Tapping the selected tab again scrolls the list back to the top.
     */
    private TabClickAgainListener tabClickAgainListener = new TabClickAgainListener() {

        public void onClickAgain(int tabIndex, TabGroup tabGroup) {
            if (tabIndex >= 0 && styleListView != null) {
                styleListView.setSelection(0);
            }
        }
    };

    /**
     * Stores the new index, hides every form and shows the one at that index. An index outside
     * formViews leaves the forms unchanged, but the index is still stored and the tabs are still
     * refreshed.
     */
    private TabChangeListener tabChangeListener = new TabChangeListener() {

        public void onTabChanged(int newIndex, int previousIndex, TabGroup sender) {
            if (extras != null) {
                extras.putInt("item_tabindex", newIndex);
            }

            if (formViews != null && newIndex >= 0 && newIndex < formViews.length) {
                for (FormView rootView : formViews) {
                    if (rootView != null) {
                        rootView.setVisibility(View.GONE);
                    }
                }

                FormView currentView = formViews[newIndex];

                if (currentView != null) {
                    currentView.setCurTabIndex(newIndex);
                    currentView.setVisibility(View.VISIBLE);
                    currentView.setHasNext(hasNext);
                }
            }

            resetTabs();
        }
    };

    /**
     * Defaults to 0. While "is_view_init" is set, it resolves the stored index once through
     * resolveTabIndex, writes it back and clears the flag, so later calls return the stored value.
     * Even a plain getter call can therefore change the extras.
     */
    private int getLastTabIndex() {
        int index = 0;

        if (extras != null) {
            index = extras.getInt("item_tabindex", 0);

            if (extras.getBoolean("is_view_init") && styleMeta != null) {
                index = styleMeta.resolveTabIndex(index);
                extras.putInt("item_tabindex", index);
                extras.putBoolean("is_view_init", false);
            }
        }

        return index;
    }

    /**
     * Returns the list view's parent only when that parent is a StyleLayout, and null otherwise.
     */
    public StyleLayout getStyleLayout() {
        if (styleListView != null) {
            ViewParent parent = styleListView.getParent();
            if (parent != null && parent instanceof StyleLayout) {
                return (StyleLayout) parent;
            }
        }

        return null;
    }

    /**
     * Used for loads started by the more click; unlike the per-form listener, it does not replace
     * pageInfo.
     */
    StyleDataListener formDataListener = new StyleDataListener() {

        public void onDataLoaded(ListPager pager) {
            updateMoreBar(pager);
        }
    };

    /**
     * Needs styleViewBuilder. Each form gets its tab index, the selected tab, its own saved
     * bundle, a state key and the shared listeners. It is visible only when it is the only form or
     * is the selected one. The container is returned even if no form was built.
     */
    public View buildForms(FormGroup style) {
        if (style != null && styleViewBuilder != null) {
            ArrayList<FormEntity> forms = style.forms;

            if (forms != null && !forms.isEmpty()) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;

                final int formCount = forms.size();
                // Read once, so the tab given to every form and the visibility decision below use
                // the same index.
                final int tabID = getLastTabIndex();

                formViews = new FormView[formCount];

                for (int i = 0; i < formCount; i++) {
                    FormEntity entity = forms.get(i);

                    if (entity == null) {
                        continue;
                    }

                    FormView formView = styleViewBuilder.createFormView(getContext(), entity, entity.style);

                    if (formView == null) {
                        continue;
                    }

                    formView.setStyleView(this);

                    formView.setTabIndex(i);
                    formView.setCurTabIndex(tabID);

                    formView.setHasNext(hasNext);
                    formView.setModelCode(modelCode);
                    // The onlyOne flag reaches the form only when the group has exactly one form.
                    formView.setOnlyOne(onlyOne && formCount == 1);
                    formView.setStateKey(getStateKeyForTab(i));
                    formView.setStyleViewBuilder(styleViewBuilder);
                    formView.setDataPullover(dataPullover);
                    formView.setDrawablePullover(drawablePullover);
                    formView.setStyleDrawableObserver(styleDrawableObserver);

                    formView.setOnStyleClickListener(styleClickListener);
                    formView.setOnItemStateChangedListener(itemStateListener);
                    // Storing the pager in pageInfo lets the more click handler continue loading
                    // that form's list.
                    formView.setOnStyleViewMoreListener(new StyleDataListener() {

                        public void onDataLoaded(ListPager pager) {
                            pageInfo = pager;
                            updateMoreBar(pager);
                        }
                    });
                    formView.setOnStyleLayoutMoreListener(layoutMoreListener);

                    formView.setArguments(arguments);
                    Bundle extras = getTabBundle(i);/** 每个Tab拥有独立的Bundle */
                    // Any caption containing a carriage return sets the flag, whether or not it
                    // also qualifies as a two-line tab.
                    extras.putBoolean("search_filter", !TextUtils.isEmpty(entity.caption) && entity.caption.contains("\r"));
                    formView.setExtras(extras);

                    Bundle listPacket = new Bundle();
                    listPacket.putInt("item_list_index", i);
                    listPacket.putBoolean("view_page_support_damping", viewPageDamping);
                    formView.bind(entity, listPacket);

                    // Only the first PYH_CONTENT form gets the screen-height slot; clearing the
                    // flag makes later ones use the shared wrap-content params.
                    if (newStyle && entity.style == NdDataConst.FormStyle.PYH_CONTENT) {
                        formContainer.addView(formView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenInfo.getInstance().height));
                        newStyle = false;
                    } else {
                        formContainer.addView(formView, layoutParams);
                    }

                    // For example, with 3 forms and tabID 1 only form 1 is visible; with a single
                    // form it is visible whatever tabID is.
                    formView.setVisibility((!(formCount == 1 || i == tabID) ? View.GONE : View.VISIBLE));
                    formViews[i] = formView;
                }
            }
        }

        return formContainer;
    }

    /**
     * The suffix keeps the saved state of each tab separate under the view's own state key.
     */
    private String getStateKeyForTab(int tabIndex) {
        return getStateKey() + ", tabIndex=" + tabIndex;
    }

    /**
     * Keeps one bundle per tab inside the extras, so tab state survives rebinds; a new bundle is
     * created and stored when none exists. Each call refreshes the sub position, sub tab index and
     * item position in it. Returns null when there are no extras.
     */
    public Bundle getTabBundle(int tabIndex) {
        Bundle result = null;

        if (extras != null) {
            String key = getTabBundleKey(tabIndex);
            Parcelable savedState = extras.getParcelable(key);

            if (savedState == null || !(savedState instanceof Parcelable)) {
                savedState = null;
            }

            if (savedState != null) {
                result = (Bundle) savedState;
            } else {
                result = new Bundle();
                extras.putParcelable(key, result);
            }

            result.putInt("item_sub_position", tabIndex);
            result.putInt("item_sub_tab_index",
                    extras.getInt("item_sub_tab_index", 0));
            result.putInt("item_position", extras.getInt("item_position", 0));
        }

        return result;
    }

    /**
     * For example, tab 2 uses the key "__STAB_2".
     */
    public String getTabBundleKey(int tabIndex) {
        return "__STAB_" + tabIndex;
    }

    /**
     * Sound effects are switched off during setup and selection, and switched back on only if they
     * were on before. An out-of-range index falls back to 0; empty items clear the tabs.
     */
    public void setupTabGroup(TabGroup tabGroup, TabItem[] tabItems, int tabIndex,
                              TabChangeListener tabChangeListener,
                              TabClickAgainListener tabClickAgainListener) {
        if (tabGroup != null) {
            if (tabItems != null && tabItems.length > 0) {
                tabGroup.setTabs(tabItems);

                boolean isSoundEffectsEnabled = tabGroup.isSoundEffectsEnabled();
                if (isSoundEffectsEnabled) {
                    tabGroup.setSoundEffectsEnabled(false);
                }

                tabGroup.setTabDividerResource(R.drawable.style_tab_divider, 2);
                tabGroup.setTabTextSize(tabTextSize);
                tabGroup.setTabTitleColorStateListResource(R.color.style_tab_title);
                tabGroup.setTabBackgroundResource(R.drawable.style_tab_bg);
                tabGroup.setTabParams(LinearLayout.LayoutParams.WRAP_CONTENT, tapBarHeight, 1);

                final int padding = calcTabPadding(tabItems);

                tabGroup.setTabPadding(padding, -1, padding, -1);

                tabGroup.setOnTabChangeListener(tabChangeListener);

                tabGroup.setClickAgainListener(tabClickAgainListener);

                int index = tabIndex;
                if (index >= tabItems.length || index < 0) {
                    index = 0;
                }
                tabGroup.setSelectedTabIndex(index, false);

                if (isSoundEffectsEnabled) {
                    tabGroup.setSoundEffectsEnabled(true);
                }
            } else {
                tabGroup.clearTabs();
            }
        }
    }

    /**
     * Uses 6 dp when there are more than two tabs and the first entry of
     * DisplayUtil.getScreenSize() is below 500, and 8 dp otherwise. For example, 3 tabs at 480 get
     * 6 dp.
     */
    private int calcTabPadding(TabItem[] tabItems) {
        return (tabItems.length > 2 && DisplayUtil.getScreenSize()[0] < 500) ?
                DisplayUtil.dipToPx(6.0F) : DisplayUtil.dipToPx(8.0F);
    }

    /**
     * Returns the form at the current tab index, or null when there is no group or the index is
     * past the end. It goes through getLastTabIndex, so it can also resolve and store the index.
     */
    final FormEntity getLastTabEntity() {
        FormEntity result = null;

        if (styleMeta != null) {
            int tabIndex = getLastTabIndex();

            ArrayList<FormEntity> forms = styleMeta.forms;

            if (forms != null) {
                final int size = forms.size();

                if (size > 0 && tabIndex < size) {
                    result = forms.get(tabIndex);
                }
            }
        }

        return result;
    }

    /**
     * Falls back to 0 when "item_position" is absent, the same default getTabBundle uses.
     */
    public int getItemPosition() {
        return getInt("item_position", 0);
    }
}
