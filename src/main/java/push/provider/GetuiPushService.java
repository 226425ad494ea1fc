/*
 * Connects the push interface to the Getui PushManager singleton. The single-account and
 * single-tag methods wrap their argument in a one-element collection and pass it to the plural
 * method, so the real work is in bindAccounts, deleteAccounts and setTags. Each of those builds a
 * request key from an operation prefix plus the current millisecond time and passes it to the SDK.
 * cleanAccounts, cleanTags and deleteTags have empty bodies, so those calls have no effect. init
 * registers the SDK service class and the receiver class with the Application.
 */
package push.provider;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.talsaza.femas.push.bean.PushAccount;
import com.talsaza.femas.push.receiver.GTPushReceiver;
import com.talsaza.femas.push.service.GTPushService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;

import push.PushService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GetuiPushService implements PushService {


    private static final String TAG = "a";

    /**
     * Adds a fixed prefix so SDK log lines routed through enableDebug can be told apart in logcat.
     */
    private static void logInfo(String log) {
        Log.d(TAG, "[GT-PUSH]: " + log);
    }

    @Override
    public void bindAccount(Context context, String account) {
        List<PushAccount> accounts = new ArrayList<>();
        // The account type is fixed at 0 because bindAccounts reads only the account name.
        accounts.add(new PushAccount(account,0));
        bindAccounts(context, accounts);
    }

    /**
     * 绑定account，例如用户Id
     */
    @Override
    public void bindAccounts(Context context, List<PushAccount> accounts) {
        // An empty list binds nothing. Otherwise only the first account is bound as the alias and
        // any further entries are ignored.
        if (!accounts.isEmpty()) {
            String account = accounts.get(0).getAccount();
            // The key differs for each millisecond, for example "bindAlias:1700000000000", so
            // separate requests carry separate keys.
            String bindAccountKey = "bindAlias:" + System.currentTimeMillis();
            PushManager.getInstance().bindAlias(context, account, bindAccountKey);
        }
    }

    @Override
    public void cleanAccounts(Context context) {

    }

    @Override
    public void cleanTags(Context context) {

    }


    @Override
    public void deleteAccount(Context context, String account) {
        List<PushAccount> accounts = new ArrayList<>();
        accounts.add(new PushAccount(account,0));
        deleteAccounts(context, accounts);
    }

    @Override
    public void deleteAccounts(Context context, List<PushAccount> accounts) {

        // Mirrors bindAccounts: it unbinds only the first account's alias, and an empty list does
        // nothing.
        if (!accounts.isEmpty()) {
            String account = accounts.get(0).getAccount();
            String unBindAccountKey = "unBindAlias:" + System.currentTimeMillis();
            PushManager.getInstance().unBindAlias(context, account, true, unBindAccountKey);
        }
    }

    @Override
    public void deleteTag(Context context, String tag) {

        Set<String> tags = new HashSet<>(1);
        tags.add(tag);

        // deleteTags has an empty body, so deleting a single tag currently changes nothing.
        deleteTags(context, tags);
    }

    @Override
    public void deleteTags(Context context, Set<String> tags) {

    }

    @Override
    public void enableDebug(Context context, boolean debug) {
        // Passing false installs nothing and does not remove a logger installed by an earlier call
        // with true.
        if (debug) {
            PushManager.getInstance().setDebugLogger(context, s -> logInfo(s));
        }
    }

    @Override
    public void init(Application application) {
        PushManager.getInstance().initialize(application, GTPushService.class);
        PushManager.getInstance().registerPushIntentService(application, GTPushReceiver.class);
    }

    @Override
    public void setTag(Context context, String tag) {
        Set<String> tags = new HashSet<>(1);
        tags.add(tag);
        setTags(context, tags);
    }

    @Override
    public void setTags(Context context, Set<String> tags) {

        // Converts each tag name into an SDK Tag object in array order; an empty set sends an
        // empty array.
        String[] tagArray = tags.toArray(new String[0]);
        Tag[] gtTags = new Tag[tagArray.length];
        for (int i = 0; i < tagArray.length; ++i) {
            Tag t = new Tag();
            t.setName(tagArray[i]);
            gtTags[i] = t;
        }
        String tagParamKey = "setTags:" + System.currentTimeMillis();
        PushManager.getInstance().setTag(context, gtTags, tagParamKey);
    }
}
