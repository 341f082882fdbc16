// Stand-in for the yPoints API (not served here): only the members this project uses.
package com.ystoreplugins.ypoints.api;

/** One player's points, as returned by yPointsAPI.getPlayer. */
public class PointsPlayer {
    private double points;

    public synchronized void deposit(double amount) {
        points += amount;
    }

    public synchronized void withdraw(double amount) {
        points -= amount;
    }

    public synchronized boolean has(double amount) {
        return points >= amount;
    }

    public synchronized double getPoints() {
        return points;
    }
}
