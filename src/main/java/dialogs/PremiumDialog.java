/*
 * Shows the premium layout; the upgrade button calls Billing.purchase("premium") and stores the
 * result in BaseValues.premium. On success it also records "purchased" in preferences; on failure
 * it shows a snackbar on the anchor view.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chineseRecipesNew.R;
import com.google.android.material.snackbar.Snackbar;

import billing.Billing;

/** Offers premium; the purchase goes through the app store's billing. */
public class PremiumDialog extends Dialog {

    /**
     * anchor is a view outside the dialog, so the snackbar can still show after the dialog is
     * dismissed.
     */
    private final View anchor;

    public PremiumDialog(Context context, View anchor, Activity activity) {
        super(context);
        this.anchor = anchor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_dialog);
        setTitle(R.string.premium_title);
        findViewById(R.id.upgradeButton).setOnClickListener(v -> {
            BaseValues.premium = Billing.purchase("premium");
            dismiss();
            // The dialog is already dismissed here, so the failure snackbar appears over the
            // screen beneath.
            if (BaseValues.premium) {
                // a paid purchase is one of the flags the favourites gate reads
                BaseValues.prefs.edit().putBoolean("purchased", true).apply();
            } else {
                Snackbar.make(anchor, R.string.purchase_failed, Snackbar.LENGTH_LONG).show();
            }
        });
    }
}
