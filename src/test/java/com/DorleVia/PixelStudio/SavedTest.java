/*
 * Robolectric tests for the Saved screen, which pages through exported files, and for the players
 * it opens. startSaved seeds a Saved folder with a still, a video, a GIF, underscore-prefixed JPEG
 * previews and a text file, while exportTwiceAndOpenSaved makes real exports in the editor and
 * reaches Saved from Title's menu. page turns the pager and builds the page view that tests click,
 * and share drives the toolbar's share submenu and returns the intent it starts. Both setup paths
 * fill the shared field saved, which later assertions use to check files on disk.
 */
package com.DorleVia.PixelStudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.graphics.ColorUtils;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.gifencoder.AnimatedGifEncoder;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import pl.droidsonroids.gif.GifDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import com.DorleVia.PixelStudio.activity.Draw;
import com.DorleVia.PixelStudio.activity.Player;
import com.DorleVia.PixelStudio.activity.Saved;
import com.DorleVia.PixelStudio.activity.Title;

public class SavedTest extends AppTestBase {
    /**
     * Folder the current test's Saved screen reads; startSaved or exportTwiceAndOpenSaved sets it
     * before any check uses it.
     */
    public File saved;

    /**
     * Writes one 8 by 8 frame per color, each held for 100 ms, so writeGif(f, red, blue) gives a
     * two-frame GIF whose middle pixel changes between frames.
     */
    public static void writeGif(File file, int... colors) throws Exception {
        AnimatedGifEncoder gif = new AnimatedGifEncoder();
        FileOutputStream out = new FileOutputStream(file);
        gif.start(out);
        // A repeat count of 0 makes the GIF loop without end.
        gif.setRepeat(0);
        for (int color : colors) {
            gif.setDelay(100);
            Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            frame.eraseColor(color);
            gif.addFrame(frame);
        }
        gif.finish();
        out.close();
    }

    /**
     * Of the six files written here, only still.jpg, clip~2.mp4 and anim.gif are expected in the
     * pager: the two underscore JPEGs are previews of the video and the GIF, and notes.txt is not
     * listed.
     */
    public Saved startSaved() throws Exception {
        saved = new File(studio, "Saved");
        saved.mkdirs();
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        for (String name : new String[]{"still.jpg", "_clip~2.jpg", "_anim.jpg"}) {
            FileOutputStream out = new FileOutputStream(new File(saved, name));
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        }
        // An empty file suffices, since the video is never decoded and only its path is checked
        // through the VideoView shadow.
        new File(saved, "clip~2.mp4").createNewFile();
        writeGif(new File(saved, "anim.gif"), 0xFFFF0000, 0xFF0000FF);
        new File(saved, "notes.txt").createNewFile();
        // Storage is granted before the activity starts, as the listing is checked right after
        // start returns.
        grantStorage();
        return start(Saved.class, new Intent());
    }

    /**
     * Turns the pager to the file's page and returns a page view for it, built by the adapter.
     */
    public static RelativeLayout page(Saved activity, String name) {
        // The name must be in adapter.files, because indexOf gives -1 otherwise.
        int position = activity.adapter.files.indexOf(name);
        // false turns the page without smooth scrolling, and idle then runs the work the page
        // change posted.
        activity.pager.setCurrentItem(position, false);
        idle();
        // instantiateItem builds a new view for the position, so clicks on it run the adapter's
        // listeners without finding the on-screen child.
        return (RelativeLayout) activity.adapter.instantiateItem((View) activity.pager, position);
    }

    @Test
    public void pagerListsSavedFilesAndTheTitleFollowsThePage() throws Exception {
        grantStorage();
        // Before any files are written, the adapter has no pages.
        assertEquals(0, start(Saved.class, new Intent()).adapter.getCount());
        Saved activity = startSaved();
        // Sets compare names without depending on pager order.
        assertEquals(new HashSet<>(Arrays.asList("still.jpg", "clip~2.mp4", "anim.gif")), new HashSet<>(activity.adapter.files));
        // Visiting anim.gif first shows that each page change resets the title.
        page(activity, "anim.gif");
        page(activity, "clip~2.mp4");
        assertEquals("clip~2.mp4", activity.getSupportActionBar().getTitle().toString());
        // A tap on a still page hides the toolbar, and a second tap shows it again.
        page(activity, "still.jpg").performClick();
        assertEquals("still.jpg", activity.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, activity.toolbar.getVisibility());
        page(activity, "still.jpg").performClick();
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
    }

    /**
     * Exports the story "walk" from the editor as GIF, MP4 and frame JPEG, then GIF and MP4 again,
     * and opens Saved from Title's menu, with an app installed that takes shares.
     */
    public Saved exportTwiceAndOpenSaved() throws Exception {
        // Builds the story that the exports below write out.
        skipDemos();
        makeStory("walk", 12, 8, new int[][]{{1, Color.RED}, {3, Color.GREEN}, {5, Color.BLUE}});
        Draw draw = new DrawTest().open("walk");
        // Repeating the GIF and MP4 exports adds files rather than replacing them, which gives the
        // five pages counted in shareCarriesTheProviderUriAndType.
        for (int button : new int[]{R.id.export_gif, R.id.export_mp4, R.id.export_frame, R.id.export_gif, R.id.export_mp4}) {
            DrawExportTest.export(draw, button);
        }
        // An activity accepting ACTION_SEND for any type is registered so the share submenu has a
        // target to list.
        ComponentName app = new ComponentName("share.app", "share.app.Send");
        shadowOf(draw.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(draw.getPackageManager()).addIntentFilterForActivity(app, IntentFilter.create(Intent.ACTION_SEND, "*/*"));
        Title title = startTitle();
        TitleTest.select(title, R.id.action_open);
        // Set here because this path never calls startSaved.
        saved = new File(studio, "Saved");
        return follow(title, Saved.class);
    }

    /**
     * Shares the shown file through the menu's share item to the installed app; returns what it sends.
     */
    public static Intent share(Saved activity) {
        // Opening the share item fills its submenu, and the item with id 0 is then chosen from it.
        activity.toolbar.getMenu().performIdentifierAction(R.id.action_share, 0);
        activity.shareItem.getSubMenu().performIdentifierAction(0, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void shareCarriesTheProviderUriAndType() throws Exception {
        Saved activity = exportTwiceAndOpenSaved();
        // One file per export, so five exports give five pages.
        assertEquals(5, activity.adapter.getCount());
        for (String name : activity.adapter.files) {
            page(activity, name);
            assertEquals(name, activity.getSupportActionBar().getTitle().toString());
            Intent share = share(activity);
            // Expected type by extension: .jpg gives image/jpg, .gif gives image/gif, and anything
            // else gives video/mp4.
            assertEquals(name.endsWith(".jpg") ? "image/jpg" : name.endsWith(".gif") ? "image/gif" : "video/mp4", share.getType());
            Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
            // The stream is a content URI under the app's provider authority, ending with the file
            // name.
            assertEquals("com.DorleVia.PixelStudio.provider", uri.getAuthority());
            assertTrue(uri.getPath().endsWith("/" + name));
        }
    }

    @Test
    public void deleteRemovesTheFileAndItsPreview() throws Exception {
        Saved activity = exportTwiceAndOpenSaved();
        // Deletes until nothing is left, taking the first listed file each round.
        while (activity.adapter.getCount() > 0) {
            // Swipes to the last page and back to the first, and deletes that.
            String name = activity.adapter.files.get(0);
            page(activity, activity.adapter.files.get(activity.adapter.getCount() - 1));
            page(activity, name);
            // The delete action is fed a fake menu item, and the confirmation dialog appears after
            // idle.
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
            idle();
            click(dialog(), R.id.yes);
            assertFalse(name, new File(saved, name).exists());
            assertFalse(activity.adapter.files.contains(name));
            // Each animation keeps its own preview until it is deleted itself.
            for (String left : activity.adapter.files) {
                // The preview name swaps the extension for .jpg and adds an underscore, so x.gif
                // checks _x.jpg, which must exist, while a .jpg file must have no such preview.
                assertEquals(left, !left.endsWith(".jpg"), new File(saved, "_" + left.replaceAll("\\.\\w+$", ".jpg")).exists());
            }
            if (activity.adapter.getCount() > 0) {
                // After a delete, the title and the share must both follow whatever page the pager
                // now shows, not the deleted file.
                String shown = activity.adapter.getItem(activity.pager.getCurrentItem());
                assertEquals(shown, activity.getSupportActionBar().getTitle().toString());
                assertTrue(((Uri) share(activity).getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/" + shown));
            }
        }
        // The folder ends empty, so each animation's preview went with it.
        assertEquals(0, saved.list().length);
        assertFalse(activity.deleteItem.isVisible());
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
        // The empty text stands out from what is behind it.
        View back = activity.emptyView;
        // Walks up to the first ancestor that has a background, which must be a ColorDrawable for
        // the cast below.
        while (back.getBackground() == null) {
            back = (View) back.getParent();
        }
        // The ratio between the text color and that background color must exceed 4.5:1.
        assertTrue(ColorUtils.calculateContrast(activity.emptyView.getCurrentTextColor(), ((ColorDrawable) back.getBackground()).getColor()) > 4.5);

        // Delete still asks for confirmation when nothing is left, and No must close the dialog.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        idle();
        click(dialog(), R.id.no);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void videoPlaysInThePlayerAndBackReturnsToTitle() throws Exception {
        Saved activity = startSaved();
        // Tapping a video page starts an activity, rather than toggling the toolbar as a still
        // page does.
        page(activity, "clip~2.mp4").performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        Player player = start(Player.class, play);
        // The host's player prepares the 5 s video.
        assertEquals(app.ProjectState.sdCardPath + "/PixelStudio/Saved/clip~2.mp4", shadowOf(player.videoView).getVideoPath());
        // Preparing is driven by hand: the shadow gets a 5000 ms duration, then the listener the
        // player registered is called.
        shadowOf(player.videoView).setDuration(5000);
        shadowOf(player.videoView).getOnPreparedListener().onPrepared(null);
        assertEquals("clip~2.mp4", player.titleView.getText().toString());
        // 5000 ms is shown as hours, minutes and seconds.
        assertEquals("00:00:05", player.totalTimeView.getText().toString());
        assertTrue(player.videoView.isPlaying());
        // Tapping the overlay pauses playback and reveals the play button, and the button resumes
        // playback.
        player.playOverlay.performClick();
        assertFalse(player.videoView.isPlaying());
        assertEquals(View.VISIBLE, player.playButton.getVisibility());
        player.playButton.performClick();
        assertTrue(player.videoView.isPlaying());

        // Back starts Title and finishes Saved.
        activity.onBackPressed();
        assertEquals(Title.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void formatTimeShowsHoursMinutesSeconds() {
        // Milliseconds are cut to whole seconds, so 999 ms shows zero; 3725999 ms is 3725 s, or 1
        // h 2 min 5 s; 93600000 ms is 26 h, so hours do not wrap at 24.
        assertEquals("00:00:00", Player.formatTime(999));
        assertEquals("01:02:05", Player.formatTime(3725999));
        assertEquals("26:00:00", Player.formatTime(93600000));
    }

    @Test
    public void gifPlaysItsFramesInTheGifPlayer() throws Exception {
        Saved activity = startSaved();
        page(activity, "anim.gif").performClick();
        // A GIF page opens GifPlayer, not Player.
        GifPlayer player = follow(activity, GifPlayer.class);
        GifDrawable drawable = (GifDrawable) player.m_gif.getDrawable();
        assertEquals(8, drawable.getIntrinsicWidth());
        Bitmap shown = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 8, 8);
        drawable.draw(new android.graphics.Canvas(shown));
        // Pixel (4,4) is sampled while the first frame, red in anim.gif, is shown.
        int first = shown.getPixel(4, 4);
        // 150 ms of main looper time passes the first frame's 100 ms delay, so the next draw shows
        // the blue frame.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(150, java.util.concurrent.TimeUnit.MILLISECONDS);
        drawable.draw(new android.graphics.Canvas(shown));
        assertNotEquals(first, shown.getPixel(4, 4));
    }
}
