/*
 * Gives every screen one shared, lazily created progress dialog, two alert dialog helpers and a
 * jump to the login screen. Callers pair showProgressDialog before a request with hideProgress in
 * its callbacks. There is no counter, so one hideProgress closes the dialog even while another
 * request is still running.
 */
package com.fenbera.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.fenbera.utils.DialogCallBack;

/**
 * 所有界面的基类：加载框、提示框、跳转登录
 */
public class BaseActivity extends FragmentActivity {

	/** 登录界面返回的请求码 */
	public static final int REQUEST_LOGIN = 300;

	private ProgressDialog progressDialog;

	public void showProgressDialog() {
		// Showing a dialog on a finishing activity can fail with a bad window token, so the call
		// is skipped. The dialog is created once, non-cancelable so a back press cannot hide it
		// mid-request, and reused on later calls.
		if (isFinishing()) {
			return;
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("加载中...");
			progressDialog.setCancelable(false);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy keeps a still-visible dialog from leaking the
		// activity's window.
		hideProgress();
		super.onDestroy();
	}

	/**
	 * 两个按钮的提示框
	 */
	public void showDialog(String title, String msg, final DialogCallBack callBack) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callBack.positive();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callBack.negative();
					}
				}).show();
	}

	/**
	 * 一个按钮的提示框，不可取消
	 */
	public void showDialog2(String title, String msg, final DialogCallBack callBack) {
		// With no negative button and no cancel, only positive ever reaches the callback; the
		// callback must be non-null.
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callBack.positive();
					}
				}).show();
	}

	/**
	 * 跳转登录
	 * 
	 * @param expired true：登录失效，清空界面栈后重新登录；false：用户退出，登录后返回当前界面
	 */
	public void goLogin(boolean expired) {
		Intent intent = new Intent(this, LoginActivity.class);
		// The expired path clears the whole task so no screen stays behind login. The other path
		// keeps the current screen, passes its class name and uses REQUEST_LOGIN as the request
		// code.
		if (expired) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		} else {
			intent.putExtra("Activity", getClass().getName());
			startActivityForResult(intent, REQUEST_LOGIN);
		}
	}
}
