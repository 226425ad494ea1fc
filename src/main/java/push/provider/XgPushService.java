/*
 * Connects the push interface to XGPushManager and XGPushConfig. The class also acts as its own
 * operation callback, and its onSuccess and onFail are empty, so the results of account and tag
 * operations are discarded. Single-item methods wrap their argument and pass it to the plural
 * method. Tag operations carry a key made from a prefix plus the current time.
 */
package push.provider;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.talsaza.femas.push.bean.PushAccount;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import push.PushService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class XgPushService implements PushService, XGIOperateCallback {

    private static final String TAG = XgPushService.class.getSimpleName();

    @Override
    public void bindAccount(Context context, String account) {
        List<PushAccount> accounts = new ArrayList<>();
        // A single account is treated as the UNKNOWN account type.
        accounts.add(new PushAccount(account, XGPushManager.AccountType.UNKNOWN.getValue()));
        bindAccounts(context, accounts);
    }

    @Override
    public void bindAccounts(Context context,List<PushAccount> accounts) {
        List<XGPushManager.AccountInfo> accountInfos = new ArrayList<>();
        for (PushAccount account : accounts) {
            // Null entries are skipped. Each remaining account is sent with both its type and its
            // name.
            if (account != null) {
                accountInfos.add(new XGPushManager.AccountInfo(account.getAccount_type(), account.getAccount()));
            }
        }
        // Inserts or updates every collected account in one call; an empty list still reaches the
        // SDK.
        XGPushManager.upsertAccounts(context, accountInfos, this);
    }

    @Override
    public void cleanAccounts(Context context) {
        XGPushManager.clearAccounts(context, this);
    }

    @Override
    public void cleanTags(Context context) {
        // Unlike the other tag keys in this class, this one casts the time to int, so its number
        // can wrap and turn negative.
        String clearTagsKey = "clearTags:"+(int)System.currentTimeMillis();
        XGPushManager.clearTags(context,clearTagsKey ,this);
    }


    @Override
    public void deleteAccount(Context context, String account) {
        List<PushAccount> accounts = new ArrayList<>();
        accounts.add(new PushAccount(account, XGPushManager.AccountType.UNKNOWN.getValue()));
        deleteAccounts(context, accounts);
    }

    @Override
    public void deleteAccounts(Context context, List<PushAccount> accounts) {

        // Only account types are collected, and the set merges duplicates. For example, two
        // UNKNOWN accounts give one entry, and the account names never reach the SDK.
        Set<Integer> accountTypes = new HashSet<>();
        for (PushAccount account : accounts) {
            if (account != null) {
                accountTypes.add(account.getAccount_type());
            }
        }
        XGPushManager.delAccounts(context, accountTypes, this);
    }

    @Override
    public void deleteTag(Context context, String tag) {
        Set<String> tags = new HashSet<>(1);
        tags.add(tag);
        deleteTags(context, tags);
    }

    @Override
    public void deleteTags(Context context, Set<String> tags) {
        // Removes only the given tags, with a key such as "delTags:" followed by the millisecond
        // time.
        XGPushManager.delTags(context, "delTags:" + System.currentTimeMillis(), tags, this);
    }

    @Override
    public void enableDebug(Context context, boolean debug) {
        XGPushConfig.enableDebug(context, debug);
        //如果关闭 debug
        if (!debug) {
            XGPushConfig.Build build = new XGPushConfig.Build(context);
            build.setLogLevel(Log.ERROR);
        }
    }

    @Override
    public void init(Application application) {
        // Registration results go to an anonymous callback whose methods are empty, so success or
        // failure is not reported to the caller.
        XGPushManager.registerPush(application, new XGIOperateCallback(){

            @Override
            public void onSuccess(Object data, int flag) {

            }

            @Override
            public void onFail(Object data, int errCode, String msg) {

            }
        });
    }

    @Override
    public void setTag(Context context, String tag) {
        Set<String> tags = new HashSet<>(1);
        tags.add(tag);
        setTags(context, tags);
    }

    @Override
    public void setTags(Context context, Set<String> tags) {
        String setTagsKey = "clearAndAppendTags:"+System.currentTimeMillis();
        // Replaces all existing tags with the given set instead of adding to them.
        XGPushManager.clearAndAppendTags(context, setTagsKey, tags, this);
    }

    @Override
    public void onSuccess(Object data, int flag) {

    }

    @Override
    public void onFail(Object data, int errCode, String msg) {

    }
}
