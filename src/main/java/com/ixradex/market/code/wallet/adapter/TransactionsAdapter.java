/*
 * Binds each TransactionsBean to a row of item_transactions_list: the creation time is shown in
 * local time without seconds, next to the detail text and a signed amount whose colour depends on
 * its sign. The Context is kept only to look up colours.
 */
package com.ixradex.market.code.wallet.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.ixradex.market.R;
import com.ixradex.market.code.wallet.bean.TransactionsBean;
import com.velviro.idea.utils.DateTimeUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class TransactionsAdapter extends BaseQuickAdapter<TransactionsBean, BaseViewHolder> {

    private Context mContext;

    public TransactionsAdapter(Context context) {
        super(R.layout.item_transactions_list);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, TransactionsBean item) {
        // Formats down to seconds, then the next line cuts from the last colon, so a trailing
        // "12:34:56" becomes "12:34".
        String yearToSecond = DateTimeUtil.GTMToLocal(item.getCreatedAt(), "yyyy-MM-dd HH:mm:ss");
        String yearToMinute = yearToSecond.substring(0, yearToSecond.lastIndexOf(":"));
        helper.setText(R.id.item_transactions_detail, item.getDetail())
                .setText(R.id.item_transactions_time, yearToMinute);
        TextView tvNum = helper.getView(R.id.item_transactions_number);
        // Only amounts above zero get a "+" and red; 5 shows "+5", while -3 and 0 show as they are
        // in the theme colour.
        if (item.getNumber() > 0) {
            tvNum.setText("+" + item.getNumber());
            tvNum.setTextColor(ContextCompat.getColor(mContext, R.color.transactions_red));
        } else {
            tvNum.setText("" + item.getNumber());
            tvNum.setTextColor(ContextCompat.getColor(mContext, R.color.themeColor));
        }
    }

}
