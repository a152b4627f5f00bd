package com.baidu.shucheng91.bookread.cartoon.ui;

import android.content.Context;
import android.support.v4.util.Pair;

import com.baidu.netprotocol.MultiGroupBean;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The options of the comic download pop-up's panels from the offer, as (label, option) pairs: a
 * group's label carries its price.
 */
public class PriceInfoBuilder {

    private final MultiGroupBean bean;

    public PriceInfoBuilder(MultiGroupBean bean) {
        this.bean = bean;
    }

    /** The first panel: the free chapters, the whole book, and the entry to the chosen counts. */
    @SuppressWarnings("unchecked")
    public Pair<String, Object>[] buildPairs() {
        List<Pair<String, Object>> pairs = new ArrayList<>();
        MultiGroupBean.DownBean down = bean == null ? null : bean.getDown();
        if (down != null) {
            addGroup(pairs, down.getFree());
            addGroup(pairs, down.getAll());
            if (down.getCustom() != null) {
                pairs.add(new Pair<String, Object>(down.getCustom().getName(), down.getCustom()));
            }
        }
        return pairs.toArray(new Pair[0]);
    }

    /** The second panel: the fixed counts from the current chapter and the reader's own count; null without them. */
    @SuppressWarnings("unchecked")
    public Pair<String, Object>[] buildPairsOrNull() {
        MultiGroupBean.DownBean down = bean == null ? null : bean.getDown();
        if (down == null || down.getCustom() == null) {
            return null;
        }
        List<Pair<String, Object>> pairs = new ArrayList<>();
        if (down.getCustom().getList() != null) {
            for (MultiGroupBean.GroupBean group : down.getCustom().getList()) {
                addGroup(pairs, group);
            }
        }
        MultiGroupBean.DownBean.CustomBean.OtherBean other = down.getCustom().getOther();
        if (other != null) {
            pairs.add(new Pair<String, Object>(other.getName(), other));
        }
        return pairs.toArray(new Pair[0]);
    }

    private static void addGroup(List<Pair<String, Object>> pairs, MultiGroupBean.GroupBean group) {
        if (group == null) {
            return;
        }
        Context context = ApplicationInit.baseContext;
        String label = group.getBookPrice() > 0
                ? context.getString(R.string.cartoon_group_priced, group.getName(), group.getBookPrice())
                : context.getString(R.string.cartoon_group_free, group.getName());
        pairs.add(new Pair<String, Object>(label, group));
    }
}
