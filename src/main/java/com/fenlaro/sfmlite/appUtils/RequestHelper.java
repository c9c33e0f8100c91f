/*
 * Checks runtime permissions. requestUUID records the context and callback in static fields shared
 * by all callers, and each call overwrites the previous one.
 */
package com.fenlaro.sfmlite.appUtils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

public class RequestHelper {
    static CallBack mCallback;
    static Context mContext;
    public interface CallBack{
        void onSuccess(String uuid);
    }

    public static void requestUUID(Context context, CallBack callBack)
    {
        mContext = context;
        mCallback = callBack;
    }
    /**
     * Returns false at the first permission that is not granted. Below Android M, or with a null
     * context or a null permissions array, it returns true without checking anything, because
     * before M permissions were granted at install time.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
