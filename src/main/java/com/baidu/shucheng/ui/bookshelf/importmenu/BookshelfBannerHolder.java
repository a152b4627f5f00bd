/*
 * Drives a flipping bookshelf banner with up to three cards: a words card, a recommendation card
 * and a sign-in card, kept in the same order in the cards list and in the ViewFlipper. setVisible
 * is the switch. Turning it on builds the cards through refreshAll and registers with
 * RecommendRegistry, and turning it off tears them down through release. Data then arrives through
 * setRecommendBean, onWordsUpdated and onSignChanged, which touch views only while the holder is
 * visible and the card exists. Every card sends its clicks to onClick, which opens the matching
 * page through ShelfNavigator.
 */
package com.baidu.shucheng.ui.bookshelf.importmenu;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.netprotocol.BookShelfRecommendBean;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.bookshelf.BookshelfConfig;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.bookshelf.BookshelfEmptyChecker;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.Utils;

import sdk.ui.core.common.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class BookshelfBannerHolder implements View.OnClickListener, RecommendRegistry.RecommendListener {
    private View rootView;
    private ViewFlipper flipper;
    /**
     * Mirrors the flipper's children in the same order, so contains() tells whether a card is
     * currently attached.
     */
    private List<View> cards = new ArrayList<>();
    private View signCard;
    private TextView signText;
    private Button signButton;
    private View recommendCard;
    private View wordsCard;

    /**
     * Null until the first setVisible call; isHidden treats null the same as false.
     */
    private Boolean visible;
    /**
     * Kept across release, so a bean set while hidden is used by the next refreshAll.
     */
    private BookShelfRecommendBean recommendBean;
    private BookShelfRecommendBean.WordsBean wordsBean;

    BookshelfBannerHolder(View v) {
        rootView = v;
        flipper = rootView.findViewById(R.id.bookshelf_recommend_filpper);
        // The minimum width is the screen width less one side margin on each side; for example, a
        // 1080 px screen with a 16 px margin gives 1048 px.
        flipper.setMinimumWidth(ScreenUtils.getScreenWidth(v.getContext()) - BookshelfConfig.sideMargin * 2);
    }


    /**
     * The order matters. The words card must come first because addBooksCard inserts at index 1,
     * which needs one card already present, and updateBooksTitle then reads the recommendCard just
     * created. The result is words, recommend, sign.
     */
    private void refreshAll() {
        addWordsCard();
        registerListener();
        addBooksCard();
        updateBooksTitle();
        addSignCard();
    }

    private void addBooksCard() {
        // Returns when the card is already attached, so repeated calls never add a second copy.
        if (recommendCard != null && cards.contains(recommendCard)) {
            return;
        }

        recommendCard = View.inflate(rootView.getContext(), R.layout.bookshelf_recommend_card, null);
        recommendCard.setOnClickListener(this);
        recommendCard.findViewById(R.id.bookshelf_recommend_title).setOnClickListener(this);
        recommendCard.findViewById(R.id.bookshelf_recommend_sub_title).setOnClickListener(this);
        recommendCard.findViewById(R.id.bookshelf_recommend_books).setOnClickListener(this);
        // Inserting at index 1 keeps the recommendation card right after the words card in both
        // the list and the flipper.
        cards.add(1, recommendCard);
        flipper.addView(recommendCard, 1);
        startFlipping();
    }

    private void addWordsCard() {
        if (wordsCard != null && cards.contains(wordsCard)) {
            return ;
        }
        wordsCard = View.inflate(rootView.getContext(), R.layout.bookshelf_words_card, null);
        wordsCard.findViewById(R.id.bookshelf_words_title).setOnClickListener(this);
        final TextView view = wordsCard.findViewById(R.id.bookshelf_words_icon);
        view.setOnClickListener(this);
        // The icon starts hidden here.
        view.setVisibility(View.GONE);
        wordsCard.findViewById(R.id.bookshelf_words_words).setOnClickListener(this);
        cards.add(wordsCard);
        flipper.addView(wordsCard);
    }


    private void addSignCard() {
        // An existing card is not rebuilt; its texts are reset to the plain sign tip and sign-in
        // labels instead.
        if (signCard != null && cards.contains(signCard)) {
            signText.setText(R.string.sign_tip);
            signButton.setText(R.string.sign_in);
            return ;
        }
        signCard = View.inflate(rootView.getContext(), R.layout.bookshelf_sign_card, null);
        signCard.setOnClickListener(this);
        signText = signCard.findViewById(R.id.bookshelf_sign_desc);
        signButton = signCard.findViewById(R.id.bookshelf_sign_button);

        // When signed in, draw status 1 shows the had-gift label; otherwise a non-empty sign
        // content becomes the button text under the get prompt; otherwise the gift label is shown.
        // Without sign info, or when not signed in, the layout's own texts stay.
        if (AccountManager.getInstance().getSignInfo() != null && AccountManager.getInstance().getSignInfo().isSignIn()) {
            signText.setText(ApplicationInit.baseContext.getString(R.string.content_sign_button_signed,
                    AccountManager.getInstance().getSignInfo().getSignCount()));
            if (AccountManager.getInstance().getSignInfo().getDrawStatus() == 1) {
                signButton.setText(R.string.had_gift);
            } else if (!TextUtils.isEmpty(AccountManager.getInstance().getSignInfo().getSignContent())) {
                signText.setText(ApplicationInit.baseContext.getString(R.string.content_sign_button_get));
                signButton.setText(AccountManager.getInstance().getSignInfo().getSignContent());
            } else {
                signButton.setText(R.string.gift);
            }
        }

        signText.setOnClickListener(this);
        signButton.setOnClickListener(this);
        cards.add(signCard);
        flipper.addView(signCard);
        startFlipping();
    }

    private boolean isHidden() {
        return visible == null || !visible;
    }


    private void release() {
        // Undoes registerListener and drops every card. signText and signButton still point at the
        // old views, and recommendBean is kept.
        RecommendRegistry.getInstance().removeListener(this);
        flipper.removeAllViews();

        signCard = null;
        recommendCard = null;
        wordsCard = null;

        cards.clear();
        wordsBean = null;
    }

    private void updateBooksTitle() {
        // Needs recommendCard to be non-null, which refreshAll and setRecommendBean ensure before
        // calling.
        final TextView title = recommendCard.findViewById(R.id.bookshelf_recommend_title);
        final TextView subtitle = recommendCard.findViewById(R.id.bookshelf_recommend_sub_title);
        if (recommendBean != null) {
            BookShelfRecommendBean.TitleInfo titleInfo = recommendBean.getBooks_desc();
            if (titleInfo != null) {

                // The title is made visible only for a non-empty title, while the subtitle is set
                // even when empty. A null titleInfo leaves both views as they were.
                if (!TextUtils.isEmpty(titleInfo.getTitle())) {
                    title.setVisibility(View.VISIBLE);
                    title.setText(titleInfo.getTitle());
                }

                subtitle.setText(titleInfo.getSubtitle());
            }
        } else {
            title.setVisibility(View.GONE);
        }
    }


    private void registerListener() {
        RecommendRegistry.getInstance().addListener(this);
    }

    private void startFlipping() {
        if (!flipper.isFlipping()) {
            flipper.startFlipping();
        }
    }

    void setVisible(boolean vis) {
        // Repeated calls with the same value do nothing, but the very first call always runs
        // because visible starts null.
        if (visible != null && vis == visible) {
            return;
        }

        visible = vis;

        if (vis) {
            refreshAll();
            flipper.setVisibility(View.VISIBLE);
        } else {
            release();
            flipper.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // A click is ignored when Utils.canClick(300) returns false, and also while the shelf data
        // is empty.
        if (!Utils.canClick(300)) {
            return ;
        }

        if (BookshelfEmptyChecker.isEmpty(BookshelfManager.getInstance().getShelfData())) {
            return;
        }

        switch (v.getId()) {
            case R.id.bookshelf_recommend_title:
            case R.id.bookshelf_recommend_sub_title:
            case R.id.bookshelf_recommend_books:
            case R.id.bookshelf_recommend_card:
                ShelfNavigator.openRecommend((Activity) rootView.getContext(), recommendBean);
                break;

            case R.id.bookshelf_words_title:
            case R.id.bookshelf_words_icon:
            case R.id.bookshelf_words_words:
                ShelfNavigator.openWords((Activity) rootView.getContext(), wordsBean);
                break;

            case R.id.bookshelf_sign_button:
            case R.id.bookshelf_sign_desc:
            case R.id.bookshelf_sign_card:
                // Passes the sign button's current label, which is whatever addSignCard or
                // updateSignCount last set.
                String content = (String) signButton.getText();
                ShelfNavigator.openSign((Activity) rootView.getContext(), content);
                break;
        }
    }


    /**
     * Runs on the flipper's queue and only when a sign card exists. Unlike addSignCard, the
     * fallback label here is sign_gift rather than gift.
     */
    private void updateSignCount(final int count) {
        if (signCard != null) {
            flipper.post(new Runnable() {
                @Override
                public void run() {
                    signText.setText(ApplicationInit.baseContext.getString(R.string.content_sign_button_signed,
                            count));
                    if (AccountManager.getInstance().getSignInfo().getDrawStatus() == 1) {
                        signButton.setText(R.string.had_gift);
                    } else if (!TextUtils.isEmpty(AccountManager.getInstance().getSignInfo().getSignContent())) {
                        signText.setText(ApplicationInit.baseContext.getString(R.string.content_sign_button_get));
                        signButton.setText(AccountManager.getInstance().getSignInfo().getSignContent());
                    } else {
                        signButton.setText(R.string.sign_gift);
                    }
                }
            });
        }
    }

    private void refreshSignCard() {
        addSignCard();
    }

    void onSignChanged(boolean change, final int count) {
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // The hidden check runs inside the posted task, so a holder hidden between posting
                // and running is left alone.
                if (isHidden()) {
                    return;
                }

                // When change is true the signed count is updated; when false the call goes
                // through addSignCard, which resets an existing card to its unsigned labels.
                if (change) {
                    updateSignCount(count);
                } else {
                    refreshSignCard();
                }
            }
        });
    }

    void setRecommendBean(BookShelfRecommendBean bean) {
        // Stored before the hidden check so the bean is not lost while the holder is not yet
        // visible.
        recommendBean = bean;
        if (isHidden()) {
            return;
        }

        // Creates the card only when none exists. After release the field is null, but the hidden
        // check above stops this path in that state.
        if (recommendCard == null) {
            addBooksCard();
        }


        updateBooksTitle();

        if (bean != null) {
            // Registration happens only for a non-null bean.
            registerListener();
        }
    }

    @Override
    public void onWordsUpdated(final BookShelfRecommendBean.WordsBean wordsBean) {
        // Stored even when no words card exists, so onClick can still pass it to
        // ShelfNavigator.openWords.
        this.wordsBean = wordsBean;
        if (wordsBean == null) {
            return ;
        }
        if (wordsCard == null) {
            return ;
        }
        // The text is set 500 ms later. wordsCard is checked again inside because release may
        // clear it in the meantime, and the wordsBean used inside is this call's parameter, not
        // the field.
        wordsCard.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (wordsCard == null) {
                    return ;
                }

                final TextView textView = wordsCard.findViewById(R.id.bookshelf_words_words);
                if (textView == null) {
                    return ;
                }

                if (wordsBean == null) {
                    return ;
                }

                textView.setText(wordsBean.getWord());

            }
        }, 500);

    }
}
