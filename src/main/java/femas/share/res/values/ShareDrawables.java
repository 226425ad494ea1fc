/*
 * Exposes six drawable ids copied from R in a static block; assigned there, they are not
 * compile-time constants, so callers read the values at run time instead of inlining them.
 */
package femas.share.res.values;

public final class ShareDrawables {
    public static final int share_qq;
    public static final int share_qq_zone;
    public static final int share_weixin;
    public static final int share_weixin_pyq;
    public static final int share_weibo;
    public static final int share_save_pic;

    static {
        share_qq = R.drawable.share_qq;
        share_qq_zone = R.drawable.share_qq_zone;
        share_weixin = R.drawable.share_weixin;
        share_weixin_pyq = R.drawable.share_weixin_pyq;
        share_weibo = R.drawable.share_weibo;
        share_save_pic = R.drawable.share_save_pic;
    }
}
