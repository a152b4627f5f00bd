/*
 * Shares a page to WeChat, taking one of three paths depending on what WeiXinShareHelper reports.
 * When the app is installed, a dialog lists the weixin_menu items, and the chosen index picks
 * which description parameter is sent. When it is only supported, the share goes by resource type,
 * book id and URL with no dialog. Otherwise a toast is shown and -1 is returned. execute skips the
 * superclass call and goes straight to executeAction.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.webkit.WebView;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.zone.ndaction.ActionType;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.baidu.shucheng91.zone.ndaction.NdActionHandler;
import com.nd.android.pandareader.R;
import com.nd.android.pandareader.common.StringCodec;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.weixin.WeiXinShareHelper;

public class WXEntryNdAction extends ActionType {

	@Override
	protected final int execute(WebView webView, NdAction params,
			NdActionHandler actionHandler) {
		return executeAction(params, actionHandler, false);
	}

	@Override
	protected final int executeAction(final NdAction params,
			NdActionHandler actionHandler, boolean recheck) {
		int resultCode = 0;
		
		if (WeiXinShareHelper.getInstance().isInstalled()) {
			AlertDialogBuilder.Builder dialog = new AlertDialogBuilder.Builder(getContext());
			dialog.setTitle(ApplicationInit.appContext.getResources().getString(
					R.string.weixin_share));
			dialog.setItems(ApplicationInit.appContext.getResources()
					.getStringArray(R.array.weixin_menu),
					new OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							String title = "";
							String desc = "";
							// Index 0 uses the timeline description and 1 the friend description.
							// Any other index keeps both title and description as empty strings
							// before decoding.
							if (which == 0) {
								title = params.getParam("title");
								desc = params.getParam("description_timeline");
							}
							if (which == 1) {
								title = params.getParam("title");
								desc = params.getParam("description_friend");
							}
							title = StringCodec.decode(title);
							desc = StringCodec.decode(desc);
							// The same index is forwarded to share, along with the icon, image and
							// page URLs taken straight from params without decoding.
							WeiXinShareHelper.getInstance().share(which,
									params.getParam("iconurl"),
									params.getParam("imgurl"),
									params.getParam("url"), title, desc);
							dialog.dismiss();
						}
					});
			dialog.setNegativeButton(ApplicationInit.appContext.getResources()
					.getString(R.string.cancel), new OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} else if (WeiXinShareHelper.getInstance().isSupported()) {
			String resType = params.getParam("res_type");
			String id = params.getParam("book_id");
			String url = params.getParam("url");
			WeiXinShareHelper.getInstance(getContext()).share(resType, id, url);
		} else {
			ToastUtil.show(R.string.weixin_not_installed_or_supported);
			resultCode = -1;
		}

		return resultCode;
	}

	@Override
	public final String getActionName() {
		return "shareweixin";
	}

}
