/*
 * Binds each FollowBean to a recycled row showing the avatar, nickname, gender icon, bio, and
 * either a follow button or a followed label. Clicks and end-of-list events are not handled here.
 * They go to the adapter's context when it implements FollowHost or DataListener, as
 * FollowAndFansActivity does, and that activity forwards them to its current fragment.
 */
package com.baidu.shucheng.ui.home.follow;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netprotocol.FollowBean;
import com.baidu.shucheng.modularize.view.RoundImageView;
import com.baidu.shucheng.ui.common.ListDataAdapter;
import com.baidu.shucheng.ui.home.DataListener;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.R;

import java.util.List;

public class FollowAdapter extends ListDataAdapter<FollowBean> {

	private ImageLoader imageLoader = new ImageLoader();

	FollowAdapter(Context context, List<FollowBean> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ga, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		bindView(viewHolder, position);
		// Binding the last position asks the host to load more, so scrolling to the bottom starts
		// the next page request. Repeat calls are ignored further down while a load is running or
		// no data remains.
		if (position == getCount() - 1) {
			onReachEnd();
		}
		return convertView;
	}

	private void bindView(ViewHolder holder, int position) {
		FollowBean follow = items.get(position);
		holder.avatar.setIsCircular(true);
		// The avatar is loaded only when the view carries no tag. Invalid drawables from the
		// loader are skipped, which leaves the image already shown.
		if (holder.avatar.getTag() == null) {
			imageLoader.loadImage(null, follow.getPic(), 0, (id, drawable, url) -> {
				if (!DrawableUtils.isInvalid(drawable)) {
					holder.avatar.setImageDrawable(drawable);
				}
			});
		}
		holder.avatar.setIsVipBig(follow.getVip() != 0);
		holder.nickName.setText(follow.getNick());
		// Gender "0" hides the icon. Any other value shows it, selected unless the value is "1".
		if (TextUtils.equals(follow.getGender(), "0")) {
			holder.genderIcon.setVisibility(View.GONE);
		} else {
			holder.genderIcon.setVisibility(View.VISIBLE);
			holder.genderIcon.setSelected(!TextUtils.equals(follow.getGender(), "1"));
		}
		if (TextUtils.isEmpty(follow.getBio())) {
			holder.bio.setVisibility(View.GONE);
		} else {
			holder.bio.setText(follow.getBio());
			holder.bio.setVisibility(View.VISIBLE);
		}

		// Status 99 shows the followed label instead of the button. Any other status shows the
		// button, tags it with the bean for the click handler, and lets a DataListener context
		// style it for that status.
		if (99 == follow.getFollowStatus()) {
			holder.followButton.setVisibility(View.GONE);
			holder.followedLabel.setVisibility(View.VISIBLE);
		} else {
			holder.followButton.setVisibility(View.VISIBLE);
			holder.followedLabel.setVisibility(View.GONE);
			holder.followButton.setTag(follow);
			holder.followButton.setVisibility(View.VISIBLE);
			if (context instanceof DataListener) {
				((DataListener) context).updateFollowButton(holder.followButton, follow.getFollowStatus());
			}
			holder.followButton.setOnClickListener(holder);
		}

		// The whole row carries its bean, so a click on it can open that member's profile.
		holder.contentView.setTag(follow);
		holder.contentView.setOnClickListener(holder);
	}

	private void onReachEnd() {
		if (context instanceof FollowHost) {
			((FollowHost) context).onLoadMore();
		}
	}

	class ViewHolder implements View.OnClickListener {
		RoundImageView avatar;
		TextView nickName;
		ImageView genderIcon;
		TextView bio;
		Button followButton;
		View followedLabel;
		View contentView;

		ViewHolder(View itemView) {
			if (itemView == null) {
				return;
			}
			avatar = itemView.findViewById(R.id.d6);
			nickName = itemView.findViewById(R.id.d_);
			genderIcon = itemView.findViewById(R.id.d8);
			bio = itemView.findViewById(R.id.df);
			followButton = itemView.findViewById(R.id.d7);
			contentView = itemView.findViewById(R.id.ks);
			followedLabel = itemView.findViewById(R.id.mj);
		}

		@Override
		public void onClick(View view) {
			if (!Utils.checkClickInterval(200)) {
				return;
			}
			// Both click targets read their bean from the clicked view's tag. A context that is
			// not a FollowHost ignores every click.
			if (!(view.getContext() instanceof FollowHost)) {
				return;
			}
			switch (view.getId()) {
				case R.id.ks:
					((FollowHost) view.getContext()).openProfile((FollowBean) view.getTag());
					break;
				case R.id.d7:
					((DataListener) view.getContext()).onFollowClick((FollowBean) view.getTag());
					break;
				default:
					break;
			}
		}
	}
}
