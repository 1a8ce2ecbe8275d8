/*
 * Tests the pay-success records in DBManagerOperation. Records are stored by order id with a
 * channel, a JSON body and a try count that starts at 0. They are listed with
 * queryAllSendPaySuccessRecord, which returns every column as a string. A record is removed either
 * by deleting it or by passing its third retry. init must be called before any other call.
 */
package com.xiaomi.mgp.sdk.db;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pay records that PayDataManager resends: saved, found, retried and deleted in mi_mgp_db. */
@RunWith(RobolectricTestRunner.class)
public class DBManagerOperationTest {

	/**
	 * This searches the whole table and returns null if no record has the order id.
	 */
	private static Map<String, String> record(String orderId) {
		for (Map<String, String> r : DBManagerOperation.queryAllSendPaySuccessRecord()) {
			if (orderId.equals(r.get("order_id"))) {
				return r;
			}
		}
		return null;
	}

	@Test
	public void payRecordsAreKeptUntilDeletedOrRetriedThreeTimes() throws Exception {
		DBManagerOperation.init(RuntimeEnvironment.getApplication());
		JSONObject post = new JSONObject().put("receipt", "r-1").put("price", 600);
		// an order id with a quote must be stored and matched as a value, not as SQL
		DBManagerOperation.recordPaySuccess("o'1", 1, post);
		DBManagerOperation.recordPaySuccess("o2", 2, new JSONObject());

		ArrayList<Map<String, String>> all = DBManagerOperation.queryAllSendPaySuccessRecord();
		assertEquals(2, all.size());
		Map<String, String> first = record("o'1");
		assertEquals("1", first.get("channel_id"));
		// Values come back as strings, and a new record starts with a try count of "0".
		assertEquals("0", first.get("try_count"));
		// The post JSON is stored as text and parses back with its fields intact.
		assertEquals(600, new JSONObject(first.get("post_json")).getInt("price"));

		// Three updates raise the count 0, 1, 2, 3; the other record is not touched.
		for (int i = 1; i <= 3; i++) {
			DBManagerOperation.updatePaySuccessRecordTryCount("o'1");
			assertEquals(String.valueOf(i), record("o'1").get("try_count"));
		}
		assertEquals("0", record("o2").get("try_count"));
		// The fourth update, made at a count of 3, removes the record instead of raising the
		// count.
		DBManagerOperation.updatePaySuccessRecordTryCount("o'1");
		assertEquals(null, record("o'1"));

		// Deleting by order id removes the last record, leaving the table empty.
		DBManagerOperation.deletePaySuccessRecordByOrderid("o2");
		assertEquals(0, DBManagerOperation.queryAllSendPaySuccessRecord().size());
	}
}
