package com.baidu.shucheng.ui.bookshelf.helper.todayfree;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netprotocol.BookShelfTodayStoryBean;
import com.baidu.netprotocol.BookShelfWelfareBean.PagesBean;
import com.baidu.shucheng.modularize.common.UrlRouter;
import com.baidu.shucheng.net.result.NetResponse;
import com.baidu.shucheng.net.url.ApiUrls;
import com.baidu.shucheng.ui.bookshelf.helper.TodayFreeHelperActivity;
import com.baidu.shucheng.ui.main.LazyBaseFragment;
import com.baidu.shucheng91.common.data.DataPuller;
import com.baidu.shucheng91.common.data.ImageLoader;
import com.baidu.shucheng91.common.data.PullListener;
import com.baidu.shucheng91.util.StatUtil;
import com.baidu.shucheng91.util.UrlUtil;
import com.nd.android.pandareader.R;

/**
 * One page of the today-free helper that shows a single story. Every failure path ends in
 * onPageFailed on the hosting TodayFreeHelperActivity, which takes the page out of the flow.
 */
public class TodayStoryFragment extends LazyBaseFragment {
    private PagesBean pagesBean;
    private BookShelfTodayStoryBean story;
    private View rootView;
    private ImageLoader imageLoader = new ImageLoader();

    /**
     * The page bean travels in the arguments under "book_key". initArgs reads it back with the
     * same key, so both must change together.
     */
    public static TodayStoryFragment newInstance(PagesBean bean) {
        TodayStoryFragment fragment = new TodayStoryFragment();
        Bundle b = new Bundle();
        b.putSerializable("book_key", bean);
        fragment.g(b);
        return fragment;
    }

    @Override
    protected void loadData() {
        if (shouldLoad()) {
            dataLoaded = true;
        }
    }

    /**
     * Any non-zero code, null result, unparsable story, or story without image or text counts as a
     * failure and goes to showFallback. A network error goes there too.
     */
    private void loadStory() {
        new DataPuller().pull(DataPuller.PullType.ACT, 7001, ApiUrls.getTodayStoryUrl(pagesBean.getId()), NetResponse.class, null, null, new PullListener() {
            @Override
            public void onPulled(int requestType, Object data, DataPuller.ExtraInfo extraInfo) {
                handleResponse(requestType, (NetResponse) data, extraInfo);
            }

            public void handleResponse(int requestType, NetResponse response, DataPuller.ExtraInfo extraInfo) {
                if (m() == null) {
                    return;
                }
                if (response.getCode() == 0) {
                    String result = response.getResult();
                    if (result == null) {
                        showFallback();
                        return;
                    }
                    story = BookShelfTodayStoryBean.getIns(result);
                    // Image and text are both required. A story with a title alone is treated as
                    // failed, not shown half-empty.
                    if (story == null || TextUtils.isEmpty(story.getImg()) || TextUtils.isEmpty(story.getText())) {
                        showFallback();
                        return;
                    }
                    bindStory();
                    // Only the page that is currently selected in the activity logs its show when
                    // the data arrives.
                    if (TextUtils.equals(pagesBean.getId(), TodayFreeHelperActivity.selectedPage)) {
                        markShown();
                    }
                } else {
                    showFallback();
                }
            }

            @Override
            public void onError(int requestType, int errorCode, DataPuller.ExtraInfo extraInfo) {
                showFallback();
            }
        }, true);
    }

    private void showFallback() {
        if (m() != null) {
            ((TodayFreeHelperActivity) m()).onPageFailed(this);
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bookshelf_today_story_fragment, container, false);

        initArgs();

        return rootView;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        loadStory();
    }

    private boolean initArgs() {
        Bundle b = j();
        if (b != null) {
            pagesBean = (PagesBean) b.getSerializable("book_key");
        }
        return pagesBean != null;
    }

    private void bindStory() {
        if (story == null) {
            return;
        }
        bindImage(story.getImg(), story.getHref());
        ((TextView) rootView.findViewById(R.id.tv_title_story)).setText(story.getTitle());
        setDescription(((TextView) rootView.findViewById(R.id.tv_desc_story)), story.getText());
        rootView.findViewById(R.id.tv_show_detail).setVisibility(View.VISIBLE);
        View container = rootView.findViewById(R.id.container);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.route(v.getContext(), story.getHref());
                StatUtil.logEvent(l(), "610", "", "url", null, null, story.getHref());
            }
        });
    }

    private void setDescription(TextView desc, String text) {

        if (!TextUtils.isEmpty(text)) {
            // the first character is a placeholder replaced by the icon span
            String descStr = "占" + text.replace("\\s", "").replace("\n", "");
            Spannable sp = Spannable.Factory.getInstance().newSpannable(descStr);
            Drawable drawable = i_().getDrawable(R.drawable.icon_text_left);
            // The icon is a 13dp square, so it lines up with the text on the baseline.
            drawable.setBounds(0, 0, UrlUtil.dipToPx(13.0F), UrlUtil.dipToPx(13.0F));
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            // The span covers exactly the one placeholder character, index 0 to 1. Empty text
            // leaves whatever the view held before.
            sp.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            desc.setText(sp);
        }
    }

    private void bindImage(String url, String href) {
        ImageView image = ((ImageView) rootView.findViewById(R.id.iv_image_story));

        ViewGroup.LayoutParams params = image.getLayoutParams();
        // Keeps a 55:57 width-to-height ratio. For example, a width of 550 px gives a height of
        // 570 px.
        params.height = (int) (image.getWidth() * 57.0f / 55.0f);
        image.setLayoutParams(params);
        loadImage(image,url );
    }

    private void loadImage(final ImageView target, String url) {
        final ImageLoader.ImageCallback callback = new ImageLoader.ImageCallback() {
            @Override
            public void onPulled(int requestType, Drawable response, String imageUrl) {
                if (response != null && target != null) {
                    target.setImageDrawable(response);
                }
            }
        };
        imageLoader.pullImage(-1, null, url, 0, 0, callback);
    }

    /**
     * The show is logged only once both the page and the story are loaded. The selected page is
     * set to "today_story" in every case, even without a log.
     */
    public void markShown() {
        if (pagesBean != null && story != null) {
            StatUtil.logShow(l(), "610");
        }
        TodayFreeHelperActivity.selectedPage = "today_story";
    }
}
