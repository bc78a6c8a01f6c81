package com.DorleVia.PixelStudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.gifencoder.AnimatedGifEncoder;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import com.DorleVia.PixelStudio.activity.Player;
import com.DorleVia.PixelStudio.activity.Saved;
import com.DorleVia.PixelStudio.activity.Title;

public class SavedTest extends AppTestBase {
    public File saved;

    public static void writeGif(File file, int... colors) throws Exception {
        AnimatedGifEncoder gif = new AnimatedGifEncoder();
        FileOutputStream out = new FileOutputStream(file);
        gif.start(out);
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

    public Saved startSaved() throws Exception {
        saved = new File(studio, "Saved");
        saved.mkdirs();
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        for (String name : new String[]{"still.jpg", "_clip~2.jpg", "_anim.jpg"}) {
            FileOutputStream out = new FileOutputStream(new File(saved, name));
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        }
        new File(saved, "clip~2.mp4").createNewFile();
        writeGif(new File(saved, "anim.gif"), 0xFFFF0000, 0xFF0000FF);
        new File(saved, "notes.txt").createNewFile();
        grantStorage();
        return start(Saved.class, new Intent());
    }

    /**
     * Turns the pager to the file's page and returns a page view for it, built by the adapter.
     */
    public static RelativeLayout page(Saved activity, String name) {
        int position = activity.adapter.files.indexOf(name);
        activity.pager.setCurrentItem(position, false);
        idle();
        return (RelativeLayout) activity.adapter.instantiateItem((View) activity.pager, position);
    }

    @Test
    public void pagerListsSavedFilesAndTheTitleFollowsThePage() throws Exception {
        Saved activity = startSaved();
        assertEquals(new HashSet<>(Arrays.asList("still.jpg", "clip~2.mp4", "anim.gif")), new HashSet<>(activity.adapter.files));
        page(activity, "anim.gif");
        page(activity, "clip~2.mp4");
        assertEquals("clip", activity.getSupportActionBar().getTitle().toString());
        page(activity, "still.jpg").performClick();
        assertEquals("still.jpg", activity.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, activity.toolbar.getVisibility());
        page(activity, "still.jpg").performClick();
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
    }

    @Test
    public void shareCarriesTheProviderUriAndType() throws Exception {
        Saved activity = startSaved();
        String[][] cases = {{"still.jpg", "image/jpg"}, {"anim.gif", "image/gif"}, {"clip~2.mp4", "video/mp4"}};
        for (String[] c : cases) {
            activity.getSupportActionBar().setTitle(c[0]);
            Intent share = activity.createShareIntent();
            assertEquals(c[1], share.getType());
            Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("com.DorleVia.PixelStudio.provider", uri.getAuthority());
            assertTrue(uri.getPath().endsWith(c[0]));
        }
    }

    @Test
    public void deleteRemovesTheFileAndItsPreview() throws Exception {
        Saved activity = startSaved();
        activity.getSupportActionBar().setTitle("clip~2.mp4");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        idle();
        click(dialog(), R.id.yes);
        assertFalse(new File(saved, "clip~2.mp4").exists());
        assertFalse(new File(saved, "_clip~2.jpg").exists());
        assertEquals(2, activity.adapter.getCount());
        for (String name : new String[]{"still.jpg", "anim.gif"}) {
            activity.getSupportActionBar().setTitle(name);
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
            idle();
            click(dialog(), R.id.yes);
        }
        assertEquals(0, activity.adapter.getCount());
        assertFalse(activity.deleteItem.isVisible());
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        idle();
        click(dialog(), R.id.no);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void videoPlaysInThePlayerAndBackReturnsToTitle() throws Exception {
        Saved activity = startSaved();
        page(activity, "clip~2.mp4").performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        Player player = start(Player.class, play);
        // The host's player prepares the 5 s video.
        assertEquals(app.ProjectState.sdCardPath + "/PixelStudio/Saved/clip~2.mp4", shadowOf(player.videoView).getVideoPath());
        shadowOf(player.videoView).setDuration(5000);
        shadowOf(player.videoView).getOnPreparedListener().onPrepared(null);
        assertEquals("clip~2.mp4", player.titleView.getText().toString());
        assertEquals("00:00:05", player.totalTimeView.getText().toString());
        assertTrue(player.videoView.isPlaying());
        player.playOverlay.performClick();
        assertFalse(player.videoView.isPlaying());
        assertEquals(View.VISIBLE, player.playButton.getVisibility());
        player.playButton.performClick();
        assertTrue(player.videoView.isPlaying());

        activity.onBackPressed();
        assertEquals(Title.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void formatTimeShowsHoursMinutesSeconds() {
        Player player = new Player();
        assertEquals("00:00:00", Player.formatTime(player, 999));
        assertEquals("01:02:05", Player.formatTime(player, 3725999));
        assertEquals("26:00:00", Player.formatTime(player, 93600000));
    }

    @Test
    public void gifPlaysItsFramesInTheGifPlayer() throws Exception {
        Saved activity = startSaved();
        page(activity, "anim.gif").performClick();
        GifPlayer player = follow(activity, GifPlayer.class);
        d.a.a.d_2 drawable = (d.a.a.d_2) player.m_gif.getDrawable();
        assertEquals(8, drawable.getIntrinsicWidth());
        Bitmap shown = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 8, 8);
        drawable.draw(new android.graphics.Canvas(shown));
        int first = shown.getPixel(4, 4);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(150, java.util.concurrent.TimeUnit.MILLISECONDS);
        drawable.draw(new android.graphics.Canvas(shown));
        assertNotEquals(first, shown.getPixel(4, 4));
    }
}
