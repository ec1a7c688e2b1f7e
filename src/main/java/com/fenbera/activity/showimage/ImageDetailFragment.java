/*
 * Shows one image full screen. newInstance stores the URL in the argument bundle and onCreate
 * reads it back. onCreateView inflates the image and progress views, then onActivityCreated starts
 * an asynchronous Universal Image Loader request whose listener shows and hides the progress bar.
 * The fragment lifecycle runs onCreateView before onActivityCreated, so both views exist by the
 * time loading starts.
 */
package com.fenbera.activity.showimage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mivato.R;
import com.fenbera.utils.Options;

/**
 * 单张图片页：加载时显示进度，点击图片关闭
 */
public class ImageDetailFragment extends Fragment {
	private String mImageUrl;
	private ImageView mImageView;
	private ProgressBar progressBar;

	public static ImageDetailFragment newInstance(String url) {
		ImageDetailFragment f = new ImageDetailFragment();
		Bundle args = new Bundle();
		// The key "url" must match the one read in onCreate; keeping it in the arguments lets the
		// value survive when the system recreates the fragment.
		args.putString("url", url);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The URL stays null when the fragment was created without newInstance and so has no
		// arguments.
		mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		mImageView = (ImageView) v.findViewById(R.id.image);
		progressBar = (ProgressBar) v.findViewById(R.id.loading);
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes the whole hosting activity, not just this page.
				getActivity().finish();
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ImageLoader.getInstance().displayImage(mImageUrl, mImageView, Options.getListOptions(),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						progressBar.setVisibility(View.GONE);
						// The failure callback can arrive after the fragment has been detached,
						// when getActivity() returns null, so the toast is skipped in that case.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						progressBar.setVisibility(View.GONE);
					}
				});
	}
}
