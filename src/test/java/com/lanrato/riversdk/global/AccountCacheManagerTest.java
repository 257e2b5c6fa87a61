/*
 * Checks AccountCacheManager's list of saved password logins, read back as "account:password"
 * strings. The list holds three accounts at most, newest first. A repeated account is updated in
 * place, and removal matches the exact name.
 */
package com.lanrato.riversdk.global;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lanrato.riversdk.core.login.model.LoginAccount;
import com.lanrato.riversdk.core.login.model.UserType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The accounts a password login leaves in the cache for the login view's account list.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCacheManagerTest {
    private final AccountCacheManager cache = AccountCacheManager.getInstance();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Flattens each cached account to "account:password" so a whole list compares in one assert.
     */
    private List<String> cached() {
        List<String> list = new ArrayList<>();
        for (LoginAccount account : cache.getAccounts(context)) {
            list.add(account.getAccount() + ":" + account.getPassword());
        }
        return list;
    }

    @Test
    public void keepsTheThreeLatestAccountsNewestFirst() {
        cache.saveLogin(context, "ann", "pw-a", UserType.NORMAL_TYPE);
        // The comma in this password shows that it is stored and read back unchanged.
        cache.saveLogin(context, "bob", "pw,b", UserType.NORMAL_TYPE);
        // This empty guest login does not enter the list: after five saves only three normal
        // accounts remain, with ann dropped as the oldest.
        cache.saveLogin(context, "", "", UserType.ANYNOMOUS_TYPE);
        cache.saveLogin(context, "cid", "pw-c", UserType.NORMAL_TYPE);
        cache.saveLogin(context, "dan", "pw-d", UserType.NORMAL_TYPE);
        assertEquals(List.of("dan:pw-d", "cid:pw-c", "bob:pw,b"), cached());

        // A known account keeps its place and takes the new password.
        cache.saveLogin(context, "cid", "new", UserType.NORMAL_TYPE);
        assertEquals(List.of("dan:pw-d", "cid:new", "bob:pw,b"), cached());
        // The last saved login becomes the current username and password, even though its place in
        // the list stays second.
        assertEquals("cid", cache.getUsername(context));
        assertEquals("new", cache.getPwd(context));
    }

    @Test
    public void removingAnAccountKeepsTheOthers() {
        cache.saveLogin(context, "bobby", "pw1", UserType.NORMAL_TYPE);
        cache.saveLogin(context, "bob", "pw2", UserType.NORMAL_TYPE);
        // "bobby" survives, so removal matches whole names, not prefixes.
        cache.removeAccount(context, "bob");
        assertEquals(List.of("bobby:pw1"), cached());
    }
}
