/*
 * Base for screens that show one text asset: onCreate sets the subclass layout and finds the
 * subclass text view, then loadContent reads the asset, applies the subclass token map, turns CRLF
 * line endings into single newlines and shows the result. The back key and the back button both
 * just finish the activity.
 */
package com.dortafen.childay.activities.misc;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dortafen.childay.activities.common.BaseActivity;
import com.dortafen.childay.common.AssetsUtil;
import com.dortafen.childay.util.StringUtil;

import java.util.Map;

public abstract class AbstractContentActivity extends BaseActivity {
    //----------------- Instance Variables ---------------


    private TextView contentView;

    //---------------- Abstract Methods ---------------

    protected abstract int getLayoutId(); // 取得此Activity的Layout  Id

    protected abstract int getContentViewId(); // 取得显示内容文件的view id

    protected abstract String getContentAssetName(); // 取得显示内容文件名

    /**
     * Keys are applied with String.replaceAll, so they act as regular expressions and values as
     * replacement strings; a null or empty map turns substitution off.
     */
    protected abstract Map<String, String> internVars(); // 一些参数转换

    //---------------- Helper Methods -----------------

    private void loadContent() { // 加载显示内容

        /*
         * 从Assets里读取文本
         */
        String str = AssetsUtil.getAssertAsString(this, getContentAssetName());

        /*
         * 参数转换
         */
        Map<String, String> map = internVars();

        String tempStr = str;
        // Substitution runs only when the text is non-empty and the map has entries; otherwise the
        // text is shown as read.
        if (!StringUtil.isEmpty(str) && map != null && !map.isEmpty()) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                tempStr = tempStr.replaceAll(entry.getKey(), entry.getValue());
            }
        }

        // load
        tempStr = tempStr.replaceAll("\r\n", "\n");
        contentView.setText(tempStr);
    }


    //--------------- Event Handler Methods ------------


    public void handleBackBtn(View view) {
        finish();
    }

    //---------------- Override Methods ----------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * 设置 Layout
         */
        setContentView(getLayoutId());

        /*
         * 初始变量
         */
        contentView = (TextView) findViewById(getContentViewId());

        /*
         * 加载内容
         */
        loadContent();
    }

    /**
     * Consumes the back key by returning true, so the default back handling does not run; closing
     * goes through handleBackBtn instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackBtn(null);
            return (true);
        }

        return (super.onKeyDown(keyCode, event));
    }


}
