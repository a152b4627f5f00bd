/*
 * Holds the comic category page's conditions parsed by Gson into public fields that callers read
 * directly, along the path data.filter.condition for categories and data.rank.condition for rank
 * types. Category and Type also implement Parcelable, so single entries can travel in a Bundle or
 * Intent. Their Parcel constructors read values in the same order writeToParcel writes them.
 */
package com.baidu.netprotocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;

/**
 * The comic category page's conditions: the categories of the filter (one pager page each) and
 * the rank types each category page offers as tabs.
 */
public class CartoonCategoryBean {

    /**
     * Null when the JSON lacks "data"; every level below (filter, rank, their condition lists) can
     * be null the same way.
     */
    public Data data;

    /**
     * Null or empty text, or JSON that Gson rejects, gives null instead of an exception.
     */
    public static CartoonCategoryBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, CartoonCategoryBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static class Data {
        public Filter filter;
        public Rank rank;
    }

    public static class Filter {
        public ArrayList<Category> condition;
    }

    public static class Rank {
        public ArrayList<Type> condition;
    }

    /** One category: its name and the value the category list URL takes. */
    public static class Category implements Parcelable {
        public String name;
        public int value;

        /**
         * Gson and callers can build an empty instance through this constructor; the fields stay
         * null and 0 until set.
         */
        public Category() {
        }

        /**
         * Must read name, then value, exactly as writeToParcel writes them; changing the order or
         * adding a field on only one side mixes up the values.
         */
        protected Category(Parcel in) {
            name = in.readString();
            value = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeInt(value);
        }

        @Override
        public int describeContents() {
            // 0 because no file descriptors are written into the parcel.
            return 0;
        }

        /**
         * Android looks this field up by name to rebuild parcelled Category objects, so it must
         * stay public static final and be named CREATOR.
         */
        public static final Creator<Category> CREATOR = new Creator<Category>() {
            @Override
            public Category createFromParcel(Parcel in) {
                return new Category(in);
            }

            @Override
            public Category[] newArray(int size) {
                return new Category[size];
            }
        };
    }

    /** One rank tab: its name, the key the list URL takes, and "active" on the default one. */
    public static class Type implements Parcelable {
        public String name;
        public int key;
        public String is_default;

        public Type() {
        }

        /**
         * Reads name, key and is_default in the order writeToParcel writes them; both sides must
         * change together.
         */
        protected Type(Parcel in) {
            name = in.readString();
            key = in.readInt();
            is_default = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeInt(key);
            dest.writeString(is_default);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Required by Android under this exact name to unparcel Type entries and arrays of them.
         */
        public static final Creator<Type> CREATOR = new Creator<Type>() {
            @Override
            public Type createFromParcel(Parcel in) {
                return new Type(in);
            }

            @Override
            public Type[] newArray(int size) {
                return new Type[size];
            }
        };
    }
}
