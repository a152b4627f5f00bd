/*
 * Holds a form-set response's title, focused tab id, frame name and focused form name, on top of
 * the form list kept by SuperStyleFormData. parseData hands the raw bytes to the native
 * parseStyleFormData. setMasterList maps a decoded string list onto the four fields, starting
 * after the header values that getStartIndex skips. Equality compares toString output, so two
 * instances match when their fields and every form's text match.
 */
package com.nd.netprotocol;

import java.util.ArrayList;

/**
 * 表单集对象类
 *
 */
public class NdStyleFormData extends SuperStyleFormData {

    public String title;
    public int focusTabId;
    public String frameName;
    public String focusFormName;

    /**
     * Native parser for the raw response bytes; its boolean result is ignored by parseData.
     */
    private native boolean parseStyleFormData(byte[] data);

    /**
     * 构造
     *
     * @param data 数据
     */
    public NdStyleFormData(byte[] data) {
        super(data);
    }

    @Override
    public boolean equals(Object object) {
        if (object != null) {
            if (object == this) {
                return true;
            } else if (object instanceof NdStyleFormData) {
                // Compares the full toString text, which includes each form's toString, not just
                // the four fields.
                return this.toString().equals(((NdStyleFormData) object).toString());
            }
        }
        return false;
    }

    // /////////////////////////////////////////////////////////////////////////////

    @Override
    protected void parseData(byte[] data) {

        parseStyleFormData(data);
    }

    /**
     * 转换为类
     *
     * @param master 解码列表
     */
    protected void setMasterList(ArrayList master) {

        if (!checkDataList(master)) {
            return;
        }

        setState(master); // 是否有异常
        // 10000 is the success code; any other code makes setStateMessage take the message
        // instead.
        if (resultState == 10000) {
            setHeadByteData(master);

            // Needs four values past the start index; when this check fails, only the header data
            // is set and the four fields keep their values.
            if (checkDataSize(master, 4, true)) {

                // The offset comes from getStartIndex. For example, if it returns 3, title is
                // master[3] and focusFormName is master[6].
                int startIndex = getStartIndex(true);//解析前4个参数（服务端返回的主参数中除去表单分类信息外的参数）
                title = (String) master.get(startIndex + 0);
                focusTabId = parseInt((String) master.get(startIndex + 1));
                frameName = (String) master.get(startIndex + 2);
                focusFormName = (String) master.get(startIndex + 3);
            }
        } else {
            setStateMessage(master);
        }
    }

    /**
     * 显示测试信息
     */
    @Override
    public String toString() {

        StringBuilder stringBuilder = new StringBuilder(super.toString());

        // The four fields go on one line, followed by each non-null form indented by two spaces.
        stringBuilder. //
                append("title: ").append(title). //
                append(", focusTabId: ").append(focusTabId). //
                append(", frameName: ").append(frameName). //
                append(", focusFormName: ").append(focusFormName). //
                append(":\n");

        if (formList != null) {
            int size = formList.size();
            for (int i = 0; i < size; i++) {
                FormEntity fe = (FormEntity) formList.get(i);
                if (fe != null) {
                    stringBuilder.append("  ").append(fe.toString());
                }

                // The separator goes only between forms, never after the last one.
                if (i < size - 1) {
                    stringBuilder.append("=========\n");
                }

            }
        }

        return stringBuilder.toString();
    }

}
