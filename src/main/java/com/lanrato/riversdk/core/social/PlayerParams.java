/*
 * Defines four camel-case key names for player values; TS maps to the short string "ts".
 */
package com.lanrato.riversdk.core.social;

public class PlayerParams {
    public PlayerParams() {
    }

    public static final String TS = "ts";
    public static final String PLAYER_ID = "playerId";
    public static final String PLAYER_LEVEL = "playerLevel";
    public static final String PLAYER_SIGN = "playerSign";


}
