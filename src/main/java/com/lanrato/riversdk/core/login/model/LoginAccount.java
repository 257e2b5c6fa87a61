package com.lanrato.riversdk.core.login.model;

/**
 * An account name and password kept in the local account list of the login screen.
 */
public class LoginAccount {

    private final String account;
    private final String password;

    /**
     * Neither value is checked, and either may be null.
     */
    public LoginAccount(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    /**
     * Same as {@link #getAccount()}: the account name shown in the account list.
     */
    public String getUserName() {
        // Reads the same field as getAccount(); there is no separate display name.
        return account;
    }

    public String getPassword() {
        return password;
    }
}
