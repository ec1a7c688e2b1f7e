/*
 * Binds a withdrawal account as member2, who is logged in by setUp, and checks that the binding
 * holds. One test binds a bank card and the other an Alipay account. Each first submits bad input
 * and gets a toast, then fills the form and waits for the screen to finish. assertBound then
 * checks that the withdrawal screen shows the three account fields. It clears the stored user
 * info, logs in again and checks that the returned preferences hold the same three values.
 */
package com.fenbera.activity;

import static com.fenbera.TestSupport.answerDialog;
import static com.fenbera.TestSupport.login;
import static com.fenbera.TestSupport.waitFor;
import static com.fenbera.utils.SharedPreferencesUtil.GetStringConfig;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenbera.utils.SharedPreferencesUtil;
import com.mivato.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;

/** Bind a bank card (BankCardVerify2) or an Alipay account (BankCardVerify3), as member2. */
@RunWith(RobolectricTestRunner.class)
public class BankCardVerifyTest {

	private AppServer server;

	@Before
	public void setUp() {
		server = AppServer.start();
		// Both bind screens read the logged-in user's stored details, so the login comes first.
		login("member2");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void select(Activity a, int id, int position) {
		((Spinner) a.findViewById(id)).setSelection(position);
		// Idling runs the spinner's selection callback before the next step. For the province
		// spinner, that step may be choosing a city.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The withdrawal screen shows the stored account, and the next login brings it back from the server. */
	private static void assertBound(String bank, String number, String name) {
		TixianActivity tixian = Robolectric.buildActivity(TixianActivity.class).setup().get();
		// The three texts are joined so that one assertion compares bank, number and name
		// together.
		assertEquals(bank + number + name, text(tixian, R.id.tv_kahuhang) + text(tixian, R.id.tv_yinhangkahao)
				+ text(tixian, R.id.tv_chikaren));
		// Clearing the stored info first means the values checked next can only come from the new
		// login's answer.
		SharedPreferencesUtil.ClearUserInfoConfig();
		login("member2");
		assertEquals(bank + number + name,
				GetStringConfig("User_IssuingBank") + GetStringConfig("User_CardNumber") + GetStringConfig("User_CardName"));
	}

	@Test
	public void bindsABankCard() {
		BankCardVerify2 a = Robolectric.buildActivity(BankCardVerify2.class).setup().get();
		// Submitting before a bank is chosen is refused with a toast.
		a.findViewById(R.id.submit).performClick();
		assertEquals("请选择开户行", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.rl_yinhang).performClick();
		// The bank is picked from a list dialog opened by rl_yinhang. Item 1 fills
		// tv_yinhang_content.
		shadowOf(answerDialog()).clickOnItem(1);
		assertEquals("中国建设银行", text(a, R.id.tv_yinhang_content));
		type(a, R.id.et_fenhang, "深圳南山支行");
		// Province index 18 and then city index 2 give the pair asserted just below. The city is
		// set after the province has been applied.
		select(a, R.id.sp_province, 18);
		select(a, R.id.sp_city, 2);
		assertEquals("广东深圳", ((Spinner) a.findViewById(R.id.sp_province)).getSelectedItem() + ""
				+ ((Spinner) a.findViewById(R.id.sp_city)).getSelectedItem());
		type(a, R.id.et_card, "6217000012345678");
		type(a, R.id.et_username, "王小明");
		a.findViewById(R.id.submit).performClick();
		waitFor(a::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// A bank card binding stores "BankCard" as the payment method. The Alipay test expects
		// "Alipay".
		assertEquals("BankCard", GetStringConfig("User_PaymentMethod"));
		assertBound("中国建设银行", "6217000012345678", "王小明");
	}

	@Test
	public void bindsAnAlipayAccount() {
		BankCardVerify3 a = Robolectric.buildActivity(BankCardVerify3.class).setup().get();
		// The ID field starts filled with the stored ID number.
		assertEquals("110101199202022345", text(a, R.id.et_id));
		type(a, R.id.et_card, "wangxm@example.com");
		type(a, R.id.et_username, "wang");
		a.findViewById(R.id.submit).performClick();
		// The Latin name "wang" is refused with a toast, and the screen stays open.
		assertEquals("请输入正确的姓名", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_username, "王小明");
		a.findViewById(R.id.submit).performClick();
		waitFor(a::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("Alipay", GetStringConfig("User_PaymentMethod"));
		assertBound("支付宝", "wangxm@example.com", "王小明");
	}
}
