package com.elsanor.mobifitnessdemo.api.network.json;

/**
 * Points given for an action, with an optional text explaining the achievement.
 */
public class BonusJson {
    public int credits;
    public String help;
}
