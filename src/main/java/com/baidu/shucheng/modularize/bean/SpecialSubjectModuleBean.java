package com.baidu.shucheng.modularize.bean;

import java.util.List;

/**
 * A special-subject module: its image size ("w:h") and its subjects, each with a title, a text, an
 * image and the address a tap opens.
 */
public class SpecialSubjectModuleBean {

    private String img_size;
    private List<SpecialSubjectModuleBean> data;
    private String main_title;
    private String text;
    private String img;
    private String href;

    public String getImg_size() {
        return img_size;
    }

    public List<SpecialSubjectModuleBean> getData() {
        return data;
    }

    public String getMain_title() {
        return main_title;
    }

    public String getText() {
        return text;
    }

    public String getImg() {
        return img;
    }

    public String getHref() {
        return href;
    }
}
