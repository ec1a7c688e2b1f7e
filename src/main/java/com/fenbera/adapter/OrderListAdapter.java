/*
 * Binds a list of ShowOrder records to rows of list_item_order and keeps each row's looked-up
 * views in a ViewHolder stored as the row's tag. setContent swaps the backing list and asks the
 * list to redraw, and getCount reports zero until a list has been set. Each row shows the order's
 * number, status, card, country and amount text, loads a country image from GetDataHelper.SERVER,
 * and picks which action buttons to show from the status string. The first two buttons send the
 * case number to GetDataHelper and, on success, call the owning fragment's initData to reload; the
 * third opens ImagePagerActivity for that case.
 */
package com.fenbera.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivato.R;
import com.fenbera.activity.showimage.ImagePagerActivity;
import com.fenbera.bean.ShowOrder;
import com.fenbera.fragment.OrderListFragment;
import com.fenbera.httphelper.GetDataHelper;
import com.fenbera.utils.Options;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {

    /**
     * Fragment whose initData is called after a successful push or cancel request, so the list is
     * refetched with the new status.
     */
    private OrderListFragment mFragment;
    private Context mContext;
    /**
     * Null until setContent is called; getCount treats null as empty, while getItem and getView
     * expect it to be set.
     */
    private List<ShowOrder> content;

    LayoutInflater inflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = Options.getListOptions();

    public OrderListAdapter(OrderListFragment fragment,Context context) {
        mFragment = fragment;
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later edits to that list appear at
     * the next notifyDataSetChanged.
     */
    public void setContent(List<ShowOrder> content) {
        this.content = content;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return content == null ? 0 : content.size();
    }

    @Override
    public Object getItem(int position) {
        return content.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids are not stable when setContent replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // findViewById runs only on a fresh inflate; a recycled row already carries its holder in
        // the tag, so every reused view must have been built here.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_order, null);
            vh = new ViewHolder();
            vh.iv_name = (TextView) convertView.findViewById(R.id.iv_name);
            vh.iv_btn1 = (TextView) convertView.findViewById(R.id.iv_btn1);
            vh.iv_btn2 = (TextView) convertView.findViewById(R.id.iv_btn2);
            vh.iv_btn3 = (TextView) convertView.findViewById(R.id.iv_btn3);
            vh.tv_jyzt = (TextView) convertView.findViewById(R.id.tv_jyzt);
            vh.tv_yinghang = (TextView) convertView.findViewById(R.id.tv_yinghang);
            vh.tv_country = (TextView) convertView.findViewById(R.id.tv_country);
            vh.iv_country = (ImageView) convertView.findViewById(R.id.iv_country);
            vh.tv_lx = (TextView) convertView.findViewById(R.id.tv_lx);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Final so the three click listeners below capture this row's order rather than the
        // loop-free position.
        final ShowOrder showOrder = content.get(position);
        vh.iv_name.setText("订单号：" + showOrder.getCaseNumber());
        vh.tv_jyzt.setText(showOrder.getCaseStatus());
        vh.tv_yinghang.setText(showOrder.getFaKaHang() + "(" + showOrder.getCardNumber() + ")");
        vh.tv_country.setText(showOrder.getCountry());
        vh.tv_lx.setText(showOrder.getRateMoney());
        // The image URL is the server base, a fixed path and the order's image name joined by
        // string concatenation.
        imageLoader.displayImage(GetDataHelper.SERVER + "/HuaBeiShouyinApi/Images/"+showOrder.getCountryImage(), vh.iv_country, options);
        // Visibility and colour are set in every branch because a recycled row may still show the
        // previous order's buttons. "待银行处理" shows buttons 1 and 2 in the theme colour, "交易成功"
        // shows only button 3 with green text, and anything else, null included, hides all three
        // with red text.
        if("待银行处理".equals(showOrder.getCaseStatus())) {
            vh.iv_btn1.setVisibility(View.VISIBLE);
            vh.iv_btn2.setVisibility(View.VISIBLE);
            vh.iv_btn3.setVisibility(View.GONE);
            vh.tv_jyzt.setTextColor(mContext.getResources().getColor(R.color.app_theme_text));
        } else if("交易成功".equals(showOrder.getCaseStatus())) {
            vh.iv_btn1.setVisibility(View.GONE);
            vh.iv_btn2.setVisibility(View.GONE);
            vh.iv_btn3.setVisibility(View.VISIBLE);
            vh.tv_jyzt.setTextColor(Color.parseColor("#00FF00"));
        } else {
            vh.iv_btn1.setVisibility(View.GONE);
            vh.iv_btn2.setVisibility(View.GONE);
            vh.iv_btn3.setVisibility(View.GONE);
            vh.tv_jyzt.setTextColor(Color.parseColor("#ff5e5e"));
        }
        // Listeners are reattached on every bind, replacing the ones left from the order this
        // recycled row last showed.
        vh.iv_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetDataHelper.pushOrder(showOrder.getCaseNumber(), new GetDataHelper.Callback() {
                    @Override
                    public void onSuccess(Object object) {
                        // The success payload is cast to String and shown as-is.
                        Toast.makeText(mContext, (String) object, Toast.LENGTH_SHORT).show();
                        mFragment.initData();
                    }

                    @Override
                    public void onFail(String msg) {
                        // The callback's failure message is not shown; a fixed text is used
                        // instead.
                        Toast.makeText(mContext, "催单失败，请重试！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        vh.iv_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetDataHelper.cancelOrder(showOrder.getCaseNumber(), new GetDataHelper.Callback() {
                    @Override
                    public void onSuccess(Object object) {
                        Toast.makeText(mContext, (String) object, Toast.LENGTH_SHORT).show();
                        mFragment.initData();
                    }

                    @Override
                    public void onFail(String msg) {
                        Toast.makeText(mContext, "撤单失败，请重试！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        vh.iv_btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter's context starts the activity; the case number travels under the
                // extra key "CaseNumber".
                Intent intent = new Intent(mContext, ImagePagerActivity.class);
                intent.putExtra("CaseNumber",showOrder.getCaseNumber());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView iv_name;
        TextView iv_btn1;
        TextView iv_btn2;
        TextView iv_btn3;
        TextView tv_yinghang;
        TextView tv_country;
        ImageView iv_country;
        TextView tv_lx;
        TextView tv_jyzt;
    }
}
