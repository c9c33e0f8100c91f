/*
 * Lists beats in two-line rows and, only when the adapter is built with the "order" action, makes
 * each row the way into recording a call. A tap loads that beat's shops through DBHelper and shows
 * them in a dialog backed by an InfoOrder adapter. Choosing a shop stores it in InfoOrder's static
 * fields and then starts SaveCallActivity, so the selection must be made before the screen opens.
 */
package com.fenlaro.sfmlite.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.fenlaro.sfmlite.app.SaveCallActivity;
import com.fenlaro.sfmlite.appUtils.DBHelper;
import com.fenlaro.sfmlite.model.BeatsModel;
import com.fenlaro.sfmlite.model.ShopModel;

import java.util.ArrayList;

/**
 * A row per beat with its name and whether it is uploaded. In "order" mode a tap offers the beat's
 * shops, and choosing one opens SaveCallActivity for that shop.
 */
public class BeatsAdapter extends ArrayAdapter<BeatsModel> {
    /**
     * Must not be null, because getView calls equals on it for every row; it is fixed for the
     * adapter's life, so either every row gets a click listener or none does.
     */
    private String typeAction;
    private Activity mActivity;

    public BeatsAdapter(ArrayList<BeatsModel> beatsList, String typeAction, Activity activity) {
        super(activity, android.R.layout.simple_list_item_2, android.R.id.text1, beatsList);
        this.typeAction = typeAction;
        this.mActivity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates or reuses simple_list_item_2 and fills text1 from the item's
        // toString; both lines are then overwritten from the beat's fields.
        View view = super.getView(position, convertView, parent);
        final BeatsModel beat = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(beat.name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(beat.status == 1 ? "Uploaded" : "Not uploaded");
        // The listener captures this row's beat, and a recycled view gets a new listener on each
        // bind, so a tap never opens the shops of the row that used the view before.
        if (typeAction.equals("order")) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShops(beat);
                }
            });
        }
        return view;
    }

    private void showShops(BeatsModel beat) {
        // The shops are read from the database on each tap, so they are never stale; an empty
        // result ends with a toast and no dialog.
        ArrayList<ShopModel> shops = new DBHelper(mActivity).getShopData(beat.id);
        if (shops.isEmpty()) {
            Toast.makeText(mActivity, "No shops in this beat", Toast.LENGTH_SHORT).show();
            return;
        }
        final InfoOrder infoOrder = new InfoOrder(shops, mActivity);
        new AlertDialog.Builder(mActivity)
                .setTitle(beat.name)
                .setAdapter(infoOrder, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // select must run before startActivity, because SaveCallActivity reads the
                        // chosen shop from InfoOrder's statics when it opens.
                        infoOrder.select(which);
                        mActivity.startActivity(new Intent(mActivity, SaveCallActivity.class));
                    }
                })
                .show();
    }
}
