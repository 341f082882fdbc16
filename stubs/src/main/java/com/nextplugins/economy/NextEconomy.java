// Stand-in for the NextEconomy API (not served here): only the members this project uses.
package com.nextplugins.economy;

import com.nextplugins.economy.storage.AccountStorage;

public class NextEconomy {
    private static NextEconomy instance;

    private final AccountStorage accountStorage = new AccountStorage();

    /** Creating the plug-in object makes it the instance, as enabling the real plug-in does. */
    public NextEconomy() {
        instance = this;
    }

    public static NextEconomy getInstance() {
        return instance;
    }

    public AccountStorage getAccountStorage() {
        return accountStorage;
    }
}
