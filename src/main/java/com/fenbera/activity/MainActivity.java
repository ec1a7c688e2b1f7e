package com.fenbera.activity;

import android.widget.TabHost;

// SKELETON: compile-only, to be written for real
public class MainActivity extends BaseActivity {
	public TabHost mTabHost;
}
