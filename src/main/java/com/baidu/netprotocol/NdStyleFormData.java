/*
 * Decodes a styled-page reply: a header with the title, focused tab and frame name, then the form
 * list read by parseFormEntity, then the focused form name. equals compares the toString dumps, so
 * only what toString prints counts toward equality.
 */
package com.baidu.netprotocol;

import com.nd.netprotocol.SuperStyleFormData;
import com.nd.netprotocol.netreader.NetReader;

/**
 * 新请求返回结构
 *
 * 表单样式数据
 *
 */
@SuperTable(version = 7)
public class NdStyleFormData extends SuperStyleFormData {
    public String title;
    public int focusTabId;
    public String frameName;
    public String focusFormName;
    /** When this copy was made (read from the server or the cache). */
    public long lastModified = System.currentTimeMillis();
    /** The running activity (style 20) the page offers; the style screen picks it. */
    public FormEntity.StyleForm20 aliveForm20;

    public NdStyleFormData(byte[] data) {
        super(data);
    }

    @Override
    protected void parseData(byte[] data) {
        // A null array leaves every field at its default, formInfo included.
        if (data != null) {
            NetReader reader = new NetReader(data);
            if (reader.headCheck()) {
                resultState = reader.getResult();
                // Zero marks an absent body, so the fields stay at their defaults.
                if ((reader.readInt()) != 0) {
                    reader.recordBegin();

                    actionId = reader.readString();
                    applicationId = reader.readString();
                    nextUpdateTimeSpan = reader.readInt();
                    title = reader.readString();
                    focusTabId = reader.readInt();
                    frameName = reader.readString();
                    // On the wire the forms sit between frameName and focusFormName, so this call
                    // must stay exactly here.
                    parseFormEntity(reader);
                    focusFormName = reader.readString();

                    reader.recordEnd();
                }
            } else {
                // On a failed head check only the result code and the error text are kept.
                resultState = reader.getResult();
                errMsg = reader.getErrorMsg();
            }
            formInfo = reader.readFormInfo();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        if (o == this)
            return true;

        // lastModified and aliveForm20 are not printed, so two copies read at different times
        // still compare equal.
        if ((o instanceof NdStyleFormData) && toString().equals(o.toString()))
            return true;

        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());

        sb.append("title: ").append(title).append(", ");
        sb.append("focusTabId: ").append(focusTabId).append(", ");
        sb.append("frameName: ").append(frameName).append(", ");
        sb.append("focusFormName: ").append(focusFormName).append(":\n");

        if (formList != null) {
            int length = formList.size();
            FormEntity formEntity;
            for (int i = 0; i < length; i++) {
                formEntity = formList.get(i);
                if (formEntity != null) {
                    sb.append("  ").append(formEntity.toString());
                }

                if (i < length - 1) {
                    // A line of equals signs goes only between forms, not after the last one.
                    sb.append("=========\n");
                }
            }
        }

        return sb.toString();
    }
}
