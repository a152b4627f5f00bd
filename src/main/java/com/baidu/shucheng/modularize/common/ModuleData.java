package com.baidu.shucheng.modularize.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One module (card) of a page: its type, ids, the parsed data the card shows and an extend
 * object (the card's CardBean). Cards get it through bindData/setData, or from the Bundle of
 * onViewCreated under KEY.
 */
public class ModuleData<T> implements Parcelable {

    public static final String KEY = "module_data";

    private String id;
    private String type;
    private int moduleKey;
    private int showState;
    private boolean hasEntrance;
    private T data;
    private Object extendObj;

    public ModuleData() {
    }

    protected ModuleData(Parcel in) {
        id = in.readString();
        type = in.readString();
        moduleKey = in.readInt();
        showState = in.readInt();
        hasEntrance = in.readInt() != 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getModuleKey() {
        return moduleKey;
    }

    public int getShowState() {
        return showState;
    }

    public void setShowState(int showState) {
        this.showState = showState;
    }

    public boolean isHasEntrance() {
        return hasEntrance;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Object getExtendObj() {
        return extendObj;
    }

    public void setExtendObj(Object extendObj) {
        this.extendObj = extendObj;
    }

    /** Only the ids and states travel through a Parcel; data stays with the in-memory object. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeInt(moduleKey);
        dest.writeInt(showState);
        dest.writeInt(hasEntrance ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ModuleData> CREATOR = new Creator<ModuleData>() {
        @Override
        public ModuleData createFromParcel(Parcel in) {
            return new ModuleData(in);
        }

        @Override
        public ModuleData[] newArray(int size) {
            return new ModuleData[size];
        }
    };
}
