/*
 * JSON model holding a balance and a bonus parsed together from one response body.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

public class AddPointsJson {
    public BalanceJson balance;
    public BonusJson bonus;
}
