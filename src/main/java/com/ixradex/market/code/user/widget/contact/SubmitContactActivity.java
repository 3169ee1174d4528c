/*
 * Screen that only supplies its layout, activity_submit_contact, to BaseActivity; it sets up no
 * views or listeners here.
 */
package com.ixradex.market.code.user.widget.contact;

import com.ixradex.market.R;
import com.ixradex.market.base.BaseActivity;

public class SubmitContactActivity extends BaseActivity {

    @Override
    protected int setLayoutResId() {
        return R.layout.activity_submit_contact;
    }


}
