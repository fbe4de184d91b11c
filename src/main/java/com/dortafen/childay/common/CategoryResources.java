/*
 * Looks up a resource id for a category id in a static map; an absent id gives null.
 */
package com.dortafen.childay.common;

import com.dortafen.childay.util.CollectionUtil;

import java.util.Map;

public class CategoryResources {
	private static Map<Integer, Integer> cat2Resources = CollectionUtil
			.newHashMap();

	public static Integer byCatId(int catId) {
		return cat2Resources.get(catId);
	}
}
