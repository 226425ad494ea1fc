/*
 * Exposes the black text colour resource id as a constant assigned in a static initialiser.
 */
package share;

public final class ShareIdHolder {
    public static final int textColorBlack;

    static {
        textColorBlack = R.color.textColorBlack;
    }
}
