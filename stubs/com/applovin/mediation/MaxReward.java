/*
 * Stand-in for the reward that AppLovin MAX hands a rewarded ad's listener.
 */
package com.applovin.mediation;

/**
 * Empty in this stub, while AppLovin MAX's reward carries a label and an amount.
 */
public class MaxReward {
}
