/*
 * Shows the invoice image for the case number passed in the launching intent, inside a ViewPager.
 * onCreate reads the case number and calls initData, which asks GetDataHelper.invoice for the
 * record. A successful reply stores the image path in imageUrl and posts ONSUCCESS to myHandler.
 * The handler then builds the full address and installs a one-page adapter on mPager, so the pager
 * stays empty until that message arrives.
 */
package com.fenbera.activity.showimage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.mivato.R;
import com.fenbera.httphelper.GetDataHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ImagePagerActivity extends FragmentActivity {
	private HackyViewPager mPager;
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	private static final String STATE_POSITION = "STATE_POSITION";
	private TextView indicator;
	private int pagerPosition;
	private String CaseNumber;
	private String imageUrl;
	/**
	 * Message code that only the ONSUCCESS case of myHandler reacts to.
	 */
	private final static int ONSUCCESS = 51243;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		// Null when the extra is absent, and initData then makes no request.
		CaseNumber = getIntent().getStringExtra("CaseNumber");
		mPager = (HackyViewPager) findViewById(R.id.pager);
		initData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the current page under STATE_POSITION.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	/**
	 * Creates one ImageDetailFragment per address in fileList, and a null list yields zero pages.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public String[] fileList;

		public ImagePagerAdapter(FragmentManager fm, String[] fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			return fileList == null ? 0 : fileList.length;
		}

		@Override
		public Fragment getItem(int position) {
			String url = fileList[position];
			return ImageDetailFragment.newInstance(url);
		}

	}

	/**
	 * The handler is created along with the activity on the main thread, so handleMessage runs
	 * there and can touch mPager.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ONSUCCESS:
				// 加载图片列表
				if (imageUrl.contains("Images/")) {
					imageUrl = imageUrl.replace("Images/", "");
				}
				// A single-element array, so the pager holds exactly one page.
				String[] urls = new String[] { GetDataHelper.SERVER + "/demo/Images/" + imageUrl };
				ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
				mPager.setAdapter(mAdapter);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void initData() {
		if (!TextUtils.isEmpty(CaseNumber)) {
			GetDataHelper.invoice(CaseNumber, new GetDataHelper.Callback() {

				@Override
				public void onSuccess(Object object) {
					try {
						// A missing "Body" object makes getJSONObject throw JSONException, which
						// is only printed, so no toast appears in that case.
						JSONObject jsonObject = new JSONObject((String) object);
						if (jsonObject.optInt("Success") == 1) {
							JSONObject body = jsonObject.getJSONObject("Body");
							// optString returns "" for a missing URL, so the isEmpty check treats
							// an absent URL and an empty one alike.
							imageUrl = body.optString("URL");
							if (!imageUrl.isEmpty()) {
								myHandler.sendEmptyMessage(ONSUCCESS);
							} else {
								Toast.makeText(ImagePagerActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(ImagePagerActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFail(String msg) {
					Toast.makeText(ImagePagerActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			});
		}

	}
}
