/*
 * Base for horizontal RecyclerView banners that page by themselves on a timer. createView builds
 * the RecyclerView and its layout manager. bindView or setData then runs the subclass hooks
 * applyData, createAdapter or updateData, and createSnapHelper, and refreshBanner sizes the
 * indicator, jumps near the middle of the adapter so paging can go on in either direction, and
 * starts the timer. The timer is a ValueAnimator that repeats forever with a duration of
 * autoScrollSeconds seconds, and each repeat calls scrollToNext. A press cancels the timer and a
 * release restarts it; pause, stop and destroy cancel it. onScrollStateChanged maps adapter
 * positions back to real items with modulo currentCount.
 */
package com.baidu.shucheng.modularize.card;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.shucheng.modularize.common.BaseModule;
import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng.ui.common.cards.BannerTouchListener;
import com.baidu.shucheng.ui.main.listener.BannerScrollListener;
import com.baidu.shucheng.ui.main.listener.ModuleLifecycle;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.view.PagerIndicator;
import com.baidu.shucheng91.util.Utils;

import java.lang.ref.WeakReference;
import java.util.List;

//自动切换的banner，autoScrollSeconds定义切换时间，小于1时不切换。
abstract public class AutoScrollBanner extends BaseModule implements ModuleLifecycle, RecyclerView.OnItemTouchListener {
    /**
     * Filled by the subclass in applyData. With fewer than two entries, refreshBanner hides the
     * indicator and turns paging off.
     */
    protected List items;
    /**
     * The paging interval in seconds; values below 1 turn paging off. refreshBanner sets it to 0
     * for fewer than two items and otherwise reloads it from getAutoScrollSeconds.
     */
    protected int autoScrollSeconds;
    /**
     * Time of the last ACTION_DOWN in milliseconds, used to tell a long press from a short one.
     */
    private long lastTouchTime;
    private ValueAnimator scrollAnimator;
    protected RecyclerView.Adapter adapter;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Number of real items used for the indicator and for the modulo on positions. 0 means the
     * banner is not set up or has fewer than two items.
     */
    private int currentCount;
    private PagerIndicator indicator;//指示器
    /**
     * Last real index passed to onPageChanged, so the hook fires only when the index actually
     * changes.
     */
    private int lastPosition;
    /**
     * Kept so addTouchListener can remove the previous listener before adding a new one, instead
     * of stacking them.
     */
    private RecyclerView.OnItemTouchListener touchListener;

    public AutoScrollBanner(Context context) {
        super(context);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        // The root view is inflated only once, but the RecyclerView lookup and a new layout
        // manager happen on every call. The layout manager is attached only later, in
        // setupAdapter.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(getLayoutId(), container, false);
        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.xz);
        recyclerView.setNestedScrollingEnabled(false);
        layoutManager = new SmoothLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setInitialPrefetchItemCount(3);
        recyclerView.addOnScrollListener(new BannerScrollListener(this));
        return rootView;
    }

    //获取自动滚动的时间
    abstract int getAutoScrollSeconds();
    //在bindView和setData的时候调用
    abstract void applyData(ModuleData moduleData);

    abstract int getLayoutId();

    //在setData且adapter已存在的时候调用
    public abstract void updateData(ModuleData moduleData);

    //在绑定banner的适配器的时候调用
    abstract RecyclerView.Adapter createAdapter(ModuleData moduleData);

    //对banner进行取整每一个item显示整数的配置，必要配置
    abstract SnapHelper createSnapHelper();

    /**
     * Jumps without animation to position 100 × temp. With 5 items this is position 500, and 500 %
     * 5 = 0, so it lands on item 0 with about 500 positions on either side for endless paging.
     */
    protected  void scrollToPage(int temp){
        recyclerView.scrollToPosition(
                100 * temp);
    }


    @Override
    public void onPause() {
        // Only cancels the animator and keeps it, so onResume can start it again.
        stopScroll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
    }

    @Override
    public void stopScroll() {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
    }

    @Override
    public void requestRelayout() {
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    //按下超过1000毫秒后抬起或取消时拦截事件
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchTime = System.currentTimeMillis();
                if (scrollAnimator != null) {
                    scrollAnimator.cancel();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (autoScrollSeconds >= 1 && items.size() > 1) {
                    startAutoScroll();
                }
                if(System.currentTimeMillis() - lastTouchTime > 1000){
                    return true;
                }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onResume() {
        // Does nothing while autoScrollSeconds is below 1, because startAutoScroll checks it
        // first.
        startAutoScroll();
    }

    @Override
    public void onStart() {
        onResume();
    }

    public int getCurrentCount() {
        return currentCount;
    }

    //重新绑定数据的时候，刷新banner
    private void refreshBanner() {
        //数据量少于2  隐藏指示器
        if (items == null || items.size() < 2) {
            if(indicator != null){
                indicator.setVisibility(View.GONE);
            }
            stopScroll();
            // Zeroing both values turns startAutoScroll into a no-op. It also means the next data
            // with two or more items counts as a size change and rebuilds the indicator.
            autoScrollSeconds = 0;
            currentCount = 0;
            return;
        }
        //打开指示器
        if(indicator != null){
            indicator.setVisibility(View.VISIBLE);
        }
        recyclerView.smoothScrollBy(1, 0);
        //如果当前条数 不等于 传来的数据量则 重置条数，开启定时器
        if (currentCount != items.size()) {
            // Reached only when the item count changes, so a refresh with the same number of items
            // keeps the current position.
            currentCount = items.size();
            //滚动到靠中间的位置，实现无限轮播
            recyclerView.post(() -> {
                // Posted so that it runs after the new adapter is in place. It jumps only when the
                // adapter has more than 100 × count positions, then smoothly scrolls back by 4 dp.
                if (currentCount * 100 < recyclerView.getAdapter().getItemCount()) {
                    scrollToPage(currentCount);
                    recyclerView.smoothScrollBy(-Utils.dipToPx(4.0f), 0);
                }
            });
            updateIndicator(indicator, currentCount);
        }

        // Read again on every refresh, so the subclass can change the interval along with its
        // data.
        autoScrollSeconds = getAutoScrollSeconds();
        if (autoScrollSeconds < 1 || items.size() <= 1) {
            return;
        }
        // 开启轮播
        startAutoScroll();
        addTouchListener();
    }

    protected void updateIndicator(PagerIndicator indicator, int currentCount) {
        if(this.indicator == null){
            return;
        }
        this.indicator.setCount(currentCount);
        this.indicator.setColor(context.getResources().getColor(R.color.ww), context.getResources().getColor(R.color.k6));
        this.indicator.setRadius(Utils.dipToPx(context,2.5f));
        this.indicator.setSpace(Utils.dipToPx(context,6f));
    }

    protected void onPageChanged(int index){

    }


    //绑定对recyclerview的touch监听
    private void addTouchListener() {
        if (touchListener != null) {
            recyclerView.removeOnItemTouchListener(touchListener);
        }
        touchListener = new BannerTouchListener(this);
        recyclerView.addOnItemTouchListener(touchListener);
    }

    //开始定时滚动banner
    private void startAutoScroll() {
        // Each call restarts the countdown from zero. An existing animator is cancelled, which
        // leaves it not running, so it is started again below. For example, 3 seconds gives a
        // duration of 3000, and a repeat fires every 3000 ms.
        if (autoScrollSeconds < 1) {
            return;
        }
        if(scrollAnimator != null){
            scrollAnimator.cancel();
        }else {

            //无限重复的animator，在banner中表现为轮播
            scrollAnimator = ValueAnimator.ofInt(0,1);
            scrollAnimator.setRepeatMode(ValueAnimator.RESTART);//从头开始
            scrollAnimator.setRepeatCount(ValueAnimator.INFINITE);
            // The listener is added only when the animator is created, so later restarts do not
            // add duplicate page turns.
            scrollAnimator.addListener(new AutoScrollListener(this,recyclerView));//banner每执行一次自动进入下一个page
        }
        scrollAnimator.setDuration(1000 * autoScrollSeconds);//定时器的执行的时间间隔
        if(!scrollAnimator.isRunning()){
            scrollAnimator.start();
        }
    }

    private void setupAdapter(ModuleData moduleData) {
        // With no items the adapter stays null, so the next setData tries the setup again.
        if (items == null || items.size() <= 0) {
            return;
        }
        // 设置adapter到recyclerview
        adapter = createAdapter(moduleData);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // 设置对RecyclerView进行取整
        SnapHelper pageSnapHelper = createSnapHelper();
        pageSnapHelper.attachToRecyclerView(recyclerView);
        //初始化完成之后默认切换为第0个
        indicator = (PagerIndicator) rootView.findViewById(R.id.ims);
        onPageChanged(0);
        lastPosition = 0;
    }

    //滚动到下一个item
    protected void scrollToNext(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        // Uses the first fully visible item, or the first partly visible one if none is fully
        // shown (for example in mid-scroll). The scroll to the next position then runs at
        // SmoothLinearLayoutManager's speed.
        int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (firstVisibleItemPosition == -1) {
            firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        }
        recyclerView.smoothScrollToPosition(firstVisibleItemPosition + 1);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

    }

    //更改指示器当前位置
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Keeps the modulo below from dividing by zero.
        if(currentCount < 1){//banner 异常则return
            return;
        }
       if(indicator != null){
           // Maps the adapter position to a real item; with 5 items, position 502 gives index 2.
           // When nothing is fully visible, -1 % n is -1 in Java, so the >= 0 and == -1 checks
           // skip it.
           int index = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() % currentCount;
           if(index >= 0){
               indicator.setIndex(index);
           }
       }
        if(recyclerView == null || recyclerView.getLayoutManager() == null){
            return;
        }
        int pos = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() % currentCount;
        if(pos == -1 || lastPosition==pos){
            return;
        }
        onPageChanged(pos);
        lastPosition = pos;
    }

    //banner展示
    @Override
    public void bindView(View rootView, Bundle data) {
        // The order matters: applyData must fill items before setupAdapter checks them. Unlike
        // setData, this path always builds a new adapter, even if one already exists.
        if(data != null){
            ModuleData moduleData = data.getParcelable(ModuleData.KEY);
            applyData(moduleData);
            setupAdapter(moduleData);
            refreshBanner();
            bindData(moduleData);
        }
    }

    //更新数据
    @Override
    public void setData(ModuleData moduleData) {
        // The first time with items this builds the adapter; after that it lets the subclass
        // update its data and notifies the existing adapter.
        applyData(moduleData);
        if(adapter == null){
            setupAdapter(moduleData);
        }else {
            updateData(moduleData);
            requestRelayout();
        }
        refreshBanner();
        bindData(moduleData);
    }

    //自定义平滑滚动速度的LayoutManager
    static class SmoothLinearLayoutManager extends LinearLayoutManager
    {
        public SmoothLinearLayoutManager(Context context,int orientation,boolean reverseLayout)
        {
            super(context,orientation,reverseLayout);
        }
        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position)
        {
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext())
            {
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics)
                {
                    // The scroller takes 60 ms per inch, slower than LinearSmoothScroller's
                    // default of 25. At 480 dpi this is 0.125 ms per pixel, so a 1080 px page
                    // takes about 135 ms.
                    return 60f / displayMetrics.densityDpi;
                }
            };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }

    //对定时器进行监听，每次repeat的时候，对页面进行turn to next
    private static class AutoScrollListener implements Animator.AnimatorListener {

        /**
         * Weak references keep the endlessly repeating animator from holding the banner and its
         * RecyclerView in memory.
         */
        private final WeakReference<AutoScrollBanner> bannerRef;
        private final WeakReference<RecyclerView> recyclerRef;

        public AutoScrollListener(AutoScrollBanner autoScrollBanner, RecyclerView recyclerView) {
            bannerRef = new WeakReference<>(autoScrollBanner);
            recyclerRef = new WeakReference<>(recyclerView);
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            // Runs at the end of each animator cycle. It does nothing once the banner has been
            // collected; if only the RecyclerView is gone, scrollToNext returns on null.
            AutoScrollBanner banner = bannerRef.get();
            if (banner == null) {
                return;
            }
            banner.scrollToNext(recyclerRef.get());
        }

    }

}
