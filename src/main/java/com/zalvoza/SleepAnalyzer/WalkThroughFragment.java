/*
 * Each page is made through newInstance, which puts the drawable id into the fragment's arguments
 * so the id is still there when the framework recreates the fragment. onCreateView then shows that
 * image in a plain ImageView.
 */
package com.zalvoza.SleepAnalyzer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One walkthrough page: the tutorial image it was made for.
 */
public class WalkThroughFragment extends Fragment {
	/**
	 * The same key is used to write in newInstance and to read in onCreateView.
	 */
	private static final String KEY_DRAWABLE = "drawableId";

	public static WalkThroughFragment newInstance(int drawableId) {
		WalkThroughFragment fragment = new WalkThroughFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_DRAWABLE, drawableId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ImageView image = new ImageView(getActivity());
		image.setImageResource(getArguments().getInt(KEY_DRAWABLE));
		return image;
	}
}
