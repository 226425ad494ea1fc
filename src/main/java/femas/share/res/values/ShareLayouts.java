/*
 * Exposes two layout ids from R, set at class initialization, not as constants.
 */
package femas.share.res.values;

public final class ShareLayouts {
    public static final int item_share;
    public static final int dialog_share;

    static {
        item_share = R.layout.item_share;
        dialog_share = R.layout.dialog_share;
    }
}
