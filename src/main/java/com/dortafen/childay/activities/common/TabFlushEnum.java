/*
 * Lists the activities shown under the tabs, in tab order. getClassName gives their class names in
 * that order, getEnumIndex maps an activity class back to its tab index, and each constant carries
 * a flush flag that other code sets and reads.
 */
package com.dortafen.childay.activities.common;

import com.dortafen.childay.activities.ItemLocationListActivity;
import com.dortafen.childay.activities.MoreActivity;
import com.dortafen.childay.activities.PublishActivity;
import com.dortafen.childay.activities.UserCenterActivity;

/**
 * 每个Tab下的Activity, 按Tab顺序; flush 标记该Tab回到前台时是否需要刷新
 */
public enum TabFlushEnum {

	ITEM_LIST(ItemLocationListActivity.class), PUBLISH(PublishActivity.class), USER_CENTER(
			UserCenterActivity.class), MORE(MoreActivity.class);

	private final Class<?> activityClass;

	/**
	 * Declared volatile so that a value written on one thread is visible to readers on other
	 * threads.
	 */
	private volatile boolean flush;

	TabFlushEnum(Class<?> activityClass) {
		this.activityClass = activityClass;
	}

	public static String[] getClassName() {
		// The names come out in declaration order, which is also the ordinal order that
		// getEnumIndex returns.
		TabFlushEnum[] values = values();
		String[] names = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			names[i] = values[i].activityClass.getName();
		}
		return names;
	}

	/**
	 * -1 表示不是Tab下的Activity
	 */
	public static int getEnumIndex(Class<?> activityClass) {
		for (TabFlushEnum tabFlushEnum : values()) {
			// Classes are matched by identity, so a subclass of a tab activity is not matched and
			// gets -1.
			if (tabFlushEnum.activityClass == activityClass) {
				return tabFlushEnum.ordinal();
			}
		}
		return -1;
	}

	public boolean isFlush() {
		return flush;
	}

	public void setFlush(boolean flush) {
		this.flush = flush;
	}
}
