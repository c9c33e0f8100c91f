/*
 * Shows a cancelable dialog with no title bar whose content is the activity_banner layout,
 * inflated with the given activity's inflater.
 */
package com.fenlaro.sfmlite.appUtils;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.fenlaro.sfmlite.R;

public class ImageDialogue {
    public static void showDialogue(Activity mActivity){
        final Dialog dialog = new Dialog(mActivity);
        dialog.setCancelable(true);
        // requestFeature has to run before setContentView, because Android rejects window features
        // once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View mView = inflater.inflate(R.layout.activity_banner, null);

        dialog.setContentView(mView);
        dialog.show();
    }
}
