package com.fenlaro.sfmlite.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenlaro.sfmlite.model.ShopModel;

import java.util.ArrayList;

/**
 * Lists the shops of one beat. The shop the user picks is kept in the static mShopId and
 * mShopName, which SaveCallActivity reads when it opens.
 */
public class InfoOrder extends ArrayAdapter<ShopModel> {
    public static String mShopId, mShopName;

    public InfoOrder(ArrayList<ShopModel> shopList, Activity activity) {
        super(activity, android.R.layout.simple_list_item_1, shopList);
    }

    /**
     * Remembers the shop at this position as the one the next call is recorded for.
     */
    public void select(int position) {
        mShopId = getItem(position).id;
        mShopName = getItem(position).name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).name);
        return view;
    }
}
