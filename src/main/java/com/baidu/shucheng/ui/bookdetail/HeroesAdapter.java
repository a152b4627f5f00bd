/*
 * Binds readers to plain TextView cells. Each cell shows the reader's nick and carries the user id
 * under the R.id.tag key.
 */
package com.baidu.shucheng.ui.bookdetail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.netprotocol.BookHeroesBean;
import com.baidu.shucheng.ui.common.ListDataAdapter;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.image.ImageLoader;

import java.util.List;

/** The detail page's heroes grid: one cell per reader, its name; the cell carries the user id (tag). */
public class HeroesAdapter extends ListDataAdapter<BookHeroesBean.UserInfo> {

    public HeroesAdapter(Context context, List<BookHeroesBean.UserInfo> items, ImageLoader imageLoader) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A convertView of any other type is ignored and a new TextView is made.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        BookHeroesBean.UserInfo user = getItem(position);
        // A null entry clears both the text and the tag, so a reused cell keeps no earlier
        // reader's values.
        cell.setText(user == null ? null : user.getNick());
        cell.setTag(R.id.tag, user == null ? null : user.getUserId());
        return cell;
    }
}
