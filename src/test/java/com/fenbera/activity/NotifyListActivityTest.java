/*
 * Exercises NotifyListActivity's two lists and the complaint form it opens, against a fresh
 * AppServer per test. Each list is a PullToRefreshListView whose inner ListView wraps the data
 * adapter in a HeaderViewListAdapter, so rows() unwraps it to count and read items. The test files
 * a complaint through ComplaintsActivity and checks that it appears first in the complaint list
 * once that list reloads.
 */
package com.fenbera.activity;

import static com.fenbera.TestSupport.login;
import static com.fenbera.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenbera.bean.Complaints;
import com.fenbera.bean.Notify;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivato.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;

/** System notices, my complaints, filing a complaint (ComplaintsActivity). */
@RunWith(RobolectricTestRunner.class)
public class NotifyListActivityTest {

	private AppServer server;

	@Before
	public void setUp() {
		server = AppServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static ListAdapter rows(NotifyListActivity a, int id) {
		// The cast relies on the ListView having wrapped its adapter in a HeaderViewListAdapter,
		// as it does once header or footer views are added.
		return ((HeaderViewListAdapter) ((PullToRefreshListView) a.findViewById(id)).getRefreshableView().getAdapter())
				.getWrappedAdapter();
	}

	@Test
	public void noticesMyComplaintsAndANewOne() {
		login("member1");
		NotifyListActivity a = Robolectric.buildActivity(NotifyListActivity.class).setup().get();
		// member1's notices load as three rows and its complaints as one.
		waitFor(() -> rows(a, R.id.lv).getCount() == 3);
		assertEquals("五一假期提现安排", ((Notify) rows(a, R.id.lv).getItem(0)).getSubject());
		// tv_homeview2 switches to the complaint list lv2 and hides the notice list lv.
		a.findViewById(R.id.tv_homeview2).performClick();
		waitFor(() -> rows(a, R.id.lv2).getCount() == 1);
		assertEquals(View.GONE, a.findViewById(R.id.lv).getVisibility());
		assertEquals("提现到账慢", ((Complaints) rows(a, R.id.lv2).getItem(0)).getSubject());

		a.findViewById(R.id.title_right).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		ComplaintsActivity c = Robolectric.buildActivity(ComplaintsActivity.class, next).setup().get();
		((EditText) c.findViewById(R.id.et_body)).setText("五月二十二日的订单至今未处理。");
		// With the subject still empty, the form is refused with a toast and nothing is sent.
		c.findViewById(R.id.btn_OK).performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) c.findViewById(R.id.et_subject)).setText("订单未处理");
		c.findViewById(R.id.btn_OK).performClick();
		waitFor(c::isFinishing);
		assertEquals("投诉成功", ShadowToast.getTextOfLatestToast());

		// the list reloads on a tab switch; the new complaint is first, not yet handled
		a.findViewById(R.id.tv_homeview1).performClick();
		a.findViewById(R.id.tv_homeview2).performClick();
		waitFor(() -> rows(a, R.id.lv2).getCount() == 2);
		// A null convertView makes the adapter inflate a fresh row, so its texts can be read
		// outside a laid-out list.
		View row = rows(a, R.id.lv2).getView(0, null, null);
		assertEquals("订单未处理 未处理", ((TextView) row.findViewById(R.id.iv_name)).getText() + " "
				+ ((TextView) row.findViewById(R.id.tv_Results)).getText());
	}
}
