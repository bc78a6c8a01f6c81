/*
 * Tests the editor's export menu from start to finish under Robolectric. Each test writes an 8x6
 * story of three filled frames (red at speed 1, green at 3, blue at 5), opens it in Draw through
 * DrawTest, presses an export button, and then checks the files under PixelStudio/Saved, the
 * dialogs shown and the intents started. Export work runs in place because AppTestBase makes the
 * AsyncTask executor run each runnable directly; one test swaps in a list that holds the runnables
 * instead. Upgrade state comes from BillingHelper test purchases, which are cleared before each
 * test.
 */
package com.DorleVia.PixelStudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ListView;

import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Packet;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import app.ProjectState;
import app.billing.BillingHelper;
import app.dialog.UpgradeDialog;
import com.DorleVia.PixelStudio.activity.Draw;
import com.DorleVia.PixelStudio.activity.Player;
import com.DorleVia.PixelStudio.activity.Title;
import app.draw.listeners.AdDisplayRunnable;
import pl.droidsonroids.gif.GifInfoHandle;

public class DrawExportTest extends AppTestBase {

    public Draw openStory() throws Exception {
        // Without this, a first start would also unpack the demo projects into the storage folder.
        skipDemos();
        // Calling this twice rewrites the same files, so a second openStory in one test opens a
        // fresh editor on the same story.
        makeStory("story", 8, 6, new int[][]{{1, Color.RED}, {3, Color.GREEN}, {5, Color.BLUE}});
        return new DrawTest().open("story");
    }

    public static void export(Draw draw, int button) {
        DrawTest.menu(draw, R.id.action_export);
        // The latest dialog is the export chooser that the menu item has just opened.
        click(dialog(), button);
    }

    @Test
    public void gifExportDecodesBackToTheFramesAndCanBeSharedAndPlayed() throws Exception {
        Draw draw = openStory();
        export(draw, R.id.export_gif);
        File gif = new File(studio, "Saved/story.gif");
        GifInfoHandle decoded = new GifInfoHandle(gif.toString());
        // One GIF frame per story frame, scaled up by the editor's export scale.
        assertEquals(3, decoded.getNumberOfFrames());
        assertEquals(8 * draw.exportScale(), decoded.getWidth());
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        // The test expects speeds 1, 3 and 5 to become delays of 1000, 200 and 30 ms, so a higher
        // speed gives a shorter delay.
        int[] delays = {1000, 200, 30};
        for (int i = 0; i < 3; i++) {
            int color = decoded.getFrame(i).getPixel(5, 5);
            // Red and green only need to fall within 16 of the source, because GIF encoding can
            // shift colours when it reduces them to a palette.
            assertTrue(Integer.toHexString(color), Math.abs(Color.red(color) - Color.red(colors[i])) < 16 && Math.abs(Color.green(color) - Color.green(colors[i])) < 16);
            assertEquals(delays[i], decoded.getFrameDuration(i));
        }
        // A preview JPEG named with a leading underscore is written next to the export.
        assertTrue(new File(studio, "Saved/_story.jpg").exists());
        assertFalse(ProjectState.exportInProgress);

        // Not upgraded: after the export the rate dialog shows over the result.
        assertTrue(dialog().findViewById(R.id.rate) != null);
        // The rate dialog lies on top, so the result dialog is found by searching back for the one
        // that has the share button.
        Dialog done = dialogWith(R.id.share);
        click(done, R.id.share);
        // Share starts a chooser, and the real send intent is wrapped inside it as EXTRA_INTENT.
        Intent share = shadowOf(draw).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/gif", share.getType());
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("story.gif"));
        click(done, R.id.play);
        Intent play = shadowOf(draw).getNextStartedActivity();
        assertEquals(GifPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("story.gif", play.getStringExtra("storyName"));

        export(draw, R.id.export_gif);
        // A second export of the same story adds a (2) suffix and keeps the first file.
        assertTrue(new File(studio, "Saved/story(2).gif").exists());
    }

    @Test
    public void mp4ExportHasAVideoTrackWithEachFrameForItsTime() throws Exception {
        Draw draw = openStory();
        export(draw, R.id.export_mp4);
        File mp4 = new File(studio, "Saved/story.mp4");
        MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(mp4));
        DemuxerTrack video = demuxer.getVideoTrack();
        assertEquals(3, video.getMeta().getTotalFrames());
        ArrayList<Double> durations = new ArrayList<>();
        Packet packet;
        while ((packet = video.nextFrame()) != null) {
            durations.add(packet.getDurationD());
        }
        assertEquals(3, durations.size());
        // These durations are in seconds and match the GIF delays: 1.0, 0.2 and 0.03.
        assertEquals(1.0, durations.get(0), 0.001);
        assertEquals(0.2, durations.get(1), 0.001);
        assertEquals(0.03, durations.get(2), 0.001);
        click(dialogWith(R.id.share), R.id.play);
        assertEquals(Player.class.getName(), shadowOf(draw).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancellingAnExportAsksFirstAndLeavesNoFile() throws Exception {
        Draw draw = openStory();
        // This first export still runs in place and leaves story.mp4 and _story.jpg behind.
        export(draw, R.id.export_mp4);
        ArrayList<Runnable> background = new ArrayList<>();
        // From here on, background work is queued and not run, so the GIF export stays in
        // progress. The next setUpHost restores the direct executor.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        export(draw, R.id.export_gif);
        ProgressDialog progress = draw.exportProgressDialog;
        assertTrue(progress.isShowing());
        progress.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        Dialog confirm = dialog();
        // Choosing cancel on the confirmation keeps the export going and its progress dialog open.
        click(confirm, R.id.cancel);
        assertTrue(progress.isShowing());
        progress.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        click(dialog(), R.id.yes);
        // The queued task runs only after the yes, so it sees the cancelled state and writes no
        // GIF or preview.
        background.get(0).run();
        idle();
        assertFalse(progress.isShowing());
        // Only the MP4 exported before and its own preview are left.
        assertEquals(new HashSet<>(Arrays.asList("story.mp4", "_story.jpg")), new HashSet<>(Arrays.asList(new File(studio, "Saved").list())));
        assertTrue(draw.tutorialShown);
    }

    @Test
    public void frameJpegIsWatermarkedUnlessUpgraded() throws Exception {
        Draw draw = openStory();
        DrawTest.menu(draw, R.id.action_export);
        click(dialog(), R.id.export_frame);
        // Without the upgrade, the frame export is saved as story-1.jpg at the scaled width.
        Bitmap marked = BitmapFactory.decodeFile(new File(studio, "Saved/story-1.jpg").toString());
        assertEquals(8 * draw.exportScale(), marked.getWidth());

        BillingHelper.addPurchaseForTest("pixelstudio_upgrade");
        // A purchase takes effect on a newly opened editor, which reads it as watermarkRemoved.
        Draw upgraded = openStory();
        assertTrue(upgraded.watermarkRemoved);
        DrawTest.menu(upgraded, R.id.action_export);
        click(dialog(), R.id.export_frame);
        Bitmap plain = BitmapFactory.decodeFile(new File(studio, "Saved/story-1(2).jpg").toString());
        assertEquals(marked.getWidth(), plain.getWidth());
        assertEquals(marked.getHeight(), plain.getHeight());
        int color = plain.getPixel(plain.getWidth() - 2, plain.getHeight() - 2);
        // The unmarked export keeps the frame's red right into the bottom-right corner.
        assertTrue(Integer.toHexString(color), Color.red(color) > 240 && Color.green(color) < 16);
        int watermarked = marked.getPixel(marked.getWidth() - 45, marked.getHeight() - 25);
        // In the marked export, a point 45 by 25 pixels in from that corner is no longer pure red,
        // so the watermark covers it.
        assertFalse(Integer.toHexString(watermarked), Color.red(watermarked) > 240 && Color.green(watermarked) < 16);
    }

    @Test
    public void projectExportNeedsTheUpgradeAndASaveThenImportsBack() throws Exception {
        Draw draw = openStory();
        export(draw, R.id.export_project);
        // Without the upgrade, project export writes nothing, and the rate dialog is the one
        // shown.
        assertTrue(dialog().findViewById(R.id.rate) != null);

        BillingHelper.addPurchaseForTest("pixelstudio_upgrade");
        draw = openStory();
        draw.drawView.currentColor = Color.BLACK;
        // An unsaved edit makes project export ask for a save first, and closing that prompt
        // writes no zip.
        DrawTest.tap(draw, 1, 1);
        export(draw, R.id.export_project);
        Dialog saveFirst = dialog();
        click(saveFirst, R.id.ok);
        assertFalse(saveFirst.isShowing());
        assertFalse(new File(studio, "_export_story.zip").exists());

        DrawTest.menu(draw, R.id.action_save);
        export(draw, R.id.export_project);
        File zip = new File(studio, "_export_story.zip");
        Intent share = shadowOf(draw).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/zip", share.getType());

        File moved = new File(ProjectState.sdCardPath, "_export_story.zip");
        // Import looks for archives in the storage root, so the zip is moved there.
        assertTrue(zip.renameTo(moved));
        Title title = startTitle();
        TitleTest.select(title, R.id.action_import);
        TitleTest.clickItem((ListView) dialog().findViewById(R.id.listView), moved.toString());
        // The story already exists, so the imported copy is named story-1.
        assertTrue(TitleTest.grid(title).items.contains("story-1"));
        Draw imported = new DrawTest().open("story-1");
        assertEquals(3, imported.drawView.getTotalNumberOfFrames());
        assertEquals(Color.BLACK, DrawTest.pixel(0, 1, 1));
        // The total time is the sum of the frame delays: 1000 + 200 + 30 = 1230 ms, and the black
        // pixel shows the saved edit came along.
        assertEquals(1230f, imported.drawView.getTotalTime(), 0);
    }

    @Test
    public void rateDialogButtonsSetTheRatingPreference() throws Exception {
        Draw draw = openStory();
        // A save offers the rate dialog once nothing was edited for 45 s.
        ProjectState.lastEditTime = 0;
        DrawTest.menu(draw, R.id.action_save);
        // Saving right away shows no rate dialog; after 45 idle seconds it appears.
        assertTrue(dialog().findViewById(R.id.rate) == null);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(45, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(dialog().findViewById(R.id.rate) != null);
        // Each case holds the button, the showRatingDialog value expected after the click, and the
        // action of the intent started (or null for none).
        Object[][] cases = {{R.id.rate, false, Intent.ACTION_VIEW}, {R.id.feedback, false, Intent.ACTION_CHOOSER}, {R.id.later, true, null}, {R.id.no, false, null}};
        for (Object[] c : cases) {
            // The preference starts at the opposite value, so each click's change can be seen.
            draw.getSharedPreferences("PS", 0).edit().putBoolean("showRatingDialog", !(Boolean) c[1]).commit();
            draw.isExporting = true;
            // No interstitial is ever loaded, so the ad runnable shows the rate dialog instead.
            new AdDisplayRunnable(draw, true).run();
            Dialog rate = dialog();
            click(rate, (Integer) c[0]);
            assertFalse(rate.isShowing());
            assertEquals(c[1], draw.getSharedPreferences("PS", 0).getBoolean("showRatingDialog", !(Boolean) c[1]));
            Intent started = shadowOf(draw).getNextStartedActivity();
            assertEquals(c[2], started == null ? null : started.getAction());
        }
        // The rate dialog's buttons clear isExporting, which the loop set before each run.
        assertFalse(draw.isExporting);
    }

    @Test
    public void upgradeFromTheEditorStaysUnpaid() throws Exception {
        Draw draw = openStory();
        DrawTest.menu(draw, R.id.action_upgrade);
        UpgradeDialog upgrade = (UpgradeDialog) dialog();
        // Under test, saying yes to the upgrade buys nothing, so the watermark stays on.
        click(upgrade, R.id.yes);
        assertFalse(draw.watermarkRemoved);
        assertTrue(draw.drawView.watermarkEnabled);
    }
}
