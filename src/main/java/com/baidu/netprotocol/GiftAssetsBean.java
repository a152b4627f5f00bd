package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

/**
 * The gifts a user has just received, as the server sends them (or a caller builds them): a
 * title, the items, how books go onto the shelf (shelf_type, shelf_folder) and a bottom link.
 */
public class GiftAssetsBean {

    private String title;
    private int shelf_type;
    private String shelf_folder;
    private String toast_key;
    private Bottom bottom;
    private ArrayList<Items> items;

    /** Null when the text is no gift JSON. */
    public static GiftAssetsBean getIns(String json) {
        try {
            return new Gson().fromJson(json, GiftAssetsBean.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getShelf_type() {
        return shelf_type;
    }

    public void setShelf_type(int shelf_type) {
        this.shelf_type = shelf_type;
    }

    public String getShelf_folder() {
        return shelf_folder;
    }

    public String getToast_key() {
        return toast_key;
    }

    public Bottom getBottom() {
        return bottom;
    }

    public ArrayList<Items> getItems() {
        return items;
    }

    public void setItems(ArrayList<Items> items) {
        this.items = items;
    }

    /** The link under the gifts: an image, or a text, and the URL they open. */
    public static class Bottom {
        private String img;
        private String text;
        private String url;

        public String getImg() {
            return img;
        }

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }
    }

    /** One gift: its kind (window_type), texts, image, the book id (type_value) and its link. */
    public static class Items {
        private String window_type;
        private String title;
        private String desc;
        private String img;
        private String btn_url;
        private String type_value;

        public String getWindow_type() {
            return window_type;
        }

        public void setWindow_type(String window_type) {
            this.window_type = window_type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getBtn_url() {
            return btn_url;
        }

        public String getType_value() {
            return type_value;
        }

        public void setType_value(String type_value) {
            this.type_value = type_value;
        }
    }
}
