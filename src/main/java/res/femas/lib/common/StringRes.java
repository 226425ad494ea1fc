/*
 * Exposes two string ids from R without their prefix, set at class initialization.
 */
package res.femas.lib.common;

public final class StringRes {
    public static final int policy_header;
    public static final int policy_content;

    static {
        policy_header = R.string.femascommon_policy_header;
        policy_content = R.string.femascommon_policy_content;
    }
}
