package com.baidu.pandareader.engine.text.style;

/**
 * How the text panel sets its text.
 */
public enum TypesetStyle {
    DEFAULT
}
