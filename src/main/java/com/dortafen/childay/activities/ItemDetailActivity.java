/*
 * Shows the details of one item fetched from the server and offers actions on it that depend on
 * whether the logged-in user owns it. onCreate sends the query through queryItem, which shows a
 * progress dialog with this activity as its dismiss listener. onDismiss then builds the views,
 * waits on the stored future, parses the item into itemDO and fills the screen. It puts up the
 * first picture at once and starts a background pass that swaps in all pictures through the
 * handler. The menu, the buttons, delete, mark-sold and the comment flow all read itemDO, which
 * stays null until a load succeeds, and delete and mark-sold leave the screen through finishMe.
 */
package com.dortafen.childay.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortafen.childay.R;
import com.dortafen.childay.activities.common.ActivityRequestCodes;
import com.dortafen.childay.activities.common.BaseActivity;
import com.dortafen.childay.activities.common.NavigationTabIndexEnum;
import com.dortafen.childay.activities.common.ThreadHelper;
import com.dortafen.childay.androidext.BitmapAdapter;
import com.dortafen.childay.androidext.LoadingImageView;
import com.dortafen.childay.androidext.RoundImageView;
import com.dortafen.childay.biz.ItemDO;
import com.dortafen.childay.biz.ItemOperator;
import com.dortafen.childay.biz.JSONHelper;
import com.dortafen.childay.biz.enums.ItemStatusEnum;
import com.dortafen.childay.common.AssetsUtil;
import com.dortafen.childay.common.ImageSizeConstant;
import com.dortafen.childay.common.ImageUtil;
import com.dortafen.childay.common.LocationUtil;
import com.dortafen.childay.common.PriceUtil;
import com.dortafen.childay.config.Config;
import com.dortafen.childay.locationex.GeoPointExt;
import com.dortafen.childay.remote.RemoteManager;
import com.dortafen.childay.remote.Request;
import com.dortafen.childay.remote.Response;
import com.dortafen.childay.util.CollectionUtil;
import com.dortafen.childay.util.DistanceUtil;
import com.dortafen.childay.util.StringUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * 物品详细视图
 */
public class ItemDetailActivity extends BaseActivity implements DialogInterface.OnDismissListener
{
    /**
     * Ids given to menu.add and matched again in onOptionsItemSelected; each value must stay
     * distinct because the switch there has one case per constant.
     */
    private interface MemuItems
    {
        final int FAVORITE = 10;
        final int CALL     = 20;
        final int SMS      = 21;
        final int EDIT     = 30;
        final int DELETE   = 40;
        final int SELLED   = 50;
        final int BACK     = 60;
    }
    
    /** 图片的默认尺寸：200px */
    private static final int IMAGE_SIZE_DIP = 200;
    
    /**
     * Size code for the first, quickly shown gallery image, read from the "imgSize" extra with
     * ImageSizeConstant.SIZE_210 as default; being static, it is shared by all instances and the
     * last onCreate with extras sets it.
     */
    private static int imgSize;

    /**
     * Size used for every picture in the background pass of showDetailImages, taken from the
     * screen helper in onCreate.
     */
    private static int biggerImgSize;
    
    /**
     * Set by queryItem and read by onDismiss; it stays null when the intent has no extras, so
     * onDismiss then only builds the views.
     */
    private Future<Response> responseFuture;
    
    /**
     * Null until onDismiss parses a successful response, and still null if the response fails or
     * parses to null; most handlers check it before use.
     */
    private ItemDO itemDO;
    
    /**
     * 物品图片浏览视图
     */
    private Gallery gallery;

    /**
     * Created in initContainer, which runs from onDismiss, and used to post work from background
     * threads and operation callbacks back to that thread.
     */
    private Handler handler;
    
    /**
     * Hidden when the item's description is empty.
     */
    private LinearLayout itemDetailDescLayout;

    /**
     * Hidden in initContainer and shown again only for the owner of an item that is not marked
     * sold.
     */
    private LinearLayout footOperationItem;

    /**
     * Hidden when the item's name is blank.
     */
    private LinearLayout itemDetailNameLinearLayout;

    /**
     * Location captured once when the views are built and used as the origin for the distance
     * label.
     */
    private GeoPointExt currentPoint;

    private TextView distanceTextView;

    private TextView viewCountTextView;

    private TextView itemDetailName;

    private TextView itemDetailPrice;

    private TextView itemDetailDescription;

    /**
     * Its label is set by setCommentBtnText and updated again after a comment is published.
     */
    private Button commentBtn;

    /**
     * Made visible in onDismiss only when the viewer is not the item's owner; the same holds for
     * the SMS button below.
     */
    private Button itemDetailCallBtn;

    private Button itemDetailSendSMSBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout is set here; initContainer runs only in onDismiss, so without extras the query
        // is never sent and the item layout is never shown.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) 
        {
            imgSize = bundle.getInt("imgSize", ImageSizeConstant.SIZE_210);
            
            biggerImgSize = childayApplication.getScreenHelper().getBiggerImgSize();            
            
            // A missing id falls back to 0, and that value is still sent to the server.
            long itemId = bundle.getLong("id", 0);
            
            queryItem(itemId);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch (requestCode) {
            // Only a successful publish from handle2Comment is handled; every other request code
            // is ignored.
            case ActivityRequestCodes.Comment.COMMENT_PUBLISH:
                // 评论发布完毕，现已进入评论浏览界面
                if( Activity.RESULT_OK == resultCode )
                {
                    // 评论数加一,此为页面展现作用; a screen whose item has not loaded yet has no count
                    if (itemDO != null) {
                        itemDO.setCommentCount(itemDO.getCommentCount() + 1);
                        setCommentBtnText();
                    }
                    
                    // 进入浏览界面
                    long itemId = (itemDO != null ? itemDO.getId() : 0);
                    // If the item never loaded, the comment list is opened with itemId 0.
                    Intent commentIntent = new Intent(ItemDetailActivity.this, CommentListActivity.class);
                    commentIntent.putExtra("itemId", itemId);
                    this.startActivity(commentIntent);
                }// end if
                break;
            default:
                // do nothing
        }// end swith
    }
    
    /**
     * Inflates the layout and looks up every view field once; the gallery check makes repeated
     * calls do nothing, so onDismiss can call it first without losing state.
     */
    private void initContainer()
    {
        if (!isAlreadyInitContainer()) 
        {
            setContentView(R.layout.item_detail);
            
            gallery = (Gallery) this.findViewById(R.id.item_detail_gallery);
            // Spacing between gallery pictures, in pixels as Gallery.setSpacing takes them.
            gallery.setSpacing(20);
            
            handler = new Handler();
            
            // The location is read only here, so the distance shown is measured from where the
            // device was when the views were first built.
            currentPoint = LocationUtil.asGeoPoint(getMyLocation());
            
            distanceTextView = (TextView) this.findViewById(R.id.itemDetailViewDistanceTextView);
            
            viewCountTextView = (TextView) this.findViewById(R.id.itemDetailViewCount);
            
            itemDetailNameLinearLayout = (LinearLayout) this.findViewById(R.id.item_detail_name_linear);
            itemDetailName = (TextView) this.findViewById(R.id.item_detail_name);
            itemDetailPrice = (TextView) this.findViewById(R.id.item_detail_price);
            
            itemDetailDescLayout = (LinearLayout) this.findViewById(R.id.item_detail_desc);
            itemDetailDescription = (TextView) this.findViewById(R.id.item_detail_description);
            
            commentBtn = (Button) this.findViewById(R.id.itemDetailComment);
            
            itemDetailCallBtn = (Button) this.findViewById(R.id.item_detail_call_btn);
            itemDetailSendSMSBtn = (Button) this.findViewById(R.id.item_detail_send_msg_btn);
            footOperationItem = (LinearLayout) this.findViewById(R.id.foot_operation);
            // Stays hidden until onDismiss knows whether the viewer owns the item.
            footOperationItem.setVisibility(View.GONE);

            // One and two spaces go in front of the existing labels; the init guard stops the
            // spaces from piling up.
            itemDetailCallBtn.setText(" " + itemDetailCallBtn.getText());
            itemDetailSendSMSBtn.setText("  " + itemDetailSendSMSBtn.getText());
        }// end if
    }
    
    /**
     * gallery is the first field assigned inside initContainer, so a non-null value means the
     * block has run.
     */
    private boolean isAlreadyInitContainer()
    {
        return (gallery != null);
    }
    
    /**
     * Builds a query against the configured detail URL with the item id and the session id, and
     * starts it asynchronously while a progress dialog shows; the response is handled only in
     * onDismiss.
     */
    private void queryItem(long itemId)
    {
        Request request = RemoteManager.getFullFeatureRemoteManager().createQueryRequest(
            Config.getConfig().getProperty("childay.url.detail.item"));
        
        request.addParameter("id", itemId);
        
        childayApplication.appendSessionId(request);
        
        ProgressDialog progressDialog = showProgressDialog(R.string.app_read_data);
        // The dismiss listener is attached before the task starts, so onDismiss is the single
        // place where the future is read.
        progressDialog.setOnDismissListener(this);
        responseFuture = childayApplication.asyInvoke(new ThreadHelper(progressDialog, request));
    }
    
    /**
     * Needs itemDO and commentBtn to be set. A count above 9999 is shown in whole units of ten
     * thousand with a fixed suffix, so 25300 becomes "2" plus the suffix and 9999 stays "9999". A
     * count of zero or less shows a fixed label with no number.
     */
    private void setCommentBtnText()
    {
        long commentCount = itemDO.getCommentCount();
        
        String countText = String.valueOf(commentCount);
        
        if(commentCount > 9999L)
        {
            countText = (commentCount / 10000) + "\u4e07";
        }// end if
        
        if(commentCount > 0)
        {
            commentBtn.setText(getString(R.string.item_detail_comment_btn_label, countText));
        }
        else
        {
            commentBtn.setText("\u6211\u8981\u8bc4\u8bba");
        }
    }
    
    /**
     * Runs on a background thread from onDismiss. It decodes every named picture at biggerImgSize
     * and posts an adapter with round image views to the UI thread, replacing the single-picture
     * adapter. A click then opens the full-screen viewer at the clicked position.
     */
    private void showDetailImages(final List<String> imageNames)
    {
        List<Bitmap> bigImages = CollectionUtil.newArrayList();
        
        for (String imageItemPic1 : imageNames) 
        {
            // Bitmaps are added in the same order as the names, so gallery positions match the
            // list handed to the viewer on click.
            Bitmap bigImage = ImageUtil.getBitmap(imageItemPic1, biggerImgSize);
            
            bigImages.add(bigImage);
        }
        
        final BitmapAdapter bitmapAdapter = 
            BitmapAdapter.createByBitmaps(bigImages, ItemDetailActivity.this, IMAGE_SIZE_DIP,
                IMAGE_SIZE_DIP, RoundImageView.class);
        
        handler.post(new Runnable()
        {
            @Override
            public void run() 
            {
                gallery.setAdapter(bitmapAdapter);
                // The adapter is replaced, so the selection goes back to the first picture.
                gallery.setSelection(0);
            }
        });
        
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) 
            {
                Intent intent = new Intent();
                // The whole list goes under "names" with the clicked position as "selectPos", the
                // keys that ItemImageDetailActivity reads.
                intent.putExtra("names", (Serializable) imageNames);
                intent.putExtra("selectPos", which);
                intent.setClass(ItemDetailActivity.this, ItemImageDetailActivity.class);
                startActivity(intent);
            }
        });
    }
    
    /**
     * False when no item is loaded or nobody is logged in; otherwise true only when the item's
     * user id equals the logged-in user's id.
     */
    protected boolean isItemOwner(){
        if(itemDO == null) return false;
        if(!childayApplication.isLogin()) return false;

        if(itemDO.getUserId() == childayApplication.getLoginUserId()) return true;
        
        return false;
    }
    
    /**
     * Reads itemDO at the moment the menu is built. Before the item loads, isItemOwner is false,
     * so the call, SMS and back entries are shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // 如果item是当前用户的则显示编辑,删除等菜单项目
        if(isItemOwner())
        {
            MenuItem editItem = menu.add(Menu.NONE, MemuItems.EDIT, Menu.NONE, getString(R.string.item_detail_edit));
            MenuItem delItem = menu.add(Menu.NONE, MemuItems.DELETE, Menu.NONE, getString(R.string.item_detail_del));
            MenuItem selledItem =
                menu.add(Menu.NONE, MemuItems.SELLED, Menu.NONE, getString(R.string.item_detail_operation_success));
            MenuItem backItem = menu.add(Menu.NONE, MemuItems.BACK, Menu.NONE, getString(R.string.item_detail_back));
            
            if( isItemSelled() )
            {
                editItem.setEnabled(false);
                delItem.setEnabled(false);
                selledItem.setEnabled(false);
                // On a sold item only back stays enabled among the owner's entries.
                backItem.setEnabled(true);
            }// end if
            
        }
        else{
            // 如果是其他用户的则显示短信，电话等
            MenuItem smsItem = menu.add(Menu.NONE, MemuItems.SMS, Menu.NONE, getString(R.string.app_label_send_sms));
            MenuItem phoneItem = menu.add(Menu.NONE, MemuItems.CALL, Menu.NONE, getString(R.string.app_label_call_phone));
            MenuItem backItem = menu.add(Menu.NONE, MemuItems.BACK, Menu.NONE, getString(R.string.item_detail_back));
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * False when no item is loaded; otherwise compares the item's status with the SELLED value.
     */
    private boolean isItemSelled()
    {
        if( null == itemDO )
        {
            return false;
        }
        
        return itemDO.getStatus() == ItemStatusEnum.SELLED.getValue();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // A null item is reported as handled.
        if (item == null) 
        {
            return true;
        }
        
        switch (item.getItemId()) 
        {
            case MemuItems.EDIT:
                doEditItem();
                return true;
                
            case MemuItems.DELETE:
                doDeleteItem();
                return true;
                
            case MemuItems.SELLED:
                doItemSelled();
                return true;
            
            case MemuItems.BACK:
                finish();
                return true;
            
            case MemuItems.FAVORITE:
                doItemFavorite();
                return true;
                
            case MemuItems.CALL:
                doCallPhone();
                return true;
                
            case MemuItems.SMS:
                doSmsTo();
                return true;
            
            default:
                // do nothing ...
        }// end swith
        
        // Ids not listed above return false, so the framework's default handling applies.
        return false;
    }
    
    /**
     * Does nothing until the item is loaded. Otherwise it opens EditActivity with the item and
     * this class's name as "refer".
     */
    private void doEditItem()
    {
        if( null == itemDO )
        {
            return;
        }// end if
        
        Intent intent = new Intent();
        intent.putExtra("itemDO", itemDO);
        intent.putExtra("refer", ItemDetailActivity.class.getName());
        intent.setClass(ItemDetailActivity.this, EditActivity.class);
        startActivity(intent);
    }
    
    private void doDeleteItem()
    {
        // Only the positive choice deletes; null is passed as the listener for the other choice.
        confirm(getString(R.string.item_detail_msg_del_sure), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                doDeleteImpl();
            }
        }, null);
    }
    
    /**
     * Ownership is checked again at the time of the call. The ItemOperator callback's work is
     * posted to the handler so the alert and toast run on the UI thread.
     */
    private void doDeleteImpl()
    {
        if (itemDO != null && isItemOwner()) 
        {
            ItemOperator.delete(itemDO.getId(), this, getString(R.string.item_detail_operation_ing),
                new ItemOperator.FinishCallBack()
                {
                    @Override
                    public void onFinish(final Response response) 
                    {
                        handler.post(new Runnable() 
                        {
                            public void run() 
                            {
                                if (response.isSuccess()) 
                                {
                                    alert(getString(R.string.item_detail_del_success), 
                                        new DialogInterface.OnClickListener() 
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) 
                                        {                                               
                                            // The screen is left only after the user acknowledges
                                            // the success alert; a failure shows the server
                                            // message and keeps the screen open.
                                            finishMe(ActivityRequestCodes.ResultCode.ITEM_DELETE);
                                        }// onClick
                                    });
                                }// end if
                                else
                                {
                                    toastLong(response.getMessage());
                                }// end if
                            }// run
                        });
                    }// onFinish
                });
        }// end if
    }
    
    private void doItemSelled()
    {
        confirm(getString(R.string.item_detail_operation_success_notify), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                doItemSelledImpl();
            }
        }, null);
    }
    
    /**
     * Same flow as doDeleteImpl but for marking the item sold; on success it shows a toast and
     * leaves at once, with no alert to acknowledge.
     */
    private void doItemSelledImpl()
    {
        if (itemDO != null && isItemOwner()) 
        {
            ItemOperator.markSelled(itemDO.getId(), this, getString(R.string.item_detail_operation_ing),
                new ItemOperator.FinishCallBack()
                {
                    @Override
                    public void onFinish(final Response response) 
                    {
                        handler.post(new Runnable() 
                        {
                            public void run() 
                            {
                                if (response.isSuccess()) 
                                {
                                    toastLong(getString(R.string.item_detail_operation_success_success));   
                                                                             
                                    finishMe(ActivityRequestCodes.ResultCode.ITEM_MARK_SELLED);
                                }// end if
                                else
                                {
                                    toastLong(response.getMessage());
                                }// end if
                            }// run
                        });
                    }// onFinish
                });
        }
    }
    
    /**
     * Flags the item location list for refresh, then picks the exit from the "refer" extra. With
     * no refer it also flags the user center, finishes and switches the tab host to the item list.
     * With refer equal to UserCenterActivity it returns the item id with the given result code.
     * Any other refer value leaves the screen open with no result set.
     */
    private void finishMe(int resultCode)
    {
        // TODO remove this hardcode later
        setFlush(ItemLocationListActivity.class, true);
        
        Bundle bundle = this.getIntent().getExtras();
        String refer = null;
        
        if( bundle != null )
        {
            refer = bundle.getString("refer");
        }// end if
        
        if( StringUtil.isEmpty(refer) )
        {
            // TODO remove this hardcode later
            setFlush(UserCenterActivity.class, true);
            
            finish();
            // 回到主页的商品浏览
            childayApplication.getTabHost().setCurrentTab(NavigationTabIndexEnum.ITEM_LIST.getValue());
        }// end if
        else if( UserCenterActivity.class.getName().equals(refer) )// 从个人中心进入的，
        {
            Intent returnIntent = new Intent();
            // itemDO is not null here because both callers check it before starting the operation.
            returnIntent.putExtra("itemId", itemDO.getId());
            setResult(resultCode, returnIntent);
            finish();
        }//end else if
    }// end finishMe 
    
    private void doItemFavorite()
    {
        // TODO:
    }
    
    /**
     * These public handlers take a View in the form Android uses for layout onClick methods and
     * delegate to the matching private actions.
     */
    public void gotoReturn(View view) 
    {
        handleBackBtn(view);
    }
    
    public void gotoSelled(View view)
    {
        doItemSelled();
    }
    
    public void gotoEdit(View view)
    {
        doEditItem();
    }
    
    public void gotoDelete(View view)
    {
        doDeleteItem();
    }
    
    public void handleBackBtn(View view)
    {
        this.finish();
    }
    
    public void handleCall(View view)
    {
        doCallPhone();
    }
    
    public void handleSendSMS(View view)
    {
        doSmsTo();
    }
    
    /**
     * Does nothing until the item is loaded; otherwise passes the item's phone and id to
     * callPhone.
     */
    private void doCallPhone()
    {
        if(null != itemDO){
            callPhone(itemDO.getPhone(),itemDO.getId());
        }
    }
    
    private void doSmsTo()
    {
        if(null != itemDO)
        {
            String content = getMessageContent();
            sendSms(itemDO.getPhone(), itemDO.getId(), content);
        }
    }
    
    /**
     * Reads a text template from assets and replaces "%description%" with the left 16 characters
     * of the item's description as cut by StringUtil.left, so "Wooden toy train set" becomes
     * "Wooden toy train". An empty template is returned unchanged. Callers must have checked that
     * itemDO is not null.
     */
    private String getMessageContent()
    {
        String messageContent = AssetsUtil.getAssertAsString(ItemDetailActivity.this,
            "misc/contact_mssage.txt");
        
        if (!StringUtil.isEmpty(messageContent))
        {
            messageContent = messageContent.replace("%description%", StringUtil.left(itemDO.getDescription(), 16));
        }// end if
        
        return messageContent;
    }
    
    /**
     * Finishes this screen and switches the tab host to the item list tab.
     */
    public void handleBack2ItemList(View view)
    {
        this.finish();
        childayApplication.getTabHost().setCurrentTab(NavigationTabIndexEnum.ITEM_LIST.getValue());
    }
    
    /**
     * itemId falls back to 0 when no item is loaded, and such an item counts as having no
     * comments.
     */
    public void handle2Comment(View view)
    {
        long itemId = (null != itemDO) ?  itemDO.getId() : 0L;
        
        // 如果有评论则直接浏览评论，否则进入发表评论界面
        if( null != itemDO && itemDO.getCommentCount() > 0 )
        {
            Intent intent = new Intent(this , CommentListActivity.class);
            intent.putExtra("itemId", itemId);
            this.startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(this , CommentPublishActivity.class);
            intent.putExtra("itemId", itemId);
            // Started for a result so onActivityResult can add one to the shown count and open the
            // comment list after a publish.
            this.startActivityForResult(intent, ActivityRequestCodes.Comment.COMMENT_PUBLISH);
        }
    }
    
    /**
     * Collects pic1, pic2 and pic3 in that order and skips empty ones, so the list has zero to
     * three names; with pic1 "a", pic2 empty and pic3 "c" it returns [a, c]. Without a loaded item
     * it is empty.
     */
    private List<String> getItemImages()
    {
        List<String> imageNames = CollectionUtil.newArrayList();
        
        if(itemDO != null ){
            if (!StringUtil.isEmpty(itemDO.getPic1())) {
                imageNames.add(itemDO.getPic1());
            }// end if
            
            if (!StringUtil.isEmpty(itemDO.getPic2())) {
                imageNames.add(itemDO.getPic2());
            }// end if
            
            if (!StringUtil.isEmpty(itemDO.getPic3())) {
                imageNames.add(itemDO.getPic3());
            }// end if
        }//end if
        return imageNames;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) 
    {
        // The views must exist before any field below is touched, whatever the outcome of the
        // query.
        initContainer();
        
        if (responseFuture != null) 
        {
            try 
            {
                // get() blocks this thread until the response is available.
                Response response = responseFuture.get();

                if (!response.isSuccess()) 
                {
                    alert(response.getMessage());
                }// end if
                else
                {
                    // The model is cast to JSONObject; a null result from json2Item is reported as
                    // an item that does not exist.
                    itemDO = JSONHelper.json2Item((JSONObject) response.getModel());

                    if (itemDO == null) 
                    {
                        alert(getString(R.string.item_detail_item_not_exist));
                    }// end if
                    else
                    {
                        final List<String> imageNames = getItemImages();

                        // Only the gallery needs pictures; an item with none still gets its fields
                        // and buttons.
                        if (imageNames.size() != 0)
                        {
                            // Only the first picture is loaded here, at imgSize through a loading
                            // image view; the background pass later replaces this adapter with all
                            // pictures.
                            String firstImgName = imageNames.get(0);

                            List<BitmapAdapter.SizeAndName> names =
                                Arrays.asList(new BitmapAdapter.SizeAndName(firstImgName, imgSize));

                            final BitmapAdapter bitmapAdapter =
                                BitmapAdapter.createByNames(names, ItemDetailActivity.this, IMAGE_SIZE_DIP,
                                    IMAGE_SIZE_DIP, LoadingImageView.class);

                            gallery.setAdapter(bitmapAdapter);
                        }// end if

                        if (StringUtil.isBlank(itemDO.getName()))
                        {
                            itemDetailNameLinearLayout.setVisibility(View.GONE);
                        }// end if
                        else
                        {
                            itemDetailName.setText(itemDO.getName());
                        }// end if

                        // Only an empty description hides its block; a blank one that is not empty
                        // keeps it, while the name uses the stricter blank check.
                        if (StringUtil.isEmpty(itemDO.getDescription()))
                        {
                            itemDetailDescLayout.setVisibility(View.GONE);
                        }// end if

                        itemDetailPrice.setText(PriceUtil.formatPrice(itemDO.getPrice())
                            + getString(R.string.app_label_price_unit));

                        setCommentBtnText();

                        itemDetailDescription.setText(itemDO.getDescription());

                        // Distance from the location captured in initContainer to the item, with
                        // both given in E6 coordinates.
                        int distance =
                            DistanceUtil.distance(currentPoint.getLatitudeE6(), currentPoint.getLongitudeE6(),
                                itemDO.getLatitude(), itemDO.getLongitude());

                        distanceTextView.setText(getString(R.string.item_detail_label_distance,
                            DistanceUtil.getDistanceString(distance, ItemDetailActivity.this)));

                        // The count is wrapped in bold HTML with a fixed colour, put into the
                        // string resource, and rendered through Html.fromHtml.
                        String viewCount = String.format("<font color='#953020'><b>%s</b></font>", itemDO.getViewCount());
                        
                        viewCountTextView.setText(Html.fromHtml((getString(R.string.item_detail_label_view_count,
                             viewCount))));

                        // 非本人的，显示【打电话和发短信】
                        if (!isItemOwner())
                        {
                            itemDetailCallBtn.setVisibility(View.VISIBLE);
                            itemDetailSendSMSBtn.setVisibility(View.VISIBLE);
                        }// end if
                        else
                        {
                            // 非已成交的，显示【成交】
                            if (!isItemSelled())
                            {
                                footOperationItem.setVisibility(View.VISIBLE);
                            }// end if
                        }// end else

                        // All pictures are decoded off the UI thread. An exception is only logged,
                        // which leaves the single first-picture adapter in place.
                        childayApplication.asyCall(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    showDetailImages(imageNames);

                                } catch (Exception e)
                                {
                                    logError(e.getMessage(), e);
                                }
                            }
                        });

                    }// end else
                }// end else
            }// end try
            catch (InterruptedException e)
            {
                // Restores the interrupt flag, which get() clears when it throws.
                Thread.currentThread().interrupt();
            }// end catch
            catch (ExecutionException e)
            {
                // A failure inside the query task is logged and the screen keeps its empty views.
                logError(e.getMessage(), e);
            }// end catch
        }// end if
    }// end onDismiss

    /**
     * The first back press finishes the screen; repeated key events from a held key fall through
     * to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 退出并返回上一项
            handleBackBtn(null);
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
}
