/*
 * Exposes seven view ids copied from R in a static block; assigned there, they are not
 * compile-time constants, so they cannot serve as switch case labels.
 */
package femas.share.res.values;

public final class ShareIds {
    public static final int item_text;
    public static final int item_icon;
    public static final int cancel_button;
    public static final int close_button;
    public static final int image_panel;
    public static final int share_image;
    public static final int recycler_view;

    static {
        item_text = R.id.item_text;
        item_icon = R.id.item_icon;
        cancel_button = R.id.cancel_button;
        close_button = R.id.close_button;
        image_panel = R.id.image_panel;
        share_image = R.id.share_image;
        recycler_view = R.id.recycler_view;
    }
}
