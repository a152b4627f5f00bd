/*
 * Handles a web-page action by downloading a resource described by its res_type, book_id and url
 * parameters, or by first asking the user in a dialog when the network state says a choice is
 * needed. The WebView form of doAction passes on to the three-argument form with autoDownload
 * false. That form returns 0 when a download starts or the dialog is shown, and -1 after a toast
 * when no network is available.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.ToastHelper;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.network.Downloader;
import com.baidu.shucheng91.network.NetworkState;

/**
 * 按网络状态下载资源，需要时先让用户选择
 */
public class WXEntryNdAction extends ActionType
{
	@Override
	protected int doAction(WebView webView, NdAction action,
			NdActionHandler handler)
	{
		return doAction(action, handler, false);
	}

	@Override
	protected int doAction(NdAction action, NdActionHandler handler,
			boolean autoDownload)
	{

		int code = 0;

		// The choice check comes before the availability check, so the dialog appears even when
		// the network is down; autoDownload is not read here.
		if (NetworkState.getInstance().isChoiceRequired())
		{
			// 弹出选项对话框由用户选择
			showChoiceDialog(action);
		}
		else
		{
			if (NetworkState.getInstance().isNetworkAvailable())
			{
				final Downloader downloader = Downloader
						.getInstance(getContext());

				downloader.download(action.getParam("res_type"), action
						.getParam("book_id"), action.getParam("url"));

			}
			else
			{
				ToastHelper.show(R.string.no_network);

				// -1 tells the caller nothing started; the dialog path returns 0 because its
				// outcome is left to the dialog's listeners.
				code = -1;
			}
		}

		return code;

	}

	private void showChoiceDialog(NdAction action)
	{

		final AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(getContext());

		builder.setTitle(ApplicationInit.app.getResources().getString(
				R.string.choice_alert));

		builder.setCustomLayout(R.layout.dialog_network_choice);

		builder.setItems(ApplicationInit.app.getResources().getStringArray(
				R.array.alertmessage), new ChoiceListener(this, action));

		builder.setNegativeButton(ApplicationInit.app.getResources()
				.getString(R.string.cancel), new CancelListener(this));

		builder.show();
	}

}
