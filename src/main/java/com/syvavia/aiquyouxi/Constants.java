/*
 * Fixed strings: a config name and keys for an icon's x and y position.
 */
package com.syvavia.aiquyouxi;

public class Constants {
    public static final String CONFIG_NAME = "game_speed_config";
    public static final String SPEED_UP_ICON_X = "speed_up_icon_x";
    public static final String SPEED_UP_ICON_Y = "speed_up_icon_y";
}
