// Stand-in for the reward a MAX rewarded ad grants (com.applovin.mediation.MaxReward).
package com.applovin.mediation;

public class MaxReward {
    private final String label;
    private final int amount;

    public MaxReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return "MaxReward{amount=" + amount + ", label=" + label + "}";
    }
}
