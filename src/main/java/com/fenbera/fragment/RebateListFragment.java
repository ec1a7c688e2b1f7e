/*
 * Shows a paged withdrawal history, loaded through GetDataHelper.getWithdrawHistory into a
 * pull-to-refresh ListView. mPage and hasNextPage are shared by initData2, the refresh listener
 * and onActivityResult. A pull-down or result code 200 resets mPage to 0, so the next reply
 * replaces the list. A pull-up requests page mPage only while the last reply reported a next page,
 * and each accepted reply appends its rows and advances mPage by one.
 */
package com.fenbera.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.fenbera.adapter.Rebate2ListAdapter;
import com.fenbera.bean.Rebate2;
import com.fenbera.httphelper.GetDataHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结账账单界面
 * 
 */
public class RebateListFragment extends Fragment implements View.OnClickListener{

	private View mview;
	private TextView title_left,title_center,title_right;
	private PullToRefreshListView lv2;
	private Rebate2ListAdapter rebate2ListAdapter;
	/**
	 * Holds the rows of all loaded pages; the whole list is passed to the adapter after each
	 * accepted page.
	 */
	private ArrayList<Rebate2> rebate2List = new ArrayList<Rebate2>();
	/**
	 * Next page to request; 0 means reload from the start.
	 */
	private int mPage = 0;
	/**
	 * Starts true so the first pull-up can request; every parsed reply overwrites it, including
	 * stale and error replies.
	 */
	private boolean hasNextPage = true;
	public MainActivity mainActivity = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = (MainActivity)getActivity();
		if (savedInstanceState != null && savedInstanceState.getBoolean("isHidden")) {
			//解决重叠的问题
			getFragmentManager().beginTransaction().hide(this).commit();
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isHidden", true); //让系统认为fragment已被隐藏
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mview = inflater.inflate(R.layout.activity_rebate, container, false);
		return mview;
	}

	/**
	 * Initial load of page 0, done once the views exist, because the callback uses lv2 and the
	 * adapter.
	 */
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		initView();
		initData2();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads on result code 200 from page 0, so the reply replaces the list.
		if (resultCode == 200) {
			mPage = 0;
			initData2();
		}
	};
	private void initView() {
		title_left = (TextView) mview.findViewById(R.id.title_left);
		title_center = (TextView) mview.findViewById(R.id.title_center);
		title_right = (TextView) mview.findViewById(R.id.title_right);
		title_center.setText("结账账单");
		
		lv2 = (PullToRefreshListView) mview.findViewById(R.id.lv2);
		
		title_left.setOnClickListener(this);
		
	 	rebate2ListAdapter = new Rebate2ListAdapter(mainActivity);
	 	lv2.setAdapter(rebate2ListAdapter);
		lv2.setOnRefreshListener(new MyOnRefreshListener(lv2));
	}
	
	private void initData2() {
		// 提现记录
		final int page = mPage;
		GetDataHelper.getWithdrawHistory(mPage,new GetDataHelper.Callback() {
			@Override
			public void onSuccess(Object object) {
				// The refresh indicator stops on every reply, whether it is accepted, stale or an
				// error.
				lv2.onRefreshComplete();
				try {
					JSONObject jsonObject = new JSONObject((String) object);
					int code = jsonObject.optInt("Success");
					hasNextPage = jsonObject.optBoolean("HasNextPage");
					// A reply for a page other than mPage is stale (pull-down since, or that page
					// already added) and is dropped.
					if (code==1 && page == mPage) {
						// Example: after pages 0 and 1, mPage is 2; a pull-down sets it to 0, so
						// the reply clears the list, adds page 0, and mPage becomes 1.
						if (mPage == 0) {
							rebate2List.clear();
						}
						rebate2List.addAll(Rebate2.json2Object((String) object));
						rebate2ListAdapter.setContent(rebate2List);
						mPage++;
					}else if (code==2) {
						mainActivity.goLogin(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFail(String msg) {
				lv2.onRefreshComplete();
				// mPage is unchanged on failure, so the next pull-up asks for the same page again.
				Toast.makeText(mainActivity, "网络请求失败，请检查网络", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			
			break;

		default:
			break;
		}
	}
	
	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener(PullToRefreshListView ptflv) {
			this.mPtflv = ptflv;
		}

		public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
			mPage = 0;
			initData2();
		}

		public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
			// The task does no background work; onPostExecute runs afterwards on the main thread.
			// On the last page it only stops the indicator and sends no request.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... voids) {
					return null;
				}

				protected void onPostExecute(Void aVoid) {
					if (hasNextPage) {
						initData2();
					}else{
						lv2.onRefreshComplete();
					}
				}
			}.execute();
		}
	}
}
