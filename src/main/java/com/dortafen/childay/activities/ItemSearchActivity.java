/*
 * Runs a keyword search for goods and shows the results as a grid: a ListView whose rows each hold
 * lineNumber item cells, all taken from one flat result list that is padded with nulls to whole
 * rows. A search goes through request, which sends one page at a time through
 * childayApplication.asyInvoke. The first page waits behind a progress dialog, and dismissing that
 * dialog hands the Future's result to onPostExecute; later pages are handed to ThreadAid together
 * with this activity, whose onPostExecute takes each response. onPostExecute parses the items,
 * appends them to resultItemList and calls showItems, which resizes SearchItemsAdapter and starts
 * showImage to fetch bitmaps for the new rows. The fields query, isLoading, isLastPage,
 * loadImgLineIndex and crrentMaxPosition are shared by these steps, and clear resets them together
 * before a new search.
 */
package com.dortafen.childay.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortafen.childay.R;
import com.dortafen.childay.activities.common.AbsListViewAdapter;
import com.dortafen.childay.activities.common.BaseActivity;
import com.dortafen.childay.activities.common.ThreadAid;
import com.dortafen.childay.activities.common.ThreadHelper;
import com.dortafen.childay.activities.common.ThreadListener;
import com.dortafen.childay.androidext.ImageItem;
import com.dortafen.childay.androidext.ImageViewWord2;
import com.dortafen.childay.androidext.ItemViewHolder;
import com.dortafen.childay.biz.ItemDO;
import com.dortafen.childay.biz.JSONHelper;
import com.dortafen.childay.biz.query.SearchItemQuery;
import com.dortafen.childay.common.ImageUtil;
import com.dortafen.childay.common.PriceUtil;
import com.dortafen.childay.config.Config;
import com.dortafen.childay.localcache.ImageCache;
import com.dortafen.childay.remote.RemoteManager;
import com.dortafen.childay.remote.Request;
import com.dortafen.childay.remote.Response;
import com.dortafen.childay.util.CollectionUtil;
import com.dortafen.childay.util.StringUtil;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 搜索商品
 */
public class ItemSearchActivity extends BaseActivity implements DialogInterface.OnDismissListener, ThreadListener {

    /**
     * Shows the no-match message when a first page is empty; it is hidden once a first page brings
     * items, and clear shows it again with empty text.
     */
    private TextView itemSearchNotifyTextView;

    /**
     * Each row of this list holds lineNumber item cells supplied by SearchItemsAdapter;
     * addFootLoad may add a footer below them.
     */
    private ListView listView;

    /**
     * 搜索输入框
     */
    private EditText searchEditText;

    /**
     * 用户搜索的商品条件
     */
    private SearchItemQuery query;

    /**
     * 异步调用结果
     */
    private Future<Response> responseFuture;

    /**
     * 异步调用结果
     */
    private Response        response;

    /**
     * 商品搜索结果列表，当前页面展示商品，可以滚动添加，需要注意并发安全
     */
    private List<ItemDO> resultItemList;

    /**
     * Replaced by clear for each new search, so its view list and row count start over.
     */
    private SearchItemsAdapter adapter;

    /**
     * Footer built by addFootLoad; clear removes it from the list and drops the reference.
     */
    private LinearLayout loadingLayout;

    /**
     * 当前最大重用位置
     */
    private int crrentMaxPosition;

    /**
     * 已加载图片的最大行号
     */
    private AtomicInteger loadImgLineIndex;

    /**
     * 是否正在加载下一页
     */
    private volatile boolean isLoading;

    /**
     * 是否已加载最后一页: a page shorter than PAGE_SIZE is the last
     */
    private volatile boolean isLastPage;

    /**
     * Sent as the page size of every request. A parsed page with fewer items than this marks the
     * last page, and a first page must hold at least this many entries for the footer to be added.
     */
    private static final int PAGE_SIZE = 24;

    /**
     * Identifies this activity by its fully qualified class name.
     */
    @Override
    public String getName() {
        return this.getClass().getName();
    }

    /**
     * Resets all per-search state so the next request starts again at page 1: the adapter is
     * detached and replaced, the result list and image progress are emptied, and the paging flags
     * are cleared.
     */
    private void clear() {
        if (listView != null) {
            // With no adapter attached, showItems attaches the new one instead of only notifying
            // the old one.
            listView.setAdapter(null);
        }

        if (listView != null && loadingLayout != null) {
            listView.removeFooterView(loadingLayout);
        }

        loadingLayout = null;

        listView.setVisibility(View.VISIBLE);

        itemSearchNotifyTextView.setVisibility(View.VISIBLE);
        itemSearchNotifyTextView.setText("");

        adapter = new SearchItemsAdapter(this);
        resultItemList = CollectionUtil.newArrayList();
        // -1 means no row has had its images fetched yet, so showImages starts from row 0.
        loadImgLineIndex = new AtomicInteger(-1);

        query.setPageNo(1);
        query.setQueryString(null);

        responseFuture = null;
        response = null;
        isLoading = false;
        isLastPage = false;

        // Restarts the row tracking that getView uses for the new adapter's view list.
        crrentMaxPosition = 0;
    }

    public void handleBack(View v) {
        finish();
    }

    /**
     * Hides the keyboard and starts a search for the typed keyword; an empty keyword only shows a
     * toast.
     */
    public void handleSearch(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        String q = searchEditText.getText().toString();
        if (StringUtil.isEmpty(q)) {
            toastLong("请输入商品关键字再搜索");
        } else {
            // pageNo is 1 only before the first request of a search, so any higher value means an
            // earlier search's results are on screen and must be cleared first.
            if (query.getPageNo() > 1) {
                clear();
            }
            query.setQueryString(q);
            request();
        }

    }

    /**
     * 用 null 补齐最后一行
     */
    private void fillList(List<ItemDO> list) {
        // Example with 3 cells per row: 22 items leave a remainder of 1, so 2 nulls are added to
        // reach 24. A page of 24 items, or an empty list, leaves 0 and nothing is added. This
        // keeps resultItemList a whole number of rows, which getView and showImages index by row.
        int lastCompletePageSize = list.size() % childayApplication.getScreenHelper().getLineNumber();
        if (lastCompletePageSize != 0) {

            int addCount = childayApplication.getScreenHelper().getLineNumber() - lastCompletePageSize;
            for (; addCount > 0; addCount--) {
                list.add(null);
            }
        }
    }

    /**
     * Sets up the state for the first search: an empty result list, a new adapter, image progress
     * at -1, and a query at page 1 with PAGE_SIZE per page. No request is sent until the user
     * searches.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_search);

        itemSearchNotifyTextView = (TextView) findViewById(R.id.item_search_notify);
        searchEditText = (EditText) findViewById(R.id.search_edit);
        listView = (ListView) findViewById(R.id.item_search_list);

        resultItemList = CollectionUtil.newArrayList();
        adapter = new SearchItemsAdapter(this);
        loadImgLineIndex = new AtomicInteger(-1);

        query = new SearchItemQuery();
        query.setPageNo(1);
        query.setPageSize(PAGE_SIZE);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks for the soft keyboard on the search field.
        imm.showSoftInput(searchEditText, 0);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only an actual Enter key press triggers a search, once: its key-up event and
                // editor actions that come without a KeyEvent are consumed but ignored.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    handleSearch(null);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            handleSearch(null);
        }
        // Back closes the activity and Enter starts a search; other keys, such as volume, keep
        // their usual handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called when the first page's progress dialog is dismissed. responseFuture.get waits for the
     * call's result if it is not complete yet, and the result then goes to onPostExecute.
     * Interruption or failure of the call is logged.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            // responseFuture is null before any request and after clear.
            if (responseFuture == null) {
                return;
            }
            response = responseFuture.get();
        } catch (InterruptedException ex) {
            logError(ex.toString(), ex);
        } catch (ExecutionException ex) {
            logError(ex.toString(), ex);
        }
        if (response != null) {
            onPostExecute(response);
        }
    }

    /**
     * Handles one page's response. On success the JSON becomes items, the last-page flag is set,
     * the page is padded to whole rows and appended; a failed response is shown as a toast.
     * isLoading is cleared before the null check, even for a null response, so getView may ask for
     * another page.
     */
    @Override
    public void onPostExecute(Response response) {

        hiddenProgressBar();
        isLoading = false;
        if (null != response) {
            if (response.isSuccess()) {
                JSONObject json = (JSONObject) response.getModel();
                List<ItemDO> list = JSONHelper.json2Items(json);
                // Decided before fillList pads the page, so padding nulls don't count: a page of
                // 22 items sets it to true even though it is padded to 24.
                isLastPage = list.size() < PAGE_SIZE;
                fillList(list);
                // Only the first page of a search can show the no-match message or hide the notify
                // text.
                if (isFirstRequest()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listView.setDivider(null);
                        }
                    });
                    if (CollectionUtil.isEmpty(list)) {
                        listView.setVisibility(View.GONE);
                        // The keyword is set in bold red, inserted into the
                        // item_search_not_match_msg string, and rendered through Html.fromHtml.
                        String color = "<font color='red'><b>%s</b></font>";
                        String html = String.format(color, query.getQueryString());
                        String fm = ItemSearchActivity.this.getString(R.string.item_search_not_match_msg, html);
                        itemSearchNotifyTextView.setText(Html.fromHtml(fm));
                        // Returns before anything is appended, so for an empty search no adapter
                        // is attached and no images are fetched.
                        return;
                    } else {
                        itemSearchNotifyTextView.setVisibility(View.GONE);
                    }
                }

                // Appended before showItems, which reads the list's new size to get the row count.
                resultItemList.addAll(list);
                this.showItems(list);

            } else {
                toastLong(response.getMessage());
            }
        }
    }

    /**
     * Updates the grid for a newly appended page. The adapter's row count becomes the number of
     * rows in resultItemList, the adapter is attached or notified, and showImage is started for
     * the new rows. An empty page changes nothing.
     */
    private void showItems(final List<ItemDO> list) {
        if (CollectionUtil.isEmpty(list)) {
            return;
        }
        // Read at this call rather than inside the posted runnable, so the count is taken from the
        // list as it stands when this page is shown.
        final int allListSize = resultItemList.size();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rounds up: 24 entries at 3 per row give 8 rows, and 25 would give 9. Because
                // fillList pads every page, the remainder here is 0.
                if ((allListSize%childayApplication.getScreenHelper().getLineNumber()!=0)) {
                    adapter.setCount(allListSize/childayApplication.getScreenHelper().getLineNumber()+1);
                }else{
                    adapter.setCount(allListSize/childayApplication.getScreenHelper().getLineNumber());
                }

                if (listView.getAdapter() == null) {
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();

                }

                // Added only while handling the first page, and only when that page is full,
                // because a shorter first page is already the last.
                if (isFirstRequest() && PAGE_SIZE <= allListSize) {
                    addFootLoad();
                }
            }

            // Builds a centred row holding the loading text followed by a 16 by 16 indeterminate
            // progress bar. It wraps that row in loadingLayout with padding and adds it as the
            // footer only if the list has none yet. The footer starts out GONE.
            private void addFootLoad() {
                ProgressBar progress = new ProgressBar(ItemSearchActivity.this);
                progress.setVisibility(View.VISIBLE);
                progress.setIndeterminateDrawable(ItemSearchActivity.this.getDrawable(R.anim.loading_blue_16));
                progress.setMinimumHeight(16);
                progress.setMinimumWidth(16);

                progress.setLayoutParams(new ViewGroup.LayoutParams(16, 16));

                TextView contentText = new TextView(ItemSearchActivity.this);
                contentText.setTextColor(getResources().getColor(R.color.black));
                contentText.setText(ItemSearchActivity.this.getString(R.string.item_list_view_foot_data));

                LinearLayout contentLayout = new LinearLayout(ItemSearchActivity.this);
                contentLayout.setOrientation(LinearLayout.HORIZONTAL);
                contentLayout.addView(contentText, 0);
                contentLayout.addView(progress, 1);

                contentLayout.setGravity(Gravity.CENTER);

                loadingLayout = new LinearLayout(ItemSearchActivity.this);
                loadingLayout.addView(contentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                loadingLayout.setGravity(Gravity.CENTER);
                loadingLayout.setPadding(20, 5, 20, 5);
                loadingLayout.setVisibility(View.GONE);

                if (listView != null && listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(loadingLayout);
                }
            }
        });

        // Bitmaps are fetched after the adapter is updated, and showImage continues from the row
        // after the last one it handled.
        childayApplication.asyCall(showImage);

    }

    /**
     * Fetches the bitmaps for the rows added since its last run. Each bitmap is drawn into its
     * cell only if that row is on screen and the cell still shows the placeholder.
     */
    Runnable showImage = new Runnable() {

        // Maps an entry count or index to a row: at 3 per row, 24 gives 8 and index 7 gives row 2.
        private int getLineNumberIndex(int index) {
            return index / childayApplication.getScreenHelper().getLineNumber();
        }

        private void showImages() {
            int allListSize = resultItemList.size();
            if (allListSize == 0) {
                return;
            }
            // Example at 3 per row: after a first page of 24 entries loadImgLineIndex is -1, so
            // rows 0 to 7 are fetched; once a second page brings the total to 48, rows 8 to 15 are
            // fetched.
            int startImageLineIndex = loadImgLineIndex.intValue() + 1;
            int endImageLineIndex = getLineNumberIndex(allListSize) - 1;
            // Recorded before the loop, so a run started by the next page begins after these rows
            // even while this run is still fetching.
            loadImgLineIndex.set(endImageLineIndex);
            for (int i = startImageLineIndex; i <= endImageLineIndex; i++) {
                // The row's view is looked up on the UI thread once the bitmap is cached: a row
                // that getView builds later reads the cached bitmap itself, so nothing waits for
                // rows that the user never scrolls to.
                final int line = i;
                int lineNumber = childayApplication.getScreenHelper().getLineNumber();
                // Row i covers entries lineNumber*i through (i+1)*lineNumber-1; padding nulls
                // among them are skipped.
                int startPosition = lineNumber * i;
                int endPosition = (i + 1) * lineNumber;
                for (int j = startPosition; j < endPosition; j++) {
                    final ItemDO item = resultItemList.get(j);
                    if (null == item) {
                        continue;
                    }
                    // Takes the first non-empty URL among pic2, pic1 and pic3, the same order and
                    // width that setImageDrawable uses when it looks in ImageCache.
                    String pic = getPic(item.getPic2(), item.getPic1(), item.getPic3());
                    if (pic == null) {
                        continue;
                    }

                    final Bitmap targetBitMap;
                    try {
                        targetBitMap = ImageUtil.getBitmap(
                                pic,
                                childayApplication.getScreenHelper().getImageLayoutWidth());
                        if (targetBitMap == null) {
                            continue;
                        }

                    } catch (Exception e) {
                        // A failure for one picture is logged, and only that cell is skipped.
                        logError(e.toString(), e);
                        continue;
                    }

                    // The column within the row: at 3 per row, entry 25 in row 8 is column 1.
                    final int column = j - i * lineNumber;
                    // The price text is built here, so the UI runnable only has to assign it.
                    final String drawMsg = formatPrice(item.getPrice());

                    runOnUiThread(new Runnable() {
                        public void run() {
                            LinearLayout lineLayout = (LinearLayout) adapter.getItem(line);
                            // A row view that the list has recycled for another row is left as it is.
                            if (lineLayout == null || listView.getPositionForView(lineLayout) != line) {
                                return;
                            }
                            // getChildAt returns null when the row has no child at this column.
                            ImageItem imageItem = (ImageItem) lineLayout.getChildAt(column);
                            if (imageItem == null) {
                                return;
                            }
                            ImageViewWord2 imageView = (ImageViewWord2) imageItem.getImageView();
                            // The bitmap is drawn only when the cell still shows the placeholder set by
                            // setImageDrawable. A cell that already has a cached image is left as it is.
                            if (!defaultImg210.equals(imageView.getDrawable())) {
                                return;
                            }
                            imageView.setDrawMsg(drawMsg);
                            imageView.setImageBitmap(targetBitMap);
                            imageItem.setTextView(item.getName());

                        }

                    });

                }
            }
        }

        @Override
        public void run() {
            this.showImages();
        }
    };

    /**
     * Builds the price label drawn over a cell. Above 1000000 the value is divided by 1000000 and
     * given the wan label, so 2500000 gives the yuan label, 2 and the wan label. From 10000 up to
     * 1000000 inclusive it is divided by 100, so 12345 gives 123. Smaller values go through
     * PriceUtil.formatPrice. Integer division drops any remainder.
     */
    private String formatPrice(long price) {
        String formatPrice = "";
        if (price > 1000000) {
            formatPrice = ItemSearchActivity.this.getString(R.string.app_label_yuan) + price
                    / 1000000 + ItemSearchActivity.this.getString(R.string.app_label_wan);
        } else if (price >= 10000) {
            formatPrice = ItemSearchActivity.this.getString(R.string.app_label_yuan)
                    + price / 100;
        } else {
            formatPrice = "" + ItemSearchActivity.this.getString(R.string.app_label_yuan)
                    + PriceUtil.formatPrice(price);
        }
        return formatPrice;
    }

    /**
     * Returns the first argument that StringUtil.isEmpty does not reject, in argument order, or
     * null when all of them are empty.
     */
    private String getPic(String... strs) {
        for (String pic : strs) {
            if (!StringUtil.isEmpty(pic)) {
                return pic;
            }
        }
        return null;
    }

    private void hiddenProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * request advances pageNo as it sends, so pageNo is 2 while the first page's response is
     * handled, and this returns true for that page.
     */
    private boolean isFirstRequest() {
        return query.getPageNo() <= 2;
    }

    /**
     * Sends the query for the page number held in query, then advances pageNo so the next call
     * asks for the following page. Page 1 runs through ThreadHelper behind a progress dialog whose
     * dismissal calls onDismiss; later pages run through ThreadAid. isLoading stays true until
     * onPostExecute, which stops getView from asking again in the meantime.
     */
    private void request() {
        Request request = RemoteManager.getFullFeatureRemoteManager().createQueryRequest(
                Config.getConfig().getProperty("childay.url.search.items"));

        Callable<Response> callable = null;
        if (query.getPageNo() == 1) {
            ProgressDialog progressDialog = showProgressDialog(R.string.app_read_data);
            progressDialog.setOnDismissListener(this);
            callable = new ThreadHelper(progressDialog, request);
        } else {
            callable = new ThreadAid(this, request);
        }

        // The parameters take the current page before pageNo is advanced: the first call sends
        // page 1 and leaves pageNo at 2.
        request.addParameter("page", query.getPageNo());
        request.addParameter("q", query.getQueryString());

        query.setPageNo(query.getPageNo() + 1);

        childayApplication.appendSessionId(request);
        showProgressBar();
        isLoading = true;
        // Kept so onDismiss can collect the first page's response.
        responseFuture = childayApplication.asyInvoke(callable);
    }

    private void showProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Row adapter over resultItemList: each row position covers lineNumber consecutive entries,
     * and showItems sets the row count.
     */
    class SearchItemsAdapter extends AbsListViewAdapter {

        public SearchItemsAdapter(Context context) {
            super(context);
        }

        /**
         * Makes a cell open ItemDetailActivity with the item's id and the screen's image width.
         * For a padding null the click listener is removed, so a recycled cell doesn't open the
         * item it showed before.
         */
        private void listenerImg(ImageView imageView, final int crrentPosition) {
            if (crrentPosition < resultItemList.size()) {
                final ItemDO itemDO = resultItemList.get(crrentPosition);
                if (itemDO == null) {
                    imageView.setOnClickListener(null);
                } else {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("id", itemDO != null ? itemDO.getId() : 0L);
                            intent.putExtra("imgSize",
                                    childayApplication.getScreenHelper().getImageLayoutWidth());
                            intent.setClass(ItemSearchActivity.this, ItemDetailActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            }
        }

        /**
         * Binds one cell. A null entry blanks it, and an item found in ImageCache shows its bitmap
         * with price and name. Otherwise the placeholder shows with empty text, and showImage
         * later draws the fetched bitmap over it, since showImage draws only over the placeholder.
         */
        private void setImageDrawable(ImageItem imageItem, ItemDO itemDO) {

            ImageViewWord2 imgView = (ImageViewWord2) imageItem.getImageView();

            if (itemDO == null) {
                imgView.setDrawMsg("");
                imgView.setImageDrawable(null);
                imageItem.setTextView("");
            } else {
                String pic = getPic(itemDO.getPic2(), itemDO.getPic1(), itemDO.getPic3());
                if (StringUtil.isEmpty(pic)) {
                    // No picture to load: the placeholder shows with this item's price and name.
                    imgView.setDrawMsg(formatPrice(itemDO.getPrice()));
                    imgView.setImageDrawable(defaultImg210);
                    imageItem.setTextView(itemDO.getName());
                    return;
                }
                Bitmap bitmap = ImageCache.getBitmap(pic, childayApplication.getScreenHelper()
                        .getImageLayoutWidth());

                if (bitmap != null) {
                    imgView.setDrawMsg(formatPrice(itemDO.getPrice()));
                    imgView.setImageDrawable(new BitmapDrawable(bitmap));
                    imageItem.setTextView(itemDO.getName());
                } else {
                    imgView.setDrawMsg("");
                    imgView.setImageDrawable(defaultImg210);
                    imageItem.setTextView("");
                }
            }
        }

        /**
         * Builds or reuses a row view of lineNumber cells and binds each cell to its entry in
         * resultItemList. It also records the view for showImage and asks for the next page when
         * the last row is bound.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final List<Object> viewList = this.getViewList();

            ItemViewHolder holder = null;
            View v = null;

            int lineNumber = childayApplication.getScreenHelper().getLineNumber();
            // A new row view gets a fresh ItemViewHolder filled by
            // ItemLocationListActivity.initHolder; a recycled view carries its holder as its tag.
            if (convertView == null) {
                holder = new ItemViewHolder(lineNumber);
                v = mInflater.inflate(R.layout.item_list_2, null);
                ItemLocationListActivity.initHolder(holder.imageItems, v,
                        childayApplication.getScreenHelper());
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ItemViewHolder) convertView.getTag();
            }

            int crrentImagePositions[] = new int[lineNumber];
            for (int i = 0; i < lineNumber; i++) {
                // At 3 per row, row 2 covers entries 6, 7 and 8; an entry past the end of the list
                // is bound as an empty cell.
                crrentImagePositions[i] = position * lineNumber + i;
                ItemDO crrentItem = null;
                if (crrentImagePositions[i] < resultItemList.size()) {
                    crrentItem = resultItemList.get(crrentImagePositions[i]);
                }
                ImageItem imageHolder = holder.imageItems[i];
                setImageDrawable(imageHolder, crrentItem);
                listenerImg(imageHolder.getImageView(), crrentImagePositions[i]);
            }

            // A view is appended to the adapter's view list only the first time a higher row
            // position is bound, so the list index follows the row number that showImages reads
            // through getItem. The empty list lets row 0 be recorded, once.
            if (position > crrentMaxPosition || viewList.isEmpty()) {
                viewList.add(v);
                crrentMaxPosition = position;
            }

            // 滚动到最后一行时加载下一页, unless a page is on its way or the last one has come
            if (position == (resultItemList.size() / lineNumber) - 1 && !isLoading && !isLastPage) {
                // With 24 entries at 3 per row, binding row 7 sends the request for the next page.
                request();
            }

            return v;
        }
    }

}
