// Stand-in for JShare's platform settings (the JShare SDK is not served): each call enables the
// platforms of one vendor.
package cn.jiguang.share.android.api;

import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.qqmodel.QZone;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatMoments;
import cn.jiguang.share.weibo.SinaWeibo;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {

    final Map<String, Platform> platforms = new HashMap<>();

    public void setWechat(String appId, String appSecret) {
        platforms.put(Wechat.Name, new Wechat());
        platforms.put(WechatMoments.Name, new WechatMoments());
    }

    public void setQQ(String appId, String appKey) {
        platforms.put(QQ.Name, new QQ());
        platforms.put(QZone.Name, new QZone());
    }

    public void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        platforms.put(SinaWeibo.Name, new SinaWeibo());
    }
}
