/*
 * An enum with no constants, used only to hold the log tag strings that the helpers pass to Log.
 */
package com.fenlaro.sfmlite.appUtils;

enum Logtag {
   ;
    public static String Volley="VolleyHelper";
    public static String Database="DBHelper";

}
