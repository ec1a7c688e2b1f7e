/*
 * Shows agent users in a pull-to-refresh list and reloads them from GetDataHelper.getAgentUsers on
 * create, on pull-down and when a result comes back for request code 10234. initData shows the
 * progress dialog, fetches the list and, on a Success code of 1, passes the raw JSON to
 * AgentUser.json2Object and replaces the adapter content. A Success code of 2 sends the user to
 * login with the task cleared; any other code leaves the current list unchanged.
 */
package com.fenbera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivato.R;
import com.fenbera.adapter.AgentUserListAdapter;
import com.fenbera.bean.AgentUser;
import com.fenbera.httphelper.GetDataHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下级用户：列表里可审核/设置费率，给代理下拨激活码
 */
public class AgentUserActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView lv;
	private AgentUserListAdapter agentUserListAdapter;
	private TextView title_left, title_center, title_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		initView();
		initData();
	}

	// 设置页和下拨页都以 10234 打开，回来后刷新列表
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code is checked, so the list reloads even when the opened page returns
		// RESULT_CANCELED.
		if (requestCode == 10234) {
			initData();
		}
	}

	private void initView() {
		title_left = (TextView) findViewById(R.id.title_left);
		title_center = (TextView) findViewById(R.id.title_center);
		title_right = (TextView) findViewById(R.id.title_right);
		title_left.setBackgroundResource(R.drawable.btn_before);
		title_center.setText("下级用户");
		title_left.setOnClickListener(this);
		lv = (PullToRefreshListView) findViewById(R.id.lv);
		agentUserListAdapter = new AgentUserListAdapter(this);
		lv.setAdapter(agentUserListAdapter);
		lv.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		// Pull-down reuses initData, so the non-cancelable progress dialog also appears during a
		// pull refresh.
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				initData();
			}
		});
	}

	private void initData() {
		showProgressDialog();
		GetDataHelper.getAgentUsers(new GetDataHelper.Callback() {
			@Override
			public void onSuccess(Object object) {
				// The pull header is closed and the dialog hidden before parsing, so a malformed
				// body, which only logs a JSONException, still leaves the screen usable.
				lv.onRefreshComplete();
				hideProgress();
				try {
					JSONObject jsonObject = new JSONObject((String) object);
					int code = jsonObject.optInt("Success");
					if (code == 1) {
						agentUserListAdapter.setContent(AgentUser.json2Object((String) object));
					} else if (code == 2) {
						goLogin(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String msg) {
				lv.onRefreshComplete();
				hideProgress();
				Toast.makeText(AgentUserActivity.this, "网络请求失败，请检查网络", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left) {
			finish();
		}
	}
}
