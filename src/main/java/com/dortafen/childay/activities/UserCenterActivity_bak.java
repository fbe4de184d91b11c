/*
 * Lists the signed-in user's own items page by page in hand-built rows, and lets the user view,
 * edit, delete or mark each item as sold. init resets all paging state and calls request, which
 * passes a query to the application's async invoker. onPostExecute appends the returned items to
 * mListData, grows the adapter count on the UI handler, advances next_page and starts showImage to
 * load thumbnails in the background. getView asks for the next page when the last loaded row is
 * drawn, guarded by isLastPage and isLoading. Delete and sell run through RequestThread, whose
 * dialog dismissal reads the stored futures and then reloads the list or updates one row.
 */
package com.dortafen.childay.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortafen.childay.R;
import com.dortafen.childay.activities.common.ActivityRequestCodes;
import com.dortafen.childay.activities.common.BaseActivity;
import com.dortafen.childay.activities.common.NavigationTabIndexEnum;
import com.dortafen.childay.activities.common.ThreadAid;
import com.dortafen.childay.activities.common.ThreadHelper;
import com.dortafen.childay.activities.common.ThreadListener;
import com.dortafen.childay.androidext.ChildayApplication;
import com.dortafen.childay.androidext.ImageViewWord;
import com.dortafen.childay.androidext.LinearLayoutExt;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Implementing ThreadListener lets this activity be the callback for ThreadAid, so onPostExecute
 * receives each page query's Response.
 */
public class UserCenterActivity_bak extends BaseActivity implements ThreadListener{
    private ListView listView;
    private listViewAdapter adapter;
    /**
     * Each entry holds an ItemDO under ITEM_OBJECT and its display text under ITEM_LIST_ITEM_INFO.
     * init sets it to null and the first successful response creates it, so code that reads it
     * earlier must allow for null.
     */
    private List<HashMap<String, Object>> mListData;
    /**
     * Page number for the next query. init sets it to 1 and only a successful response increments
     * it, so a failed page is requested again on the next trigger.
     */
    private int next_page;
    /**
     * 当前item的位置
     */
    private int currentOperationPosition;
    private static final String ITEM_OBJECT = "itemDO";
    private static final String ITEM_LIST_ITEM_INFO = "itemInfo";
    /**
     * 刷新index
     * */
    private AtomicInteger loadImgIndex;
    private ViewGroup.LayoutParams WW_Layout = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * ViewGroup.LayoutParams sizes are in pixels, so ImageItem is a 160 by 160 pixel box holding a
     * 140 by 140 pixel image.
     */
    private ViewGroup.LayoutParams Value_Layout_160 = new ViewGroup.LayoutParams(
            160, 160);

    private ViewGroup.LayoutParams Value_Layout_140 = new ViewGroup.LayoutParams(
            140, 140);
    /**
     * is on last page?
     */
    private boolean isLastPage;

    /**
     * is a page on its way?
     */
    private volatile boolean isLoading;

    private ChildayApplication childayApplication;
    private LinearLayout loadingLayout;
    private LinearLayout remindNoItemLayout;
    /**
     * ui handler
     */
    private Handler handler;

    private ProgressBar moreProgressBar;

    /**
     * Loaded once in onCreate and shared by the arrow ImageView of every row.
     */
    private Drawable ARROW_IMG = null;

    /**
     * response
     * */
    private Future<Response> responseFutureSellItem;
    /**
     * response
     * */
    private Future<Response> responseFutureDelItem;

    /**
     * Menu labels whose array index becomes the menu item id, which onContextItemSelected maps as
     * 0 view, 1 edit, 2 delete, 3 sell.
     */
    private String[] operation_items_all = null;

    /**
     * Holds only the view label and is used for items that are already sold.
     */
    private String[] operation_items = null;
    /**
     * add listener
     */
    private void addListener(final ListView listView) {
        // Both a tap and the context menu resolve the row through getItemFromList, which returns
        // null past the end of mListData; toDetail then sends id 0.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ItemDO itemDO = getItemFromList(position);
                toDetail(itemDO);
            }
        });
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            private void addMenu(ContextMenu menu, final ItemDO itemDO){
                // Sold items get only the view entry; any other item, or a null one, gets all
                // four. menu.add uses the array index as the item id, so for example "sell" gets
                // id 3.
                String[] items = operation_items_all;

                if(itemDO != null && itemDO.isSelled()){
                    items = operation_items;
                }

                for(int i=0;i<items.length;i++){
                   menu.add(0, i, 0, items[i]);
                }
            }
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.setHeaderTitle(getString(R.string.app_label_opt));
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                // Stored in a field because onContextItemSelected receives only the MenuItem and
                // must find the same row later.
                currentOperationPosition = info.position;
                ItemDO itemDO  = getItemFromList(currentOperationPosition);
                addMenu(menu, itemDO);
            }
        });
    }

    /**
     * go detail page
     */
    private void toDetail(final ItemDO itemDO) {
        // Opens ItemDetailActivity for a result under USER_CENTER_DETAIL. forItemDetailResult
        // handles the reply, which can mark the item sold or reload the list.
        Intent intent = new Intent();
        intent.putExtra("id", itemDO != null ? itemDO.getId(): 0L);
        intent.putExtra("refer", UserCenterActivity_bak.class.getName());
        intent.putExtra("imgSize", ImageSizeConstant.SIZE_140);
        intent.setClass(this, ItemDetailActivity.class);
        startActivityForResult(intent, ActivityRequestCodes.USER_CENTER_DETAIL);
    }

    /**
     * go edit page
     */
    private void toEditView(final ItemDO itemDO){
        // Passes the ItemDO itself under ITEM_OBJECT. Whatever EditActivity returns,
        // onActivityResult reloads the whole list through init.
        Intent intent = new Intent();
        intent.putExtra(ITEM_OBJECT, itemDO);
        intent.putExtra("refer", UserCenterActivity_bak.class.getName());
        intent.setClass(this, EditActivity.class);
        startActivityForResult(intent, ActivityRequestCodes.USER_CENTER_EDIT);
    }

    private boolean isFirstRequest(){
        // listView is null only between init and the UI step of the first response, which looks it
        // up. This tells that step whether to set up the list or only grow it.
        return listView == null;
    }

    private void hiddenProgressBar(){
        // Both progress helpers post to handler so the response thread can call them. The null
        // check covers a layout that has no such bar.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(moreProgressBar != null){
                    moreProgressBar.setVisibility(ProgressBar.GONE);
                }
            }
        });
    }

    private void showProgressBar(){
        // UI显示
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(moreProgressBar != null){
                    moreProgressBar.setVisibility(ProgressBar.VISIBLE);
                }
            }
        });}

    /**
     * http request
     */
    private void request(int nextPage) {
        // The query URL comes from the childay.url.user.items config property and carries the page
        // number and the session id. isLoading is set before the work is queued so getView cannot
        // start a second request for the same page; onPostExecute clears it whatever the outcome.
        Request request = RemoteManager.getFullFeatureRemoteManager()
                .createQueryRequest(Config.getConfig().getProperty("childay.url.user.items"));
        request.addParameter("page", nextPage);
        childayApplication.appendSessionId(request);

        showProgressBar();

        isLoading = true;
        ThreadAid threadAid = new ThreadAid(this, request);
        childayApplication.asyInvoke(threadAid);
    }

    /**
     * @param response
     * */
    @Override
    public void onPostExecute(Response response) {
        // Waits 500 ms on the calling thread before hiding the bar and handling the response.
        SystemClock.sleep(500);

        hiddenProgressBar();

        // A null response changes nothing but isLoading, so the same page is requested again the
        // next time the last row is drawn.
        if(response != null){
            if(response.isSuccess()){
                List<ItemDO> itemDOs = JSONHelper.json2Items((JSONObject) response.getModel());
                // Creates the list for the first page after init, when mListData is null. An empty
                // list is also replaced.
                if (CollectionUtil.isEmpty(mListData)) {
                    mListData = new ArrayList<HashMap<String, Object>>();
                }
                // An empty page marks the end and stops getView from asking. For example, three
                // pages of 10 followed by an empty fourth leave 30 rows and no further requests.
                if (CollectionUtil.isEmpty(itemDOs)) {
                    isLastPage = true;
                }
                for (ItemDO itemDO : itemDOs) {
                    HashMap<String, Object> oneMap = new HashMap<String, Object>();
                    oneMap.put(ITEM_LIST_ITEM_INFO, getItemInfo(itemDO));
                    oneMap.put(ITEM_OBJECT, itemDO);
                    mListData.add(oneMap);
                }

                // UI显示
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // The first response wires up the list view, its listeners and the
                        // adapter. Later responses only raise the count, for example from 10 to 20
                        // after page 2, and notifyDataSetChanged makes the list ask for the new
                        // rows.
                        if(isFirstRequest()){

                            listView = (ListView) findViewById(R.id.user_center_item_list_view);

                            addListener(listView);

                            // A new adapter starts with a count of 3, so the real size must be set
                            // before setAdapter.
                            adapter.setCount(mListData.size());

                            // When the first page has zero items, the no-item layout is shown.
                            if(mListData.size() == 0){
                                noItemRemind();
                            }

                            listView.setAdapter(adapter);
                        }else{
                            int newCount = mListData.size();
                            if(adapter.getCount() < newCount){
                                adapter.setCount(newCount);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });

                next_page ++;

                // 显示图片至清单
                childayApplication.asyCall(showImage);
            }else{
                toastLong(response.getMessage());
            }
        }
        isLoading = false;
    }

    /**
     * 图片刷新
     */
    Runnable showImage = new Runnable() {

        /**
         * 显示图片
         */
        private void showImages() {

            int amount = mListData.size();
            if (amount == 0) {
                return;
            }

            int imgSize = 140;

            // The range runs from one past loadImgIndex to the current end, and the end is
            // recorded before loading starts, so each pass covers only rows added since the last
            // pass. For example, after two pages of 10 the second pass covers rows 10 to 19.
            int cursor = loadImgIndex.intValue() + 1;
            loadImgIndex.set(amount - 1);

            for (int i = cursor; i < amount; i++) {
                ItemDO itemDO = (ItemDO) mListData.get(i).get(ITEM_OBJECT);
                // Same pic2, pic1, pic3 order as getDrawable, so both look up the same picture.
                String pic = getPic(itemDO.getPic2(), itemDO.getPic1(), itemDO
                        .getPic3());

                if (!StringUtil.isEmpty(pic)) {

                    final Bitmap targetBitMap;
                    try {
                        // A null bitmap or any exception skips only this row, and that row keeps
                        // the default image.
                        targetBitMap = ImageUtil.getBitmap(pic, imgSize);
                        if (targetBitMap == null) {
                            continue;
                        }
                    } catch (Exception e) {
                        logError(e.toString(), e);
                        continue;
                    }

                    try {
                        // The row is looked up on the UI thread once the bitmap is cached: a row
                        // that getView builds later takes the cached bitmap through getDrawable, so
                        // nothing waits for rows that the user never scrolls to.
                        final int position = i;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // getItem returns null until getView has built a row at that
                                // index, so the update is dropped for rows not yet built.
                                LinearLayoutExt linearLayoutExt = (LinearLayoutExt) adapter.getItem(position);
                                if (linearLayoutExt == null) {
                                    return;
                                }
                                ImageItem imageItem = (ImageItem)linearLayoutExt.getChildAt(0);
                                imageItem.getImageView()
                                        .setImageDrawable(new BitmapDrawable(
                                                targetBitMap));
                            }
                        });
                    } catch (Exception e) {
                        logError(e.toString(), e);
                    }
                }

            }
        }

        public void run() {
            showImages();
        }
    };

    /**
     * 得到参照页面传递的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any edit result reloads everything through init. Detail results are handled according to
        // their result code.
        switch (requestCode) {
            case ActivityRequestCodes.USER_CENTER_EDIT:
                init();
                break;

            case ActivityRequestCodes.USER_CENTER_DETAIL:
                forItemDetailResult(resultCode, data);
                break;
        }
    }

    private void forItemDetailResult(int resultCode, Intent data){
        // ITEM_MARK_SELLED carries the item id under "itemId" and updates that one row in place.
        // ITEM_DELETE reloads everything. Other codes do nothing.
        switch (resultCode){
            case ActivityRequestCodes.ResultCode.ITEM_MARK_SELLED:
                Bundle bundle = data.getExtras();
                if(bundle != null){
                    markSelledItem(bundle.getLong("itemId", 0));
                }
                break;
            case ActivityRequestCodes.ResultCode.ITEM_DELETE:
                init();
                break;
        }
    }

    /**
     * First child of every row. showImages and getView cast the row's child 0 to this class and
     * reach its RoundImageView through getImageView.
     */
    class ImageItem extends LinearLayout {

        private RoundImageView imageView;

        public ImageItem(Context context) {
            super(context);
            setLayoutParams(Value_Layout_160);
            // getView later replaces this padding with 12, 8, 0, 8 on every row it builds.
            setPadding(12, 12, 0, 10);

            imageView = new ImageViewWord(context);
            imageView.setLayoutParams(Value_Layout_140);
            addView(imageView);
        }

        public RoundImageView getImageView(){
            return imageView;
        }
    }
    /**
     * Main UI adapter
     */
    class listViewAdapter extends BaseAdapter {

        /**
         * Stays at 3 until onPostExecute sets it. Rows beyond mListData are built without data.
         */
        private int count = 3;

        /**
         * 存储布局对象
         * */
        private List<LinearLayoutExt> linearLayoutExtList = CollectionUtil.newArrayList();


        public int getCount() {
            return count;
        }

        public void setCount(int val) {
            this.count = val;
        }

        /**
         * Returns the built row view, not the data. It returns null for indexes that getView has
         * not reached.
         */
        public Object getItem(int i) {
            return i < linearLayoutExtList.size() ? linearLayoutExtList.get(i) : null;
        }

        public long getItemId(int id) {
            return id;
        }

        public View getView(int i, View view, ViewGroup viewGroup) {
            ImageView imageView = null;
            TextView textView = null;
            LinearLayoutExt linearLayoutExt = null;

            // Rows are cached in linearLayoutExtList and reused for their index, and the
            // convertView argument is ignored. New rows are appended, so a cache index matches a
            // position only while rows are first built in ascending order.
            if (i < linearLayoutExtList.size() && linearLayoutExtList.get(i) != null){
                linearLayoutExt = linearLayoutExtList.get(i);
                imageView = ((ImageItem)linearLayoutExt.getChildAt(0)).getImageView();
                textView = (TextView)linearLayoutExt.getChildAt(1);
            }else{
                linearLayoutExt = new LinearLayoutExt(UserCenterActivity_bak.this,  i);
                linearLayoutExt.setOrientation(LinearLayout.HORIZONTAL);

                ImageItem imageItem = new ImageItem(UserCenterActivity_bak.this);
                imageItem.setPadding(12, 8, 0, 8);
                imageView = imageItem.getImageView();

                textView = new TextView(UserCenterActivity_bak.this);
                textView.setLayoutParams(WW_Layout);
                textView.setTextSize(18);
                textView.setPadding(12, 22, 0, 0);
                textView.setTextColor(0xFF000000);

                ImageView arrowImage = new ImageView(UserCenterActivity_bak.this);
                arrowImage.setImageDrawable(ARROW_IMG);
                arrowImage.setPadding(50, 60, 5, 0);

                // The order image, text, arrow must be kept, because other code reaches children 0
                // and 1 by index.
                linearLayoutExt.addView(imageItem, 0);
                linearLayoutExt.addView(textView, 1);
                linearLayoutExt.addView(arrowImage, 2);

                linearLayoutExtList.add(linearLayoutExt);
            }

            if(mListData != null){
                if((i < mListData.size())&&(mListData.get(i) != null)){
                    HashMap<String, Object> oneMap = mListData.get(i);
                    // The image comes from the cache through getDrawable. A row built after
                    // showImages cached its bitmap shows that bitmap; otherwise it shows the
                    // default image.
                    Drawable drawable = getDrawable((ItemDO)oneMap.get(ITEM_OBJECT));
                    imageView.setImageDrawable(drawable);
                    textView.setText((String) oneMap.get(ITEM_LIST_ITEM_INFO));
                }
            }


            // set item background color
            if (i % 2 == 0) {
                linearLayoutExt.setBackgroundColor(0xFFFAF8F3);
            } else {
                linearLayoutExt.setBackgroundColor(0xFFF3F1EB);
            }


            /**
             * 新page generate
             */
            if(mListData != null && (i == mListData.size() -1) && !isLastPage && !isLoading){
                // Drawing the last loaded row triggers the next page. For example, with 20 rows
                // loaded, drawing position 19 requests next_page unless the end was reached or a
                // load is in progress.
                request(next_page);
            }

            return linearLayoutExt;
        }
    }

    /**
     * clear mListData & init request.
     */
    public void init() {
        // Everything runs in a posted runnable, so the reset and the new first request happen on
        // the UI thread, including when RequestThread.onDismiss calls it. Clearing listView sends
        // the next response down the first-request path. A fresh adapter drops the cached rows,
        // and loadImgIndex at -1 restarts thumbnail loading from row 0.
        handler.post(new Runnable() {
            @Override
            public void run() {
                /**
                 * 设置flush标志
                 * */
                setFlush(UserCenterActivity_bak.class, false);

                if(listView != null && loadingLayout != null){
                    listView.removeFooterView(loadingLayout);
                }
                listView = null;
                responseFutureDelItem = null;
                responseFutureSellItem = null;
                loadingLayout = null;
                adapter = new listViewAdapter();
                next_page = 1;
                currentOperationPosition = -1;
                loadImgIndex = new AtomicInteger(-1);
                mListData = null;
                isLastPage = false;

                if(remindNoItemLayout != null){
                    remindNoItemLayout.setVisibility(LinearLayout.GONE);
                }

                request(next_page);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come before the findViewById calls. handler and childayApplication
        // must exist before init posts its runnable and request uses them.
        super.onCreate(savedInstanceState);

        // setup control
        setContentView(R.layout.user_center);

        operation_items = new String[]{
                getString(R.string.user_center_operation_view),
        };

        // Index 0 holds the same view label in both arrays, so menu item id 0 means view in either
        // menu.
        operation_items_all = new String[]{
                operation_items[0],
                getString(R.string.user_center_operation_edit),
                getString(R.string.user_center_operation_del),
                getString(R.string.user_center_operation_success),
        };

        moreProgressBar = (ProgressBar) findViewById(R.id.user_center_more_progress_bar);

        ARROW_IMG = getResources().getDrawable(R.drawable.jiantou);
        // ui handler
        handler = new Handler();

        childayApplication = (ChildayApplication)getApplication();

        // init
        init();
    }

    /**
     * first non-empty picture
     * */
    private String getPic(String... pic) {
        // Returns the first argument that StringUtil.isEmpty does not reject, or null if all are
        // empty. For example, (null, "a", "b") gives "a".
        int len = pic.length;
        for (int i = 0; i < len; i++) {
            if (!StringUtil.isEmpty(pic[i])) {
                return pic[i];
            }
        }
        return null;
    }

    /**
     * get itemInfo
     */
    private Object getItemInfo(final ItemDO itemDO) {
        // Builds three lines: the price through PriceUtil, the creation date as month-day, and the
        // status name. An unknown status code prints the literal text "null". The result is stored
        // in each row's map and shown in the row's TextView.
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.user_center_item_price))
                .append(PriceUtil.formatPrice(itemDO.getPrice()))
                .append("\n");
        sb.append(getString(R.string.user_center_publish_time))
                .append(DateUtil.format(itemDO.getGmtCreate(), "MM-dd"))
                .append("\n");
        sb.append(getString(R.string.user_center_item_status))
                .append((ItemStatusEnum.valueOf(itemDO.getStatus()) != null ? ItemStatusEnum.valueOf(itemDO.getStatus()).getName() : "null"));

        return sb.toString();
    }


    /**
     * get drawable
     */
    private Drawable getDrawable(final ItemDO itemDO) {
        // Reads only from ImageCache at SIZE_140 and never loads anything. A cache miss or a
        // missing picture gives defaultImg140.
        Drawable targetDrawable = defaultImg140;

        String pic = getPic(itemDO.getPic2(), itemDO.getPic1(), itemDO.getPic3());

        if (!StringUtil.isEmpty(pic)) {
            Bitmap bitMap = ImageCache.getBitmap(pic, ImageSizeConstant.SIZE_140);

            if (bitMap != null) {
                targetDrawable = new BitmapDrawable(bitMap);
            }

        }

        return targetDrawable;
    }

    @Override
    public String getName() {
        return this.getClass().getName();
    }

    /**
     * @param position
     */
    private ItemDO getItemFromList(final int position) {
        // Returns null when mListData is null or empty, or when the position is at or past its
        // end.
        if(CollectionUtil.isEmpty(mListData)){
            return null;
        }
        if(mListData.size() > position){
            HashMap<String, Object> oneMap = mListData.get(position);
            return  (ItemDO)oneMap.get(ITEM_OBJECT);
        }else{
            return null;
        }
    }


    /**
     * Runs a delete or sell post while its ProgressDialog is shown, and also listens for that
     * dialog's dismissal. On dismissal it reads the matching stored future and applies the result;
     * eventType chooses the future and the UI update.
     */
    class RequestThread extends ThreadHelper implements DialogInterface.OnDismissListener{

        public static final int DEL_ITEM_EVENT=1;

        public static final int SELL_ITEM_EVENT=2;

        public RequestThread(ProgressDialog progressDialog, Request request, int eventType){
            super(progressDialog, request);
            this.eventType = eventType;
        }

        private int eventType;

        private Response parseResponse(Future<Response> responseFuture){
            try {
                // Future.get blocks until the call finishes. A null future or any exception gives
                // null, in which case onDismiss shows nothing.
                return responseFuture == null ? null : responseFuture.get();
            } catch (Exception e) {
                logError(e.toString(), e);
                return null;
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            Response response = null;

            switch (eventType){
                case DEL_ITEM_EVENT:{
                    // On success a delete reloads the whole list through init, because the
                    // positions of the remaining rows change. ItemLocationListActivity is also
                    // flagged for refresh.
                    response = parseResponse(responseFutureDelItem);
                    if(response != null){
                        if(response.isSuccess()){
                            // UI显示
                            init();

                            // 需要通知主页item页跟新
                            setFlush(ItemLocationListActivity.class, true);

                            toastShort(getString(R.string.user_center_operation_del_success));
                        }else{
                            toastLong(response.getMessage());
                        }
                    }
                }
                break;
                case SELL_ITEM_EVENT:{
                    // On success a sell updates only the row at currentOperationPosition, which
                    // was saved when the menu opened.
                    response = parseResponse(responseFutureSellItem);
                    if(response != null){
                        if(response.isSuccess()){
                            // 标记UI
                            markSelledForCurrentPositionItem();

                            // 需要通知主页item页跟新
                            setFlush(ItemLocationListActivity.class, true);

                            toastShort(getString(R.string.user_center_operation_sucess_success));
                        }else{
                            toastLong(response.getMessage());
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item ids are the operation array indexes from addMenu. Id 0 and any unlisted id open the
        // detail page.
        ItemDO itemDO = getItemFromList(currentOperationPosition);
        switch (item.getItemId()){
            case 1:
                toEditView(itemDO);
                break;
            case 2:
                requestDelItem(itemDO);
                break;
            case 3:
                requestSellItem(itemDO);
                break;
            default:
                // view
                toDetail(itemDO);
                break;
        }
        return super.onContextItemSelected(item);
    }

    private Request requestToServer(String url, Map<String, Object> params){
        // Builds a POST request with the session id and adds each value converted through
        // StringUtil.toString.
        Request request = RemoteManager.getFullFeatureRemoteManager()
                .createPostRequest(url);
        childayApplication.appendSessionId(request);
        for(Map.Entry<String, Object> param : params.entrySet()){
            request.addParameter(param.getKey(), StringUtil.toString(param.getValue()));
        }
        return request;
    }

    private void requestDelItem(final ItemDO itemDO){
        // Posts actionTarget itemAction, actionEvent delItem and the item id, which is 0 when the
        // item is null. The dismiss listener is attached before the work is queued, and the future
        // goes into responseFutureDelItem for onDismiss to read.
        String url  = Config.getConfig().getProperty("childay.url.post");
        Map<String, Object> params = CollectionUtil.newHashMap();
        params.put("actionTarget", "itemAction");
        params.put("actionEvent", "delItem");
        params.put("id", itemDO == null ? 0L : itemDO.getId());

        Request request = requestToServer(url, params);

        ProgressDialog progressDialog = showProgressDialog(R.string.user_center_operation_del_msg);
        RequestThread requestThread = new RequestThread(progressDialog, request,RequestThread.DEL_ITEM_EVENT );
        progressDialog.setOnDismissListener(requestThread);

        responseFutureDelItem = childayApplication.asyInvoke(requestThread);

    }

    private void requestSellItem(final ItemDO itemDO){
        // Same steps as requestDelItem, but with actionEvent sellItem and the future stored in
        // responseFutureSellItem.
        String url  = Config.getConfig().getProperty("childay.url.post");
        Map<String, Object> params = CollectionUtil.newHashMap();
        params.put("actionTarget", "itemAction");
        params.put("actionEvent", "sellItem");
        params.put("id", itemDO == null ? 0L : itemDO.getId());

        Request request  = requestToServer(url, params);

        ProgressDialog progressDialog = showProgressDialog(R.string.user_center_operation_success_msg);
        RequestThread requestThread = new RequestThread(progressDialog, request,RequestThread.SELL_ITEM_EVENT );
        progressDialog.setOnDismissListener(requestThread);

        responseFutureSellItem = childayApplication.asyInvoke(requestThread);
    }

    /**
     * find same item mark selled status
     * @param itemId
     */
    private void markSelledItem(final long itemId){
        // position counts rows in mListData, and listView.getChildAt indexes visible children,
        // which start at the first visible position.
        int position = 0;
        // Changes the first item whose id matches: its status becomes SELLED, its info text is
        // rebuilt, and the visible row's text is updated through handler. An id not in the list
        // changes nothing.
        for(HashMap<String, Object> oneMap : mListData){
            ItemDO itemDO = (ItemDO) oneMap.get(ITEM_OBJECT);
            if(itemDO.getId() == itemId){
                itemDO.setStatus(ItemStatusEnum.SELLED.getValue());

                final String itemInfo = (String) getItemInfo(itemDO);
                oneMap.put(ITEM_LIST_ITEM_INFO, itemInfo);
                LinearLayout layout = ((LinearLayout)listView.getChildAt(
                        position - listView.getFirstVisiblePosition()));
                if(layout != null){
                    final TextView textView = (TextView)layout.getChildAt(1);

                    if(textView != null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                textView.setText(itemInfo);
                            }
                        });
                    }
                }
                break;
            }else{
                position ++;
            }
        }
    }

    /**
     * condition current position item maybe update between listView and mListData
     */
    private void markSelledForCurrentPositionItem() {

        final String itemInfo;
        // mListData is locked while the bounds are checked and the map is updated. The -1 left by
        // init, or any position out of range, returns without a change.
        synchronized (mListData) {
            if (currentOperationPosition < 0
                    || currentOperationPosition >= mListData.size()) {
                return;
            }

            HashMap<String, Object> oneMap = mListData
                    .get(currentOperationPosition);

            if (oneMap == null) {
                return;
            }

            ItemDO itemDO = (ItemDO) oneMap.get(ITEM_OBJECT);
            itemDO.setStatus(ItemStatusEnum.SELLED.getValue());
            itemInfo = (String) getItemInfo(itemDO);

            oneMap.put(ITEM_LIST_ITEM_INFO, itemInfo);
        }

        // The row's text is set through handler with the rebuilt info text.
        LinearLayout layout = ((LinearLayout) listView
                .getChildAt(currentOperationPosition));
        if (layout != null) {
            final TextView textView = (TextView) layout.getChildAt(1);

            if (textView != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        textView.setText(itemInfo);
                    }
                });
            }
        }
    }

    private void noItemRemind(){
        // Keeps the no-item layout in a field so init can hide it again, makes its text and button
        // fake-bold, then shows it.
        remindNoItemLayout = (LinearLayout) findViewById(R.id.user_center_no_item);
        TextView noItemTv =(TextView)findViewById(R.id.user_center_no_item_tv);
        noItemTv.getPaint().setFakeBoldText(true);
        Button noItemBtn = (Button) findViewById(R.id.user_center_no_item_btn);
        noItemBtn.getPaint().setFakeBoldText(true);

        remindNoItemLayout.setVisibility(LinearLayout.VISIBLE);

    }

    /**
     * 去发布页
     * @param view
     */
    public void handle2Publish(View view){
        // Switches the application's tab host to the PUBLISH tab index. The single View parameter
        // is the signature that android:onClick handlers need.
        childayApplication.getTabHost().setCurrentTab(NavigationTabIndexEnum.PUBLISH.getValue());
    }
}
