package trade;

public final class ResIds {
    /**
     * Assigned in the static block, so it is set once at class load rather than inlined.
     */
    public static final int resourceId;
    public static final int deep_permission_rationale;

    static {
        resourceId = R.layout.login_items_layout;
        deep_permission_rationale = R.string.deep_permission_rationale;
    }
}
