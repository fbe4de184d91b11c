/*
 * Adapter that shows a list of images as fixed-size ImageViews laid out with Gallery parameters.
 * Each of the two factories wraps its input in BitmapItem objects. Ready bitmaps are held
 * directly, while name and size pairs load their bitmap through ImageUtil whenever a view is
 * built. getView then creates a view of the caller-given ImageView class by reflection, sets the
 * bitmap and sizes it.
 */
package com.dortafen.childay.androidext;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dortafen.childay.common.GlobalUtil;
import com.dortafen.childay.common.ImageUtil;
import com.dortafen.childay.util.CollectionUtil;

import java.util.List;

public class BitmapAdapter extends BaseAdapter {

	/**
	 * Hides whether a bitmap is held or loaded on request, so getView treats both kinds of list
	 * alike.
	 */
	interface BitmapItem {

		Bitmap getBitmap();

	}

	static class DefaultBitmapItem implements BitmapItem {

		private Bitmap bitmap;

		public DefaultBitmapItem(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}
	}

	static class NamedBitmapItem implements BitmapItem {

		private String name;

		private int size;

		public NamedBitmapItem(String name, int size) {
			this.name = name;
			this.size = size;
		}

		/**
		 * Nothing is kept here, so every getView for this item loads the bitmap again.
		 */
		public Bitmap getBitmap() {
			return ImageUtil.getBitmap(name, size);
		}

	}

	public static class SizeAndName {

		public String name;

		public int size;

		public SizeAndName(String name, int size) {
			this.name = name;
			this.size = size;
		}

	}

	private List<BitmapItem> bitmapItems;

	private Context context;

	private int width;

	private int height;

	private Class<? extends ImageView> imageViewClass;

	/**
	 * Private so that instances come only from the two factories, which set all five fields.
	 */
	private BitmapAdapter() {
	}

	/**
	 * The input is copied into a new list of wrappers, so adding to or removing from bitmapList
	 * later does not change the adapter's items.
	 */
	public static BitmapAdapter createByBitmaps(List<Bitmap> bitmapList,
			Context context, int width, int height,
			Class<? extends ImageView> imageViewClass) {
		BitmapAdapter adapter = new BitmapAdapter();

		List<BitmapItem> tmp = CollectionUtil.newArrayList();

		for (Bitmap b : bitmapList) {
			tmp.add(new DefaultBitmapItem(b));
		}

		adapter.bitmapItems = tmp;
		adapter.context = context;
		adapter.width = width;
		adapter.height = height;
		adapter.imageViewClass = imageViewClass;

		return adapter;
	}

	public static BitmapAdapter createByNames(List<SizeAndName> nameList,
			Context context, int width, int height,
			Class<? extends ImageView> imageViewClass) {
		BitmapAdapter adapter = new BitmapAdapter();

		List<BitmapItem> tmp = CollectionUtil.newArrayList();

		for (SizeAndName snt : nameList) {
			tmp.add(new NamedBitmapItem(snt.name, snt.size));
		}

		adapter.bitmapItems = tmp;
		adapter.context = context;
		adapter.width = width;
		adapter.height = height;
		adapter.imageViewClass = imageViewClass;

		return adapter;
	}

	/**
	 * The class needs a public constructor taking just a Context; any reflection failure is
	 * rethrown unchecked.
	 */
	private ImageView createImageView() {
		try {
			return (ImageView) imageViewClass.getConstructor(Context.class)
					.newInstance(context);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public int getCount() {
		return bitmapItems.size();
	}

	/**
	 * Returns the BitmapItem wrapper, not the Bitmap itself.
	 */
	public Object getItem(int position) {
		return bitmapItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new ImageView is built on every call.
		ImageView imageView = createImageView();
		imageView.setImageBitmap(bitmapItems.get(position).getBitmap());
		// width and height are taken as dip and converted with GlobalUtil.dipToPixel. FIT_XY then
		// stretches the bitmap to exactly that box, ignoring its aspect ratio.
		imageView.setLayoutParams(new Gallery.LayoutParams(GlobalUtil
				.dipToPixel(width), GlobalUtil.dipToPixel(height)));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		return imageView;
	}

}
