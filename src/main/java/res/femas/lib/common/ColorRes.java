/*
 * Exposes one color id from R without its prefix.
 */
package res.femas.lib.common;

public final class ColorRes {
    public static final int policy_link;

    static {
        policy_link = R.color.femascommon_policy_link;
    }
}
