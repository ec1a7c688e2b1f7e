/*
 * Two-method callback, one method per dialog button; an implementer must provide both.
 */
package com.fenbera.utils;

/**
 * 对话框按钮回调
 */
public interface DialogCallBack {
	void positive();

	void negative();
}
