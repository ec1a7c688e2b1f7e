/*
 * Exercises the FOCUS, INFORMATION and ADD tabs as member1, each a PullToRefreshListView in
 * Mode.BOTH whose first page holds ten rows here. tab switches tabs and idles the main looper.
 * adapter unwraps the list's adapter, so counts and items come from the fragment's own adapter.
 * pull calls the fragment's OnRefreshListener2 directly through reflection. answered and settle
 * count completed tasks on the app's HTTP pool. This lets a test send two requests back to back,
 * wait until both are handled, and check that the list shows the second request's rows.
 */
package com.fenbera.fragment;

import static com.fenbera.TestSupport.httpPool;
import static com.fenbera.TestSupport.login;
import static com.fenbera.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.fenbera.activity.MainActivity;
import com.fenbera.activity.showimage.ImagePagerActivity;
import com.fenbera.bean.Rebate2;
import com.fenbera.bean.ShowOrder;
import com.fenbera.bean.Transaction;
import com.fenbera.httphelper.GetDataHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivato.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import standin.AppServer;

/** The order, income/expense and withdrawal-history tabs, as member1 against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ListFragmentsTest {

	/**
	 * Restarted for each test, so the cancel in one test does not affect another.
	 */
	private AppServer server;
	private MainActivity main;

	@Before
	public void setUp() {
		server = AppServer.start();
		main = login("member1");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Fragment tab(String tag) {
		main.mTabHost.setCurrentTabByTag(tag);
		// Idling attaches the tab's fragment before the lookup. Without it, findFragmentByTag
		// could return null.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static Adapter adapter(PullToRefreshListView lv) {
		ListAdapter a = lv.getRefreshableView().getAdapter();
		// ListView wraps its adapter when header or footer views exist. Counting through the
		// wrapper would include those views as rows.
		return a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a;
	}

	private static int count(PullToRefreshListView lv) {
		return adapter(lv).getCount();
	}

	/** Pulls the list as a user would, through the listener the fragment set on it. */
	@SuppressWarnings("unchecked")
	private static void pull(PullToRefreshListView lv, boolean up) throws Exception {
		// The listener is read from PullToRefreshBase's private field instead of simulating a
		// drag. If the field is renamed, getDeclaredField throws NoSuchFieldException.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(lv);
		if (up) {
			l.onPullUpToRefresh(lv);
		} else {
			l.onPullDownToRefresh(lv);
		}
	}

	private static void click(View tabs, int id) {
		tabs.findViewById(id).performClick();
	}

	/** Waits until no request is in flight, and returns how many the app's HTTP pool has answered. */
	private static long answered() {
		ThreadPoolExecutor pool = httpPool();
		// Both conditions are checked, because a request still waiting in the queue is not counted
		// as active.
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		return pool.getCompletedTaskCount();
	}

	/** Waits until the two requests sent since {@code before} have been answered and handled. */
	private static void settle(long before) {
		ThreadPoolExecutor pool = httpPool();
		// The count must match exactly two more completions. Any other number of requests never
		// meets this equality.
		waitFor(() -> pool.getCompletedTaskCount() == before + 2);
	}

	private static View row(PullToRefreshListView lv, int i) {
		// A null convertView forces the adapter to build a fresh row for item i.
		return adapter(lv).getView(i, null, lv.getRefreshableView());
	}

	@Test
	public void ordersByStatusPagingPushCancelAndReceipt() throws Exception {
		Fragment f = tab("FOCUS");
		PullToRefreshListView lv = f.getView().findViewById(R.id.lv);
		assertEquals(PullToRefreshBase.Mode.BOTH, lv.getMode());
		waitFor(() -> count(lv) == 10);
		pull(lv, true);
		// Pulling up appends the second page: 10 + 2 = 12. The next pull finds no further page,
		// and a pull down reloads only the first 10.
		waitFor(() -> count(lv) == 12);
		pull(lv, true); // HasNextPage false: nothing more
		waitFor(() -> !lv.isRefreshing());
		assertEquals(12, count(lv));
		pull(lv, false);
		waitFor(() -> count(lv) == 10);

		click(f.getView(), R.id.tv_homeview2);
		waitFor(() -> count(lv) == 4);
		View pending = row(lv, 0);
		assertEquals("待银行处理", ((TextView) pending.findViewById(R.id.tv_jyzt)).getText().toString());
		TextView push = pending.findViewById(R.id.iv_btn1), cancel = pending.findViewById(R.id.iv_btn2);
		assertEquals("催单 撤单", push.getText() + " " + cancel.getText());
		// VISIBLE is 0 while INVISIBLE and GONE are not. The OR therefore equals VISIBLE only when
		// both buttons are visible.
		assertEquals(View.VISIBLE, push.getVisibility() | cancel.getVisibility());
		pending.findViewById(R.id.iv_btn1).performClick();
		waitFor(() -> "已催单，订单HB20240522001将尽快处理".equals(ShadowToast.getTextOfLatestToast()));
		pending.findViewById(R.id.iv_btn2).performClick();
		// Cancelling removes the order from the pending tab, so its count drops from 4 to 3.
		waitFor(() -> count(lv) == 3);
		assertEquals("撤单成功", ShadowToast.getTextOfLatestToast());

		click(f.getView(), R.id.tv_homeview4);
		waitFor(() -> count(lv) == 4);
		// The order pushed and cancelled above now appears first under this tab.
		assertEquals("HB20240522001", ((ShowOrder) adapter(lv).getItem(0)).getCaseNumber());

		click(f.getView(), R.id.tv_homeview3);
		waitFor(() -> count(lv) == 5);
		View done = row(lv, 0);
		assertEquals(View.GONE, done.findViewById(R.id.iv_btn2).getVisibility());
		done.findViewById(R.id.iv_btn3).performClick();
		Intent receipt = shadowOf(main).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), receipt.getComponent().getClassName());
		assertEquals("HB20240521002", receipt.getStringExtra("CaseNumber"));
		// Robolectric records the intent without starting the activity, so it is built here from
		// that intent.
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, receipt).setup().get();
		waitFor(() -> pager.findViewById(R.id.image) != null
				&& ((ImageView) pager.findViewById(R.id.image)).getDrawable() != null);
		pager.findViewById(R.id.image).performClick();
		assertTrue(pager.isFinishing());
		long before = answered();
		click(f.getView(), R.id.tv_homeview1);
		click(f.getView(), R.id.tv_homeview2); // before the first page of 全部 is in
		// 3 is the pending tab's count after the cancel. The list must show the second tab's rows,
		// not the 全部 page requested just before it.
		settle(before);
		assertEquals(3, count(lv));
	}

	@Test
	public void incomeAndExpenseByTypeWithPaging() throws Exception {
		Fragment f = tab("INFORMATION");
		PullToRefreshListView lv = f.getView().findViewById(R.id.lv);
		assertEquals(PullToRefreshBase.Mode.BOTH, lv.getMode());
		waitFor(() -> count(lv) == 10);
		pull(lv, true);
		// One pull up adds three rows: 10 + 3 = 13.
		waitFor(() -> count(lv) == 13);
		click(f.getView(), R.id.tv_homeview2);
		waitFor(() -> count(lv) == 8);
		// Item 7 is the last of the 8 rows, so the type filter holds to the end of the list.
		assertEquals("收入", ((Transaction) adapter(lv).getItem(7)).getType());
		click(f.getView(), R.id.tv_homeview3);
		waitFor(() -> count(lv) == 5);
		assertEquals("支出", ((Transaction) adapter(lv).getItem(0)).getType());
		long before = answered();
		click(f.getView(), R.id.tv_homeview1);
		click(f.getView(), R.id.tv_homeview2); // before the first page of 全部 is in
		settle(before);
		// 8 is the income count seen above, not the 全部 count.
		assertEquals(8, count(lv));
	}

	@Test
	public void withdrawalHistoryWithPaging() throws Exception {
		// nine more small withdrawals, so the history has 11 rows: two pages
		AtomicInteger done = new AtomicInteger();
		for (int i = 0; i < 9; i++) {
			GetDataHelper.withdraw("1", "银行卡", "中国工商银行", "6222020200001234567", "张三", "13800000001", 2,
					new GetDataHelper.Callback() {
						public void onSuccess(Object result) {
							done.incrementAndGet();
						}

						public void onFail(String message) {
						}
					});
		}
		// All nine must succeed before the tab opens, so its first load already includes them.
		waitFor(() -> done.get() == 9);
		Fragment f = tab("ADD");
		// This tab's list has the id lv2, not lv.
		PullToRefreshListView lv = f.getView().findViewById(R.id.lv2);
		assertEquals(PullToRefreshBase.Mode.BOTH, lv.getMode());
		waitFor(() -> count(lv) == 10);
		pull(lv, true);
		waitFor(() -> count(lv) == 11);
		Rebate2 last = (Rebate2) adapter(lv).getItem(10);
		assertEquals("TX20240420001", last.getCaseNumber());
		TextView status = row(lv, 10).findViewById(R.id.tv_status);
		assertEquals("已处理", status.getText().toString());
		// A processed row uses the app_theme_text colour, while row 0 is drawn in #333333 instead.
		assertEquals(main.getResources().getColor(R.color.app_theme_text), status.getCurrentTextColor());
		assertEquals(Color.parseColor("#333333"), ((TextView) row(lv, 0).findViewById(R.id.tv_status)).getCurrentTextColor());
		long before = answered();
		pull(lv, false);
		pull(lv, false); // again before the first reload is in
		settle(before);
		// Two reloads of the first page must leave one page of 10 rows, not 20.
		assertEquals(10, count(lv));
	}
}
