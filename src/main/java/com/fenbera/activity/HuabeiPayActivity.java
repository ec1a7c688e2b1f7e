/*
 * Shows a scan-to-pay screen. It reads the HuabeiOrder passed in the intent under "HuabeiOrder"
 * and loads the image at its pay URL into iv, using the shared ImageLoader and the list display
 * options from Options. The back arrow closes the screen.
 */
package com.fenbera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivato.R;
import com.fenbera.bean.HuabeiOrder;
import com.fenbera.utils.Options;

public class HuabeiPayActivity extends BaseActivity{
	private TextView title_left,title_center,title_right;
	private ImageView iv;
	private HuabeiOrder huabeiOrder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huabeipay);
		huabeiOrder =(HuabeiOrder) getIntent().getSerializableExtra("HuabeiOrder");
		title_left=(TextView) findViewById(R.id.title_left);
		title_center=(TextView) findViewById(R.id.title_center);
		title_right=(TextView) findViewById(R.id.title_right);
		
		title_center.setText("扫码支付");
		title_left.setBackgroundResource(R.drawable.btn_before);
		title_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv=(ImageView) findViewById(R.id.iv);
		imageLoader.displayImage(huabeiOrder.getPayUrl(), iv, options);
	}

	/**
	 * These field initializers run before onCreate, so imageLoader and options are already set
	 * when displayImage is called at the end of onCreate.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = Options.getListOptions();
}
