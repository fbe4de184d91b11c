/*
 * Builds the "more" page as two lists: one setup row showing the stored phone number, and rows for
 * share, feedback, duty and about. init() creates the row TextViews in two Data holders. Myadpater
 * wraps each TextView with an arrow image into a row. Item clicks read the row's first child to
 * pick the next screen. When the list views already exist, init() also rebuilds the rows and
 * installs new adapters, which is how a refresh reaches the page.
 */
package com.dortafen.childay.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortafen.childay.R;
import com.dortafen.childay.activities.common.BaseActivity;
import com.dortafen.childay.activities.misc.AboutActivity;
import com.dortafen.childay.activities.misc.DutyActivity;
import com.dortafen.childay.activities.misc.FeedBackActivity;
import com.dortafen.childay.activities.misc.ShareMeActivity;
import com.dortafen.childay.androidext.RelativeLayoutExt;
import com.dortafen.childay.common.PhoneHolder;
import com.dortafen.childay.util.CollectionUtil;
import com.dortafen.childay.util.StringUtil;

import java.util.List;

public class MoreActivity extends BaseActivity{
	
	/* 设置列表数据 */
	private Data listData1;
	/* 其他列表数据 */
	private Data listData2;
	/**
	 * Loaded in init() and read by Data.createImage for every row, so init() must run before any
	 * adapter builds a view.
	 */
	private Drawable ARROW_IMG;
	private ListView listView1;
	private ListView listView2;
	/**
	 * Replaced whenever init() runs on a page whose lists exist; each adapter caches only the rows
	 * built from its own Data.
	 */
	private Myadpater myAdpater1;
	private Myadpater myAdpater2;
	/**
	 * Maps each row to its label string resource; toPage matches rows by comparing displayed text
	 * with getString of these ids, so row text must equal the label exactly.
	 */
	enum Items {
		SETUP(R.string.more_setup_phone),SHARE(R.string.more_share), FEED_BACK(R.string.more_feed_back), DUTY(
				R.string.more_duty), ABOUT(R.string.more_about);

		private int id;

		Items(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}

	}

	/**
	 * Picks the screen by comparing the clicked row's text with each label, checking share first.
	 * The setup row never comes here: its text also carries the phone number, and listView1 has
	 * its own listener.
	 */
	private void toPage(TextView textView) {
		String text = (String) textView.getText();
		if (getString(Items.SHARE.getId()).equals(text)) {
			handleShare(textView);
		}else{
			if (getString(Items.FEED_BACK.getId()).equals(text)) {
				handleFeedBack(textView);
			}
			if (getString(Items.DUTY.getId()).equals(text)) {
				handleDuty(textView);
			} else if (getString(Items.ABOUT.getId()).equals(text)) {
				handleAbout(textView);
			}
		}
		

	}
	
	/**
	 * 关于按钮
	 * @param v
	 */
	public void handleAbout(View v) {
		Intent intent = new Intent();
		intent.setClass(this, AboutActivity.class);
		this.startActivity(intent);
	}

	/**
	 * Duty按钮
	 * @param v
	 */
	public void handleDuty(View v) {
		Intent intent = new Intent();
		intent.setClass(this, DutyActivity.class);
		this.startActivity(intent);
	}

	/**
	 * 意见反馈按钮
	 * @param v
	 */
	public void handleFeedBack(View v) {
		Intent intent = new Intent();
		intent.setClass(this, FeedBackActivity.class);
		this.startActivity(intent);
	}

	/**
	 * 输入手机号
	 * 
	 * @param v
	 */
	public void handleSetting(View v) {
		Intent intent = new Intent();
		intent.setClass(this, InputPhoneActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 设置
	 * 
	 * @param v
	 */
	public void handleSetup(View v) {
		Intent intent = new Intent();
		intent.setClass(this, SetupActivity.class);
		startActivity(intent);
	}
	
	
	/**
	 * 转发
	 * 
	 * @param v
	 */
	public void handleShare(View v) {
		Intent intent = new Intent();
		intent.setClass(this, ShareMeActivity.class);
		startActivity(intent);
	}

	/**
	 * Makes new TextViews on every call instead of reusing the old ones, because each TextView
	 * ends up inside an adapter row, and a view that already has a parent cannot be added to
	 * another.
	 */
	public void init() {
		ARROW_IMG = this.getResources().getDrawable(
				R.drawable.jiantou);
		List<TextView> listTextView1 = CollectionUtil.newArrayList();
		List<TextView> listTextView2 = CollectionUtil.newArrayList();
		listData1 = new Data(listTextView1);
		listData2 = new Data(listTextView2);
		String num = PhoneHolder.getPhone(this);
		// A missing phone number becomes an empty suffix, so the setup row then reads the label
		// followed by three spaces.
		if(StringUtil.isEmpty(num)){
			num="";
		}
		listTextView1.add(listData1.createTextView(getString(Items.SETUP.getId())+"   "+num));
		listTextView2.add(listData2.createTextView(getString(Items.SHARE.getId())));
		listTextView2.add(listData2.createTextView(getString(Items.FEED_BACK.getId())));
		listTextView2.add(listData2.createTextView(getString(Items.DUTY.getId())));
		listTextView2.add(listData2.createTextView(getString(Items.ABOUT.getId())));
		// On a refresh the lists already show the old rows: new adapters show the new ones.
		if (listView1 != null) {
			// listView1 is still null on the first call, which onCreate makes before
			// setContentView; onCreate then sets the adapters itself.
			listView1.setAdapter(myAdpater1 = new Myadpater(listData1, this));
			listView2.setAdapter(myAdpater2 = new Myadpater(listData2, this));
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		// init() runs before super.onCreate, so it must not depend on anything BaseActivity sets
		// up there; it builds the list data that the adapters below read.
		logError("MoreActivity onCreate");
		init();
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.more);
		listView1 = (ListView) this.findViewById(R.id.more_list_view_1);
		listView2 = (ListView) this.findViewById(R.id.more_list_view_2);
		// 加粗
		TextView headtv1 = (TextView) this.findViewById(R.id.more_set_tv);
		headtv1.getPaint().setFakeBoldText(true);
		// 加粗
		TextView headtv2 = (TextView) this.findViewById(R.id.more_other_tv);
		headtv2.getPaint().setFakeBoldText(true);
		// The adapters read the Data filled by init() above; the rows themselves are built lazily
		// in getView.
		myAdpater1 = new Myadpater(listData1, this);
		myAdpater2 = new Myadpater(listData2, this);
		listView1.setAdapter(myAdpater1);
		listView2.setAdapter(myAdpater2);
		listView1.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row is a RelativeLayoutExt whose child 0 is the TextView (see
				// Myadpater.getView), so the cast and getChildAt(0) depend on that order.
				RelativeLayoutExt relativeLayoutExt = (RelativeLayoutExt) view;
				if (relativeLayoutExt != null) {
					View children = relativeLayoutExt.getChildAt(0);
					if (children != null) {
						TextView textView = (TextView) children;
						// Any row in the first list opens setup, since that list holds a single
						// row.
						handleSetup(textView);
					}
				}
			}
		});
		listView2.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RelativeLayoutExt relativeLayoutExt = (RelativeLayoutExt) view;
				if (relativeLayoutExt != null) {
					View children = relativeLayoutExt.getChildAt(0);
					if (children != null) {
						TextView textView = (TextView) children;
						toPage(textView);
					}
				}
			}
		});
	}

	/**
	 * List 数据相关
	 * 
	 */
	private class Data {
		/**
		 * Filled by init() right after construction; the adapter reads it by position for both the
		 * count and the row text.
		 */
		private List<TextView> listTextView;

		public Data(List<TextView> listTextView) {
			this.listTextView = listTextView;
		}

		/**
		 * Makes a new arrow on every call, pinned right, centred vertically and with 20 px right
		 * padding; each row needs its own ImageView because a view can have only one parent.
		 */
		public ImageView createImage() {
			ImageView iv = new ImageView(MoreActivity.this);
			android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			iv.setImageDrawable(ARROW_IMG);
			iv.setPadding(iv.getPaddingLeft(), iv.getPaddingTop(), 20,
					iv.getPaddingBottom());
			iv.setLayoutParams(lp);
			return iv;
		}

		public TextView createTextView(String str) {
			TextView textView = new TextView(MoreActivity.this);
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(18f);
			textView.setText(str);
			textView.setPadding(30, 15, 0, 15);
			return textView;
		}

		public List<TextView> getListTextView() {
			return listTextView;
		}

	}

	/**
	 * MyListAdpater
	 * 
	 */
	class Myadpater extends BaseAdapter {
		/**
		 * Rows built so far, appended in the order getView first builds them; getItem returns null
		 * for any position not built yet.
		 */
		private List<RelativeLayoutExt> relativeLayoutExtList = CollectionUtil.newArrayList();
		private Data currentData;
		private Context context;
		public Myadpater(Data currentData, Context context) {
			this.currentData = currentData;
			this.context = context;

		}

		@Override
		public int getCount() {
			// The count comes from the TextViews, not the cache, so rows that have not been shown
			// yet are still counted.
			return currentData.getListTextView().size();
		}

		@Override
		public Object getItem(int position) {
			if (position < relativeLayoutExtList.size()) {
				return relativeLayoutExtList.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < relativeLayoutExtList.size()
					&& relativeLayoutExtList.get(position) != null) {
				// A row that was already built is returned instead of convertView, since its
				// TextView sits inside it and could not be added to a second parent.
				convertView = relativeLayoutExtList.get(position);
			} else {
				RelativeLayoutExt relativeLayoutExt = new RelativeLayoutExt(
						context, position);
				TextView textView = currentData
						.getListTextView().get(position);
				ImageView imageView = currentData.createImage();
				// Index 0 must be the TextView, because both click listeners read getChildAt(0).
				relativeLayoutExt.addView(textView, 0);
				relativeLayoutExt.addView(imageView, 1);
				relativeLayoutExtList.add(relativeLayoutExt);
				convertView = relativeLayoutExt;
			}
			return convertView;
		}
	}
}
