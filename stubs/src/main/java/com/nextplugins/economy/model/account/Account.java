// Stand-in for the NextEconomy API (not served here): only the members this project uses.
package com.nextplugins.economy.model.account;

public class Account {
    private double balance;

    public synchronized double getBalance() {
        return balance;
    }

    public synchronized void setBalance(double balance) {
        this.balance = balance;
    }

    public synchronized boolean hasAmount(double amount) {
        return balance >= amount;
    }

    /** The balance lives in memory here, so there is nothing to write. */
    public void save() {
    }
}
