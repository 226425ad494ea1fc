/*
 * Exposes one style id from R, set at class initialization.
 */
package res.femas.lib.common;

public final class ThemeRes {
    public static final int confirm_dialog;

    static {
        confirm_dialog = R.style.FemasCommon_ConfirmDialog;
    }
}
