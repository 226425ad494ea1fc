/*
 * Declares what a share provider must offer: set up with credentials, toggle debug output, and
 * share a web page, an image path or text to a chosen platform.
 */
package share;

import android.app.Application;
import android.content.Context;

import com.talsaza.femas.share.bean.ShareBean;
import com.talsaza.femas.share.bean.ShareContentParams;
import com.talsaza.femas.share.bean.SharePlatform;

import java.util.List;

public interface ShareService {

    /**
     * Returns the platforms that the given credentials enabled, and callers should only offer
     * those.
     */
    List<SharePlatform> init(Application application, ShareContentParams contentParams);

    void setDebugMode(Context context, boolean debugMode);

    void share(Context context, ShareBean shareBean, SharePlatform sharePlatform);

    void shareImage(Context context, String imagePath, SharePlatform sharePlatform);


    void shareText(Context context, String msg, SharePlatform sharePlatform);

}
