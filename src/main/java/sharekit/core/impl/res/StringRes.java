/*
 * Exposes one string id from R, set at class initialization.
 */
package sharekit.core.impl.res;

public final class StringRes {
    public static final int storage_permission_rationale;

    static {
        storage_permission_rationale = R.string.storage_permission_rationale;
    }
}
