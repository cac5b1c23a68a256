/*
 * Shows a three-page image tutorial in a ViewPager with a circle indicator, and records the screen
 * size in static fields first. Checking the checkbox stores ShowToturial as false in the "myPrefs"
 * preferences, and the go-in button opens the main activity and finishes this one.
 */
package com.zalvoza.SleepAnalyzer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;

public class WalkThroughActivity extends FragmentActivity{

	WalkThroughFragmentAdapter mAdapter;

	/**
	 * Public static, so other code can read the size once this activity's onCreate has run; both
	 * stay 0 until then.
	 */
	public static int ScreenWidth = 0;
	public static int ScreenHeight = 0;
	ViewPager mPager;
	PageIndicator mIndicator;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Android requires window features to be requested before content is set, so this comes
		// ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.walk_through_layout);
		sharedPreferences = getSharedPreferences("myPrefs", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		
		Point size = new Point();

		WindowManager w = getWindowManager();

		Log.d("msg", "Window manager");
		// Newer platforms fill a Point from the display; the else branch uses the older getWidth
		// and getHeight calls.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			w.getDefaultDisplay().getSize(size);
			ScreenWidth = size.x;
			ScreenHeight = size.y;
		}
		else{
			Display ds = w.getDefaultDisplay();
			ScreenWidth = ds.getWidth();
			ScreenHeight = ds.getHeight();
		}
		mAdapter= new WalkThroughFragmentAdapter(getSupportFragmentManager());
		mPager = (ViewPager)findViewById(R.id.pager);    	
		mPager.setAdapter(mAdapter);	      
		CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);
		mIndicator=indicator;
		indicator.setViewPager(mPager);
		// With snap on, the indicator dot jumps when the page changes instead of following the
		// swipe.
		indicator.setSnap(true);
		
		
		CheckBox dontShow = (CheckBox) findViewById(R.id.checkBoxDontShow);
		dontShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking the box writes nothing, so once it has been checked the preference
				// stays false; commit writes it synchronously.
				if (isChecked) {
				    editor.putBoolean("ShowToturial", false);
				    editor.commit();
				} 
			}
		});

		TextView goInButton = (TextView) findViewById(R.id.goInButton);
		goInButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(getApplicationContext(), Sleep_Analyzer_MainActivity.class);
				startActivity(i);
				// Finishing removes the tutorial from the back stack, so Back from the main screen
				// does not return here.
				finish();

			}
		});
	}



	class WalkThroughFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter{

		/**
		 * One drawable per page, in page order; its length sets the starting page count of 3.
		 */
		int[] CONTENT = new int[] {R.drawable.tut_watch, R.drawable.tut_bed, R.drawable.tut_time};
		private int mCount = CONTENT.length;

		public WalkThroughFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The modulo keeps the index inside the array if the count is raised above 3, for
			// example position 4 gives 4 % 3 = 1, which is tut_bed.
			return WalkThroughFragment.newInstance(CONTENT[position % CONTENT.length]);
		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Every page gets the same title "a".
			return "a";		
		}

		/**
		 * Only counts from 1 to 10 are accepted; any other value is ignored and leaves the pager
		 * unchanged.
		 */
		public void setCount(int count) {
			if (count > 0 && count <= 10) {
				mCount = count;
				notifyDataSetChanged();
			}
		}

		@Override
		public int getIconResId(int index) {
			// Returns 0 for every page, so no page has an icon resource.
			return 0;
		}


	}




}
