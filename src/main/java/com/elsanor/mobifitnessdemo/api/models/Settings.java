/*
 * Holds the user's account profile: card numbers, balance, loyalty statuses, prizes, notification
 * choice, body metrics and a login flag. setStatuses sorts the statuses by ascending credit
 * threshold. getCurrentStatus and getNextStatus rely on that order and compare it against the
 * balance's total credits. Several setters reject null through JUnit's Assert. newInstance fills
 * those guarded fields with empty defaults, so the status methods can run on a fresh object.
 */
package com.elsanor.mobifitnessdemo.api.models;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

import junit.framework.Assert;

public class Settings {
    private String card;
    private String card2;
    private Franchise franchise;
    private Balance balance;
    private String userName;
    private String consultantName;
    private String phone;
    private ArrayList<Status> statuses;
    private ArrayList<Prize> prizes;
    private NotificationType notificationType;
    private Features features;
    private int age;
    private float weight;
    private int height;
    private float desiredWeight;
    private boolean loggedIn;

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public Franchise getFranchise() {
        return franchise;
    }

    public void setFranchise(Franchise franchise) {
        // A null franchise throws JUnit's AssertionFailedError; the same check guards balance,
        // prizes, notification type and features.
        Assert.assertNotNull(franchise);
        this.franchise = franchise;
    }

    public Balance getBalance() {
        return balance;
    }

    public void setBalance(Balance balance) {
        Assert.assertNotNull(balance);
        this.balance = balance;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getConsultantName() {
        return consultantName;
    }

    public void setConsultantName(String consultantName) {
        this.consultantName = consultantName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public ArrayList<Status> getStatuses() {
        return statuses;
    }

    public void setStatuses(ArrayList<Status> statuses) {
        // A null list becomes empty, so the loops in getCurrentStatus and getNextStatus never
        // iterate null once this setter has run.
        if (statuses == null) {
            statuses = new ArrayList<>();
        }
        // The list is sorted in place, ascending by threshold, so the caller's own list is
        // reordered too; getCurrentStatus and getNextStatus both depend on this order.
        Collections.sort(statuses,
                (lhs, rhs) -> (lhs.getTotalCredits() - rhs.getTotalCredits()));
        this.statuses = statuses;
    }

    public String getCurrentStatusText() {
        Status current = getCurrentStatus();
        // When no status has been reached this yields an empty string rather than null.
        return current == null ? "" : current.getTitle();
    }

    /**
     * Walks the sorted list and keeps the last status whose threshold is at or below the balance's
     * total credits. Example: thresholds 0, 100 and 500 with 250 credits give the 100 status. If
     * every threshold is above the credits it returns null. Balance and statuses must already be
     * set, as newInstance does.
     */
    public Status getCurrentStatus() {
        int credits = balance.getTotalCredits();
        Status current = null;
        for (Status status : statuses) {
            if (credits >= status.getTotalCredits()) {
                current = status;
            }
        }
        return current;
    }

    /**
     * Returns the first status whose threshold exceeds the total credits, so thresholds 0, 100 and
     * 500 with 250 credits give the 500 status. At or above the top threshold, or with an empty
     * list, it returns null.
     */
    public Status getNextStatus() {
        if (!statuses.isEmpty()) {
            int credits = balance.getTotalCredits();
            for (Status status : statuses) {
                if (credits < status.getTotalCredits()) {
                    return status;
                }
            }
        }
        return null;
    }

    public ArrayList<Prize> getPrizes() {
        return prizes;
    }

    public void setPrizes(ArrayList<Prize> prizes) {
        Assert.assertNotNull(prizes);
        this.prizes = prizes;
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(NotificationType notificationType) {
        Assert.assertNotNull(notificationType);
        this.notificationType = notificationType;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getDesiredWeight() {
        return desiredWeight;
    }

    public void setDesiredWeight(float desiredWeight) {
        this.desiredWeight = desiredWeight;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public Features getFeatures() {
        // When features were never set, a new Features is built on every call and not stored, so
        // changes made to it are lost.
        return features != null ? features : new Features();
    }

    public void setFeatures(Features features) {
        Assert.assertNotNull(features);
        this.features = features;
    }

    public String getCard2() {
        // Falls back to "PF" when card2 is null or empty.
        return !TextUtils.isEmpty(card2) ? card2 : "PF";
    }

    public void setCard2(String card2) {
        this.card2 = card2;
    }

    /**
     * Fills balance, statuses, prizes, notification type and franchise with empty or default
     * values. Features stay null and are covered by getFeatures' fallback.
     */
    public static Settings newInstance() {
        Settings settings = new Settings();
        settings.setBalance(new Balance());
        settings.setStatuses(new ArrayList<>());
        settings.setPrizes(new ArrayList<>());
        settings.setNotificationType(NotificationType.USER_SCHEDULE);
        settings.setFranchise(new Franchise());
        return settings;
    }
}
