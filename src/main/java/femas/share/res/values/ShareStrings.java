/*
 * Exposes six string ids from R, set in a static block, so they are not compile-time constants and
 * each use reads the value at run time.
 */
package femas.share.res.values;

public final class ShareStrings {
    public static final int share_qq;
    public static final int share_qq_zone;
    public static final int share_weixin;
    public static final int share_weixin_pyq;
    public static final int share_weibo;
    public static final int share_save_pic;

    static {
        share_qq = R.string.share_qq;
        share_qq_zone = R.string.share_qq_zone;
        share_weixin = R.string.share_weixin;
        share_weixin_pyq = R.string.share_weixin_pyq;
        share_weibo = R.string.share_weibo;
        share_save_pic = R.string.share_save_pic;
    }
}
