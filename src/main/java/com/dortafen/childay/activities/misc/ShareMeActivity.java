/*
 * Offers three ways to share the app: an SMS draft, the ShareMeByTwoDCodeActivity screen and the
 * system share chooser. init builds three labelled text views in a Data holder, the Myadpater
 * adapter wraps each in a row with a right-side arrow and caches it, and the click listener reads
 * the row's first child and matches its text against the three label strings to pick a handler.
 * Both message-based options use the same text from getMessageContent.
 */
package com.dortafen.childay.activities.misc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortafen.childay.R;
import com.dortafen.childay.activities.common.BaseActivity;
import com.dortafen.childay.androidext.RelativeLayoutExt;
import com.dortafen.childay.biz.enums.ReferEnum;
import com.dortafen.childay.common.AssetsUtil;
import com.dortafen.childay.util.CollectionUtil;
import com.dortafen.childay.util.StringUtil;

import java.util.List;

public class ShareMeActivity extends BaseActivity {
    //-----------------Instance Variables --------------

    private Myadpater adapter;
    private ListView listView;
    private Data data;
    /**
     * Loaded once in init and shared by every arrow image the rows create.
     */
    private Drawable ARROW_IMG;

    //------------- Helper Methods -----------------------


    private String getMessageContent() {
        String str = null;
        // For the HUSTONLINE refer the message is fixed text; otherwise it comes from the
        // share_message asset with %download_url% replaced by the contents of the download_url
        // asset.
        if (getRefer() == ReferEnum.HUSTONLINE) {
            str = "我在使用百步淘应用，一个区域化闲置物品买卖应用，非常不错，你也来试试吧？" + "下载地址 " + "http://dl.shareapp.example/childay_hzd_1.1.4.apk";
        } else {
            str = AssetsUtil.getAssertAsString(this, "misc/share_message.txt");
            String downloadUrl = AssetsUtil.getAssertAsString(this, "misc/download_url.txt");
            // An empty template is returned as read, without substitution.
            if (!StringUtil.isEmpty(str)) {
                str = str.replaceAll("%download_url%", downloadUrl);
            }
        }
        return str;
    }

    //---------------- Event Handle -----------------------

    public void handleBackBtn(View view) {
        finish();
    }

    public void handleMessage(View view) {

        // An smsto: URI with no number opens a messaging draft without a recipient, carrying the
        // text in the sms_body extra.
        Uri smsUri = Uri.parse("smsto:");
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
        sendIntent.putExtra("sms_body", getMessageContent());
        startActivity(sendIntent);
    }

    public void handleOther(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getMessageContent());
        // The chooser lets the user pick any app that accepts plain text.
        startActivity(Intent.createChooser(intent, getString(R.string.misc_share_title)));
    }

    public void handleTwoDCode(View view) {
        Intent intent = new Intent();
        intent.setClass(this, ShareMeByTwoDCodeActivity.class);
        startActivity(intent);
    }

    //---------------- Override Methods -------------------

    @Override
    public void init() {

        ARROW_IMG = this.getResources().getDrawable(R.drawable.jiantou);

        List<TextView> list = CollectionUtil.newArrayList();
        // Data keeps this same list object, so the text views added below are what the adapter
        // sees.
        data = new Data(list);
        // Row order here sets list order: message, then the code screen, then other.
        list.add(data.createTextView(getString(Items.MESSAGE.getId())));
        list.add(data.createTextView(getString(Items.TWO.getId())));
        list.add(data.createTextView(getString(Items.OTHER.getId())));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        init();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.misc_share_me);

        TextView item = (TextView) this.findViewById(R.id.more_share_info_title);
        item.getPaint().setFakeBoldText(true);

        listView = (ListView) this.findViewById(R.id.more_share_list_view);

        adapter = new Myadpater(data, this);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new OnItemClickListener() {
            private void toPage(TextView textView) {
                String text = (String) textView.getText();
                // Routing depends on label text, so the row labels and these comparisons must come
                // from the same Items resources.
                if (getString(Items.MESSAGE.getId()).equals(text)) {
                    handleMessage(null);
                } else if (getString(Items.TWO.getId()).equals(text)) {
                    handleTwoDCode(null);
                } else if (getString(Items.OTHER.getId()).equals(text)) {
                    handleOther(null);
                }
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RelativeLayoutExt layout = (RelativeLayoutExt) view;
                if (layout != null) {
                    // Child 0 is the text view because getView adds it at index 0 and the arrow at
                    // index 1.
                    TextView textView = (TextView) layout.getChildAt(0);
                    if (textView != null) {
                        toPage(textView);
                    }
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackBtn(null);
            return (true);
        }

        return (super.onKeyDown(keyCode, event));
    }

    /**
     * Holds the row text views and builds row widgets; sizes, paddings and margins passed as plain
     * numbers are pixels, and the text size 18 is in scaled pixels.
     */
    private class Data {
        private List<TextView> listTextView;

        public Data(List<TextView> listTextView) {
            this.listTextView = listTextView;
        }

        public ImageView createImage() {
            ImageView imageView = new ImageView(ShareMeActivity.this);
            imageView.setImageDrawable(ARROW_IMG);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.rightMargin = 20;
            imageView.setLayoutParams(layoutParams);
            return imageView;
        }

        public TextView createTextView(String text) {
            TextView textView = new TextView(ShareMeActivity.this);
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(18);
            textView.setText(text);
            textView.setPadding(30, 15, 0, 15);
            return textView;
        }

        public List<TextView> getListTextView() {
            return listTextView;
        }


    }

    class Myadpater extends BaseAdapter {

        /**
         * Built rows, indexed by position; getView appends, so cache index and position agree only
         * while rows are first requested in ascending order.
         */
        private List<RelativeLayoutExt> relativeLayoutExtList = CollectionUtil.newArrayList();
        private Data currentData;
        private Context context;

        public Myadpater(Data currentData, Context context) {
            this.currentData = currentData;
            this.context = context;
        }

        @Override
        public int getCount() {
            // The count comes from Data's text views, not from the cache, so rows not built yet
            // are still counted.
            return currentData.getListTextView().size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a position whose row has not been built yet.
            if (position < relativeLayoutExtList.size()) {
                return relativeLayoutExtList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A cached row is returned as is, which also matters because each text view from Data
            // can be attached to only one parent.
            if (position < relativeLayoutExtList.size() && relativeLayoutExtList.get(position) != null) {
                return relativeLayoutExtList.get(position);
            }
            // Example: first calls for positions 0, 1 and 2 build three rows and store them at
            // cache indices 0, 1 and 2.
            RelativeLayoutExt relativeLayoutExt = new RelativeLayoutExt(context, position);
            TextView textView = currentData.getListTextView().get(position);

            ImageView imageView = currentData.createImage();

            relativeLayoutExt.addView(textView, 0);
            relativeLayoutExt.addView(imageView, 1);
            relativeLayoutExtList.add(relativeLayoutExt);

            return relativeLayoutExt;
        }
    }

    /**
     * Label string resource ids for the three options, used both to create the rows and to match
     * clicks.
     */
    enum Items {
        MESSAGE(R.string.misc_share_me_by_message),
        TWO(R.string.misc_share_me_by_two_d_code),
        OTHER(R.string.misc_share_other);

        private int id;

        private Items(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

}
