package com.belveno.gymboss.activities;

import android.content.Intent;
import android.view.View;

import com.belveno.gymboss.R;
import com.belveno.gymboss.shared.views.TypefaceTextView;

/**
 * Shown after a workout when social sharing is on: shares a line about it, or offers premium.
 */
public class ShareActivity extends BaseActivity {

    protected TypefaceTextView goPremium;

    protected void init() {
        // The yearly subscription holds every product, so there is nothing more to offer.
        goPremium.setVisibility(prefs.isYearlySubscriptionPurchased() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_share);
    }

    protected void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
        startActivity(Intent.createChooser(intent, getString(R.string.share_chooser_title)));
    }

    protected void goPremium() {
        PurchasesActivity_.intent(this).start();
    }

    protected void close() {
        finish();
    }
}
