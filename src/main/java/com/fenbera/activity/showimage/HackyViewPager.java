/*
 * A ViewPager that behaves as the base class in every respect except touch interception; the two
 * constructors let it be created in code or inflated from layout XML.
 */
package com.fenbera.activity.showimage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 缩放图片时 ViewPager 拦截多点触摸会抛出 IllegalArgumentException，这里吞掉该异常
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// Returning false leaves the gesture with the child view, so the zoomed image keeps
			// receiving the touch events.
			return false;
		}
	}
}
