/*
 * Shows one page of the today-free helper as a fragment. The page is built from a serialized
 * PagesBean argument and, once its view exists, fetches a story for that page's id over the
 * network. It then fills an image, a title and an icon-prefixed description. newInstance stores
 * the bean, onCreateView restores it through initArgs, and onViewCreated starts loadStory, so the
 * argument must be set before the view is created. A non-zero code, a null result, a story lacking
 * image or text, or a network error is reported to the host TodayFreeHelperActivity through
 * onPageLoadFailed.
 */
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
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.net.result.NetResponse;
import com.baidu.shucheng.ui.bookshelf.helper.TodayFreeHelperActivity;
import com.baidu.shucheng.ui.main.LazyBaseFragment;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.data.ActionCallback;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.util.StatUtil;
import com.baidu.shucheng91.util.UrlUtil;
import com.nd.android.pandareader.R;

public class TodayStoryFragment extends LazyBaseFragment {
    private PagesBean pagesBean;
    private BookShelfTodayStoryBean story;
    private View rootView;
    private ImageLoader imageLoader = new ImageLoader();

    /**
     * The key "book_key" must match the one initArgs reads back.
     */
    public static TodayStoryFragment newInstance(PagesBean bean) {
        TodayStoryFragment fragment = new TodayStoryFragment();
        Bundle b = new Bundle();
        b.putSerializable("book_key", bean);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected void loadData() {
        if (shouldLoad()) {
            dataLoaded = true;
        }
    }

    private void loadStory() {
        // Passes 7001 as the request type and builds the URL from the id of pagesBean, so initArgs
        // must already have set pagesBean.
        new DataPullover().pull(DataPullover.ActionType.ACT, 7001, UrlBuilder.getTodayStoryUrl(pagesBean.getId()), NetResponse.class, null, null, new ActionCallback() {
            @Override
            public void onPulled(int requestType, Object data, DataPullover.ResponseInfo extraInfo) {
                handleResponse(requestType, (NetResponse) data, extraInfo);
            }

            public void handleResponse(int requestType, NetResponse response, DataPullover.ResponseInfo extraInfo) {
                // The fragment may be detached by the time the response arrives; with no activity
                // there is nothing to bind or notify.
                if (getActivity() == null) {
                    return;
                }
                if (response.getCode() == 0) {
                    String result = response.getResult();
                    if (result == null) {
                        showFallback();
                        return;
                    }
                    story = BookShelfTodayStoryBean.getIns(result);
                    // A story counts as usable only when both image and text are present; an empty
                    // title is still accepted.
                    if (story == null || TextUtils.isEmpty(story.getImg()) || TextUtils.isEmpty(story.getText())) {
                        showFallback();
                        return;
                    }
                    bindStory();
                    // The show is logged now only if this page is the one the activity's static
                    // currentPageId marks as current; markShown is public so it can be called at
                    // another time.
                    if (TextUtils.equals(pagesBean.getId(), TodayFreeHelperActivity.currentPageId)) {
                        markShown();
                    }
                } else {
                    showFallback();
                }
            }

            @Override
            public void onError(int requestType, int errorCode, DataPullover.ResponseInfo extraInfo) {
                showFallback();
            }
        }, true);
    }

    /**
     * Hands the failure to the host; the cast assumes this fragment is attached to a
     * TodayFreeHelperActivity.
     */
    private void showFallback() {
        if (getActivity() != null) {
            ((TodayFreeHelperActivity) getActivity()).onPageLoadFailed(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bookshelf_today_story_fragment, container, false);

        initArgs();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        loadStory();
    }

    /**
     * Returns true only when the arguments hold a PagesBean under "book_key".
     */
    private boolean initArgs() {
        Bundle b = getArguments();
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
        // The whole container, not just the image, is clickable; it routes to the story href and
        // logs event 610 with that href.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModuleRouter.route(v.getContext(), story.getHref());
                StatUtil.logEvent(getContext(), "610", "", "url", null, null, story.getHref());
            }
        });
    }

    /**
     * Null or empty text leaves the TextView as it was.
     */
    private void setDescription(TextView desc, String text) {

        if (!TextUtils.isEmpty(text)) {
            // the first character is a placeholder replaced by the icon span
            String descStr = "占" + text.replace("\\s", "").replace("\n", "");
            Spannable sp = Spannable.Factory.getInstance().newSpannable(descStr);
            Drawable drawable = getResources().getDrawable(R.drawable.icon_text_left);
            // The icon is sized to 13dp square, and ALIGN_BASELINE places it on the text baseline
            // where it covers index 0 to 1, the prepended character.
            drawable.setBounds(0, 0, UrlUtil.dipToPx(13.0F), UrlUtil.dipToPx(13.0F));
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            sp.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            desc.setText(sp);
        }
    }

    private void bindImage(String url, String href) {
        ImageView image = ((ImageView) rootView.findViewById(R.id.iv_image_story));

        ViewGroup.LayoutParams params = image.getLayoutParams();
        // Keeps a 55:57 width-to-height ratio; for example, a width of 550 px gives a height of
        // 570 px.
        params.height = (int) (image.getWidth() * 57.0f / 55.0f);
        image.setLayoutParams(params);
        loadImage(image,url );
    }

    private void loadImage(final ImageView target, String url) {
        final ImageLoader.ImageLoadCallback callback = new ImageLoader.ImageLoadCallback() {
            @Override
            public void onImageLoaded(int requestType, Drawable response, String imageUrl) {
                // A null drawable is ignored, so a failed load leaves the view showing whatever it
                // had before.
                if (response != null && target != null) {
                    target.setImageDrawable(response);
                }
            }
        };
        imageLoader.pullImage(-1, null, url, 0, 0, callback);
    }

    /**
     * Logs show event 610 only once both page and story are present, but it always writes
     * "today_story" into the activity's static currentPageId.
     */
    public void markShown() {
        if (pagesBean != null && story != null) {
            StatUtil.logShow(getContext(), "610");
        }
        TodayFreeHelperActivity.currentPageId = "today_story";
    }
}
