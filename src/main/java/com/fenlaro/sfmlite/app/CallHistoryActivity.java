/*
 * Builds orderList from DBHelper.getAllOrder and shows it through an anonymous ArrayAdapter that
 * holds the same list object. Because of that, setCallData clears and refills the list in place
 * and then calls notifyDataSetChanged. A tap maps its position straight to orderList. deleteCall
 * asks DBHelper.checkOrderForDelete before offering the confirm dialog, and a confirmed delete
 * reloads the whole list from the database.
 */
package com.fenlaro.sfmlite.app;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fenlaro.sfmlite.R;
import com.fenlaro.sfmlite.appUtils.DBHelper;
import com.fenlaro.sfmlite.appUtils.SharedP;
import com.fenlaro.sfmlite.model.AllOrderList;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the stored calls, newest first, with their shop's name. Tapping a productive call of the
 * last 24 hours offers to delete it; any other call says why it can't be.
 */
public class CallHistoryActivity extends AppCompatActivity {
    private DBHelper dbHelper;
    /**
     * Handed to the adapter at construction and never replaced, so it must only be changed in
     * place, or the adapter would go on showing the old list.
     */
    private ArrayList<AllOrderList> orderList = new ArrayList<>();
    private ArrayAdapter<AllOrderList> orderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Call History");
        dbHelper = new DBHelper(this);
        ListView mCall_list = findViewById(R.id.call_list);
        orderAdapter = new ArrayAdapter<AllOrderList>(this, android.R.layout.simple_list_item_2, android.R.id.text1, orderList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                AllOrderList order = getItem(position);
                // Order type "1" is Productive and "0" is Non-Productive; anything else, null
                // included, is shown as Deleted. For example, shop S7 with type "1" reads "S7 -
                // Productive" if no shop row is stored.
                String type = "1".equals(order.getOrderType()) ? "Productive" : "0".equals(order.getOrderType()) ? "Non-Productive" : "Deleted";
                ((TextView) view.findViewById(android.R.id.text1)).setText(order.getShop_name() + " - " + type);
                ((TextView) view.findViewById(android.R.id.text2)).setText(order.getOrder_date() + "\n" + order.getDetail()
                        + "\n" + ("1".equals(order.getOrder_status()) ? "Uploaded" : "Not uploaded"));
                return view;
            }
        };
        mCall_list.setAdapter(orderAdapter);
        mCall_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes orderList directly, which holds because the adapter shows
                // that same list without filtering.
                deleteCall(orderList.get(position));
            }
        });
        setCallData();
    }

    private void setCallData() {
        orderList.clear();
        for (HashMap<String, String> row : dbHelper.getAllOrder()) {
            AllOrderList order = new AllOrderList();
            order.setOrder_id(row.get(DBHelper.ORDER_ID));
            order.setShop_id(row.get(DBHelper.ORDER_SHOP_ID));
            // Each order makes its own shop query; with no matching shop the id is shown in place
            // of the name.
            ArrayList<HashMap<String, String>> shop = dbHelper.getAllShop(order.getShop_id());
            order.setShop_name(shop.isEmpty() ? order.getShop_id() : shop.get(0).get(DBHelper.SHOP_NAME));
            order.setOrder_date(SharedP.formatTime(row.get(DBHelper.ORDER_TIME)));
            order.setOrderType(row.get(DBHelper.ORDER_TYPE));
            order.setDetail(row.get(DBHelper.ORDER_REASON));
            order.setStatus(row.get(DBHelper.ORDER_STATUS));
            orderList.add(order);
        }
        orderAdapter.notifyDataSetChanged();
    }

    private void deleteCall(final AllOrderList order) {
        // One writable database is opened here and used both for the check and, later, for the
        // delete in the confirm handler.
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        // A call that fails the check gets only a toast and no dialog, so deleteOrder is reached
        // only for calls that passed it.
        if (!dbHelper.checkOrderForDelete(database, order.getOrder_id())) {
            Toast.makeText(this, "Only a productive call of the last 24 hours can be deleted.", Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("Delete this call?")
                .setMessage(order.getShop_name())
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dbHelper.deleteOrder(database, order.getOrder_id());
                        // The list is reloaded from the database instead of removing one item, so
                        // every row shows what deleteOrder left stored.
                        setCallData();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up in the action bar, enabled in onCreate, acts as back and leaves the screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
