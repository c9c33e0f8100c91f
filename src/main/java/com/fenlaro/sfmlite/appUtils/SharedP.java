/*
 * Keeps app settings in one private SharedPreferences file through getter and setter pairs. Each
 * accessor opens the file itself, and each setter commits synchronously. The class also builds
 * server URLs, splits long log messages, formats times, and checks the location and network state.
 * Login is tied to the calendar day: setIsLoggedIn(true) stamps the current time, and
 * getIsLoggedIn returns the stored flag only while today's local date matches the date of that
 * stamp. The static fields selectedNotification and newArived hold process-wide state that any
 * class can read or change.
 */
package com.fenlaro.sfmlite.appUtils;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.fenlaro.sfmlite.model.NotificationList;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SharedP {

    public static String SOCKET_URL = "server.example";
    public static String FINAL_BASE_URL = "https://server.example/index.php/Web_service/";


    /**
     * These fields are not persisted; they live only as long as the process does.
     */
    public static NotificationList selectedNotification = null;
    public static boolean newArived = true;

    /**
     * Appends the path to FINAL_BASE_URL exactly as given. The base already ends with a slash, so
     * a path that starts with a slash produces a double slash.
     */
    public static String getReqUrl(String url) {
        return FINAL_BASE_URL + url;
    }

    /**
     * Names the single preferences file behind every getter and setter below; the other strings
     * are keys inside that file.
     */
    public static String MySharedPref = "MysharedPref";
    public static String IsLoggedIn = "is_logged_in";
    public static String IsNeedSync = "is_need_sync";
    public static String TargetSales = "sales_target";
    public static String EmployeeName = "name";
    public static String EmployeeCode = "code";
    public static String EmployeeId = "id";
    public static String AppVersion = "appversion";
    public static String VersionSeverity = "versionseverity";
    private static String LastLoginDate = "lastlogindate";
    private static String ActionType = "actiontype";
    private static String myFCMToken = "myfcmtoken";


    /**
     * Logging in (true) also stamps the current time, which getIsLoggedIn compares by calendar
     * day. Logging out leaves the old stamp in place, and the stored false flag is enough on its
     * own.
     */
    public static void setIsLoggedIn(Context context, Boolean bol) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(MySharedPref, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(IsLoggedIn, bol);
        if (bol) {
            editor.putLong(LastLoginDate, System.currentTimeMillis());
        }
        editor.commit();
    }

    public static Boolean getIsLoggedIn(Context context) {
        // A flag left true from an earlier day reads as false, so a login lasts only until local
        // midnight.
        if(isSameDay(context)){
            SharedPreferences sharedPrefs = context.getSharedPreferences(MySharedPref, MODE_PRIVATE);
            return sharedPrefs.getBoolean(IsLoggedIn, false);
        }else {
            return false;
        }

    }

    public static void setTarget(Context context, String number) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(MySharedPref, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(TargetSales, number);
        editor.commit();
    }

    /**
     * Returns an empty string until setTarget has run; the employee name, code and id getters
     * behave the same way.
     */
    public static String getTarget(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(MySharedPref, MODE_PRIVATE);
        return sharedPrefs.getString(TargetSales, "");
    }

    public static void setEmployeeName(Context context, String name) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(MySharedPref, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(EmployeeName, name);
        editor.commit();
    }

    public static String getEmployeeName(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(MySharedPref, MODE_PRIVATE);
        return sharedPrefs.getString(EmployeeName, "");
    }

    public static void setEmployeeCode(Context context, String code) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(MySharedPref, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(EmployeeCode, code);
        editor.commit();
    }

    public static String getEmployeeCode(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(MySharedPref, MODE_PRIVATE);
        return sharedPrefs.getString(EmployeeCode, "");
    }

    public static void setAppVersion(Context context, Integer num) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(MySharedPref, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(AppVersion, num);
        editor.commit();
    }

    /**
     * A stored value always wins. The installed versionCode is only the default for when nothing
     * has been stored, and 1 is used if the package lookup fails.
     */
    public static Integer getAppVersion(Context context) {
        int versionCode = 1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SharedPreferences sharedPrefs = context.getSharedPreferences(MySharedPref, MODE_PRIVATE);
        return sharedPrefs.getInt(AppVersion, versionCode);
    }

    public static void setVersionSeverity(Context context, Boolean bol) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(MySharedPref, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(VersionSeverity, bol);
        editor.commit();
    }

    public static Boolean getVersionSeverity(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(MySharedPref, MODE_PRIVATE);
        return sharedPrefs.getBoolean(VersionSeverity, false);
    }

    public static void setEmployeeId(Context context, String id) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(MySharedPref, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(EmployeeId, id);
        editor.commit();
    }

    public static String getEmployeeId(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(MySharedPref, MODE_PRIVATE);
        return sharedPrefs.getString(EmployeeId, "");
    }

    public static void setNeedsync(Context context, Boolean needSync) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(MySharedPref, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(IsNeedSync, needSync);
        editor.commit();
    }

    /**
     * Splits msg into 1000-character pieces and logs each one as its own Log.d entry, so long
     * bodies are not cut off by logcat's per-entry limit. The loop runs length/1000 + 1 times. For
     * example, 2500 characters give the ranges [0,1000), [1000,2000) and [2000,2500). 2000
     * characters give two full pieces followed by one empty piece, and an empty msg logs a single
     * empty line.
     */
    public static void LogLong(String TAG, String msg) {
        for (int i = 0; i <= msg.length() / 1000; i++) {
            int start = i * 1000;
            int end = (i + 1) * 1000;
            end = end > msg.length() ? msg.length() : end;
            Log.d(TAG, msg.substring(start, end));
        }
    }

    public static void setActionType(Context context, Integer number) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(MySharedPref, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(ActionType, number);
        editor.commit();
    }

    public static Integer getActionType(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(MySharedPref, MODE_PRIVATE);
        // -1 means no action type has been stored.
        return sharedPrefs.getInt(ActionType, -1);
    }

    /**
     * Formats both the current time and the stored login time as yyyyMMdd in the device's default
     * time zone and compares the two strings. The result therefore changes at local midnight, not
     * 24 hours after login.
     */
    public static boolean isSameDay(Context context) {
        long timeInMilli = System.currentTimeMillis();
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyyMMdd");
        String todayDate= simpleDateformat.format(new Date(timeInMilli));
        SharedPreferences sharedPrefs = context.getSharedPreferences(MySharedPref, MODE_PRIVATE);
        // With no stored login, the default 0 formats as the epoch's date, which never matches
        // today, so the result is false.
        String dateString= simpleDateformat.format(new Date(sharedPrefs.getLong(LastLoginDate, 0)));
        return todayDate.equals(dateString);
    }

    /**
     * Shows a stored time in milliseconds as a date and time; anything else is shown as it came.
     */
    public static String formatTime(String time) {
        // Long.parseLong accepts only a plain decimal number, so text such as "pending", or null,
        // throws NumberFormatException and is returned unchanged. A number is printed with a
        // 12-hour clock and an AM/PM marker in the default locale.
        try {
            return new SimpleDateFormat("dd MMM yyyy, hh:mm a").format(new Date(Long.parseLong(time)));
        } catch (NumberFormatException e) {
            return time;
        }
    }

    public static void setFcmToken(Context context, String token) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(MySharedPref, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(myFCMToken, token);
        editor.commit();
    }

    public static String getFcmToken(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(MySharedPref, MODE_PRIVATE);
        // Unlike the other string getters, this one defaults to null, so callers must handle null
        // until a token has been stored.
        return sharedPrefs.getString(myFCMToken, null);
    }

    /**
     * Returns true if either the GPS or the network provider is on. If checking a provider throws,
     * its message is shown as a toast and that provider counts as off, so these checks never
     * propagate an exception.
     */
    public static boolean isLocationServiceEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = false, network_enabled = false;

        try {
            gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            Toast.makeText(context,""+ex.getMessage(),Toast.LENGTH_SHORT).show();
        }

        try {
            network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            Toast.makeText(context,""+ex.getMessage(),Toast.LENGTH_SHORT).show();
        }

        return gps_enabled || network_enabled;

    }

    /**
     * Returns true as soon as the system reports an active network; it does not check whether that
     * network is actually connected or reaches the internet.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null;

        return isConnected;
    }
}
