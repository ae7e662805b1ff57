package com.valnonor.sdk.util;

public class UConstants {

    /** Logs request and response bodies when true. */
    public static boolean isdebug = false;

    /**
     * The endpoints are fixed, but isdebug above can change while the app runs.
     */
    public static final String Sumbit_fanli = "http://sdk.gamesdk.example/sdkapicoupon/gm/submitFanli";

    public static final String fanli_list = "http://sdk.gamesdk.example/sdkapicoupon/gm/listFanliApply";
}
