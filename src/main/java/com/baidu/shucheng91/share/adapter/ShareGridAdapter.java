/*
 * Lays out a grid of share targets, one cell per integer code in a list copied when the adapter is
 * built. onCreateViewHolder inflates item_share_grid cells. onBindViewHolder hands each code to
 * bindItem, which picks icon and label from the current ReadTheme. It then wires the cell so a tap
 * passes that code to the registered listener.
 */
package com.baidu.shucheng91.share.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shucheng91.bookread.text.theme.ReadTheme;

import com.baidu.pandareader.engine.util.ScreenUtils;
import com.nd.android.pandareader.R;

import java.util.ArrayList;

public class ShareGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;
	private ArrayList<Integer> items;
	private OnItemClickListener itemClickListener;
	// 分享项点击回调，参数为分享类型
	public interface OnItemClickListener {
		void onItemClick(int ids);
	}

	// 构造函数，传入上下文、分享类型集合和阅读主题
	public ShareGridAdapter(Context context, ArrayList<Integer> items, ReadTheme theme) {
		this.context = context;
		// Copied so later edits to the caller's list do not change the rows without the adapter
		// knowing.
		this.items = new ArrayList<>();
		this.items.addAll(items);
		this.theme = theme;
	}

	@Override
	public int getItemCount() {
		return ScreenUtils.getSize(items);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		final int ids = items.get(position);
		final ItemViewHolder itemHolder = (ItemViewHolder)holder;
		bindItem(ids, itemHolder);
		// The listener field is read at tap time, so one set after binding still receives taps;
		// with none set, taps do nothing.
		itemHolder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(ids);
				}
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context).inflate(R.layout.item_share_grid, parent, false);
		return new ItemViewHolder(v);
	}

	/**
	 * Read by bindItem on every bind, so it must be non-null before the first cell is bound.
	 */
	private ReadTheme theme;

	public class ItemViewHolder extends RecyclerView.ViewHolder {
		private LinearLayout container;
		private ImageView icon;
		private TextView label;

		public ItemViewHolder(View itemView) {
			super(itemView);
			container = itemView.findViewById(R.id.share_item_container);
			icon = itemView.findViewById(R.id.share_item_icon);
			label = itemView.findViewById(R.id.share_item_label);
		}
	}

	private void bindItem(int ids, ItemViewHolder itemHolder) {
		// Codes 1 to 6 map to the weixin, circle, sina, qq, qzone and copy resources, with code 6
		// using the download icon. For any other code, a recycled cell keeps the icon and label
		// from its last bind.
		switch (ids) {
			case 1:
				itemHolder.icon.setImageDrawable(theme.getShareWeixinIcon());
				itemHolder.label.setText(context.getResources().getString(R.string.share_grid_weixin));
				break;
			case 2:
				itemHolder.icon.setImageDrawable(theme.getShareWeixinCircleIcon());
				itemHolder.label.setText(context.getResources().getString(R.string.share_grid_circle));
				break;
			case 3:
				itemHolder.icon.setImageDrawable(theme.getShareSinaIcon());
				itemHolder.label.setText(context.getResources().getString(R.string.share_grid_sina));
				break;
			case 4:
				itemHolder.icon.setImageDrawable(theme.getShareQqIcon());
				itemHolder.label.setText(context.getResources().getString(R.string.share_grid_qq));
				break;
			case 5:
				itemHolder.icon.setImageDrawable(theme.getShareQzoneIcon());
				itemHolder.label.setText(context.getResources().getString(R.string.share_grid_qzone));
				break;
			case 6:
				itemHolder.icon.setImageDrawable(theme.getShareDownloadIcon());
				itemHolder.label.setText(context.getResources().getString(R.string.share_grid_copy));
				break;
		}
		// Applied whatever the code, so the text color follows the theme even for codes outside 1
		// to 6.
		itemHolder.label.setTextColor(theme.getTextColor());
	}

	public void setOnItemClickListener(OnItemClickListener listener){
		this.itemClickListener = listener;
	}

	/**
	 * Only cells bound after this call use the new theme; cells already bound keep their look
	 * until they are rebound.
	 */
	public void setTheme(ReadTheme theme) {
		this.theme = theme;
	}
}
