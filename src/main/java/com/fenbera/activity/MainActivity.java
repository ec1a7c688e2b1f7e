/*
 * Builds a bottom tab bar from four parallel arrays and shows one fragment per tab inside
 * R.id.realtabcontent. The TabHost only switches indicators. onTabChanged does the real work in a
 * single fragment transaction: it adds the selected tab's fragment on first use and hides or shows
 * the rest, so fragments are never removed and keep their state. Activity results are passed on to
 * every added fragment.
 */
package com.fenbera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.mivato.R;
import com.fenbera.fragment.ConsumptionListFragment;
import com.fenbera.fragment.HuabeiTxFragment;
import com.fenbera.fragment.HuabeiTxFragment2;
import com.fenbera.fragment.OrderListFragment;
import com.fenbera.fragment.PersonalFragment;
import com.fenbera.fragment.PersonalFragment2;
import com.fenbera.fragment.RebateListFragment;

/**
 * 主界面：底部标签，每个标签一个 fragment（tag 与标签相同）
 */
public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener {

	public TabHost mTabHost;

	/**
	 * TAGS, TITLES, ICONS and FRAGMENTS are matched by index, so all four must keep the same
	 * length and order; each tag is also its fragment's tag in the FragmentManager.
	 */
	private static final String[] TAGS = { "HOME", "Square", "FOCUS", "ADD", "INFORMATION", "MY", "HUABEI" };
	private static final String[] TITLES = { "首页", "收款", "订单", "账单", "收支", "我的", "消费" };
	private static final int[] ICONS = { R.drawable.tabbar_square_selector, R.drawable.tabbar_shuaka_selector,
			R.drawable.tabbar_focus_selector, R.drawable.tabbar_information_selector,
			R.drawable.tabbar_shuozhi_selector, R.drawable.tabbar_my_selector, R.drawable.tabbar_huabei_selector };
	private static final Class<?>[] FRAGMENTS = { PersonalFragment.class, HuabeiTxFragment2.class,
			OrderListFragment.class, RebateListFragment.class, ConsumptionListFragment.class, PersonalFragment2.class,
			HuabeiTxFragment.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		for (int i = 0; i < TAGS.length; i++) {
			View indicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
			((ImageView) indicator.findViewById(R.id.iv_icon)).setImageResource(ICONS[i]);
			((TextView) indicator.findViewById(R.id.tv_title)).setText(TITLES[i]);
			// 内容由 fragment 显示，标签本身只要一个空 View
			mTabHost.addTab(mTabHost.newTabSpec(TAGS[i]).setIndicator(indicator)
					.setContent(new TabHost.TabContentFactory() {
						@Override
						public View createTabContent(String tag) {
							return new View(MainActivity.this);
						}
					}));
		}
		// 加完标签再监听，首个标签的 fragment 在这里显示；重建时 TabHost 恢复所选标签会再回调
		mTabHost.setOnTabChangedListener(this);
		onTabChanged(mTabHost.getCurrentTabTag());
	}

	/**
	 * 显示所选标签的 fragment（第一次选中时才创建），隐藏其它已添加的；重建后按 tag 找回
	 */
	@Override
	public void onTabChanged(String tabId) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < TAGS.length; i++) {
			Fragment fragment = fm.findFragmentByTag(TAGS[i]);
			if (!TAGS[i].equals(tabId)) {
				if (fragment != null) {
					ft.hide(fragment);
				}
			} else if (fragment == null) {
				// Fragment.instantiate creates the class by name through its public no-argument
				// constructor; a newly added fragment is visible, so no show call is needed.
				ft.add(R.id.realtabcontent, Fragment.instantiate(this, FRAGMENTS[i].getName()), TAGS[i]);
			} else {
				ft.show(fragment);
			}
		}
		// Hiding and showing go into one commit, so the switch happens as a single step.
		ft.commit();
	}

	/**
	 * 经本界面启动的界面（提现 100、实名认证 101、登录）的结果转给各个 fragment
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every added fragment receives every result, so each must filter by request code;
		// fragments whose tab was never selected are not added and get nothing.
		for (String tag : TAGS) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
