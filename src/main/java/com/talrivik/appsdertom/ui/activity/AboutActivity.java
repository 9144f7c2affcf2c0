/*
 * Shows the about screen: the installed app version read from the package manager, a support
 * button, and the number of adverts reported by the server. The count is requested in onCreate
 * with no parameters and no cache, with this activity as the callback; onSuccess stores it and
 * renders it with the number colored blue, while onFailure hands the error to ErrorReporter. The
 * action-bar progress spinner is shown while the request is pending and hidden on either outcome.
 */
package com.talrivik.appsdertom.ui.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.api.ApiService;
import com.talrivik.appsdertom.cache.CacheControl;
import com.talrivik.appsdertom.model.ItemPage;
import com.talrivik.appsdertom.api.request.RequestType;
import com.talrivik.appsdertom.api.request.ResponseCallback;
import com.talrivik.appsdertom.ui.view.AvitoActionBar;
import com.talrivik.appsdertom.ui.view.AvitoActionBar.AvitoActionBarConfig;
import com.talrivik.appsdertom.util.ErrorReporter;

import java.text.DecimalFormat;
import java.util.TreeMap;

public class AboutActivity extends BaseActivity implements ResponseCallback {

    private static final String TAG = AboutActivity.class.getSimpleName();

    protected AvitoActionBar actionBar;
    private TextView countView;
    private TextView versionView;
    private Button supportButton;

    private ErrorReporter errorHandler;

    /**
     * Holds -1 until a GET_ITEMS response arrives, and is only rendered after being set.
     */
    private long adCount = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call comes first.
        requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.about_program);
        // Hidden at first, then switched on just before the count request is sent.
        setSupportProgressBarIndeterminateVisibility(false);

        actionBar = new AvitoActionBar(this,
                AvitoActionBarConfig.create().withTitle(getString(R.string.about_program)));
        errorHandler = ErrorReporter.forActivity(this);

        countView = (TextView) findViewById(R.id.view_count);
        versionView = (TextView) findViewById(R.id.view_version);

        supportButton = (Button) findViewById(R.id.btn_support);

        supportButton.setOnClickListener(new SupportButtonClickListener(this));

        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = String.format(getString(R.string.version_template), pi.versionName);
            versionView.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
        }

        setSupportProgressBarIndeterminateVisibility(true);
        // No filter parameters are passed; only the count field of the returned page is used.
        ApiService.getInstance().getItems(this, null, CacheControl.NO_CACHE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button in the action bar closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFailure(RequestType requestType, Exception responseError, TreeMap params) {
        // Both callbacks ignore every other request type.
        if (requestType == RequestType.GET_ITEMS) {
            errorHandler.handleError(responseError, false);
            setSupportProgressBarIndeterminateVisibility(false);
        }
    }

    @Override
    public void onSuccess(RequestType requestType, Object result, TreeMap params) {
        if (requestType == RequestType.GET_ITEMS) {
            ItemPage itemPage = (ItemPage) result;
            adCount = itemPage.count;
            updateAdCountText();
            setSupportProgressBarIndeterminateVisibility(false);
        }
    }

    private void updateAdCountText() {
        Resources res = getResources();

        DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
        // Groups digits by three with the default locale's separator, e.g. 1234567 becomes
        // 1,234,567 in an English locale.
        df.setGroupingSize(3);
        String adCountString = df.format(adCount);
        // The count is passed to the plural lookup as an int so the word form matches the number.
        String countText = String.format(getString(R.string.more_x_adverts_template),
                adCountString,
                res.getQuantityString(R.plurals.adverts, (int) adCount));

        Spannable styledText = new SpannableString(countText);
        // The span covers the first place where the formatted number occurs in the template text.
        int indexOfCount = styledText.toString().indexOf(adCountString);

        styledText.setSpan(new ForegroundColorSpan(res.getColor(R.color.blue)), indexOfCount,
                indexOfCount + adCountString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        countView.setText(styledText, TextView.BufferType.SPANNABLE);
    }
}
