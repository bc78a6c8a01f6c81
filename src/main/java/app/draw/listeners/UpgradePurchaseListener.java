package app.draw.listeners;

import com.DorleVia.PixelStudio.activity.Draw;

import app.dialog.UpgradeDialog;

/** Starts the purchase process to upgrade to the pro version */

public class UpgradePurchaseListener implements UpgradeDialog.UpgradeListener {

    private final Draw draw;

    public UpgradePurchaseListener(Draw draw) {
        this.draw = draw;
    }

    /**
     * Any pending helper operation is ended first, so a new purchase flow can start.
     */
    public void onConfirm() {
        // Trying to upgrade to the paid version
        try {
            // End any pending operation of the helper
            if (draw.billingHelper != null) {
                draw.billingHelper.endAsyncOperation();
            }

            // Start the purchase flow
            draw.billingHelper.launchPurchaseFlow(draw,
                    "pixelstudio_upgrade", 10001, draw.purchaseListener, "");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onCancel() {
        // Do nothing
    }
}
