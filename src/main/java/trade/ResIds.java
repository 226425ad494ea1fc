package trade;

public final class ResIds {
    /**
     * Assigned in the static block, so it is set once at class load rather than inlined.
     */
    public static final int resourceId;

    static {
        resourceId = R.layout.login_items_layout;
    }
}
