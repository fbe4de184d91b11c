/*
 * Shows the about text asset through the shared content base, supplying the asset, layout and view
 * ids, swapping %version% for the app's version name, and bolding the title.
 */
package com.dortafen.childay.activities.misc;

import android.os.Bundle;
import android.widget.TextView;

import com.dortafen.childay.R;
import com.dortafen.childay.util.CollectionUtil;

import java.util.Map;

public class AboutActivity extends AbstractContentActivity {

    @Override
    protected String getContentAssetName() {
        return "misc/about.txt";
    }

    @Override
    protected int getContentViewId() {
        return R.id.misc_about_content;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.misc_about;
    }

    @Override
    protected Map<String, String> internVars() {
        Map<String, String> map = CollectionUtil.newHashMap();
        map.put("%version%",childayApplication.getVersionName());
        return map;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up after super.onCreate, because the base class sets the layout there and the
        // title view does not exist before that.
        TextView item = (TextView) this.findViewById(R.id.more_about_info_title);
        item.getPaint().setFakeBoldText(true);
    }

}
