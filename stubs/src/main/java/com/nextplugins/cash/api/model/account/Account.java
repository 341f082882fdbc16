// Stand-in for the NextCash API (not served here): only the members this project uses.
package com.nextplugins.cash.api.model.account;

public class Account {
    private double balance;

    public synchronized void depositAmount(double amount) {
        balance += amount;
    }

    public synchronized void withdrawAmount(double amount) {
        balance -= amount;
    }

    public synchronized double getBalance() {
        return balance;
    }
}
