/*
 * Shows the duty text asset through the shared content base with no token substitution, and sets
 * its title from a string resource formatted with the app's version name.
 */
package com.dortafen.childay.activities.misc;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dortafen.childay.R;
import com.dortafen.childay.util.CollectionUtil;

import java.util.Map;

public class DutyActivity extends AbstractContentActivity {

    @Override
    protected String getContentAssetName() {
        return "misc/duty.txt";
    }

    @Override
    protected int getContentViewId() {
        return R.id.misc_duty_content;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.misc_duty;
    }

    //--------------- Event Handler Methods ------------
    public void handleBack(View view) {
        finish();
    }

    @Override
    protected Map<String, String> internVars() {
        // An empty map makes the base class skip substitution entirely.
        return CollectionUtil.newHashMap();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, which sets the layout this lookup depends on.
        TextView item = (TextView) this.findViewById(R.id.more_duty_info_title);
        item.getPaint().setFakeBoldText(true);
        item.setText(getString(R.string.more_duty_info_title, childayApplication.getVersionName()));
    }

}
