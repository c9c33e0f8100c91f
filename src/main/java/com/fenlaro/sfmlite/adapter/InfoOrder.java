package com.fenlaro.sfmlite.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlaro.sfmlite.model.ShopModel;

import java.util.ArrayList;

/**
 * Lists the shops of one beat. The shop the user picks is kept in the static mShopId and
 * mShopName, which SaveCallActivity reads when it opens.
 */
public class InfoOrder extends BaseAdapter {
    public static String mShopId, mShopName;
    private ArrayList<ShopModel> shopList;
    private Activity mActivity;

    public InfoOrder(ArrayList<ShopModel> shopList, Activity activity) {
        this.shopList = shopList;
        this.mActivity = activity;
    }

    /**
     * Remembers the shop at this position as the one the next call is recorded for.
     */
    public void select(int position) {
        mShopId = shopList.get(position).id;
        mShopName = shopList.get(position).name;
    }

    @Override
    public int getCount() {
        return shopList.size();
    }

    @Override
    public ShopModel getItem(int position) {
        return shopList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(shopList.get(position).name);
        return convertView;
    }
}
