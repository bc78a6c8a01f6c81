package app.draw.listeners;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.DorleVia.PixelStudio.R;
import com.DorleVia.PixelStudio.activity.Title;

/**
 * Keeps the size preview in step with the size pager.
 */
public class PagerPreviewListener implements ViewPager.OnPageChangeListener {

    public final Title activity;
    public final ViewPager pager;
    public final Button button;
    public final ImageView previewImage;
    public final Bitmap defaultBitmap;
    public final ImageView sideImage;
    public final Bitmap bitmapSize1;
    public final Bitmap bitmapSize2;
    public final Bitmap bitmapSize3;
    public final Bitmap bitmapSize4;

    public PagerPreviewListener(Title activity, ViewPager pager, Button button, ImageView previewImage, Bitmap defaultBitmap, ImageView sideImage, Bitmap bitmapSize1, Bitmap bitmapSize2, Bitmap bitmapSize3, Bitmap bitmapSize4) {
        this.activity = activity;
        this.pager = pager;
        this.button = button;
        this.previewImage = previewImage;
        this.defaultBitmap = defaultBitmap;
        this.sideImage = sideImage;
        this.bitmapSize1 = bitmapSize1;
        this.bitmapSize2 = bitmapSize2;
        this.bitmapSize3 = bitmapSize3;
        this.bitmapSize4 = bitmapSize4;
    }

    /**
     * Nothing happens during dragging, so the preview changes only once a page is selected.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // The switch uses pager.getCurrentItem() rather than the position argument. Page 0 shows
        // defaultBitmap, and pages 1 to 4 show bitmapSize1 to bitmapSize4. Pages above 4 change
        // nothing.
        switch (pager.getCurrentItem()) {
            case 0:
                // Every case sets the button to "create" with the same background and hides
                // sideImage, whichever page came before.
                button.setText(activity.getText(R.string.create));
                button.setBackgroundResource(R.drawable.flat_selectionbtn);
                previewImage.setImageBitmap(defaultBitmap);
                sideImage.setVisibility(View.GONE);
                break;
            case 1:
                button.setText(activity.getText(R.string.create));
                button.setBackgroundResource(R.drawable.flat_selectionbtn);
                previewImage.setImageBitmap(bitmapSize1);
                sideImage.setVisibility(View.GONE);
                break;
            case 2:
                button.setText(activity.getText(R.string.create));
                button.setBackgroundResource(R.drawable.flat_selectionbtn);
                previewImage.setImageBitmap(bitmapSize2);
                sideImage.setVisibility(View.GONE);
                break;
            case 3:
                previewImage.setImageBitmap(bitmapSize3);
                button.setText(activity.getText(R.string.create));
                button.setBackgroundResource(R.drawable.flat_selectionbtn);
                sideImage.setVisibility(View.GONE);
                break;
            case 4:
                // Page 4 is the page NewStoryClickListener treats as custom size (position 5).
                previewImage.setImageBitmap(bitmapSize4);
                button.setText(activity.getText(R.string.create));
                button.setBackgroundResource(R.drawable.flat_selectionbtn);
                sideImage.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}
}
