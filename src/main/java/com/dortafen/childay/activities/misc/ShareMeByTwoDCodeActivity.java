/*
 * Shows the code image screen; for the HUSTONLINE refer setPic swaps in a dedicated drawable,
 * otherwise the image keeps whatever the layout sets.
 */
package com.dortafen.childay.activities.misc;

import android.os.Bundle;
import android.widget.ImageView;

import com.dortafen.childay.R;
import com.dortafen.childay.activities.common.BaseActivity;
import com.dortafen.childay.biz.enums.ReferEnum;

public class ShareMeByTwoDCodeActivity extends BaseActivity {

    private void setPic(ImageView imageView) {
        if (getRefer() == ReferEnum.HUSTONLINE) {
            imageView.setImageResource(R.drawable.share_two_d_code_hzd);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.misc_share_me_by_two_d_code);
        // Looked up after setContentView, since the view exists only once the layout is set.
        ImageView imageView = (ImageView) this.findViewById(R.id.misc_share_two_code_image_view);
        setPic(imageView);
    }
}
