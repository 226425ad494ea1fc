// Stand-in for the JPush SDK's alias/tag operation result (the SDK is not served).
package cn.jpush.android.api;

import java.util.List;

public class JPushMessage {

    private final int sequence;
    private final String alias;
    private final List<String> tags;

    public JPushMessage(int sequence, String alias, List<String> tags) {
        this.sequence = sequence;
        this.alias = alias;
        this.tags = tags;
    }

    @Override
    public String toString() {
        return "JPushMessage{sequence=" + sequence + ", alias=" + alias + ", tags=" + tags + "}";
    }
}
