/*
 * Builds a contact and about menu from a fixed enum. Each constant ties a row view id to a title
 * and a web address. initView labels each row and opens that constant's activity with page_title
 * and page_url extras when the row is tapped.
 */
package com.ixradex.market.code.user.widget.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixradex.market.R;
import com.ixradex.market.base.BaseActivity;
import com.ixradex.market.code.WebActivity;

public class ContactUsActivity extends BaseActivity {

    /**
     * Each constant is one menu row; its order sets the order in which rows are wired up, not
     * their on-screen position.
     */
    private enum ContactUs {
        PublishApp("发布应用", WebActivity.class, "https://www.market.example/about/app-publish", R.id.publish_app),
        BusinessCooperation("商务合作", WebActivity.class, "https://www.market.example/about/contact", R.id.business_cooperation),
        AboutUs("关于我们", WebActivity.class, "https://www.market.example/about", R.id.about_us);

        private String title;
        private Class clazz;
        private String url;
        private int id;

        /**
         * The constructor limits clazz to BaseActivity subclasses, but the field stores it as a
         * raw Class.
         */
        ContactUs(String title, Class<? extends BaseActivity> clazz, String url, int id) {
            this.title = title;
            this.clazz = clazz;
            this.url = url;
            this.id = id;
        }
    }

    @Override
    protected int setLayoutResId() {
        return R.layout.activity_contact_us;
    }

    @Override
    protected void afterContentBeforeInit(Bundle savedInstanceState) {
        setBackBtn();
        setTitle(getIntent().getStringExtra("page_title"));
    }

    @Override
    protected void initView() {
        for (ContactUs contactUs : ContactUs.values()) {
            // Each id must name a row in activity_contact_us that contains a child
            // item_mine_title.
            View view = $(contactUs.id);
            TextView title = (TextView) view.findViewById(R.id.item_mine_title);
            title.setText(contactUs.title);
            // The lambda captures this iteration's constant, so each row opens its own title and
            // url.
            view.setOnClickListener(v -> {
                Intent intent = new Intent(this, contactUs.clazz);
                Bundle bundle = new Bundle();
                // Uses the same "page_title" key that this activity reads for its own title.
                bundle.putString("page_title", contactUs.title);
                bundle.putString("page_url", contactUs.url);
                intent.putExtras(bundle);
                startActivity(intent);
            });
        }
    }
}
