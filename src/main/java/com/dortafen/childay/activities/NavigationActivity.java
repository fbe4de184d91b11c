/*
 * Hosts the app's bottom tab bar, whose four tabs each run an activity inside the TabHost.
 * onCreate adds the tabs in a fixed order, styles each indicator and registers the TabHost with
 * the application. On each tab change, the selected tab's icon and background switch. If the
 * application's flush flag for that index is set, the flag is cleared and the running activity for
 * that tab reruns init(). Tab index i is shared by the add order, TAB_ITEMS, NAVEIGATION and the
 * flush flags, so all of them must list the tabs in the same order.
 */
package com.dortafen.childay.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dortafen.childay.R;
import com.dortafen.childay.activities.common.BaseActivity;
import com.dortafen.childay.activities.common.NavigationTabIndexEnum;
import com.dortafen.childay.activities.common.TabFlushEnum;
import com.dortafen.childay.androidext.ChildayApplication;
import com.dortafen.childay.common.GlobalUtil;

import java.lang.reflect.Field;

/**
 * 导航页面
 * 
 * 
 */
public class NavigationActivity extends BaseActivity {

	private TabHost tabs;
	/**
	 * Indexed by tab position to find which running activity to refresh, so the order must match
	 * the addX calls in onCreate.
	 */
	protected static final Class<?>[] TAB_ITEMS = {
			ItemLocationListActivity.class, PublishActivity.class,
			UserCenterActivity.class, MoreActivity.class };// 显示的Activity，数组
	/**
	 * The initial tab; the i == 0 check in the styling loop also marks tab 0 as selected, so both
	 * must change together.
	 */
	private final int DEFAULT_CHECKED = 0;
	// 每个Tab的图标：[0] 未选中，[1] 选中
	private static final int[][] NAVEIGATION = { { R.drawable.foot_btn_goto_buy_1, R.drawable.foot_btn_goto_buy_1 },
			{ R.drawable.foot_btn_goto_sell_1, R.drawable.foot_btn_goto_sell_1 },
			{ R.drawable.foot_btn_goto_user_center_1,
					R.drawable.foot_btn_goto_user_center_1 },
			{ R.drawable.foot_btn_goto_more_1, R.drawable.foot_btn_goto_more_1 } };

	/**
	 * 添加Home Item
	 * 
	 * @param tabs
	 */
	private void addItemList(TabHost tabs) {
		Intent tabItemIntent = new Intent(this, ItemLocationListActivity.class);
		TabHost.TabSpec spec = tabs.newTabSpec(NavigationTabIndexEnum.ITEM_LIST
				.getStringValue());
		// The indicator gets no icon here; onCreate draws the icon above the title with
		// setCompoundDrawablesWithIntrinsicBounds.
		spec.setIndicator("附近", null);
		spec.setContent(tabItemIntent);
		tabs.addTab(spec);
	}

	/**
	 * 添加个人中心Item
	 * 
	 * @param tabs
	 */
	private void addUserCenter(TabHost tabs) {
		Intent tabUserIntent = new Intent(this, UserCenterActivity.class);
		TabHost.TabSpec spec = tabs
				.newTabSpec(NavigationTabIndexEnum.USER_CENTER
						.getStringValue());
		spec.setIndicator("个人", null);
		spec.setContent(tabUserIntent);
		tabs.addTab(spec);

	}

	/**
	 * 添加发布页Item
	 * 
	 * @param tabs
	 */
	private void addPublish(TabHost tabs) {
		Intent tabInviteIntent = new Intent(this, PublishActivity.class);
		TabHost.TabSpec spec = tabs.newTabSpec(NavigationTabIndexEnum.PUBLISH
				.getStringValue());
		spec.setIndicator("卖东西", null);
		spec.setContent(tabInviteIntent);
		tabs.addTab(spec);
	}

	/**
	 * 添加更多页Item
	 * 
	 * @param tabs
	 */
	private void addMore(TabHost tabs) {
		Intent tabInviteIntent = new Intent(this, MoreActivity.class);
		TabHost.TabSpec spec = tabs.newTabSpec(NavigationTabIndexEnum.MORE
				.getStringValue());
		spec.setIndicator("更多", null);
		spec.setContent(tabInviteIntent);
		tabs.addTab(spec);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.navigation);

		tabs = (TabHost) findViewById(android.R.id.tabhost);
		((ChildayApplication) this.getApplication()).setTabHost(tabs);
		TabWidget tab = (TabWidget) this.findViewById(android.R.id.tabs);
		// Each tab is twice as wide as it is tall: the width is double the pixel value dipToPixel
		// gives for 50.
		int tabWidth = GlobalUtil.dipToPixel(50)*2;
		int tabHeight = GlobalUtil.dipToPixel(50);
		// TabHost needs setup with the LocalActivityManager before addTab, because each tab's
		// content is an Intent that starts an activity inside this one.
		tabs.setup(getLocalActivityManager());

		// The add order fixes each tab's index: 0 item list, 1 publish, 2 user center, 3 more.
		addItemList(tabs);

		addPublish(tabs);

		addUserCenter(tabs);

		addMore(tabs);
		// Set before the change listener is registered, so the loop below styles this first state
		// by hand.
		tabs.setCurrentTab(DEFAULT_CHECKED);
		tab.setPadding(0, 0, 0, 0);

		for (int i = 0; i < tab.getChildCount(); i++) {
			// Each indicator is cast to a RelativeLayout holding a TextView under
			// android.R.id.title.
			RelativeLayout child = (RelativeLayout) tab.getChildAt(i);
			child.getLayoutParams().height = tabHeight;
			child.getLayoutParams().width = tabWidth;
			child.setPadding(0, -3, 0, 0);
			TextView tv = (TextView) child.findViewById(android.R.id.title);
			tv.setPadding(tv.getPaddingLeft(), -2, tv.getPaddingRight(), 5);
			tv.setTextColor(getResources().getColorStateList(
					android.R.color.white));
			tv.setTextSize(11);
			tv.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			if (i == 0) {
				tv.setCompoundDrawablesWithIntrinsicBounds(0,
						NAVEIGATION[i][1], 0, 0);
				child.setBackgroundResource(R.color.blue_deep);
			} else {
				tv.setCompoundDrawablesWithIntrinsicBounds(0,
						NAVEIGATION[i][0], 0, 0);
				child.setBackgroundResource(R.drawable.detail_btn_selector);
			}
			
		}

		// 旧版本通过反射替换TabWidget底部的横条
		if (Integer.parseInt(Build.VERSION.SDK) <= 7) {
			// Build.VERSION.SDK is a string, hence parseInt. On SDK 7 or lower the private
			// bottom-strip fields are replaced through reflection, and any failure is only
			// printed, leaving the default strips.
			try {
				Field leftStrip = tab.getClass().getDeclaredField(
						"mBottomLeftStrip");
				Field rightStrip = tab.getClass().getDeclaredField(
						"mBottomRightStrip");

				if (!leftStrip.isAccessible()) {
					leftStrip.setAccessible(true);
				}

				if (!rightStrip.isAccessible()) {
					rightStrip.setAccessible(true);
				}

				leftStrip.set(tab, this.getResources().getDrawable(
						R.drawable.tab_one_normal));
				rightStrip.set(tab, this.getResources().getDrawable(
						R.drawable.tab_one_normal));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Newer versions instead take 5 px off the host's bottom padding.
			tabs.setPadding(tabs.getPaddingLeft(), tabs.getPaddingTop(),
					tabs.getPaddingRight(), tabs.getPaddingBottom() - 5);
		}
		tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Restyles every tab, not only the new one, so the previously selected tab falls
				// back to the unselected icon and background.
				for (int i = 0; i < tab.getChildCount(); i++) {
					RelativeLayout child = (RelativeLayout) tab.getChildAt(i);
					TextView tv = (TextView) child.findViewById(
							android.R.id.title);
					if (NavigationActivity.this.tabs.getCurrentTab() == i) {
						tv.setCompoundDrawablesWithIntrinsicBounds(0,
								NAVEIGATION[i][1], 0, 0);
						child.setBackgroundResource(R.color.blue_deep);
						// The length check skips indexes that have no flush entry. The flag is
						// cleared before init() runs, so the refresh is not retried even when no
						// running activity is found.
						if (i < childayApplication.tabFlushEnums.length) {
							TabFlushEnum tabEnum = childayApplication.tabFlushEnums[i];
							if (tabEnum != null && tabEnum.isFlush()) {
								tabEnum.setFlush(false);
								reflushActivity(i);
							}
						}
					} else {
						tv.setCompoundDrawablesWithIntrinsicBounds(0,
								NAVEIGATION[i][0], 0, 0);
						child.setBackgroundResource(R.drawable.detail_btn_selector);
					}
				}
			}

			// Looks up the running instance by class name through the application; when it is
			// null, reflushActivity does nothing.
			private BaseActivity getActivity(Class<?> tabItem) {
				String name = tabItem.getName();
				BaseActivity baseActivity = (BaseActivity) childayApplication
						.getRunActivityByName(name);
				return baseActivity;
			}

			private void reflushActivity(int i) {
				BaseActivity baseActivity = getActivity(TAB_ITEMS[i]);
				if (baseActivity != null) {
					// For MoreActivity, init() rebuilds the rows and sets new adapters on its
					// lists.
					baseActivity.init();
				}
			}
		});

	}

}
