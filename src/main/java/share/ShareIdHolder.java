package share;

public final class ShareIdHolder {
    /**
     * A color resource id, assigned once when the class loads.
     */
    public static final int shareResId;

    static {
        shareResId = R.color.textColorBlack;
    }
}
