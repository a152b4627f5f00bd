package com.baidu.shucheng91.zone.style;

import android.text.TextUtils;

import com.baidu.netprotocol.FormEntity;

import java.util.ArrayList;

/**
 * The forms of one group of a style page (forms sharing a groupIndex); one StyleView shows a
 * group, its forms as tabs.
 */
public class FormGroup {
    public int groupIndex;
    public String focusFormName;
    public ArrayList<FormEntity> forms = new ArrayList<FormEntity>();

    public void addForm(FormEntity form) {
        forms.add(form);
    }

    /**
     * The tab of the page's focus form when this group holds it, else the given index.
     */
    public int resolveTabIndex(int index) {
        if (!TextUtils.isEmpty(focusFormName)) {
            for (int i = 0; i < forms.size(); i++) {
                FormEntity form = forms.get(i);
                if (form != null && focusFormName.equals(form.formName)) {
                    return i;
                }
            }
        }
        return index;
    }

    /** The group's form at the index, or null. */
    public FormEntity getFormEntity(int index) {
        return index >= 0 && index < forms.size() ? forms.get(index) : null;
    }
}
