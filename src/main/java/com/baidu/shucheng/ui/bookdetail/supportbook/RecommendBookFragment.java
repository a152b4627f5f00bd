/*
 * Shows a book's recommendation count and weekly rank, a one-time recommend button, and a
 * horizontal list of related books, all taken from a RecommendBean. The host supplies the bean,
 * the book id and name, the image loader and optionally a request manager before the view is
 * created. loadBookData copies the bean into fields and creates a DataPullover if none was given,
 * and initViews renders from those fields. Tapping recommend sends the request and logs two
 * analytics events. A result code of 0 plays a "+1" animation, marks the book as recommended at
 * once, and raises the count when the animation ends.
 */
package com.baidu.shucheng.ui.bookdetail.supportbook;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.computron.stat.Analytics;

import com.baidu.netprotocol.SupportBookBean;
import com.baidu.shucheng.net.response.LoginResponse;
import com.baidu.shucheng.net.url.LoginUrlBuilder;
import com.baidu.shucheng.ui.frame.BaseFragment;
import com.baidu.shucheng91.bookread.ndb.view.anim.AnimationEndListener;
import com.baidu.shucheng91.common.data.ActionCallback;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.util.StatUtil;
import com.nd.android.pandareader.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendBookFragment extends BaseFragment implements View.OnClickListener {

    TextView recommendNumView, recommendDescView, currentRankDescView, currentRankView;
    ImageView recommendButton;
    View plusOneView;

    private String bookId, bookName;
    private SupportBookBean.RecommendBean recommendBean;
    private List<SupportBookBean.BookBean> books;
    private DataPullover requestManager;
    /**
     * Passed unchanged to SupportBookAdapter to load the list's book images.
     */
    private ImageLoader bookPuller;

    private int recommendCount;
    private int ranking;
    /**
     * Decides both the button image and whether the button listens for clicks; it is set from the
     * bean and by playPlusOneAnimation.
     */
    private boolean recommended;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recommend_book, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadBookData();
        initViews(view);
    }

    private void loadBookData() {
        // Falls back to a new DataPullover, so recommendBook always has a request manager once the
        // view exists.
        if (requestManager == null) {
            requestManager = new DataPullover();
        }
        if (recommendBean != null) {
            recommendCount = recommendBean.getRecommendations();
            ranking = recommendBean.getRanking();
            // Only a value of 1 counts as already recommended; any other value leaves the button
            // active.
            recommended = recommendBean.getIs_recommended() == 1;
            this.books = recommendBean.getBooks();
        }
    }

    private void initViews(View view) {
        recommendNumView = view.findViewById(R.id.recommend_num);
        recommendDescView = view.findViewById(R.id.recommend_desc);

        currentRankDescView = view.findViewById(R.id.current_rank_desc);
        currentRankView = view.findViewById(R.id.current_rank);

        recommendButton = view.findViewById(R.id.recommend_button);
        plusOneView = view.findViewById(R.id.tv_plus_one);

        updateRecommendViews();
        updateRankViews();
        updateRecommendButton();

        RecyclerView recommendRecylerView = view.findViewById(R.id.recommend_recylcler_view);
        // A null or empty book list hides both the weekly-rank heading and the list itself instead
        // of showing an empty row.
        if (books == null || books.isEmpty()) {
            view.findViewById(R.id.tv_weekly_recommend_rank).setVisibility(View.GONE);
            recommendRecylerView.setVisibility(View.GONE);
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity(), LinearLayoutManager.HORIZONTAL, false);
            SupportBookAdapter bookAdapter = new SupportBookAdapter(getHostActivity(), bookPuller, books);
            recommendRecylerView.setLayoutManager(layoutManager);
            recommendRecylerView.setAdapter(bookAdapter);
        }
    }

    private void updateRecommendViews() {
        Resources res = getHostActivity().getResources();
        // A count of zero or below is shown as the no-recommendation text in the darker color.
        if (recommendCount > 0) {
            recommendNumView.setText(String.valueOf(recommendCount));
            recommendNumView.setVisibility(View.VISIBLE);
            recommendDescView.setTextColor(res.getColor(R.color.gray71));
            recommendDescView.setText(res.getString(R.string.desc_recommend_count));
        } else {
            recommendNumView.setVisibility(View.GONE);
            recommendDescView.setTextColor(res.getColor(R.color.black60));
            recommendDescView.setText(res.getString(R.string.no_recommend));
        }
    }

    private void updateRankViews() {
        // Any rank that is not positive is treated as unranked and its number is hidden.
        if (ranking > 0) {
            currentRankDescView.setText(R.string.current_rank);
            currentRankView.setVisibility(View.VISIBLE);
            currentRankView.setText(String.valueOf(ranking));
        } else {
            currentRankDescView.setText(R.string.no_rank);
            currentRankView.setVisibility(View.GONE);
        }
    }

    private void updateRecommendButton() {
        // Removing the click listener makes a recommended button inert, so the same screen cannot
        // send a second recommendation.
        if (recommended) {
            recommendButton.setImageResource(R.drawable.icon_recommended_book);
            recommendButton.setOnClickListener(null);
        } else {
            recommendButton.setImageResource(R.drawable.icon_recommend_book);
            recommendButton.setOnClickListener(this);
        }
    }

    public static RecommendBookFragment newInstance() {
        Bundle arg = new Bundle();

        RecommendBookFragment fragment = new RecommendBookFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        // Only the recommend button registers this fragment as its listener, so every other id
        // falls through to default.
        switch (view.getId()) {
            case R.id.recommend_button:
                recommendBook();
                Map<String, Object> bookStrings = new HashMap<>();
                bookStrings.put("book_id", bookId);
                bookStrings.put("book_name", bookName);
                // Both analytics events are logged on every tap, before the request result is
                // known and even when bookId is null and no request is sent.
                StatUtil.logEvent(getHostActivity(), "staring", "bookDetail", null, bookStrings);
                Analytics.onEvent(getHostActivity(), "book_detail_recommend_btn_click");
                break;
            default:
                break;
        }
    }

    private void playPlusOneAnimation() {
        plusOneView.setVisibility(View.VISIBLE);
        Animation plusOneAnim = AnimationUtils.loadAnimation(getHostActivity(), R.anim.plus_one_anim);
        plusOneAnim.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                plusOneView.setVisibility(View.GONE);
                // The count rises only when the animation ends. For example 0 becomes 1, and
                // updateRecommendViews then switches from the no-recommendation text to showing
                // the number.
                RecommendBookFragment.this.recommendCount++;
                updateRecommendViews();
            }
        });
        plusOneView.setVisibility(View.VISIBLE);
        plusOneView.startAnimation(plusOneAnim);
        // Set right away rather than at animation end, so the button is disabled as soon as the
        // success response arrives.
        this.recommended = true;
        updateRecommendButton();
    }

    private void recommendBook() {
        // A null id sends nothing; an empty id is not caught by this check.
        if (bookId == null) {
            return;
        }
        requestManager.pullData(DataPullover.ActionType.ACT,
                7001,
                LoginUrlBuilder.getRecommendBookUrl(bookId),
                LoginResponse.class,
                null,
                null,
                new ActionCallback() {
                    @Override
                    public void onPulled(int requestCode, Object bean, DataPullover.ResponseInfo responseInfo) {
                        handleResponse(requestCode, (LoginResponse) bean, responseInfo);
                    }
                    public void handleResponse(int requestCode, LoginResponse bean, DataPullover.ResponseInfo responseInfo) {
                        String reportText;
                        // Result code 0 means success, 1 means already recommended, and a missing
                        // bean or any other code means failure. Only code 0 changes the screen, so
                        // code 1 leaves the button active.
                        if (bean == null) {
                            reportText = getHostActivity().getString(R.string.recommend_fail);
                        } else if (bean.getResultCode() == 0) {
                            reportText = getHostActivity().getString(R.string.recommend_succ);
                            playPlusOneAnimation();
                        } else if (bean.getResultCode() == 1) {
                            reportText = getHostActivity().getString(R.string.recommended);
                        } else {
                            reportText = getHostActivity().getString(R.string.recommend_fail);
                        }
                        // Each response shows exactly one toast, chosen by the branches above.
                        ToastUtil.showToastText(reportText);
                    }

                    @Override
                    public void onError(int requestCode, int errorCode, DataPullover.ResponseInfo responseInfo) {
                        // Network or parse errors show the same failure message as an unexpected
                        // result code.
                        ToastUtil.showToast(R.string.recommend_fail);
                    }
                },
                true
        );
    }

    public void setRecommendBean(SupportBookBean.RecommendBean recommendBean) {
        this.recommendBean = recommendBean;
    }

    public void setRequestManager(DataPullover requestManager) {
        this.requestManager = requestManager;
    }

    public void setBookPuller(ImageLoader bookPuller) {
        this.bookPuller = bookPuller;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }
}
