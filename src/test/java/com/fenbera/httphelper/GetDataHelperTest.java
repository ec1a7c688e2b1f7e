/*
 * Calls GetDataHelper directly against a fresh AppServer. Before each test, logIn fetches the pay
 * methods, logs in as member1 and stores UserName in SharedPreferences. answer turns a
 * callback-based call into a JSONObject. A failure becomes {"fail":true}, so any assertion on an
 * expected key then fails. The tests check that new orders come back through getOrders, then cover
 * reader binding, countries and card checks, the withdrawal balance, one-time messages and the
 * version lookup.
 */
package com.fenbera.httphelper;

import static com.fenbera.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenbera.TestSupport;
import com.fenbera.bean.PayOrder;
import com.fenbera.bean.VersionsData;
import com.fenbera.utils.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import standin.AppServer;

/** GetDataHelper's calls that no screen makes, answered from the server stand-in's state. */
@RunWith(RobolectricTestRunner.class)
public class GetDataHelperTest {

	private AppServer server;

	@Before
	public void logIn() throws Exception {
		server = AppServer.start();
		// getPayMethods reports Success as 2 here, while login reports 1. The test takes each
		// value as the call returns it.
		assertEquals(2, answer(GetDataHelper::getPayMethods).getInt("Success"));
		assertEquals(1, answer(cb -> GetDataHelper.login("member1", TestSupport.PASSWORD, cb)).getInt("Success"));
		SharedPreferencesUtil.SetStringConfig("UserName", "member1");
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Makes one call and waits for what it hands its callback (a failure reads {"fail":true}). */
	private static JSONObject answer(Consumer<GetDataHelper.Callback> call) throws Exception {
		// A one-element array lets the callback, which may run on another thread, hand back its
		// result. A success whose result is null looks like no answer, and the wait continues.
		Object[] got = new Object[1];
		call.accept(new GetDataHelper.Callback() {
			@Override
			public void onSuccess(Object result) {
				got[0] = result;
			}

			@Override
			public void onFail(String message) {
				got[0] = "{\"fail\":true}";
			}
		});
		waitFor(() -> got[0] != null);
		// Every success result is expected to be JSON text. Any other type throws
		// ClassCastException here.
		return new JSONObject((String) got[0]);
	}

	@Test
	public void newOrdersShowAmongThePendingOrders() throws Exception {
		PayOrder card = new PayOrder();
		card.setRmbMoney("300");
		card.setRateMoney("342.00");
		card.setCountryId("1");
		card.setPayText("6222000011112222");
		card.setCardName("王五");
		card.setPayPassword("654321");
		String logged = card.toString(); // what a log line or debugger shows
		// toString must not show the password, the cardholder name or the card number.
		assertFalse(logged.contains("654321") || logged.contains("王五") || logged.contains("6222000011112222"));
		String paid = answer(cb -> GetDataHelper.payOrder(card, cb)).getJSONObject("Body").getString("CaseNumber");
		// The same PayOrder is reused for the quick payment, with a new card number and country.
		card.setKahao("6222000033334444");
		card.setCountryId("2");
		String quick = answer(cb -> GetDataHelper.newPayOrder(card, cb)).getJSONObject("Body").getString("CaseNumber");
		File receipt = File.createTempFile("receipt", ".png");
		// The three bytes only give the upload an existing file to send.
		Files.write(receipt.toPath(), new byte[] { 1, 2, 3 });
		JSONObject submitted = answer(cb -> GetDataHelper.submitHuaBeiOrder("88", "100.32", "1", "pay@example.com", "赵六",
				receipt.getPath(), cb));
		String huabei = submitted.getJSONObject("Body").getString("CaseNumber");

		JSONObject orders = answer(cb -> GetDataHelper.getOrders(0, 2, cb));
		JSONArray rows = orders.getJSONArray("Body");
		// Newest first: the Huabei order, then the quick payment, then the card payment.
		assertEquals(huabei, rows.getJSONObject(0).getString("CaseNumber"));
		assertEquals("100.32", rows.getJSONObject(0).getString("RateMoney"));
		assertEquals("赵六", rows.getJSONObject(0).getString("CardName"));
		assertEquals(quick, rows.getJSONObject(1).getString("CaseNumber"));
		assertEquals("日本", rows.getJSONObject(1).getString("Country"));
		// This is 300 RMB at Japan's 20.50 rate (300 × 20.50 = 6150.00), not the 342.00 set on the
		// order.
		assertEquals("6150.00", rows.getJSONObject(1).getString("RateMoney"));
		assertEquals(paid, rows.getJSONObject(2).getString("CaseNumber"));
		assertEquals("6222000011112222", rows.getJSONObject(2).getString("CardNumber"));
		for (int i = 0; i < rows.length(); i++) {
			assertEquals("待银行处理", rows.getJSONObject(i).getString("CaseStatus"));
		}
		// The three new orders plus the member's other pending orders make seven rows.
		assertEquals(7, rows.length());
		assertTrue(answer(cb -> GetDataHelper.getOrders(0, 1, cb)).getBoolean("HasNextPage"));
	}

	@Test
	public void readerCountriesMethodsAndCardChecks() throws Exception {
		assertEquals(1, answer(cb -> GetDataHelper.bindBluetooth("member1", "MP-0001", "00:11:22:33:44:55", cb)).getInt("Success"));
		assertEquals(1, answer(cb -> GetDataHelper.unBindBluetooth("member1", cb)).getInt("Success"));
		// A second unbind fails, because the first one already removed the binding.
		assertEquals("未绑定读卡器", answer(cb -> GetDataHelper.unBindBluetooth("member1", cb)).getString("ResponseMsg"));

		assertEquals("快速付款", answer(GetDataHelper::getPayMethods).getJSONArray("Body").getJSONObject(1).getString("MethodName"));
		assertEquals(3, answer(cb -> GetDataHelper.getPayCountries("member1", cb)).getJSONArray("Body").length());
		JSONArray all = answer(GetDataHelper::getAllCountries).getJSONArray("Body");
		assertEquals("韩国", all.getJSONObject(3).getString("CountryName"));

		assertEquals(1, answer(cb -> GetDataHelper.bankVerify("110101199001011234", "13800000001", "张三",
				"6222020200001234567", "", cb)).getInt("Success"));
		// The two calls differ only in the phone number, so the check depends on the phone
		// matching.
		assertEquals(0, answer(cb -> GetDataHelper.bankVerify("110101199001011234", "13900000009", "张三",
				"6222020200001234567", "", cb)).getInt("Success"));
	}

	@Test
	public void withdrawalMovesTheAvailableBalance() throws Exception {
		JSONObject hk = answer(GetDataHelper::withdrawAmount).getJSONArray("Body").getJSONObject(0);
		assertEquals("香港", hk.getString("Country"));
		assertEquals("1280.50", hk.getString("AvailableAmount"));

		assertEquals(1, answer(cb -> GetDataHelper.withdraw("200.50", "银行卡", "中国工商银行", "6222020200001234567", "张三",
				"13800000001", 1, cb)).getInt("Success"));
		JSONObject amounts = answer(GetDataHelper::huaBeiAmount).getJSONObject("Body");
		// 1280.50 − 200.50 = 1080.00 is left available.
		assertEquals("1080.00", amounts.getString("AvailableAmount"));
		assertEquals("1000.50", amounts.getString("TotalUnpaiedAmount"));
		JSONObject latest = answer(cb -> GetDataHelper.getWithdrawHistory(0, cb)).getJSONArray("Body").getJSONObject(0);
		assertEquals("200.50", latest.getString("Amount"));
		assertEquals("未处理", latest.getString("Status"));
		// 1080.01 is one cent more than the 1080.00 now available.
		assertEquals("可提现余额不足", answer(cb -> GetDataHelper.withdraw("1080.01", "银行卡", "中国工商银行",
				"6222020200001234567", "张三", "13800000001", 1, cb)).getString("ResponseMsg"));
	}

	@Test
	public void newMessagesOnceAndTheLatestVersion() throws Exception {
		assertEquals(3, answer(cb -> GetDataHelper.message(2, cb)).getJSONArray("Body").length());
		// Each message is returned only once, so the same call right after returns an empty list.
		assertEquals(0, answer(cb -> GetDataHelper.message(2, cb)).getJSONArray("Body").length());

		// Unlike the other calls, this one returns its result directly instead of through a
		// callback.
		VersionsData version = GetDataHelper.getServerVerVersion();
		assertEquals(1, version.getCode());
		assertEquals("1.0", version.getVersion());
		assertEquals(GetDataHelper.SERVER + "/apk/HuabeiShouyin.apk", version.getUrl());
	}
}
