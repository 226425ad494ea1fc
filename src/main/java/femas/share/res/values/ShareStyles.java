/*
 * Exposes one style id from R, set at class initialization.
 */
package femas.share.res.values;

public final class ShareStyles {
    public static final int share_dialog;

    static {
        share_dialog = R.style.share_dialog;
    }
}
