/*
 * Persists a list of categories to a private app file and reads it back. Each category is written
 * as id, name and icon joined by commas, and the categories are joined by "&&&&". saveCategroys
 * overwrites the file with that text, and getCategoryList parses it and drops malformed entries.
 * Read and write errors are logged, and reading then yields an empty list.
 */
package com.dortafen.childay.common;

import android.content.Context;
import android.util.Log;

import com.dortafen.childay.biz.CategoryDO;
import com.dortafen.childay.util.CollectionUtil;
import com.dortafen.childay.util.IoUtil;
import com.dortafen.childay.util.StringUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class CategoryHolder {
	private static final String CAT_SPLIT = "&&&&";
	private static final String ATTRIBUTE_SPLIT = ",";

	private static String cat2String(CategoryDO cat) {
		String str = "";
		if (cat != null) {
			// Id 3, name Toys and icon t.png give "3,Toys,t.png"; a null category contributes an
			// empty string.
			str = cat.getId() + ATTRIBUTE_SPLIT + cat.getName()
					+ ATTRIBUTE_SPLIT + cat.getIcon();
		}

		return str;
	}

	private static String catList2String(List<CategoryDO> catList) {
		String str = "";
		if (catList == null) {
			return str;
		}

		for (int i = 0; i < catList.size(); i++) {
			CategoryDO cat = catList.get(i);
			str += cat2String(cat);

			// The separator goes only between entries, so two items give "a&&&&b" with no trailing
			// separator.
			if (i < catList.size() - 1) {
				str += CAT_SPLIT;
			}
		}

		return str;
	}

	public static List<CategoryDO> getCategoryList(Context context) {
		FileInputStream fis;

		// Starts as an empty list, so a missing file or an IO error still returns a non-null list.
		List<CategoryDO> catDOs = CollectionUtil.newArrayList();
		try {
			fis = context.openFileInput(FileNames.CATEGORY_FILE);
			StringWriter sw = new StringWriter();

			InputStreamReader reader = new InputStreamReader(fis);
			IoUtil.ioAndClose(reader, sw);

			String str = sw.toString();
			catDOs = string2CatList(str);

		} catch (FileNotFoundException e) {
			Log.e("CategoryHolder", "file not found error", e);
		} catch (IOException e) {
			Log.e("CategoryHolder", "io error", e);
		}

		return catDOs;
	}

	public static void saveCategroys(Context context, List<CategoryDO> catList) {
		FileOutputStream fos;
		try {
			fos = context.openFileOutput(FileNames.CATEGORY_FILE,
					Context.MODE_PRIVATE);
			String str = catList2String(catList);
			Reader in = new StringReader(str);
			OutputStreamWriter writer = new OutputStreamWriter(fos);

			IoUtil.ioAndClose(in, writer);
		} catch (FileNotFoundException e) {
			Log.e("CategoryHolder", "file not found error", e);
		} catch (IOException e) {
			Log.e("CategoryHolder", "io error", e);
		}
	}

	private static CategoryDO str2Cat(String str) {
		if (StringUtil.isEmpty(str)) {
			return null;
		}

		CategoryDO cat = null;

		String[] attributes = str.split(ATTRIBUTE_SPLIT);
		// At least three fields are needed; any fields after the third are ignored.
		if (attributes.length < 3) {
			return null;
		}

		cat = new CategoryDO();
		try {
			cat.setId(Integer.parseInt(attributes[0]));
			cat.setName(attributes[1]);
			cat.setIcon(attributes[2]);
		} catch (NumberFormatException e) {
			cat = null;
		}

		return cat;
	}

	private static List<CategoryDO> string2CatList(String str) {
		if (StringUtil.isEmpty(str)) {
			return CollectionUtil.newArrayList();
		}

		List<CategoryDO> catList;
		String[] catStrs = str.split(CAT_SPLIT);

		// Null results from str2Cat are skipped, so the list can be shorter than catStrs.
		catList = new ArrayList<CategoryDO>(catStrs.length);
		for (int i = 0; i < catStrs.length; i++) {
			CategoryDO cat = str2Cat(catStrs[i]);
			if (cat != null) {
				catList.add(cat);
			}
		}

		return catList;
	}
}
