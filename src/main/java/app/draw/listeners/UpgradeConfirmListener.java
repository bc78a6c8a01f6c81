/*
 * Callback for the upgrade dialog. On confirm it resets any pending request on the activity's
 * billingHelper, then starts the purchase flow for the upgrade item with a fixed request code,
 * sending results to activity.purchaseListener. Exceptions are only logged, and cancel does
 * nothing.
 */
package app.draw.listeners;

import com.DorleVia.PixelStudio.activity.Title;

import app.dialog.UpgradeDialog;

public class UpgradeConfirmListener implements UpgradeDialog.UpgradeListener {

    public final Title activity;

    public UpgradeConfirmListener(Title activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        try {
            if(activity.billingHelper != null) {
                activity.billingHelper.resetPendingRequest();
            }
            activity.billingHelper.launchPurchaseFlow(activity,"pixelstudio_upgrade",10001, activity.purchaseListener, "");
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCancel() {}
}
