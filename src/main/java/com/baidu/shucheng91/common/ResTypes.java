package com.baidu.shucheng91.common;

/**
 * The resource type of a book by the action that opens it (the "restype" a chapter list is given):
 * 1 text, 2 comic, 3 magazine (as NdbParser.detectType), 4 audio, 0 other.
 */
public enum ResTypes {
    OTHER(0), TEXT(1), COMIC(2), MAGAZINE(3), AUDIO(4);

    private final int code;

    ResTypes(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static ResTypes of(String actionName) {
        if (actionName == null) {
            return OTHER;
        }
        switch (actionName) {
            case "readbook":
            case "readonline":
            case "readuserdo":
                return TEXT;
            case "readcomic":
                return COMIC;
            case "readmag":
                return MAGAZINE;
            case "listenbook":
                return AUDIO;
            default:
                return OTHER;
        }
    }
}
