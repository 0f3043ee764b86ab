/*
 * Timer picker that returns a number in the "time" extra of the result intent. The fixed choices
 * return 10, 20 or 30 and then finish. The back view and the back key both read the custom number
 * field and return that value when it is positive. A banner ad is loaded into the screen's ad
 * container.
 */
package com.calnerel.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.minyue.guzhengqu.R;

public class TimerStopActivity extends Activity implements View.OnClickListener {

    Intent resultIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_stop);

        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_timer_10).setOnClickListener(this);
        findViewById(R.id.tv_timer_20).setOnClickListener(this);
        findViewById(R.id.tv_timer_30).setOnClickListener(this);
        // The result is written into the intent that started this activity, so that intent's
        // existing extras go back with it.
        resultIntent = getIntent();

        LinearLayout bannerContainer = (LinearLayout) findViewById(R.id.llAds);
        View topView = (findViewById(R.id.view_jiajia));
        BannerAdManager bannerAdManager = new BannerAdManager(this, bannerContainer);
        bannerAdManager.loadBanner(topView, false, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.tv_back:
                // Returns early because applyCustomTimer finishes the activity itself through
                // super.onBackPressed().
                applyCustomTimer();
                return;
            case R.id.tv_timer_10:
                resultIntent.putExtra("time", 10);
                setResult(RESULT_OK, resultIntent);
                break;
            case R.id.tv_timer_20:
                resultIntent.putExtra("time", 20);
                setResult(RESULT_OK, resultIntent);
                break;
            case R.id.tv_timer_30:
                resultIntent.putExtra("time", 30);
                setResult(RESULT_OK, resultIntent);
                break;
            default:
                break;
        }

        this.finish();
    }

    /**
     * Text that is not a number, including an empty field, shows a hint and keeps the screen open.
     * A value of zero or below closes the screen without setting a result; for example, "0" closes
     * with no "time" extra set.
     */
    void applyCustomTimer()
    {
        EditText customTime = (EditText) findViewById(R.id.tv_custom);
        int number = 0;
        try {
            number = Integer.parseInt(customTime.getText().toString());
        } catch (Exception ex){
            CommonUtils.showHintDialog(getString(R.string.invalid_no), this);
            return;
        }

        if (number  > 0) {
            resultIntent.putExtra("time", number);
            setResult(RESULT_OK, resultIntent);
        }

        // Calls the superclass directly, because the overridden onBackPressed would call back into
        // this method.
        super.onBackPressed();
    }

    /**
     * The back key goes through the same custom-value handling as the back view.
     */
    @Override
    public void onBackPressed() {
        applyCustomTimer();
    }
}
