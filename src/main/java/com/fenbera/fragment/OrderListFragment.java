/*
 * Shows a paged list of orders, filtered by one of four status tabs, in a pull-to-refresh list fed
 * by OrderListAdapter. Each load goes through getDate, which asks GetDataHelper.getOrders for page
 * mPage of status mStatus. On success it parses the JSON reply, records hasNextPage and posts the
 * rows to myHandler, tagged with the page and status they were asked for. myHandler drops stale
 * results, replaces the list on page 0 and appends otherwise, advancing mPage. The first display,
 * tab taps and pull-down reset mPage to 0, while pull-up asks for mPage, the next page not yet
 * shown.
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
import com.fenbera.adapter.OrderListAdapter;
import com.fenbera.bean.ShowOrder;
import com.fenbera.httphelper.GetDataHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListFragment extends Fragment implements View.OnClickListener {

    /**
     * Value of message.what for a parsed page of orders posted to myHandler; handleMessage acts on
     * no other value.
     */
    private static final int ONSUCCESS = 12345;
    private static final int ONSFAIL   = 12346;

    private View     mview;
    private TextView title_left;
    private TextView title_center;
    private TextView title_right;

    private PullToRefreshListView lv;

    private TextView                  tv_homeview1;
    private TextView                  tv_homeview2;
    private TextView                  tv_homeview3;
    private TextView                  tv_homeview4;
    /**
     * Rows from every page loaded so far for the current tab; it is cleared only when a page 0
     * result arrives, so after a tab switch the old rows stay shown until then.
     */
    private ArrayList<ShowOrder>      orderList        = new ArrayList<>();
    private OrderListAdapter          orderListAdapter;
    /**
     * Index of the next page to request. It is reset to 0 for a full reload and raised by one only
     * when a non-empty page is added. For example, after page 0 arrives with rows it is 1, so a
     * pull-up asks for page 1.
     */
    private int                       mPage;
    /**
     * Selected status tab, 1 to 4, sent with every request; it starts at 1.
     */
    private int                       mStatus          = 1;
    /**
     * Taken from the last parsed reply's HasNextPage; optBoolean gives false when the key is
     * missing, which stops further pull-up loads.
     */
    private boolean                   hasNextPage      = true;
    public  MainActivity mainActivity = null;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs the host to be a MainActivity; any other host throws ClassCastException
        // here. Every later call to show or hide progress, go to login or show a toast goes
        // through this field.
        mainActivity =(MainActivity)getActivity();
        if (null != savedInstanceState && savedInstanceState.getBoolean("isHidden")) {  //如果是被系统回收的Fragment，需要重新管理
            getFragmentManager().beginTransaction().hide(this).commit();  //保存了Fragment当前状态，只需要重新隐藏包含当前Framgent的Activity里的布局就可以了
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag is written as true on every save, so a restored instance is always hidden by
        // onCreate.
        outState.putBoolean("isHidden", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mview = inflater.inflate(R.layout.activity_orderlist, container, false);
        return mview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView needs mview from onCreateView and must run before initData, because getDate's
        // callback uses lv, and myHandler uses the adapter it creates.
        initView();
        initData();
    }


    private void initView() {
        title_left = (TextView) mview.findViewById(R.id.title_left);
        title_center = (TextView) mview.findViewById(R.id.title_center);
        title_right = (TextView) mview.findViewById(R.id.title_right);
        title_center.setText("订单管理");
        tv_homeview1 = (TextView) mview.findViewById(R.id.tv_homeview1);
        tv_homeview2 = (TextView) mview.findViewById(R.id.tv_homeview2);
        tv_homeview3 = (TextView) mview.findViewById(R.id.tv_homeview3);
        tv_homeview4 = (TextView) mview.findViewById(R.id.tv_homeview4);
        lv = (PullToRefreshListView) mview.findViewById(R.id.lv);


        title_left.setOnClickListener(this);
        tv_homeview1.setOnClickListener(this);
        tv_homeview2.setOnClickListener(this);
        tv_homeview3.setOnClickListener(this);
        tv_homeview4.setOnClickListener(this);

        // The adapter is given both the fragment and the activity, and it is bound once here;
        // later data reaches it only through setContent in myHandler.
        orderListAdapter = new OrderListAdapter(this, mainActivity);
        lv.setAdapter(orderListAdapter);
        lv.setOnRefreshListener(new MyOnRefreshListener(lv));
    }

    public void initData() {
        initRightImg();
        // The dialog opened here is closed in either getDate callback. Pull-down and pull-up loads
        // call getDate directly, so they show no dialog.
        mainActivity.showProgressDialog();
        // Starting from page 0 makes myHandler clear the current rows when the reply arrives, so
        // this is a full reload rather than an append.
        mPage = 0;
        getDate();
    }

    public void initRightImg() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_homeview1:
                // Tapping the tab that is already selected does nothing, so it does not trigger a
                // reload.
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
            case R.id.tv_homeview4:
                if (mStatus != 4) {
                    setSecondtitlebar(4);
                }
                break;
        }
    }




    class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView>{
        private PullToRefreshListView mPtflv;

        public MyOnRefreshListener(PullToRefreshListView ptflv) {
            mPtflv = ptflv;
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Same as a full reload but without the progress dialog; the pull indicator is
            // released in the getDate callbacks.
            mPage=0;
            getDate();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The background step is empty; onPostExecute only defers the decision to the main
            // thread after the refresh gesture has been handled.
            new AsyncTask<Void,Void,Void>(){

                @Override
                protected Void doInBackground(Void... voids) {
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    if( hasNextPage){
                        getDate();
                    }else{
                        // With no next page nothing is fetched, so the indicator must be released
                        // here or it would stay shown.
                        lv.onRefreshComplete();
                    }
                }
            }.execute();
        }
    }
    private void getDate() {
        // The page and tab this request is for go with its result to myHandler.
        final int page = mPage, status = mStatus;
        GetDataHelper.getOrders(mPage, mStatus, new GetDataHelper.Callback() {

            @Override
            public void onSuccess(Object object) {
                // Progress and the refresh indicator are ended before parsing, so they close even
                // when parsing fails or the code is not 1.
                mainActivity.hideProgress();
                lv.onRefreshComplete();
                try {
                    JSONObject jsonObject = new JSONObject((String) object);
                    int code = jsonObject.optInt("Success");
                    // This is read before the code check, so any reply that parses updates it,
                    // including one with code 2 or some other value.
                    hasNextPage = jsonObject.optBoolean("HasNextPage");
                    if (code == 1) {    // success
                        ArrayList<ShowOrder> list = ShowOrder.json2Object((String) object);
                        Message message = new Message();
                        message.what = ONSUCCESS;
                        message.obj = list;
                        message.arg1 = page;
                        message.arg2 = status;
                        myHandler.sendMessage(message);
                    } else if (code == 2) {
                        mainActivity.goLogin(true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mainActivity, "加载失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(String msg) {
                // mPage is not changed on failure, so the next pull-up or reload asks for the same
                // page again.
                lv.onRefreshComplete();
                mainActivity.hideProgress();
                Toast.makeText(mainActivity, "网络请求失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }


    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ONSUCCESS:
                    // A result for another tab or page is stale: since its request was sent the
                    // tab was switched, the list reloaded or that page already added.
                    if (msg.arg1 != mPage || msg.arg2 != mStatus) {
                        break;
                    }
                    if (mPage == 0) {
                        orderList.clear();
                    }
                    ArrayList<ShowOrder> list = (ArrayList<ShowOrder>) msg.obj;
                    // An empty page adds nothing and keeps mPage as it is. A later pull-up, if
                    // hasNextPage allows, asks for that same page again.
                    if (list.size() != 0) {
                        orderList.addAll(list);
                        mPage++;
                    }
                    // This is called even for an empty page, so a page 0 reply with no rows shows
                    // an empty list after the clear above.
                    orderListAdapter.setContent(orderList);
                    break;
            }
            super.handleMessage(msg);
        }

    };

    // Highlights the selected status tab, greys out the others and reloads the first page
    private void setSecondtitlebar(int pager) {
        switch (pager) {
            case 1:
                mStatus = 1;
                tv_homeview1.setTextColor(mainActivity.getResources().getColor(R.color.app_theme_text));
                tv_homeview1.setBackgroundResource(R.drawable.shpen_btn);
                tv_homeview2.setTextColor(Color.parseColor("#999999"));
                tv_homeview2.setBackgroundResource(R.drawable.shpen_btn_gray);
                tv_homeview3.setTextColor(Color.parseColor("#999999"));
                tv_homeview3.setBackgroundResource(R.drawable.shpen_btn_gray);
                tv_homeview4.setTextColor(Color.parseColor("#999999"));
                tv_homeview4.setBackgroundResource(R.drawable.shpen_btn_gray);
                break;
            case 2:
                mStatus = 2;

                tv_homeview1.setTextColor(Color.parseColor("#999999"));
                tv_homeview1.setBackgroundResource(R.drawable.shpen_btn_gray);
                tv_homeview2.setTextColor(mainActivity.getResources().getColor(R.color.app_theme_text));
                tv_homeview2.setBackgroundResource(R.drawable.shpen_btn);
                tv_homeview3.setTextColor(Color.parseColor("#999999"));
                tv_homeview3.setBackgroundResource(R.drawable.shpen_btn_gray);
                tv_homeview4.setTextColor(Color.parseColor("#999999"));
                tv_homeview4.setBackgroundResource(R.drawable.shpen_btn_gray);
                break;
            case 3:
                mStatus = 3;

                tv_homeview1.setTextColor(Color.parseColor("#999999"));
                tv_homeview1.setBackgroundResource(R.drawable.shpen_btn_gray);
                tv_homeview2.setTextColor(Color.parseColor("#999999"));
                tv_homeview2.setBackgroundResource(R.drawable.shpen_btn_gray);
                tv_homeview3.setTextColor(mainActivity.getResources().getColor(R.color.app_theme_text));
                tv_homeview3.setBackgroundResource(R.drawable.shpen_btn);
                tv_homeview4.setTextColor(Color.parseColor("#999999"));
                tv_homeview4.setBackgroundResource(R.drawable.shpen_btn_gray);
                break;
            case 4:
                mStatus = 4;

                tv_homeview1.setTextColor(Color.parseColor("#999999"));
                tv_homeview1.setBackgroundResource(R.drawable.shpen_btn_gray);
                tv_homeview2.setTextColor(Color.parseColor("#999999"));
                tv_homeview2.setBackgroundResource(R.drawable.shpen_btn_gray);
                tv_homeview3.setTextColor(Color.parseColor("#999999"));
                tv_homeview3.setBackgroundResource(R.drawable.shpen_btn_gray);
                tv_homeview4.setTextColor(mainActivity.getResources().getColor(R.color.app_theme_text));
                tv_homeview4.setBackgroundResource(R.drawable.shpen_btn);
                break;
        }
        // mStatus is set above before initData runs, so getDate sends the new status with page 0.
        // Results still in flight for the old tab then fail the status check in myHandler.
        initData();
    }

}
