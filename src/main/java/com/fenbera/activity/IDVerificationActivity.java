/*
 * Collects an Alipay account and three photos, one per image slot, and uploads them through
 * GetDataHelper.IDVerification. Tapping a slot opens the system content picker with the slot index
 * as request code. onActivityResult shrinks the chosen image, stores it as a JPEG in the cache
 * directory and records its path, and submit requires all three paths before sending. On success
 * the saved real-name status is updated and the screen returns RESULT_OK.
 */
package com.fenbera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivato.R;
import com.fenbera.httphelper.GetDataHelper;
import com.fenbera.utils.DialogCallBack;
import com.fenbera.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证：支付宝账号 + 身份证正面、反面、手持照片
 */
public class IDVerificationActivity extends BaseActivity implements View.OnClickListener {
	private TextView title_left, title_center, title_right;
	private EditText et_zhifubao;
	/**
	 * ivs and photoPaths are parallel: slot i's preview and compressed file share index i, which
	 * is also that slot's request code.
	 */
	private ImageView[] ivs;
	private Button submit;
	/** 每个照片位压缩后的文件路径，未选时为 null */
	private String[] photoPaths;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idverification);
		initView();
	}

	private void initView() {
		title_left = (TextView) findViewById(R.id.title_left);
		title_center = (TextView) findViewById(R.id.title_center);
		title_right = (TextView) findViewById(R.id.title_right);
		title_left.setBackgroundResource(R.drawable.btn_before);
		title_center.setText("实名认证");
		et_zhifubao = (EditText) findViewById(R.id.et_zhifubao);
		ivs = new ImageView[] { (ImageView) findViewById(R.id.iv1), (ImageView) findViewById(R.id.iv2),
				(ImageView) findViewById(R.id.iv3) };
		photoPaths = new String[ivs.length];
		submit = (Button) findViewById(R.id.submit);
		title_left.setOnClickListener(this);
		submit.setOnClickListener(this);
		for (ImageView iv : ivs) {
			iv.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.iv1:
		case R.id.iv2:
		case R.id.iv3:
			// 请求码即照片位序号
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, v.getId() == R.id.iv1 ? 0 : v.getId() == R.id.iv2 ? 1 : 2);
			break;
		case R.id.submit:
			submit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or an empty result leaves the slot as it was.
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		Bitmap bitmap = null;
		try {
			// 先取尺寸，按长边不超过 1280 缩小后再读入，压成 JPEG 存到缓存目录供上传
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(data.getData());
			// The first pass only fills outWidth and outHeight and consumes the stream, so a fresh
			// stream is opened for the real decode.
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = 1;
			// inSampleSize doubles until the longer side fits. A 4000x3000 photo gives 4000, then
			// 2000, then 1000, so it is decoded at a quarter size, about 1000x750.
			while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > 1280) {
				opts.inSampleSize *= 2;
			}
			in = getContentResolver().openInputStream(data.getData());
			bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			if (bitmap != null) {
				// The file name carries the slot index, so picking again for a slot overwrites its
				// earlier file; request codes 0 to 2 are the only ones this activity starts.
				File file = new File(getCacheDir(), "idphoto" + requestCode + ".jpg");
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.close();
				photoPaths[requestCode] = file.getAbsolutePath();
				ivs[requestCode].setImageBitmap(bitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// An IOException or an image that cannot be decoded both end here with a null bitmap; the
		// slot's earlier picture and path remain.
		if (bitmap == null) {
			Toast.makeText(this, "图片读取失败，请重新选择", Toast.LENGTH_SHORT).show();
		}
	}

	private void submit() {
		String AlipayAccount = et_zhifubao.getText().toString().trim();
		if (TextUtils.isEmpty(AlipayAccount)) {
			Toast.makeText(this, "请输入支付宝账号", Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<String> spathlist = new ArrayList<String>();
		// Paths are added in slot order, so the upload list follows the first, second and third
		// slot; one missing slot stops the submit.
		for (String path : photoPaths) {
			if (path == null) {
				Toast.makeText(this, "请选择身份证正反面及手持照片", Toast.LENGTH_SHORT).show();
				return;
			}
			spathlist.add(path);
		}
		showProgressDialog();
		GetDataHelper.IDVerification(AlipayAccount, spathlist, new GetDataHelper.Callback() {

			@Override
			public void onSuccess(Object object) {
				hideProgress();
				try {
					JSONObject jsonObject = new JSONObject((String) object);
					int code = jsonObject.optInt("Success");
					String ResponseMsg = jsonObject.optString("ResponseMsg");
					if (code == 1) {
						// 键名带空格，与登录时保存、个人中心读取的一致
						SharedPreferencesUtil.SetStringConfig("User_RealNameStatus ", "审核中");
						Toast.makeText(IDVerificationActivity.this, "提交成功，请等待审核", Toast.LENGTH_SHORT).show();
						// When started from MainActivity, this result is passed on to each of its
						// fragments.
						setResult(RESULT_OK);
						finish();
					} else if (code == 2) {
						goLogin(true);
					} else {
						showDialog2("提示", TextUtils.isEmpty(ResponseMsg) ? "提交失败，请重试" : ResponseMsg, new DialogCallBack() {

							@Override
							public void positive() {
							}

							@Override
							public void negative() {
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String message) {
				hideProgress();
				Toast.makeText(IDVerificationActivity.this, "网络请求失败，请检查网络", Toast.LENGTH_LONG).show();
			}
		});
	}
}
