/*
 * Shows a welcome image with a three-second countdown label, then opens MainActivity and finishes
 * itself. The skip control takes the same exit early. mIsTimeOff links finish() with the countdown
 * listener: leaving while the countdown runs cancels it and marks it off before onFinish is
 * invoked, so only a countdown that ran out starts the next screen from the listener.
 */
package com.ixradex.market.code.splash.widget;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixradex.market.R;
import com.ixradex.market.base.BaseActivity;
import com.ixradex.market.code.MainActivity;
import com.ixradex.market.code.splash.contract.AdContract;
import com.velviro.idea.utils.CountDownTools;

public class SplashActivity extends BaseActivity implements AdContract.View {

    private ImageView mImgAd;
    private TextView mTvTime;
    private LinearLayout mLlSkip;

    private CountDownTools mTime;
    /**
     * Starts as true and is set to false by the listener's TimeCount callback. It is set back to
     * true when the countdown ends or is cancelled in finish().
     */
    private boolean mIsTimeOff = true;

    @Override
    protected int setLayoutResId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void setStatusBar() {
    }

    @Override
    protected void findViewById() {
        mImgAd = $(R.id.splash_advertisement);
        mTvTime = $(R.id.splash_count_down_time);
        mLlSkip = $(R.id.splash_skip_layout);
    }

    @Override
    protected void setListener() {
        // Skipping calls toNextActivity, whose finish() stops a running countdown first.
        mLlSkip.setOnClickListener(v -> toNextActivity());
    }

    @Override
    protected void initView() {
        mImgAd.setImageResource(R.drawable.page_welcome);
        startCountDown();
    }

    @Override
    public void startCountDown() {
        // Counts down 3000 ms, calling onTick every 200 ms.
        mTime = new CountDownTools(3000L, 200L, new CountDownTools.OnTimeCountListener() {
            @Override
            public void TimeCount() {
                mIsTimeOff = false;
            }

            @Override
            public void onFinish() {
                mTvTime.setText("");
                // finish() marks the countdown off before calling this, so only a countdown that
                // ran out goes on to the main screen.
                boolean isTimeUp = !mIsTimeOff;
                mIsTimeOff = true;
                if (isTimeUp) {
                    toNextActivity();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 2800 ms remaining shows "2s".
                mTvTime.setText(millisUntilFinished / 1000 + "s");
            }
        });
        mTime.start();
    }

    @Override
    public void toNextActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void finish() {
        // Acts only on a countdown that is still running. Setting mTime to null afterwards makes a
        // second finish() skip this block.
        if (mTime != null) {
            if (!mIsTimeOff) {
                mTime.cancel();
                mIsTimeOff = true;
                mTime.onFinish();
                mTime = null;
            }
        }
        super.finish();
    }
}
