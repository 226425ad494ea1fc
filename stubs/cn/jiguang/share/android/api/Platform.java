// Stand-in for JShare's share target (the JShare SDK is not served): a named platform and the
// package of the app that receives its shares.
package cn.jiguang.share.android.api;

public class Platform {

    private final String name;
    final String packageName;

    protected Platform(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }
}
