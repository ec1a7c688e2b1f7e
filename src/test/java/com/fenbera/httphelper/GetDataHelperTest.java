package com.fenbera.httphelper;

import static com.fenbera.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.fenbera.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppServer;

@RunWith(RobolectricTestRunner.class)
public class GetDataHelperTest {

	private AppServer server;

	@Before
	public void start() {
		server = AppServer.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Posts through one GetDataHelper call and returns the answer it hands back. */
	private static JSONObject answer(java.util.function.Consumer<GetDataHelper.Callback> call) throws Exception {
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
		return new JSONObject((String) got[0]);
	}

	@Test
	public void login() throws Exception {
		JSONObject j = answer(cb -> GetDataHelper.login("member1", "123456", cb));
		assertEquals(1, j.getInt("Success"));
		assertEquals("通过", j.getJSONObject("Body").getString("Status"));
		assertEquals(0, answer(cb -> GetDataHelper.login("expired1", "123456", cb)).getInt("Success"));
		server.stop();
		server = AppServer.start();
		assertEquals(0, answer(cb -> GetDataHelper.login("member1", "654321", cb)).getInt("Success"));
	}
}
