/*
 * Shows the items returned for the current session as a paged list, and lets the user view, edit,
 * delete or mark each one sold. init resets all paging state on the handler's thread and asks for
 * page one. Each reply comes back through onPostExecute, which appends the items, attaches or
 * refreshes the adapter and starts a background pass that fetches missing thumbnails. getView asks
 * for the next page when the last loaded row is drawn, guarded by isLoading and isLastPage. Delete
 * and mark-sold post to the server behind a progress dialog whose dismissal reads the stored
 * future and, on success, reloads the whole list through init.
 */
package com.dortafen.childay.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortafen.childay.R;
import com.dortafen.childay.activities.common.AbsListViewAdapter;
import com.dortafen.childay.activities.common.ActivityRequestCodes;
import com.dortafen.childay.activities.common.BaseActivity;
import com.dortafen.childay.activities.common.NavigationTabIndexEnum;
import com.dortafen.childay.activities.common.ThreadAid;
import com.dortafen.childay.activities.common.ThreadHelper;
import com.dortafen.childay.activities.common.ThreadListener;
import com.dortafen.childay.androidext.ChildayApplication;
import com.dortafen.childay.androidext.ImageViewWord;
import com.dortafen.childay.androidext.RoundImageView;
import com.dortafen.childay.biz.ItemDO;
import com.dortafen.childay.biz.JSONHelper;
import com.dortafen.childay.biz.enums.ItemStatusEnum;
import com.dortafen.childay.common.ImageSizeConstant;
import com.dortafen.childay.common.ImageUtil;
import com.dortafen.childay.common.PriceUtil;
import com.dortafen.childay.config.Config;
import com.dortafen.childay.localcache.ImageCache;
import com.dortafen.childay.remote.RemoteManager;
import com.dortafen.childay.remote.Request;
import com.dortafen.childay.remote.Response;
import com.dortafen.childay.util.CollectionUtil;
import com.dortafen.childay.util.DateUtil;
import com.dortafen.childay.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 我的宝贝(供卖方使用)
 */
public class UserCenterActivity extends BaseActivity implements ThreadListener {
	/**
	 * Recreated by every init, so each reload starts with a new adapter whose count is set from
	 * mListData once the first page arrives.
	 */
	private ListViewAdapter adapter;
	/** ImageView 高、宽 */
	private ViewGroup.LayoutParams Value_Layout_160 = new ViewGroup.LayoutParams(160, 160);
	/**
	 * Layout sizes used by ImageItem: the 160 square holds the padded 140 square image.
	 */
	private ViewGroup.LayoutParams Value_Layout_140 = new ViewGroup.LayoutParams(140, 140);
	private ChildayApplication childayApplication;
	private ListView listView;
	private List<ItemDO> mListData;
	/**
	 * Page to ask for next. init sets it to 1 and onPostExecute raises it by one after each
	 * successful reply, so a failed request retries the same page.
	 */
	private int next_page;//下一页Page
	/**
	 * Set once a reply holds no items; after that, drawing the bottom row no longer asks for more.
	 */
	private boolean isLastPage;//是否最后一页
	/**
	 * Volatile so the value cleared by onPostExecute is seen by getView on the UI thread; it keeps
	 * a second page request from starting while one is pending.
	 */
	private volatile boolean isLoading;//是否正在加载下一页
	/**
	 * Highest row position recorded into the adapter's view list; init resets it to 0.
	 */
	private int crrentMaxPosition;//最大Position
	private LinearLayout loadingLayout;//加载状态
	private ProgressBar moreProgressBar;
	/**
	 * Index of the last item already handed to the thumbnail pass; -1 after init, so the first
	 * pass starts at item 0. It is atomic because init and the background pass both touch it.
	 */
	private AtomicInteger loadImgIndex;
	/**
	 * Created in onCreate, so runnables posted to it run on the main thread; every view change on
	 * the reply path goes through it.
	 */
	private Handler handler;
	/**
	 * Maximum length passed to StringUtil.substring for item names in a row.
	 */
	private final int ITEM_NAME_lIMIT = 8;
	private LinearLayout remindNoItemLayout;
	/**
	 * Futures of the last delete and mark-sold requests, read by RequestThread.onDismiss; init
	 * clears both.
	 */
	private Future<Response> responseFutureDelItem;
	private Future<Response> responseFutureSellItem;

	/**
	 * Row position the context menu was opened on, -1 after init; onContextItemSelected acts on
	 * the item at this position.
	 */
	private int currentOperationPosition;
	
	/**
	 * 售出后重新加载列表
	 */
	private void markSelledForCurrentPositionItem() {
		// Reloads every page from the first instead of changing the one row, so the sold status
		// shown is whatever the next reply holds.
		init();
	}

	
	/**
	 * Row view references stored in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	class ItemHolder {
		public ImageViewWord itemImg;
		public TextView itemName;
		public TextView itemPrice;
		public TextView itemDate;
		public TextView itemStatus;
	}
	
	/**
	 * True until a reply has attached the list view; init sets listView back to null so that the
	 * next reply sets the list up again.
	 */
	private boolean isFirstRequest() {
		return listView==null;
	}
	
	/**
	 * Opens the detail screen for a result; a null item sends id 0. The result is handled in
	 * forItemDetailResult.
	 */
	private void toDetail(ItemDO item) {

		Intent intent = new Intent();
		intent.putExtra("id", item==null ? 0L : item.getId());
		intent.putExtra("refer", UserCenterActivity.class.getName());
		intent.putExtra("imgSize", ImageSizeConstant.SIZE_140);
		intent.setClass(this, ItemDetailActivity.class);
		startActivityForResult(intent, ActivityRequestCodes.USER_CENTER_DETAIL);
		
	}

	@Override
	public String getName() {
		return this.getClass().getName();
	}

	/**
	 * Builds a query for one page with the session id, shows the footer progress bar and marks
	 * isLoading before dispatch, so getView cannot start a second request meanwhile. ThreadAid is
	 * given this activity, whose onPostExecute handles the reply.
	 */
	private void request(int pageNum) {

		Request request = RemoteManager.getFullFeatureRemoteManager()
				.createQueryRequest(Config.getConfig().getProperty("childay.url.user.items"));
		request.addParameter("page", pageNum);
		childayApplication.appendSessionId(request);
		showProgressBar();
		isLoading = true;
		childayApplication.asyInvoke(new ThreadAid(this, request));
	}
	
	/**
	 * Posts a delete for one item, with id 0 for a null item. The RequestThread listens for the
	 * progress dialog's dismissal, so the outcome is handled from responseFutureDelItem when the
	 * dialog closes.
	 */
	private void requestDelItem(ItemDO item) {
		String serverUrl = Config.getConfig().getProperty("childay.url.post");

		Map<String, Object> params = CollectionUtil.newHashMap();
		params.put("actionTarget", "itemAction");
		params.put("actionEvent", "delItem");
		params.put("id", item==null ? 0L : item.getId());
		
		Request request = requestToServer(serverUrl, params);
		ProgressDialog progressDialog = showProgressDialog(R.string.user_center_operation_del_msg);
		final RequestThread thread = new RequestThread(progressDialog, request, RequestThread.DEL_ITEM_EVENT); 
		progressDialog.setOnDismissListener(thread);
		//异步回调处理
		responseFutureDelItem = childayApplication.asyInvoke(thread);
	}
	
	/**
	 * Same flow as requestDelItem with the sellItem event; its future is kept in its own field so
	 * the two operations do not read each other's reply.
	 */
	private void requestSellItem(ItemDO item) {
		String serverUrl = Config.getConfig().getProperty("childay.url.post");

		Map<String, Object> params = CollectionUtil.newHashMap();
		params.put("actionTarget", "itemAction");
		params.put("actionEvent", "sellItem");
		params.put("id", item==null ? 0L : item.getId());
		
		Request request = requestToServer(serverUrl, params);
		ProgressDialog progressDialog = showProgressDialog(R.string.user_center_operation_success_msg);
		final RequestThread thread = new RequestThread(progressDialog, request, RequestThread.SELL_ITEM_EVENT); 
		progressDialog.setOnDismissListener(thread);
		//异步回调处理
		responseFutureSellItem = childayApplication.asyInvoke(thread);
	}
	
	/**
	 * Creates a POST carrying the session id and every entry of params, each value turned into a
	 * string.
	 */
	private Request requestToServer(String serverUrl, Map<String, Object> params) {
		Request request = RemoteManager.getFullFeatureRemoteManager().createPostRequest(serverUrl);
		
		childayApplication.appendSessionId(request);
		Set<Map.Entry<String, Object>> parames = params.entrySet();
		for(Map.Entry<String, Object> param : parames) {
			request.addParameter(param.getKey(), StringUtil.toString(param.getValue()));
		}
		return request;
	}
	
	/**
	 * Posted so the bar changes on the main thread whichever thread calls this; the null check
	 * covers a layout without the bar.
	 */
	private void showProgressBar() {
		handler.post(new Runnable() {
			public void run() {
				// 显示进度条
				if(moreProgressBar != null) {
					moreProgressBar.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * Counterpart of showProgressBar, called first in onPostExecute for every reply, failed or
	 * not.
	 */
	private void hiddenProgressBar() {
		handler.post(new Runnable() {
			public void run() {
				// 隐藏进度条
				if(moreProgressBar != null) {
					moreProgressBar.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@Override
	public void init() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				
				setFlush(UserCenterActivity.class, false);
				
				// Removes the loading footer from the old list before the references are dropped.
				if(listView != null && loadingLayout != null) {
					listView.removeFooterView(loadingLayout);
				}
				// Nulling listView makes isFirstRequest true, so the coming reply binds listeners
				// and the fresh adapter again.
				listView = null;
				responseFutureDelItem = null;
				responseFutureSellItem = null;
				loadingLayout = null;
				
				adapter = new ListViewAdapter(UserCenterActivity.this);
				next_page = 1;
				crrentMaxPosition = 0;
				currentOperationPosition = -1;
				// -1 so the next thumbnail pass starts from item 0 of the new list.
				loadImgIndex = new AtomicInteger(-1);
				
				mListData = new ArrayList<ItemDO>();
				isLastPage = false;
				
				if (remindNoItemLayout!=null) {
					remindNoItemLayout.setVisibility(View.GONE);
				}
				
				request(next_page);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);

		// An edit return reloads whatever the result code; a detail return reloads only on delete
		// or mark-sold.
		switch (requestCode) {
		//EditActivity
		case ActivityRequestCodes.USER_CENTER_EDIT:
			init();
			break;
		//待查看是否有变化
		case ActivityRequestCodes.USER_CENTER_DETAIL:
			forItemDetailResult(resultCode, data);
			break;
		default:
			break;
		}
		
	}
	
	private void forItemDetailResult(int resultCode, Intent data) {

		switch (resultCode) {
		case ActivityRequestCodes.ResultCode.ITEM_DELETE:
			init();
			break;
		case ActivityRequestCodes.ResultCode.ITEM_MARK_SELLED:
			init();
			break;
		default:
			break;
		}
	
	}

	/**
	 * Shows the empty-list hint with bold text and button; init hides it again on the next reload.
	 */
	private void noItemRemind() {
		remindNoItemLayout = (LinearLayout) findViewById(R.id.user_center_no_item);
		TextView tvRemind = (TextView) findViewById(R.id.user_center_no_item_tv);
		tvRemind.getPaint().setFakeBoldText(true);
		
		Button handler = (Button) findViewById(R.id.user_center_no_item_btn);
		handler.getPaint().setFakeBoldText(true);
		
		remindNoItemLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Run in the background through asyCall after each successful page; fetches thumbnails only
	 * for items added since the previous pass.
	 */
	Runnable showImage = new Runnable() {

		public void run() {
			showImages();
		}
		
		private void showImages() {
			int totalSize = mListData.size();
			if(totalSize == 0) {
				return;
			}
			// Example: after a first page of 10 items, index is 0 and loadImgIndex becomes 9; a
			// second page of 10 gives index 10 and 19. Setting it before the loop means a pass
			// started while this one runs skips these items.
			int index = loadImgIndex.intValue() + 1;
			// 列表尾部新加载的图片将独立展示
			loadImgIndex.set(totalSize -1);
			String picUrl;
			for (int i = index; i < totalSize; i++) {
				ItemDO item = mListData.get(i);
				picUrl = getPic(item.getPic2(), item.getPic1(), item.getPic3());
				if (StringUtil.isEmpty(picUrl)) {
					continue;
				}
				try {
					//已经不存在，才获取
					if (ImageCache.fileExist(picUrl, ImageSizeConstant.SIZE_140)) {
						continue;
					}
					// A null result leaves the placeholder in the row.
					final Bitmap targetBitMap = ImageUtil.getBitmap(picUrl , ImageSizeConstant.SIZE_140);
					if (targetBitMap == null) {
						continue;
					}
					
					// The row's view is looked up on the UI thread once the bitmap is cached: a row
					// that getView builds later reads the cached bitmap itself, so nothing waits for
					// rows that the user never scrolls to.
					final int position = i;
					handler.post(new Runnable() {
						public void run() {
							RelativeLayout itemLayout = (RelativeLayout) adapter.getItem(position);
							// A row view that the list has recycled for another item is left as it is.
							if (itemLayout == null || listView == null
									|| listView.getPositionForView(itemLayout) != position) {
								return;
							}
							ImageView imageView = (ImageView) itemLayout.findViewById(R.id.user_center_item_img);
							// Only the placeholder is replaced, so an image already set by
							// setContent is kept.
							if (imageView != null && defaultImg140.equals(imageView.getDrawable())) {
								imageView.setImageDrawable(new BitmapDrawable(targetBitMap));
							}
						}
					});
				} catch (Exception e) {
					// A failure for one item is logged and the loop moves on to the next.
					logError(e.toString(), e);
					continue;
				}
			}
		}
	};
	
	/**
	 * Row views for the list; the row count comes from setCount in onPostExecute, not from
	 * mListData directly.
	 */
	class ListViewAdapter extends AbsListViewAdapter {
		
		public ListViewAdapter(Context context) {
			super(context);
		}

		private void initHolder(ItemHolder holder, View view) {
			holder.itemImg = (ImageViewWord) view.findViewById(R.id.user_center_item_img);
			holder.itemName = (TextView) view.findViewById(R.id.user_center_item_name);
			holder.itemPrice = (TextView) view.findViewById(R.id.user_center_item_price);
			holder.itemDate = (TextView) view.findViewById(R.id.user_center_item_date);
			holder.itemStatus = (TextView) view.findViewById(R.id.user_center_item_status);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// 多个页面需要向子线程汇报自己的逻辑展示位置
			List<Object> viewList = getViewList();
			ItemHolder holder;
			ItemDO item = null;
			if (convertView==null) {
                holder = new ItemHolder();
                view = mInflater.inflate(R.layout.user_center_item, null);
                initHolder(holder, view);
                view.setTag(holder);
			}
			else {
				view = convertView;
		        holder = (ItemHolder) view.getTag();
			}
			
			// A position past mListData leaves item null, and setContent then clears the image.
			if (position<mListData.size()) {
				item = mListData.get(position);
			}
			setContent(holder, item);
			// 记录一个页面展示的逻辑视图容器，用于异步加载数据时重用; row 0 is recorded once
			if(position>crrentMaxPosition || viewList.isEmpty()) {
				// Example: rows 0, 1, 2 drawn in order add three views; scrolling back to row 1
				// adds none because 1 is not above 2.
				viewList.add(view);
				crrentMaxPosition = position;
			}
			
			// Reaching the last loaded row asks for the next page unless an empty page has already
			// marked the end or a page is on its way; next_page is incremented only in
			// onPostExecute after a successful reply.
			if (mListData!=null && position==(mListData.size()-1) && !isLastPage && !isLoading) {
				// Example: with 10 items and next_page 2, drawing row 9 sends page 2 and sets
				// isLoading.
				request(next_page);
			}
			
			return view;
		}
	}
	
	/**
	 * Fills name, price, date and status; when valueOf yields null the row gets the gray
	 * background and the text "null".
	 */
	private void setNonImage(ItemHolder holder, ItemDO item) {
		if (holder==null || item==null) {
			return;
		}
		
		holder.itemName.setText(StringUtil.substring(item.getName(), ITEM_NAME_lIMIT));
		holder.itemPrice.setText(PriceUtil.formatPrice(item.getPrice()));
		// Creation date shown as month-day only.
		String dateStr = DateUtil.format(item.getGmtCreate(), "MM-dd");
		holder.itemDate.setText(dateStr);
		
		ItemStatusEnum statusName = ItemStatusEnum.valueOf(item.getStatus());
		if (statusName==ItemStatusEnum.SELLED) {
			holder.itemStatus.setBackgroundResource(R.drawable.text_radius_green_deep_background);
		}
		else {
			holder.itemStatus.setBackgroundResource(R.drawable.text_radius_gray_deep_background);
		}
		holder.itemStatus.setText(statusName==null ? "null" : statusName.getName());
	}
	
	/**
	 * With a cached bitmap the row shows it at once; otherwise the placeholder stays until
	 * showImage replaces it.
	 */
	private void setContent(ItemHolder holder, ItemDO item) {
		// A null item clears the image and shows the REJECT status name with no other text.
		if (item==null) {
			holder.itemImg.setImageDrawable(null);
			holder.itemStatus.setText(ItemStatusEnum.REJECT.getName());
			return;
		}
		else {
			String picUrl = getPic(item.getPic1(), item.getPic2(), item.getPic3());
			// An item with no picture shows the placeholder beside its own text fields.
			if (StringUtil.isEmpty(picUrl)) {
				holder.itemImg.setImageDrawable(defaultImg140);
				setNonImage(holder, item);
				return;
			}
			else {
				Bitmap targetBitMap = ImageCache.getBitmap(picUrl , ImageSizeConstant.SIZE_140);
				if (targetBitMap!=null) {
					holder.itemImg.setImageDrawable(new BitmapDrawable(targetBitMap));
				}
				else {
					holder.itemImg.setImageDrawable(defaultImg140);
				}
				setNonImage(holder, item);
			}
			
		}
	}
	
	/**
	 * Returns the first non-empty argument, or null when all are empty or none are given.
	 */
	private String getPic(String... pics) {
		int i=0, num = pics.length; 
		String pic;
		for(; i<num; i++) {
			pic = pics[i];
			if (!StringUtil.isEmpty(pic)) {
				return pic;
			}
		}

		return null;
	}

	/**
	 * A 160 square container with padding holding a 140 square image view.
	 */
	class ImageItem extends LinearLayout {
		
		private RoundImageView imageView;
		
		public ImageItem(Context context) {
			
			super(context);
			this.setLayoutParams(Value_Layout_160);
			this.setPadding(12, 12, 0, 10);
			imageView = new ImageViewWord(context);
			imageView.setLayoutParams(Value_Layout_140);
			this.addView(imageView);
		}

		public RoundImageView getImageView() {
			return imageView;
		}
	}

	/**
	 * Context menu labels: operation_items holds view only, operation_items_all adds edit, delete
	 * and mark-sold. Their indexes become the menu item ids.
	 */
	private String operation_items_all[] = null;
	private String operation_items[] = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center);
		
		operation_items = new String[]{getString(R.string.user_center_operation_view)};

		operation_items_all = new String[]{operation_items[0], getString(R.string.user_center_operation_edit),
				getString(R.string.user_center_operation_del), getString(R.string.user_center_operation_success)};

		moreProgressBar = (ProgressBar) findViewById(R.id.user_center_more_progress_bar);

		// handler and childayApplication must be set before init, since init posts to handler and
		// request uses the application.
		handler = new Handler();
		childayApplication = (ChildayApplication) getApplication();
		init();
	}

	/**
	 * A tap opens the detail; a long press builds a context menu whose item ids are indexes into
	 * the label array, matching the cases in onContextItemSelected.
	 */
	private void addListener(ListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				ItemDO item = getItemFromList(position);
				toDetail(item);
			}
		});
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {  
			private void addMenu(ContextMenu menu, ItemDO currentItem){
				String[] operaItems = operation_items_all;
				// A sold item gets only the view entry, so edit, delete and mark-sold cannot be
				// picked for it.
				if (currentItem!=null && currentItem.isSelled()) {//已售
					operaItems = operation_items;
				}
				
				for(int index=0,length=operaItems.length; index<length; index++){  
		            menu.add(0, index, 0, operaItems[index]);  
				}
			}
	        @Override  
	        public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {    
	            menu.setHeaderTitle(getString(R.string.app_label_opt));  
	            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;  
	            // Saved here because onContextItemSelected receives only the menu item.
	            currentOperationPosition = info.position;
	            addMenu(menu, getItemFromList(currentOperationPosition));
	        }  
	    });
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {  
		  
		ItemDO currentItem = getItemFromList(currentOperationPosition);
	    switch (item.getItemId()) {  
	    //查看
        case 0:
        	toDetail(currentItem);
        	break;
        //编辑
        case 1:
        	toEditView(currentItem);
        	break;
        //删除
        case 2:
        	requestDelItem(currentItem);
        	break;
        //标记为已售
        case 3:
        	requestSellItem(currentItem);
        	break;
        default:
        	toDetail(currentItem);
        	break;
	    }  
	    return super.onContextItemSelected(item);  
	}  

	/**
	 * Returns null for an empty or missing list or a position past its end.
	 */
	private ItemDO getItemFromList(int position) {
		if (CollectionUtil.isEmpty(mListData)) {
			return null;
		}
		if (mListData.size()>position) {
			return mListData.get(position);
		}
		else {
			return null;
		}
	}
	
	@Override
	public void onPostExecute(Response response) {
		
		// Pauses 500 ms before handling the reply, on whichever thread calls this.
		SystemClock.sleep(500);
		hiddenProgressBar();
		if (response != null) {
			if (response.isSuccess()) {
				List<ItemDO> items = JSONHelper.json2Items((JSONObject) response.getModel());
				if (mListData==null) {
					mListData = new ArrayList<ItemDO>();
				}
				// An empty page marks the end of the list, so getView stops asking for more.
				if (CollectionUtil.isEmpty(items)) {
					isLastPage = true;
				}
				mListData.addAll(items);
				handler.post(new Runnable() {
					public void run() {
						
						if (isFirstRequest()) {
							listView = (ListView) findViewById(R.id.user_center_item_list_view);
							addListener(listView);
							adapter.setCount(mListData.size());
							
							if (mListData.size() == 0) {
								noItemRemind();
							}
							
							listView.setAdapter(adapter);
						}
						else {
							int num = mListData.size();
							// Only grows the count, so a reply that adds nothing triggers no
							// refresh.
							if (adapter.getCount()<num) {
								adapter.setCount(num);
								adapter.notifyDataSetChanged();									
							}
						}
					}
				});
	
				
				// Advanced only after success; a failed reply leaves it, so the next bottom-row
				// draw asks for the same page.
				next_page++;
				//异步加载图片
				childayApplication.asyCall(showImage);
			} else {
				toastLong(response.getMessage());
			}
		}
		// Cleared for every reply, null and failed included, so paging can be tried again.
		isLoading = false;
	}
	
	/**
	 * Runs a delete or mark-sold request behind a progress dialog and, as the dialog's dismiss
	 * listener, acts on the reply when the dialog closes.
	 */
	class RequestThread extends ThreadHelper implements DialogInterface.OnDismissListener {

		public static final int DEL_ITEM_EVENT = 1;
		public static final int SELL_ITEM_EVENT = 2;
		private int eventType;
		
		public RequestThread(ProgressDialog progressDialog, Request request, int eventType) {
			super(progressDialog, request);
			this.eventType = eventType;
		}

		/**
		 * Blocks until the future completes; returns null for a missing future or when the wait is
		 * interrupted or the request fails, and the dismiss handler then does nothing.
		 */
		private Response parseResponse(Future<Response> responseFuture) {
			try {
				if(responseFuture == null) {
					return null;
				}
				return responseFuture.get();
			} catch (InterruptedException e) {
				logError(e.toString(), e);
			} catch (ExecutionException e) {
				logError(e.toString(), e);
			}
			return null;
		}
		
		@Override
		public void onDismiss(DialogInterface dialog) {

			switch (eventType) {
			case DEL_ITEM_EVENT:
				Response respDel = parseResponse(responseFutureDelItem);
				if(respDel == null) {
					return;
				}
				if(respDel.isSuccess()) {
					init();
					setFlush(ItemLocationListActivity.class, true);
					toastShort(getString(R.string.user_center_operation_del_success));
				}else {
					toastLong(respDel.getMessage());
				}
				break;
			case SELL_ITEM_EVENT:
				Response respSell = parseResponse(responseFutureSellItem);
				if(respSell == null) {
					return;
				}
				if(respSell.isSuccess()) {
					markSelledForCurrentPositionItem();
					setFlush(ItemLocationListActivity.class, true);
					toastShort(getString(R.string.user_center_operation_sucess_success));
				}else {
					toastLong(respSell.getMessage());
				}
				break;
			default:
				break;
			}
			
		}
	}

	/**
	 * Hands the whole ItemDO to the edit screen; any return reloads the list in onActivityResult.
	 */
	private void toEditView(ItemDO item) {
		
		Intent intent = new Intent();
		intent.putExtra("itemDO", item);
		intent.putExtra("refer", UserCenterActivity.class.getName());
		
		intent.setClass(this, EditActivity.class);
		startActivityForResult(intent, ActivityRequestCodes.USER_CENTER_EDIT);
	}

	/**
	 * Switches the app's tab host to the publish tab; the View parameter lets a layout bind it as
	 * a click handler.
	 */
	public void handle2Publish(View view) {
		childayApplication.getTabHost().setCurrentTab(NavigationTabIndexEnum.PUBLISH.getValue());
	}

}
