package share;

public final class ShareResIds {
    public final static int shareTipResId = R.string.share_tip_switch;
    /**
     * Both are string ids; this one is assigned in the static block at class load.
     */
    public final static int shareTipResIdAlt;

    static {
        shareTipResIdAlt = R.string.share_tip;
    }
}
