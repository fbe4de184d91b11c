/*
 * Shows nearby items as a grid in which each list row holds several cells. init builds a square
 * region around the current location and passes it to ItemUtil.processRegionItems, with this
 * activity as the callback. The callbacks deliver local items first and then synced items or an
 * exception. Each delivery goes through showItems, which replaces itemList and the adapter's row
 * count. getView maps each row to consecutive items, and showCell fills each cell, decoding its
 * picture on a background thread and applying it on the UI thread.
 */
package com.dortafen.childay.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortafen.childay.R;
import com.dortafen.childay.activities.common.AbsListViewAdapter;
import com.dortafen.childay.activities.common.BaseActivity;
import com.dortafen.childay.activities.common.ScreenHelper;
import com.dortafen.childay.androidext.ImageItem;
import com.dortafen.childay.androidext.ImageViewWord2;
import com.dortafen.childay.androidext.ItemViewHolder;
import com.dortafen.childay.biz.ItemDO;
import com.dortafen.childay.biz.query.RegionItemQuery;
import com.dortafen.childay.common.ImageUtil;
import com.dortafen.childay.common.ItemUtil;
import com.dortafen.childay.common.LocationUtil;
import com.dortafen.childay.common.PriceUtil;
import com.dortafen.childay.locationex.GeoPointExt;
import com.dortafen.childay.util.CollectionUtil;
import com.dortafen.childay.util.StringUtil;

import java.util.List;

/**
 * 附近的商品: 先显示本地缓存, 同步服务器后替换为同步后的数据
 */
public class ItemLocationListActivity extends BaseActivity implements ItemUtil.ItemCallBack {

	/** 当前位置上下左右各 10000 (百万分之一度) */
	private static final int REGION_MARGIN = 10000;

	/**
	 * The three cell views in the item_list_2 row layout, in left-to-right order; a row can show
	 * at most this many items.
	 */
	private static final int[] CELL_IDS = { R.id.item_list_2_img_id1, R.id.item_list_2_img_id2,
			R.id.item_list_2_img_id3 };

	private ListView listView;

	private TextView noItemsTextView;

	private ProgressBar progressBar;

	private ItemsAdapter adapter;

	/**
	 * Replaced as a whole by showItems, never changed in place; getView reads it to find each
	 * cell's item.
	 */
	private List<ItemDO> itemList = CollectionUtil.newArrayList();

	/**
	 * 按屏幕每行的列数取出行中的格子并设置大小, 多余的格子隐藏
	 */
	public static void initHolder(ImageItem[] imageItems, View row, ScreenHelper screenHelper) {
		// Every cell id is visited so that unused cells are hidden. For example, with a line
		// number of 2, cells 0 and 1 are sized and stored, and cell 2 is set to GONE.
		for (int i = 0; i < CELL_IDS.length; i++) {
			ImageItem cell = (ImageItem) row.findViewById(CELL_IDS[i]);
			if (i < screenHelper.getLineNumber()) {
				cell.setLayoutParams(screenHelper.getLayoutParams());
				((ImageViewWord2) cell.getImageView()).setFontSize(screenHelper.getFontSize());
				imageItems[i] = cell;
			} else {
				cell.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_list_view);
		listView = (ListView) findViewById(R.id.item_list_view_images);
		noItemsTextView = (TextView) findViewById(R.id.item_list_view_no_items);
		progressBar = (ProgressBar) findViewById(R.id.item_list_more_progress_bar);
		adapter = new ItemsAdapter(this);
		listView.setAdapter(adapter);
		init();
	}

	/**
	 * 以当前位置重新读取附近的商品
	 */
	@Override
	public void init() {
		// REGION_MARGIN is subtracted from and added to each coordinate, giving a box 0.02 degrees
		// wide. For example, a longitude of 116400000 gives 116390000 to 116410000.
		GeoPointExt point = LocationUtil.asGeoPoint(getMyLocation());
		RegionItemQuery query = new RegionItemQuery();
		query.setMinLongitude(point.getLongitudeE6() - REGION_MARGIN);
		query.setMaxLongtitude(point.getLongitudeE6() + REGION_MARGIN);
		query.setMinLatitude(point.getLatitudeE6() - REGION_MARGIN);
		query.setMaxLatitude(point.getLatitudeE6() + REGION_MARGIN);
		// Always starts from the first page.
		query.setPageNo(1);
		ItemUtil.processRegionItems(query, childayApplication, this);
	}

	public void handleSearch(View v) {
		startActivity(new Intent(this, ItemSearchActivity.class));
	}

	@Override
	public void onLocalDataStart() {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLocalData(List<ItemDO> itemDOs) {
		showItems(itemDOs);
	}

	@Override
	public void onRemoteDataStart() {
	}

	@Override
	public void onRemoteData(final List<ItemDO> localItemDOs) {
		// Remote results are posted to the UI thread because views may only be changed there.
		runOnUiThread(new Runnable() {
			public void run() {
				progressBar.setVisibility(View.GONE);
				showItems(localItemDOs);
			}
		});
	}

	@Override
	public void onException(Exception e) {
		logError("sync nearby items failed", e);
		// Only the progress bar is hidden, so whatever list was shown last stays on screen.
		runOnUiThread(new Runnable() {
			public void run() {
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	private void showItems(List<ItemDO> items) {
		itemList = items;
		int lineNumber = childayApplication.getScreenHelper().getLineNumber();
		// Rounds up so that a partial last row still gets a row. For example, 7 items with 3 per
		// line gives (7 + 2) / 3 = 3 rows.
		adapter.setCount((items.size() + lineNumber - 1) / lineNumber);
		adapter.notifyDataSetChanged();
		// The empty-list text is shown only when there are zero items.
		noItemsTextView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private String getPic(ItemDO item) {
		// Pictures are tried in the order pic2, pic1, pic3, and the first non-empty one wins; the
		// result is null when all three are empty.
		for (String pic : new String[] { item.getPic2(), item.getPic1(), item.getPic3() }) {
			if (!StringUtil.isEmpty(pic)) {
				return pic;
			}
		}
		return null;
	}

	/**
	 * 先显示默认图片, 在后台取得图片后, 若格子仍显示该商品则换上图片、价格和名称
	 */
	private void showCell(final ImageItem cell, final ItemDO item) {
		final ImageViewWord2 imageView = (ImageViewWord2) cell.getImageView();
		// The tag records which item the cell shows now, so a late image load can tell that the
		// recycled cell has moved on.
		cell.setTag(item);
		imageView.setDrawMsg("");
		// A null item marks a padding cell at the end of the last row; it gets no image and no
		// click listener.
		imageView.setImageDrawable(item == null ? null : defaultImg210);
		imageView.setOnClickListener(item == null ? null : new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ItemLocationListActivity.this, ItemDetailActivity.class);
				intent.putExtra("id", item.getId());
				intent.putExtra("imgSize", childayApplication.getScreenHelper().getImageLayoutWidth());
				startActivity(intent);
			}
		});
		// A null name is shown as empty text.
		cell.setTextView(item == null || item.getName() == null ? "" : item.getName());
		final String pic = item == null ? null : getPic(item);
		// With no picture, the cell keeps the default image and has no price text.
		if (pic == null) {
			return;
		}
		// Loading and decoding the bitmap runs off the UI thread; a null bitmap means the load
		// failed, and the default image stays.
		childayApplication.asyCall(new Runnable() {
			public void run() {
				final Bitmap bitmap = ImageUtil.getBitmap(pic, childayApplication.getScreenHelper()
						.getImageLayoutWidth());
				if (bitmap == null) {
					return;
				}
				runOnUiThread(new Runnable() {
					public void run() {
						// The cell's tag is compared with the item by reference. If the row was
						// rebound to another item while loading, the bitmap is dropped instead of
						// overwriting the newer cell.
						if (cell.getTag() == item) {
							imageView.setDrawMsg(getString(R.string.app_label_yuan)
									+ PriceUtil.formatPrice(item.getPrice()));
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	class ItemsAdapter extends AbsListViewAdapter {

		public ItemsAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int lineNumber = childayApplication.getScreenHelper().getLineNumber();
			View row = convertView;
			if (row == null) {
				// A new row is built only when no recycled view is given; the holder keeps the
				// cell references, so later binds skip the findViewById calls.
				row = mInflater.inflate(R.layout.item_list_2, null);
				ItemViewHolder holder = new ItemViewHolder(lineNumber);
				initHolder(holder.imageItems, row, childayApplication.getScreenHelper());
				row.setTag(holder);
			}
			ItemViewHolder holder = (ItemViewHolder) row.getTag();
			for (int i = 0; i < lineNumber; i++) {
				// Row position times items per line gives the first item. For example, row 2 with
				// 3 per line shows items 6, 7 and 8, and any index at or past itemList.size()
				// becomes a blank cell.
				int index = position * lineNumber + i;
				showCell(holder.imageItems[i], index < itemList.size() ? itemList.get(index) : null);
			}
			return row;
		}
	}
}
