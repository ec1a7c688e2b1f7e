package com.fenbera.activity.showimage;

import android.support.v4.app.Fragment;

// SKELETON: compile-only, to be written for real
public class ImageDetailFragment extends Fragment {
	public static ImageDetailFragment newInstance(String url) {
		return new ImageDetailFragment();
	}
}
