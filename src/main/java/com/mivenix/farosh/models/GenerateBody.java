/*
 * Holds an activation limit, a type and a count, built through create; all three are public ints
 * stored without range checks.
 */
package com.mivenix.farosh.models;

public class GenerateBody {
    public int activationLimit;
    public int type;
    public int count;

    private GenerateBody(int activationLimit, int type, int count) {
        this.activationLimit = activationLimit;
        this.type = type;
        this.count = count;
    }

    public static GenerateBody create(int activationLimit, int type, int count) {
        return new GenerateBody(activationLimit, type, count);
    }
}
