package com.talsaza.femas.common.bean;

/**
 * A list item made of a label and an icon.
 */
public class BaseImageTextBean {

    private final String text;
    private final int drawableResId;

    public BaseImageTextBean(String text, int drawableResId) {
        this.text = text;
        this.drawableResId = drawableResId;
    }

    public String getText() {
        return text;
    }

    public int getDrawableResId() {
        return drawableResId;
    }
}
