/*
 * Connects the push interface to the static JPushInterface API. Each SDK call gets a sequence
 * number made by truncating the current millisecond time to an int. Account and tag deletion are
 * mapped to whole-set clears, so the specific names passed in are ignored.
 */
package push.provider;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.talsaza.femas.push.bean.PushAccount;

import push.PushService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JPushService implements PushService {

    @Override
    public void bindAccount(Context context, String account) {
        // The cast keeps only the low 32 bits of the time, so the sequence can be negative and
        // wraps around about every 49.7 days.
        int sequence = (int) System.currentTimeMillis();
        JPushInterface.setAlias(context, sequence, account);
    }

    @Override
    public void bindAccounts(Context context, List<PushAccount> accounts) {
        // Only the first account is bound. An empty list throws IndexOutOfBoundsException.
        bindAccount(context, accounts.get(0).getAccount());
    }

    @Override
    public void cleanAccounts(Context context) {
        int sequence = (int) System.currentTimeMillis();
        JPushInterface.deleteAlias(context, sequence);
    }

    @Override
    public void cleanTags(Context context) {
        int sequence = (int) System.currentTimeMillis();
        JPushInterface.cleanTags(context, sequence);
    }

    @Override
    public void deleteAccount(Context context, String account) {
        // Ignores the account argument and removes the alias entirely.
        cleanAccounts(context);
    }

    @Override
    public void deleteAccounts(Context context, List<PushAccount> accounts) {
        cleanAccounts(context);
    }

    @Override
    public void deleteTag(Context context, String tag) {
        // Clears every tag, not just the one named; deleteTags below behaves the same way.
        cleanTags(context);
    }

    @Override
    public void deleteTags(Context context, Set<String> tags) {
        cleanTags(context);
    }

    @Override
    public void enableDebug(Context context, boolean debug) {
        JPushInterface.setDebugMode(debug);
    }

    @Override
    public void init(Application application) {
        // An SDK failure during init is printed and swallowed, so the caller gets no sign that it
        // failed.
        try {
            JPushInterface.init(application);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setTag(Context context, String tag) {
        Set<String> tags = new HashSet<>(1);
        tags.add(tag);
        setTags(context, tags);
    }

    @Override
    public void setTags(Context context, Set<String> tags) {
        // Invalid tags are dropped by the SDK filter first, so only the filtered set is sent.
        Set<String> filterTags = JPushInterface.filterValidTags(tags);
        int sequence = (int) System.currentTimeMillis();
        JPushInterface.setTags(context, sequence, filterTags);
    }
}
