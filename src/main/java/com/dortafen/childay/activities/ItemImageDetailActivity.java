/*
 * Shows an item's pictures full screen in a gallery, starting at the position chosen on the detail
 * screen. onCreate pads the layout from the top and shows an adapter built from the names at the
 * bigger size. It then starts LoadClearImageTask in the background, which decodes each picture at
 * the biggest size and swaps in a new adapter on the UI thread through the handler. The swap keeps
 * whichever picture the user has moved to.
 */
package com.dortafen.childay.activities;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortafen.childay.R;
import com.dortafen.childay.activities.common.BaseActivity;
import com.dortafen.childay.androidext.BitmapAdapter;
import com.dortafen.childay.common.GlobalUtil;
import com.dortafen.childay.common.ImageUtil;
import com.dortafen.childay.util.CollectionUtil;

import java.util.List;

public class ItemImageDetailActivity extends BaseActivity {
    
    /**
     * 图片的默认尺寸：320px
     */
    private static final int IMAGE_SIZE_DIP = 320;
    
    /**
     * 物品图片浏览视图
     */
    private Gallery gallery;
    
    /**
     * Its top padding is set from getTopPadding in onCreate.
     */
    private LinearLayout mainLinearLayout;
    
    /**
     * Created in onCreate on the UI thread so the background task can post its adapter swap back
     * to it.
     */
    private Handler handler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.item_image_detail);
        
        handler = new Handler();
        mainLinearLayout = (LinearLayout) this.findViewById(R.id.item_image_detail_mainlayout);
        gallery = (Gallery) this.findViewById(R.id.item_image_detail_gallery);
        gallery.setSpacing(10);
        
        int topPadding = getTopPadding();
        mainLinearLayout.setPadding(0, topPadding, 0, 0);
        
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            @SuppressWarnings("unchecked")
            List<String> imageNames = (List<String>) bundle.getSerializable("names");
            int selectPos = bundle.getInt("selectPos", 0);
            
            BitmapAdapter bitmapAdapter = BitmapAdapter.createByNames(transformNameBigImg(imageNames),
                this, IMAGE_SIZE_DIP, IMAGE_SIZE_DIP, ImageView.class);
            gallery.setAdapter(bitmapAdapter);
            gallery.setSelection(selectPos);
            
            // Runs after the first adapter is shown, so pictures are visible while the larger ones
            // decode.
            childayApplication.asyCall(new LoadClearImageTask(imageNames));
        }// end if
    }
    
    /**
     * Centres the 320 dip picture in the visible window height and subtracts a 60 dip title bar.
     * For example, a height of 800 px with 320 dip equal to 480 px and 60 dip equal to 90 px gives
     * (800 - 480) / 2 - 90 = 70. The result is negative when the picture and title do not fit.
     */
    private int getTopPadding() {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int visibleHeight = frame.height();
        
        // 图片显示的部分，届时要垂直居中的位置
        int redundantSpace = (visibleHeight - GlobalUtil.dipToPixel(IMAGE_SIZE_DIP)) / 2;
        // 顶部标题栏高度
        int titleHeight = GlobalUtil.dipToPixel(60);
        
        return redundantSpace - titleHeight;
    }
    
    /**
     * Pairs each name, in order, with the screen helper's bigger size so the first adapter can
     * load by name.
     */
    private List<BitmapAdapter.SizeAndName> transformNameBigImg(List<String> imageNames)
    {
        List<BitmapAdapter.SizeAndName> result = CollectionUtil.newArrayList();
        
        for( String name : imageNames )
        {
            result.add(new BitmapAdapter.SizeAndName(name, childayApplication.getScreenHelper().getBiggerImgSize()));
        }
        return result;
    }
    
    /**
     * Decodes every name at the biggest size and posts a bitmap adapter that replaces the
     * name-based one.
     */
    class LoadClearImageTask implements Runnable {
        private List<String> names;
        
        public LoadClearImageTask(List<String> names) {
            this.names = names;
        }
        
        @Override
        public void run() {
            List<Bitmap> bitmapList = CollectionUtil.newArrayList();
            for (String name : names) {
                Bitmap bitmap = ImageUtil.getBitmap(name, childayApplication.getScreenHelper().getBiggestImgSize());
                bitmapList.add(bitmap);
            }// end for
            
            final BitmapAdapter bitmapAdapter = BitmapAdapter.createByBitmaps(bitmapList, 
                    ItemImageDetailActivity.this, IMAGE_SIZE_DIP, IMAGE_SIZE_DIP, ImageView.class);
            
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The position is read before the adapter is swapped so the user's current
                    // picture stays selected.
                    int selectedItemPosition = gallery.getSelectedItemPosition();
                    gallery.setAdapter(bitmapAdapter);
                    gallery.setSelection(selectedItemPosition);
                }
            });
        }
    }
    
    /**
     * Any back key event finishes the screen, including repeats from a held key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 退出并返回上一项
            this.finish();
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
}
