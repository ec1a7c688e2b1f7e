/*
 * Lists withdrawal requests in a pull-to-refresh list and opens WithdrawDetailActivity for a
 * tapped entry with request code 10235. The list is reloaded on create, on pull-down, and when the
 * detail page finishes with result code 10235. Loading shows the progress dialog and fetches
 * through GetDataHelper. On Success code 1 it parses the whole response with
 * AgentWithdraws.json2Object into the adapter, and on code 2 it goes to login.
 */
package com.fenbera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivato.R;
import com.fenbera.adapter.AgentWithdrawsListAdapter;
import com.fenbera.bean.AgentWithdraws;
import com.fenbera.httphelper.GetDataHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下级提现申请：点一条看详情并处理
 */
public class AgentWithdrawsActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView lv;
	private AgentWithdrawsListAdapter agentWithdrawsListAdapter;
	private TextView title_left, title_center, title_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		initView();
		initData();
	}

	// 详情页处理成功后返回 10235，刷新列表
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The check is on resultCode, so the list reloads only when the detail page sets 10235 as
		// its result; a plain back press gives RESULT_CANCELED by default and skips the reload.
		if (resultCode == 10235) {
			initData();
		}
	}

	private void initView() {
		title_left = (TextView) findViewById(R.id.title_left);
		title_center = (TextView) findViewById(R.id.title_center);
		title_right = (TextView) findViewById(R.id.title_right);
		title_left.setBackgroundResource(R.drawable.btn_before);
		title_center.setText("下级提现申请");
		title_left.setOnClickListener(this);
		lv = (PullToRefreshListView) findViewById(R.id.lv);
		agentWithdrawsListAdapter = new AgentWithdrawsListAdapter(this);
		lv.setAdapter(agentWithdrawsListAdapter);
		lv.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				initData();
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表带下拉头，按位置从 parent 取数据
				Intent intent = new Intent(AgentWithdrawsActivity.this, WithdrawDetailActivity.class);
				// getItemAtPosition on the wrapping list accounts for the header offset; the item
				// is sent whole as the "Withdraw" extra.
				intent.putExtra("Withdraw", (AgentWithdraws) parent.getItemAtPosition(position));
				startActivityForResult(intent, 10235);
			}
		});
	}

	private void initData() {
		showProgressDialog();
		GetDataHelper.getAgentWithdraws(new GetDataHelper.Callback() {
			@Override
			public void onSuccess(Object object) {
				lv.onRefreshComplete();
				hideProgress();
				try {
					JSONObject jsonObject = new JSONObject((String) object);
					int code = jsonObject.optInt("Success");
					// Success codes other than 1 and 2 are ignored silently and leave the previous
					// list in place.
					if (code == 1) {
						agentWithdrawsListAdapter.setContent(AgentWithdraws.json2Object((String) object));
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
				Toast.makeText(AgentWithdrawsActivity.this, "网络请求失败，请检查网络", Toast.LENGTH_LONG).show();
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
