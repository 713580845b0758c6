/*
 * JSON model of a balance with current and total credits as plain ints.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

public class BalanceJson {
    public int credits;
    public int totalCredits;
}
