/*
 * Shows a daily sign-in panel built from the first StyleForm12 item of a SIGN_IN form: a row of
 * day items with coin rewards, a button and a gift link whose contents depend on whether the
 * reader is logged in. A tap signs in through SignInTask, which pulls the form's action URL and
 * posts 0 (signed) or 1 (refused or failed) to SignHandler. On success the unsigned day's reward
 * logo plays the slide-out-up animation; when it ends SignAnimationListener marks the day signed
 * and slides the panel away, and SlideOutListener hides the form. The form is hidden right after
 * binding and hides the style view's shell on display.
 */
package com.baidu.shucheng91.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netprotocol.FormEntity;
import com.baidu.netprotocol.NdDataConst;
import com.baidu.netprotocol.SignBean;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.ToastHelper;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.zone.style.view.FormView;
import com.baidu.shucheng91.zone.style.view.StyleView;

import java.util.ArrayList;

public class StyleSignInView extends FormView {

	public StyleSignInView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StyleSignInView(Context context) {
		this(context, null);
	}

	@Override
	public final Enum<?> getType() {
		return NdDataConst.FormStyle.SIGN_IN;
	}

	/**
	 * The inflated sign_layout root; findViewAt and hideWithAnimation work from it, and
	 * SignHandler finds the button in it.
	 */
	View signView;
	/**
	 * The item the panel was built from; SignInTask reads its action URL.
	 */
	FormEntity.StyleForm12 signForm;

	@Override
	public <E> void onBind(E data, Bundle params) {
		super.onBind(data, params);
		// Loaded before the view is built, so playSignAnimation has an animation to attach its
		// listener to.
		animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_up);
		View view = createView(data, params);

		setItemListView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The form starts hidden after every bind.
		setVisibility(View.GONE);
	}

	@Override
	public <E> void onDisplay(E data, Bundle params) {
		if (data == null || data instanceof FormEntity) {
		} else if (data instanceof FormEntity.StyleForm) {
		}

		StyleView styleView = getStyleView();
		if (styleView != null) {
			styleView.setShellViewVisibility(View.GONE);
		}

	}

	private <E> View createView(E data, Bundle params) {
		View view = null;
		if (data != null) {
			if (data instanceof FormEntity) { // 签到
				view = createSignView((FormEntity) data, params);
			}
		}
		return view;
	}

	public View createSignView(FormEntity style12Form, Bundle params) {
		View view = null;
		if (style12Form != null && style12Form.style == NdDataConst.FormStyle.SIGN_IN && style12Form.dataItemList != null
				&& !style12Form.dataItemList.isEmpty()) {
			// Only the first item is used, and only if it is a StyleForm12; otherwise null is
			// returned.
			FormEntity.StyleForm styleForm = style12Form.dataItemList.get(0);
			if (styleForm != null && styleForm instanceof FormEntity.StyleForm12) {
				signForm = (FormEntity.StyleForm12) styleForm;
				view = inflate(getContext(), R.layout.sign_layout, null);
				signView = view;
				LinearLayout signItems = (LinearLayout) view.findViewById(R.id.sign_in_items);
				TextView logInTitle = (TextView) view.findViewById(R.id.user_sign_in_message);
				if (logInTitle != null) {
					// Logged out, the message view keeps the layout's text.
					if (AccountManager.isLoggedIn()) {
						logInTitle.setText(signForm.userRewardMessageInfo);
					}
				}

				final Button signButton = (Button) view.findViewById(R.id.sign_in_button);
				if (signButton != null) {
					// Both branches add the day items; only the caption differs, the server's when
					// logged in and a string resource otherwise.
					if (AccountManager.isLoggedIn()) {
						signButton.setText(signForm.userRewardButtonCaption);

						if (signItems != null) {
							addSignItems(signItems, signForm.signItems);
						}
					} else {
						signButton.setText(R.string.sign_in_logged_in);

						if (signItems != null) {
							addSignItems(signItems, signForm.signItems);
						}

					}

					// The listener checks the login state at tap time, so a login finished after
					// binding changes what the tap does without a rebind.
					signButton.setOnClickListener(new SignClickListener(this, signButton));
				}

				View noLogInLink = view.findViewById(R.id.no_login_link_layout);
				if (noLogInLink != null) {
					// no_login_link_layout is shown to a logged-in reader and
					// goto_login_link_layout to others; both receive the same gift link.
					noLogInLink.setVisibility(AccountManager.isLoggedIn() ? View.VISIBLE : View.GONE);
					addGiftLink(noLogInLink, signForm);
				}

				View gotoLogInLink = view.findViewById(R.id.goto_login_link_layout);
				if (gotoLogInLink != null) {
					gotoLogInLink.setVisibility(AccountManager.isLoggedIn() ? View.GONE : View.VISIBLE);
					addGiftLink(gotoLogInLink, signForm);
				}
			}
		}
		return view;
	}

	private void addGiftLink(View giftDetailLinkLayout, FormEntity.StyleForm12 signForm) {
		if (signForm == null || TextUtils.isEmpty(signForm.giftDetailHref) || giftDetailLinkLayout == null) {
			return;
		}

		// Only a LinearLayout gets the link; its layout params are stretched to fill its parent,
		// so it must already have params.
		if (giftDetailLinkLayout instanceof LinearLayout) {
			ViewGroup.LayoutParams parentParams = giftDetailLinkLayout.getLayoutParams();
			parentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			parentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			giftDetailLinkLayout.setLayoutParams(parentParams);
			LinearLayout layout = (LinearLayout) giftDetailLinkLayout;

			Spanned html = Html.fromHtml(getResources().getString(R.string.bold_text_color));
			SpannableStringBuilder builder = new SpannableStringBuilder(html);
			// clearSpans drops the styling the HTML produced, keeping its plain text, which is
			// then underlined over its whole length and given the primary color.
			builder.clearSpans();
			builder.setSpan(new UnderlineSpan(), 0, html.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			TextView view = new TextView(getContext());

			view.setTextSize(12.0f);
			view.setTextColor(getResources().getColor(R.color.primary_color));
			view.setText(builder);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// The link is clickable only for a logged-in reader; for others it is shown but bound
			// to nothing.
			if (AccountManager.isLoggedIn()) {
				bindClick(view, NdDataConst.FormStyle.SIGN_IN, signForm);
			}

			layout.addView(view, params);
		}
	}

	private void addSignItems(LinearLayout signItems, ArrayList<FormEntity.StyleForm12.SignItem> itemList) {
		if (signItems != null && itemList != null && !itemList.isEmpty()) {
			for (FormEntity.StyleForm12.SignItem signItem : itemList) {
				if (signItem != null) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					// Weight 1 on each day item splits the row's space evenly.
					params.weight = 1;
					View child = createSignItemView(signItem);

					if (child != null) {
						signItems.addView(child, params);
					}
				}
			}
		}
	}

	private View createSignItemView(FormEntity.StyleForm12.SignItem signItem) {
		View signItemView = null;

		if (signItem != null) {
			// The caption and reward_coin_value views must exist in the item layout; they are used
			// without a null check.
			signItemView = inflate(getContext(), R.layout.sign_layout_item, null);

			TextView caption = (TextView) signItemView.findViewById(R.id.caption);
			caption.setText(signItem.caption);

			TextView coinValue = (TextView) signItemView.findViewById(R.id.reward_coin_value);
			coinValue.setText(signItem.getCoinCount);

			// Only for a logged-in reader: SIGNED shows the unsigned day image with the signed
			// mark visible, UNSIGN shows the unsigned image and becomes the animation target, INIT
			// keeps the layout's defaults.
			if (AccountManager.isLoggedIn()) {
				// 设置奖励状态
				switch (signItem.rewardImgType) {
				case SIGNED:
					ImageView rewardLogo = (ImageView) signItemView.findViewById(R.id.reward_logo);
					if (rewardLogo != null) {
						rewardLogo.setImageResource(R.drawable.sign_in_day_unsigned);
					}

					ImageView signedLogo = (ImageView) signItemView.findViewById(R.id.signed_logo);
					if (signedLogo != null) {
						signedLogo.setVisibility(View.VISIBLE);
					}

					break;

				case UNSIGN:
					ImageView rewardLogo2 = (ImageView) signItemView.findViewById(R.id.reward_logo);
					if (rewardLogo2 != null) {
						rewardLogo2.setImageResource(R.drawable.sign_in_day_unsigned);
					}

					// Each UNSIGN item overwrites this, so with several unsigned days the last one
					// built is the one that animates.
					unsignedItemView = signItemView;

					break;

				case INIT:

					break;

				}
			}
		}
		return signItemView;
	}

	View unsignedItemView = null;

	private void playSignAnimation(String message) {
		if (animation != null) {
			// Attached to the shared animation loaded in onBind, replacing any earlier listener.
			animation.setAnimationListener(new SignAnimationListener(this));
		}
		// Without an unsigned day nothing starts, so SignAnimationListener never runs and the
		// panel stays in place.
		if (unsignedItemView != null) {
			ImageView logoView = (ImageView) unsignedItemView.findViewById(R.id.reward_logo);
			if (logoView != null) {
				logoView.startAnimation(animation);
			}
		}
	}

	private Animation animation;

	// 异步任务签到
	final void requestSignIn() {
		new SignInTask(this).execute();
	}

	/**
	 * The parsed reply of the last attempt, or null after a network error; SignHandler reads its
	 * message.
	 */
	SignBean signBean;

	/**
	 * Created with the field, so the handler is bound to the looper of the thread that constructs
	 * the view.
	 */
	Handler handler = new SignHandler(this);

	private int translateDistance = 0;

	final void hideWithAnimation() {
		if (signView != null) {
			// The panel moves up by translateDistance pixels over 700 ms, and SlideOutListener
			// hides the form at the end.
			TranslateAnimation translateHideAnimation = new TranslateAnimation(0, 0, 0, -translateDistance);
			translateHideAnimation.setDuration(700);
			translateHideAnimation.setAnimationListener(new SlideOutListener(this));
			signView.startAnimation(translateHideAnimation);

			TranslateAnimation translate = new TranslateAnimation(0, 0, 0, -translateDistance);
			translate.setDuration(700);

			StyleView styleView = getStyleView();
			if (styleView != null) {
				styleView.setShellViewVisibility(View.GONE);
			}
		}
	}

	@Override
	public View findViewAt(int x, int y) {
		return findViewRecursive(signView, x, y);
	}

	/**
	 * While targetView is a ViewGroup, recurses into the hit child with x and y unchanged; for any
	 * other view it returns what findHitChild gives for that view.
	 */
	private View findViewRecursive(View targetView, int x, int y) {
		View viewAt = findHitChild(targetView, x, y);
		if (targetView != null && targetView instanceof ViewGroup) {
			return findViewRecursive(viewAt, x, y);
		}
		return viewAt;
	}


	/** The sign-in button: signs the day in, or opens the login screen for a reader not signed in. */
	static class SignClickListener implements View.OnClickListener {
		private final StyleSignInView view;
		private final Button button;

		SignClickListener(StyleSignInView view, Button button) {
			this.view = view;
			this.button = button;
		}

		@Override
		public void onClick(View v) {
			if (AccountManager.isLoggedIn()) {
				// Disabled until SignHandler reports a failure; after a success it stays disabled.
				button.setEnabled(false);
				view.requestSignIn();
			} else {
				AccountManager.startLogin(view.getContext());
			}
		}
	}

	/**
	 * Sends the sign-in (the form's action link, with the reader's session); the answer goes to the
	 * handler (0 signed, 1 refused).
	 */
	static class SignInTask {
		private final StyleSignInView view;

		SignInTask(StyleSignInView view) {
			this.view = view;
		}

		void execute() {
			// Without a form or action URL no request is made and no message reaches the handler.
			if (view.signForm == null || TextUtils.isEmpty(view.signForm.userRewardActionUrl)) {
				return;
			}
			new NetRequest().pull(UrlBuilder.appendSession(UrlBuilder.build(view.signForm.userRewardActionUrl)), String.class, new PullCallback<String>() {
				@Override
				public void onPulled(int id, String result, NetRequest.ResponseInfo info) {
					view.signBean = new SignBean(result);
					// A reply code of 0 counts as signed; any other code sends 1, keeping the
					// reply for its message.
					view.handler.sendEmptyMessage(view.signBean.getCode() == 0 ? 0 : 1);
				}

				@Override
				public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
					// Clearing signBean makes the handler fall back to the sign_in_failed string.
					view.signBean = null;
					view.handler.sendEmptyMessage(1);
				}
			});
		}
	}

	/** 0: the day is signed, its reward plays; 1: the message (or the failure) is shown. */
	static class SignHandler extends Handler {
		private final StyleSignInView view;

		SignHandler(StyleSignInView view) {
			this.view = view;
		}

		@Override
		public void handleMessage(Message msg) {
			String message = view.signBean != null ? view.signBean.getMessage() : null;
			if (msg.what == 0) {
				view.playSignAnimation(message);
				// On success a toast appears only when the server sent a message.
				if (!TextUtils.isEmpty(message)) {
					ToastHelper.show(message);
				}
			} else {
				// The server's message is preferred, else sign_in_failed; the button is then
				// looked up from signView and re-enabled so the reader can retry.
				ToastHelper.show(TextUtils.isEmpty(message) ? view.getResources().getString(R.string.sign_in_failed) : message);
				View button = view.signView != null ? view.signView.findViewById(R.id.sign_in_button) : null;
				if (button != null) {
					button.setEnabled(true);
				}
			}
		}
	}

	/** The reward flew off: the day shows signed and the form slides away. */
	static class SignAnimationListener implements Animation.AnimationListener {
		private final StyleSignInView view;

		SignAnimationListener(StyleSignInView view) {
			this.view = view;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The signed mark appears on the animated day before the panel slides away.
			if (view.unsignedItemView != null) {
				View signed = view.unsignedItemView.findViewById(R.id.signed_logo);
				if (signed != null) {
					signed.setVisibility(View.VISIBLE);
				}
			}
			view.hideWithAnimation();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/** The form is gone once it has slid out. */
	static class SlideOutListener implements Animation.AnimationListener {
		private final StyleSignInView view;

		SlideOutListener(StyleSignInView view) {
			this.view = view;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Hides this whole form, not only the slid panel.
			view.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
