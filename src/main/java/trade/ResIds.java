/*
 * Copies a layout id and a string resource id into constants during static initialisation, so
 * other code can read them from this class.
 */
package trade;

public final class ResIds {
    public static final int login_items_layout;
    public static final int deep_permission_rationale;

    static {
        login_items_layout = R.layout.login_items_layout;
        deep_permission_rationale = R.string.deep_permission_rationale;
    }
}
