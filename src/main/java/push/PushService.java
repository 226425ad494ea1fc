/*
 * Declares what a push provider must offer: binding and unbinding accounts, setting, deleting and
 * clearing tags, switching debug output, and setting up with the Application.
 */
package push;

import android.app.Application;
import android.content.Context;

import com.talsaza.femas.push.bean.PushAccount;

import java.util.List;
import java.util.Set;

public interface PushService {

    void bindAccount(Context context, String account);

    /**
     * Each provider decides how much of the list it uses; some use only the first entry.
     */
    void bindAccounts(Context context, List<PushAccount> accounts);

    void cleanAccounts(Context context);

    void cleanTags(Context context);

    void deleteAccount(Context context, String account);

    void deleteAccounts(Context context, List<PushAccount> accounts);

    void deleteTag(Context context, String tag);

    void deleteTags(Context context, Set<String> tags);

    void enableDebug(Context context, boolean debug);

    /**
     * Receives the Application rather than a plain Context, and the providers here hand it to
     * their SDK's setup call.
     */
    void init(Application application);

    void setTag(Context context, String tag);

    void setTags(Context context, Set<String> tags);

}
