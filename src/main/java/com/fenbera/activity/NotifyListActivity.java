/*
 * Shows two tabbed lists, system notices and complaints. mStatus records the selected tab. onClick
 * switches tabs only when the tapped one is not already selected; it then restyles the tab bar,
 * swaps which list is visible, shows the complaint button in the title only on the complaints tab
 * and reloads that tab's data. getMessage and getComplains each show a progress dialog and fetch
 * through GetDataHelper. On Success 1 they replace the list and push it to the matching adapter;
 * on Success 2 they send the user to log in.
 */
package com.fenbera.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivato.R;
import com.fenbera.adapter.ComplanintsListAdapter;
import com.fenbera.adapter.NotifyListAdapter;
import com.fenbera.bean.Complaints;
import com.fenbera.bean.Notify;
import com.fenbera.httphelper.GetDataHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyListActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView lv, lv2;
	private NotifyListAdapter notifyListAdapter;
	private ComplanintsListAdapter complanintsListAdapter;
	private ArrayList<Notify> notifyList = new ArrayList<Notify>();
	private ArrayList<Complaints> complaintsList = new ArrayList<Complaints>();
	private TextView title_left, title_center, title_right;
	private TextView tv_homeview1, tv_homeview2;
	private ImageView homeview2_line;
	/**
	 * Starts at 1 to match initView, where the notice list is shown and the complaints list
	 * hidden, and onCreate loads notices.
	 */
	private int mStatus = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify);
		initView();
		getMessage();
	}

	private void initView() {
		title_left = (TextView) findViewById(R.id.title_left);
		title_center = (TextView) findViewById(R.id.title_center);
		title_right = (TextView) findViewById(R.id.title_right);
		title_left.setBackgroundResource(R.drawable.btn_before);
		title_center.setText("系统公告");
		title_right.setText("投诉");
		tv_homeview1 = (TextView) findViewById(R.id.tv_homeview1);
		tv_homeview2 = (TextView) findViewById(R.id.tv_homeview2);
		tv_homeview1.setOnClickListener(this);
		tv_homeview2.setOnClickListener(this);
		lv2 = (PullToRefreshListView) findViewById(R.id.lv2);
		lv = (PullToRefreshListView) findViewById(R.id.lv);
		title_left.setOnClickListener(this);
		title_right.setOnClickListener(this);
		notifyListAdapter = new NotifyListAdapter(this);
		lv.setAdapter(notifyListAdapter);
		// Pull gestures are disabled on both lists; after onCreate's first load, data is refetched
		// when the user changes tab.
		lv.setMode(PullToRefreshBase.Mode.DISABLED);
		notifyListAdapter.setContent(notifyList);
		lv2.setVisibility(View.GONE);
		complanintsListAdapter = new ComplanintsListAdapter(this);
		lv2.setAdapter(complanintsListAdapter);
		lv2.setMode(PullToRefreshBase.Mode.DISABLED);
		// The complaint button starts hidden because the notice tab is selected first.
		title_right.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_homeview1:
			// The guard avoids a repeated request when the current tab is tapped again, and each
			// real switch refetches rather than reusing the earlier list.
			if (mStatus != 1) {
				mStatus = 1;
				setSecondtitlebar(1);
				lv.setVisibility(View.VISIBLE);
				lv2.setVisibility(View.GONE);
				title_right.setVisibility(View.GONE);
				getMessage();
			}
			break;
		case R.id.tv_homeview2:
			if (mStatus != 2) {
				mStatus = 2;
				setSecondtitlebar(2);
				lv.setVisibility(View.GONE);
				lv2.setVisibility(View.VISIBLE);
				title_right.setVisibility(View.VISIBLE);
				getComplains();
			}
			break;
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			// Opens the screen for filing a complaint; the button is visible only while the
			// complaints tab is selected.
			startActivity(new Intent(NotifyListActivity.this, ComplaintsActivity.class));
			break;
		default:
			break;
		}

	}

	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener(PullToRefreshListView ptflv) {
			mPtflv = ptflv;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					getMessage();
				}
			}.execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {

				}
			}.execute();
		}
	}

	private void getMessage() {
		showProgressDialog();
		GetDataHelper.message(1, new GetDataHelper.Callback() {

			@Override
			public void onSuccess(Object object) {
				// The progress dialog and refresh state are cleared before parsing, so neither
				// stays on screen if the body is not JSON, which is only logged.
				hideProgress();
				lv.onRefreshComplete();
				try {
					JSONObject jsonObject = new JSONObject((String) object);
					int code = jsonObject.optInt("Success");
					if (code == 1) {
						// The field is replaced by the newly parsed list, and notifyDataSetChanged
						// redraws the notice rows.
						notifyList = Notify.json2Object((String) object);
						notifyListAdapter.setContent(notifyList);
						notifyListAdapter.notifyDataSetChanged();
					} else if (code == 2) {
						goLogin(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String msg) {
				hideProgress();
				lv.onRefreshComplete();
				Toast.makeText(NotifyListActivity.this, "网络请求失败，请检查网络", Toast.LENGTH_LONG).show();
			}
		});
	}

	private void getComplains() {
		showProgressDialog();
		GetDataHelper.ComplaintsAll(new GetDataHelper.Callback() {

			@Override
			public void onSuccess(Object object) {
				hideProgress();
				// Mirrors getMessage for the complaints list, clearing lv2's refresh state instead
				// of lv's.
				lv2.onRefreshComplete();
				try {
					JSONObject jsonObject = new JSONObject((String) object);
					int code = jsonObject.optInt("Success");
					if (code == 1) {
						// 成功
						complaintsList = Complaints.json2Object((String) object);
						complanintsListAdapter.setContent(complaintsList);
						complanintsListAdapter.notifyDataSetChanged();
					} else if (code == 2) {
						goLogin(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String msg) {
				hideProgress();
				lv2.onRefreshComplete();
				Toast.makeText(NotifyListActivity.this, "网络请求失败，请检查网络", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Highlights the chosen tab with the theme text color and the shpen_btn background, and greys
	 * the other with #999999 text and shpen_btn_gray; values other than 1 or 2 change nothing.
	 */
	private void setSecondtitlebar(int pager) {
		switch (pager) {
		case 1:
			tv_homeview1.setTextColor(getResources().getColor(R.color.app_theme_text));
			tv_homeview1.setBackgroundResource(R.drawable.shpen_btn);
			tv_homeview2.setTextColor(Color.parseColor("#999999"));
			tv_homeview2.setBackgroundResource(R.drawable.shpen_btn_gray);
			break;
		case 2:
			tv_homeview1.setTextColor(Color.parseColor("#999999"));
			tv_homeview1.setBackgroundResource(R.drawable.shpen_btn_gray);
			tv_homeview2.setTextColor(getResources().getColor(R.color.app_theme_text));
			tv_homeview2.setBackgroundResource(R.drawable.shpen_btn);
			break;
		}
	}

}
