/*
 * Keeps the new-project dialog's size preview in step with the pager. On each page selection it
 * swaps the preview bitmap, sets the button back to the create label and style, and hides
 * upgradeImage. Scroll callbacks are left empty. The listener holds all five preview bitmaps for
 * as long as it is registered.
 */
package app.draw.listeners;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.DorleVia.PixelStudio.R;
import com.DorleVia.PixelStudio.activity.Title;

public class PagerPreviewListener implements ViewPager.OnPageChangeListener {

    public final Title activity;
    public final ViewPager pager;
    public final Button button;
    public final ImageView previewImage;
    /**
     * Preview for page 0. The other bitmap fields serve the later pages in declaration order.
     */
    public final Bitmap smallBitmap;
    /**
     * This listener only ever hides this view; nothing here makes it visible.
     */
    public final ImageView upgradeImage;
    public final Bitmap mediumBitmap;
    public final Bitmap largeBitmap;
    public final Bitmap xlargeBitmap;
    public final Bitmap customBitmap;

    /**
     * upgradeImage sits between smallBitmap and mediumBitmap in the parameter list, so callers
     * must pass arguments in exactly this order. Bitmaps swapped with each other still compile but
     * show the wrong previews.
     */
    public PagerPreviewListener(Title activity, ViewPager pager, Button button, ImageView previewImage, Bitmap smallBitmap, ImageView upgradeImage, Bitmap mediumBitmap, Bitmap largeBitmap, Bitmap xlargeBitmap, Bitmap customBitmap) {
        this.activity = activity;
        this.pager = pager;
        this.button = button;
        this.previewImage = previewImage;
        this.smallBitmap = smallBitmap;
        this.upgradeImage = upgradeImage;
        this.mediumBitmap = mediumBitmap;
        this.largeBitmap = largeBitmap;
        this.xlargeBitmap = xlargeBitmap;
        this.customBitmap = customBitmap;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // The switch uses pager.getCurrentItem() rather than the position argument. Page 0 shows
        // smallBitmap, and pages 1 to 4 show mediumBitmap to customBitmap. Pages above 4 change
        // nothing.
        switch (pager.getCurrentItem()) {
            case 0:
                // Every case sets the button to "create" with the same background and hides
                // upgradeImage, whichever page came before.
                button.setText(activity.getText(R.string.create));
                button.setBackgroundResource(R.drawable.flat_selectionbtn);
                previewImage.setImageBitmap(smallBitmap);
                upgradeImage.setVisibility(View.GONE);
                break;
            case 1:
                button.setText(activity.getText(R.string.create));
                button.setBackgroundResource(R.drawable.flat_selectionbtn);
                previewImage.setImageBitmap(mediumBitmap);
                upgradeImage.setVisibility(View.GONE);
                break;
            case 2:
                button.setText(activity.getText(R.string.create));
                button.setBackgroundResource(R.drawable.flat_selectionbtn);
                previewImage.setImageBitmap(largeBitmap);
                upgradeImage.setVisibility(View.GONE);
                break;
            case 3:
                // Here the preview is set before the button, unlike pages 0 to 2. The order has no
                // effect because the calls touch different views.
                previewImage.setImageBitmap(xlargeBitmap);
                button.setText(activity.getText(R.string.create));
                button.setBackgroundResource(R.drawable.flat_selectionbtn);
                upgradeImage.setVisibility(View.GONE);
                break;
            case 4:
                previewImage.setImageBitmap(customBitmap);
                button.setText(activity.getText(R.string.create));
                button.setBackgroundResource(R.drawable.flat_selectionbtn);
                upgradeImage.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}
}
