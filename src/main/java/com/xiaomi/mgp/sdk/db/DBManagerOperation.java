/*
 * Wraps a shared database operation object with helpers for two tables. One table tracks created
 * orders with a state code and a query counter; the other stores successful-payment payloads with
 * a retry counter. init must run first, because every other method uses the static field it sets.
 * Both update methods read rows by order id, then either bump the counter and write it back keyed
 * on order_id, or delete the row once the counter has reached 3.
 */
package com.xiaomi.mgp.sdk.db;

import android.content.ContentValues;
import android.content.Context;

import com.xiaomi.mgp.sdk.db.base.BaseDBManagerOperation;
import com.xiaomi.mgp.sdk.db.base.DataBaseTypeEnum;
import com.xiaomi.mgp.sdk.db.helper.DatabaseTableHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class DBManagerOperation {

    /**
     * Null until init runs, and every method dereferences it.
     */
    private static BaseDBManagerOperation sBaseDBManagerOperation;

    public static void init(Context context) {
        // Passes the application context rather than the caller's context. Each call reassigns the
        // field.
        sBaseDBManagerOperation = BaseDBManagerOperation.getBaseDBManagerOperation(new DatabaseTableHelper(context.getApplicationContext()));
    }

    /********************下单记录表 START ***************/
    public static void saveOrderCreated(String orderid, int orderStateCode) {
        // New orders start at query count 0; only updateOrderRecord advances the count.
        ContentValues params = new ContentValues();
        params.put("order_id", orderid);
        params.put("order_state_code", orderStateCode);
        params.put("order_query_count", 0);

        sBaseDBManagerOperation.save("mgp_order_table", params);
    }

    public static void updateOrderRecord(String orderId, int orderStateCode) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("order_id", orderId);

        ArrayList<String> idList = new ArrayList<String>();
        idList.add("order_id");
        idList.add("order_state_code");
        idList.add("order_query_count");

        // If no row matches this order_id, the loop below does nothing, so an order never saved is
        // not inserted here.
        ArrayList<Map<String, String>> data = sBaseDBManagerOperation.allPrecisionFindByIdList("mgp_order_table", params, idList);
        Iterator<Map<String, String>> it = data.iterator();
        while (it.hasNext()) {
            Map<String, String> record = it.next();
            // The count comes back as a string and must parse as an int, or Integer.parseInt
            // throws NumberFormatException.
            int queryCount = Integer.parseInt(record.get("order_query_count"));
            String orderid = record.get("order_id");

            // drop the record once it has been queried 3 times
            if (queryCount >= 3) {
                deleteOrderRecord(orderid);
            } else {
                // Example: a row at count 2 is written back as 3. The next call finds 3 and
                // deletes the row instead of writing 4.
                queryCount++;
                ContentValues So = new ContentValues();
                // Uses the method's orderId argument, and stores the latest state code in place of
                // the old one.
                So.put("order_id", orderId);
                So.put("order_state_code", orderStateCode);
                So.put("order_query_count", queryCount);

                // Written back keyed on order_id, typed as a string column, so the row just read
                // for this order is the target.
                sBaseDBManagerOperation.addOrUpdate("mgp_order_table", "order_id", So, DataBaseTypeEnum.STRING);
            }
        }
    }

    public static void deleteOrderRecord(String orderId) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("order_id", orderId);
        sBaseDBManagerOperation.deleteAnd("mgp_order_table", param);
    }
    /********************下单记录表 END**********************/


    /*****************支付成功的信息表*****/
    public static void recordPaySuccess(String orderid, int serviceCode, JSONObject postJson) {
        ContentValues pvs = new ContentValues();
        pvs.put("order_id", orderid);
        pvs.put("channel_id", serviceCode);
        // postJson must be non-null because toString is called on it; the JSON is stored as text.
        pvs.put("post_json", postJson.toString());
        // Retry counter starts at 0; updatePaySuccessRecordTryCount advances it.
        pvs.put("try_count", 0);
        sBaseDBManagerOperation.save("mgp_pay_table", pvs);
    }

    public static void deletePaySuccessRecordByOrderid(String orderId) {
        Map<String, String> param1 = new HashMap<String, String>();
        param1.put("order_id", orderId);
        sBaseDBManagerOperation.deleteAnd("mgp_pay_table", param1);
    }

    public static ArrayList<Map<String, String>> queryAllSendPaySuccessRecord() {
        ArrayList<String> idList = new ArrayList<String>();
        idList.add("order_id");
        idList.add("channel_id");
        idList.add("post_json");
        idList.add("try_count");
        // Returns all rows of the pay table with these four columns. channel_id and try_count come
        // back as strings in each map.
        ArrayList<Map<String, String>> data = sBaseDBManagerOperation.findByAll("mgp_pay_table", idList);
        return data;
    }

    public static void updatePaySuccessRecordTryCount(String orderId) {

        HashMap<String, String> params1 = new HashMap<String, String>();
        params1.put("order_id", orderId);

        ArrayList<String> idList1 = new ArrayList<String>();
        idList1.add("order_id");
        idList1.add("try_count");

        // Only order_id and try_count are read, and the write-back below sets only those two
        // columns.
        ArrayList<Map<String, String>> data = sBaseDBManagerOperation.allPrecisionFindByIdList("mgp_pay_table", params1, idList1);

        Iterator<Map<String, String>> it = data.iterator();
        while (it.hasNext()) {
            Map<String, String> record = it.next();
            int tryCount = Integer.parseInt(record.get("try_count"));
            String orderid = record.get("order_id");
            // drop the record once it has been retried 3 times
            if (tryCount >= 3) {
                deletePaySuccessRecordByOrderid(orderid);
            } else {
                // Example: try_count goes 0 to 1 to 2 to 3 over three calls, and the fourth call
                // deletes the row.
                tryCount++;

                ContentValues So = new ContentValues();
                So.put("try_count", tryCount);
                So.put("order_id", orderId);

                sBaseDBManagerOperation.addOrUpdate("mgp_pay_table", "order_id", So, DataBaseTypeEnum.STRING);
            }
        }
    }
    /*****************支付成功的记录*****/


}
