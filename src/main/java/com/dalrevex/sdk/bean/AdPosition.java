/*
 * Plain public fields. They stay null until set; requestId and customData are filled per showing
 * rather than per position.
 */
package com.dalrevex.sdk.bean;

/**
 * An ad position of the game, as the server lists it: the game's key (identify), the server's
 * position id and the ad unit behind it. requestId and customData are set when the ad is shown.
 */
public class AdPosition {
    public String identify;
    public String positionId;
    public Advertise advertise;
    public String requestId;
    public String customData;

    public static class Advertise {
        /** the server's ad id */
        public String id;
        /** the ad network's unit id */
        public String identify;
    }
}
