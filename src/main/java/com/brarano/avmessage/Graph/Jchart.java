package com.brarano.avmessage.Graph;

/**
 * One point of a JcoolGraph: a value range from lower to upper (the point sits at upper) and the
 * label shown under it on the x axis.
 */
public class Jchart {

    private final float lower;
    private final float upper;
    private final String xMsg;

    public Jchart(float lower, float upper, String xMsg) {
        this.lower = lower;
        this.upper = upper;
        this.xMsg = xMsg;
    }

    public float getLower() {
        return lower;
    }

    public float getUpper() {
        return upper;
    }

    public String getXmsg() {
        return xMsg;
    }
}
