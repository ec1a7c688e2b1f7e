/*
 * Lists activation codes of one kind, chosen by the "type" intent extra, in a pull-down-to-refresh
 * list. onCreate sets the title and list adapter in initView, then loads through initData, and
 * each pull-down calls initData again. initData requests the codes from
 * GetDataHelper.getJihuoCodes. On Success 1 it replaces the list with the parsed result and hands
 * it to the adapter; on Success 2 it sends the user to log in.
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
import com.fenbera.adapter.JihuoCodeListAdapter;
import com.fenbera.bean.JihuoCode;
import com.fenbera.httphelper.GetDataHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JihuoCodeActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView lv;
	private JihuoCodeListAdapter jihuoCodeListAdapter;
	private ArrayList<JihuoCode> jihuoCodeList = new ArrayList<JihuoCode>();
	private TextView title_left, title_center, title_right;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		type = getIntent().getStringExtra("type");
		initView();
		initData();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initView() {
		title_left = (TextView) findViewById(R.id.title_left);
		title_center = (TextView) findViewById(R.id.title_center);
		title_right = (TextView) findViewById(R.id.title_right);
		title_left.setBackgroundResource(R.drawable.btn_before);
		// Only the exact value "user" gets the user title; any other value, null included, shows
		// the agent title.
		if ("user".equals(type)) {
			title_center.setText("用户激活码");
		} else {
			title_center.setText("代理商激活码");
		}
		lv = (PullToRefreshListView) findViewById(R.id.lv);
		title_left.setOnClickListener(this);
		jihuoCodeListAdapter = new JihuoCodeListAdapter(this);
		lv.setAdapter(jihuoCodeListAdapter);
		lv.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		lv.setOnRefreshListener(new MyOnRefreshListener(lv));
	}

	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener(PullToRefreshListView ptflv) {
			mPtflv = ptflv;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			initData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		}
	}

	private void initData() {
		showProgressDialog();
		// Code type 2 is sent only for "agent"; for "user" or anything else the request uses 1.
		int codeType = 1;
		if ("agent".equals(type)) {
			codeType = 2;
		}
		GetDataHelper.getJihuoCodes(codeType, new GetDataHelper.Callback() {

			@Override
			public void onSuccess(Object object) {
				// The refresh indicator and progress dialog close before parsing, so they stop
				// even when the body is not valid JSON and the exception is only printed.
				lv.onRefreshComplete();
				hideProgress();
				try {
					JSONObject jsonObject = new JSONObject((String) object);
					int code = jsonObject.optInt("Success");
					if (code == 1) {
						// 成功
						jihuoCodeList.clear();
						// The old list is cleared, then the field points to the newly parsed list,
						// which the adapter receives as its content.
						jihuoCodeList = JihuoCode.json2Object((String) object);
						jihuoCodeListAdapter.setContent(jihuoCodeList);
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
				Toast.makeText(JihuoCodeActivity.this, "网络请求失败，请检查网络", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;

		default:
			break;
		}
	}

}
