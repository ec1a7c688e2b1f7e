/*
 * Shows an invoice image for the case number passed in the launching intent under "CaseNumber".
 * initData asks GetDataHelper.invoice for the record. When the response's Success field is 1, it
 * reads Body.URL, stores it in imageUrl and posts ONSUCCESS to myHandler. handleMessage joins the
 * server base, "/PayApi/" and that path and loads the result into the image view through the
 * shared ImageLoader. Every failure path writes the same failure text into textView, and tapping
 * the image closes the screen.
 */
package com.fenbera.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivato.R;
import com.fenbera.httphelper.GetDataHelper;
import com.fenbera.utils.Options;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceActivity extends BaseActivity {
	private String mCaseNumber;
	private static final int ONSUCCESS = 51243;
	private ImageView image;
	private TextView textView;
	private String imageUrl;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options = Options.getListOptions();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoice);
		mCaseNumber = getIntent().getStringExtra("CaseNumber");
		image = (ImageView) findViewById(R.id.image);
		textView = (TextView) findViewById(R.id.textView);
		initData();
		image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	private void initData(){
		// With no case number, no request is sent and no failure text is written.
		if (!TextUtils.isEmpty(mCaseNumber)) {
			GetDataHelper.invoice(mCaseNumber, new GetDataHelper.Callback() {
				
				@Override
				public void onSuccess(Object object) {
					try {
						JSONObject jsonObject = new JSONObject((String) object);
						int code = jsonObject.optInt("Success");
						if (code == 1) {
							jsonObject = jsonObject.getJSONObject("Body");
							imageUrl = jsonObject.optString("URL");
							// optString yields an empty string when URL is absent, so a missing
							// field ends here as a failure instead of loading a bare "/PayApi/"
							// address.
							if (!imageUrl.isEmpty()) {
								myHandler.sendEmptyMessage(ONSUCCESS);
							}else {
								textView.setText("加载失败");
							}
						}else {
							textView.setText("加载失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						textView.setText("加载失败");
					}
				}
				
				@Override
				public void onFail(String msg) {
					textView.setText("加载失败");
				}
			});
		}
	}
	
	/**
	 * imageUrl must be set before the message is sent, because handleMessage reads the field
	 * rather than anything carried in the message.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ONSUCCESS:
				imageLoader.displayImage(
						GetDataHelper.SERVER + "/PayApi/" + imageUrl,
						image, options);
				break;
			}
			super.handleMessage(msg);
		}
	};
}
