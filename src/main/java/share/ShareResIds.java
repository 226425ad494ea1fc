/*
 * Exposes two string resource ids as constants, one assigned inline and one in a static block.
 */
package share;

public final class ShareResIds {
    public final static int share_tip_switch = R.string.share_tip_switch;
    public final static int share_tip;

    static {
        share_tip = R.string.share_tip;
    }
}
