/*
 * Shows a paged, pull-to-refresh list of transactions filtered by one of three tabs, loading each
 * page through GetDataHelper.transaction. getDate sends the current page and tab, and its callback
 * parses the JSON reply, records whether more pages exist, and posts the parsed rows to myHandler
 * tagged with that page and tab. myHandler either replaces the shared transactionList (page 0) or
 * appends to it, then advances mPage. Switching tabs or pulling down resets mPage to 0 before
 * fetching; pulling up fetches the next page only while hasNextPage is set.
 */
package com.fenbera.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivato.R;
import com.fenbera.activity.MainActivity;
import com.fenbera.adapter.ConsumptionListAdapter;
import com.fenbera.bean.Transaction;
import com.fenbera.httphelper.GetDataHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumptionListFragment extends Fragment implements
		View.OnClickListener {
	private View mview;
	private TextView title_left, title_center, title_right;
	private TextView tv_homeview1, tv_homeview2, tv_homeview3;
	private ConsumptionListAdapter consumptionListAdapter;
	private PullToRefreshListView lv;
	private static final int ONSUCCESS = 1234567;
	private static final int ONFAIL = 654321;
	/**
	 * Rows of every page loaded so far for the current tab; the adapter is always handed this
	 * whole list after each change.
	 */
	private ArrayList<Transaction> transactionList = new ArrayList<Transaction>();
	/**
	 * Zero-based index of the next page to request; it grows only when a non-empty page is
	 * appended, so after an empty page a later pull-up asks for the same page again.
	 */
	private int mPage;
	/**
	 * Selected tab, 1 to 3, sent as the filter; starting at 1 makes the first load use the first
	 * tab.
	 */
	private int mStatus = 1;
	/**
	 * Overwritten from HasNextPage on each parsed reply, whatever its Success code; optBoolean
	 * yields false when the key is absent.
	 */
	private boolean hasNextPage = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cast here because initView and getDate, run from onActivityCreated, use mainActivity; a
		// host that is not a MainActivity throws ClassCastException.
		mainActivity = (MainActivity) getActivity();
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isHidden")) {
			getFragmentManager().beginTransaction().hide(this).commit();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written as true whether or not the fragment is hidden, so any instance restored with
		// saved state is hidden by onCreate.
		outState.putBoolean("isHidden", true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mview = inflater.inflate(R.layout.activity_consumption, container,
				false);
		return mview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first: the request callbacks and myHandler use lv and the adapter it
		// sets up.
		initView();
		getDate();
	}

	private void initView() {
		title_left = (TextView) mview.findViewById(R.id.title_left);
		title_center = (TextView) mview.findViewById(R.id.title_center);
		title_right = (TextView) mview.findViewById(R.id.title_right);
		title_center.setText("收支明细");

		tv_homeview1 = (TextView) mview.findViewById(R.id.tv_homeview1);
		tv_homeview2 = (TextView) mview.findViewById(R.id.tv_homeview2);
		tv_homeview3 = (TextView) mview.findViewById(R.id.tv_homeview3);
		lv = (PullToRefreshListView) mview.findViewById(R.id.lv);

		title_left.setOnClickListener(this);
		tv_homeview1.setOnClickListener(this);
		tv_homeview2.setOnClickListener(this);
		tv_homeview3.setOnClickListener(this);

		consumptionListAdapter = new ConsumptionListAdapter(mainActivity);
		lv.setAdapter(consumptionListAdapter);
		// Covers both pull directions: down reloads, up loads more.
		lv.setOnRefreshListener(new MyOnRefreshListener(lv));
	}

	private void getDate() {
		mainActivity.showProgressDialog();
		// The page and tab this request is for go with its result to myHandler.
		final int page = mPage, status = mStatus;
		GetDataHelper.transaction("", mPage, mStatus,
				new GetDataHelper.Callback() {

					@Override
					public void onSuccess(Object object) {
						mainActivity.hideProgress();
						// Ends the pull spinner whichever gesture started the load; for a tab
						// switch there is no spinner and the call has nothing to stop.
						lv.onRefreshComplete();
						try {
							JSONObject jsonObject = new JSONObject(
									(String) object);
							// optInt gives 0 when Success is missing; then, as for any code
							// besides 1 and 2, nothing is posted and the list stays as it was.
							int code = jsonObject.optInt("Success");
							hasNextPage = jsonObject.optBoolean("HasNextPage");
							if (code == 1) {
								ArrayList<Transaction> list = Transaction
										.json2Object((String) object);
								Message message = new Message();
								message.what = ONSUCCESS;
								message.obj = list;
								// The captured copies are sent, not mPage and mStatus, because
								// those fields may have changed by the time the reply arrives.
								message.arg1 = page;
								message.arg2 = status;
								myHandler.sendMessage(message);
							} else if (code == 2) {
								mainActivity.goLogin(true);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(String msg) {
						lv.onRefreshComplete();
						mainActivity.hideProgress();
						// Failures are tagged too, so a failed first page can still empty the list
						// for its own tab.
						Message message = new Message();
						message.what = ONFAIL;
						message.arg1 = page;
						message.arg2 = status;
						myHandler.sendMessage(message);
						Toast.makeText(mainActivity, "网络请求失败，请检查网络",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * The no-argument Handler is bound to the Looper of the thread that creates the fragment, so
	 * list changes happen on that thread.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A result for another tab or page is stale: since its request was sent the tab was
			// switched, the list reloaded or that page already added.
			if (msg.arg1 != mPage || msg.arg2 != mStatus) {
				return;
			}
			switch (msg.what) {
			case ONFAIL:
				// A failed first page empties the list so rows of the previous tab do not remain;
				// a failed later page keeps what is shown.
				if (mPage == 0) {
					transactionList.clear();
					consumptionListAdapter.setContent(transactionList);
				}
				break;

			case ONSUCCESS:
				// Example: page 0 returns 10 rows, so the list holds 10 and mPage becomes 1; page
				// 1 returns 10, giving 20 and mPage 2. If two pull-ups both asked for page 1, the
				// second reply carries arg1 1 against mPage 2 and is dropped.
				if (mPage == 0) {
					transactionList.clear();
				}
				ArrayList<Transaction> list = (ArrayList<Transaction>) msg.obj;
				if (list.size() != 0) {
					transactionList.addAll(list);
					mPage++;
				}
				consumptionListAdapter.setContent(transactionList);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View view) {
		// Tapping the tab already shown does nothing and does not reload.
		switch (view.getId()) {
		case R.id.tv_homeview1:
			if (mStatus != 1) {
				setSecondtitlebar(1);
			}
			break;

		case R.id.tv_homeview2:
			if (mStatus != 2) {
				setSecondtitlebar(2);
			}
			break;

		case R.id.tv_homeview3:
			if (mStatus != 3) {
				setSecondtitlebar(3);
			}
			break;
		}
	}

	/**
	 * Sets mStatus, highlights the chosen tab while greying the other two, then reloads from page
	 * 0; callers pass only 1 to 3.
	 */
	private void setSecondtitlebar(int pager) {
		switch (pager) {
		case 1:
			mStatus = 1;
			tv_homeview1.setTextColor(mainActivity.getResources().getColor(
					R.color.app_theme_text));
			tv_homeview1.setBackgroundResource(R.drawable.shpen_btn);
			tv_homeview2.setTextColor(Color.parseColor("#999999"));
			tv_homeview2.setBackgroundResource(R.drawable.shpen_btn_gray);
			tv_homeview3.setTextColor(Color.parseColor("#999999"));
			tv_homeview3.setBackgroundResource(R.drawable.shpen_btn_gray);
			break;

		case 2:
			mStatus = 2;
			tv_homeview1.setTextColor(Color.parseColor("#999999"));
			tv_homeview1.setBackgroundResource(R.drawable.shpen_btn_gray);
			tv_homeview2.setTextColor(mainActivity.getResources().getColor(
					R.color.app_theme_text));
			tv_homeview2.setBackgroundResource(R.drawable.shpen_btn);
			tv_homeview3.setTextColor(Color.parseColor("#999999"));
			tv_homeview3.setBackgroundResource(R.drawable.shpen_btn_gray);
			break;
		case 3:
			mStatus = 3;
			tv_homeview1.setTextColor(Color.parseColor("#999999"));
			tv_homeview1.setBackgroundResource(R.drawable.shpen_btn_gray);
			tv_homeview2.setTextColor(Color.parseColor("#999999"));
			tv_homeview2.setBackgroundResource(R.drawable.shpen_btn_gray);
			tv_homeview3.setTextColor(mainActivity.getResources().getColor(
					R.color.app_theme_text));
			tv_homeview3.setBackgroundResource(R.drawable.shpen_btn);
			break;
		}
		// Resetting before the request makes it ask for page 0 and makes replies still pending for
		// the old tab fail the tag check.
		mPage = 0;
		getDate();
	}

	public MainActivity mainActivity = null;

	/**
	 * Maps the two pull gestures onto the paging fields: down restarts at page 0, up continues
	 * from mPage.
	 */
	class MyOnRefreshListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {
		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener(PullToRefreshListView ptflv) {
			this.mPtflv = ptflv;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			mPage = 0;
			getDate();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page check and request run in onPostExecute, after the empty background step.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// hasNextPage starts true, so a pull-up before any reply still requests; once
					// a reply says no more pages, only the spinner is stopped.
					if (hasNextPage) {
						getDate();
					} else {
						lv.onRefreshComplete();
					}

				}
			}.execute();
		}
	}
}
