/*
 * Robolectric tests for the Draw activity and its DrawView: opening stories, tips and tutorials,
 * pencil, bucket and flood fill, zoom and pan, frame operations with undo and redo, selection
 * moves, playback with music, and saving. The static helpers touch, tap, pixel, speed and menu are
 * also used by DrawObjectsTest. pixel and speed read frames through FrameCache using the static
 * ProjectState.frameKeys, so they always see the frames of the story opened last. Frame durations
 * checked here follow from the totals: speed 1 is 1000 ms, 2 is 500 ms, 3 is 200 ms and 5 is 30
 * ms, and a newly added frame adds 1000 ms.
 */
package com.DorleVia.PixelStudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.FrameCache;
import app.ProjectState;
import com.DorleVia.PixelStudio.activity.Draw;
import com.DorleVia.PixelStudio.activity.Title;

public class DrawTest extends AppTestBase {

    /**
     * Opens a stored story from Title's grid, as a user does.
     */
    public Draw open(String name) {
        Title title = startTitle();
        // Clicks the cell for the named story in Title's grid, follows the started Draw activity
        // and closes the tip. The name must be in the grid, since indexOf gives -1 otherwise.
        TitleTest.cell(title, TitleTest.grid(title).items.indexOf(name)).findViewById(R.id.image).performClick();
        Draw draw = follow(title, Draw.class);
        closeTip();
        return draw;
    }

    public static void closeTip() {
        Dialog tip = dialog();
        // Only a dialog with a show_again box, the tip, is closed. Any other dialog, or none, is
        // left as it is.
        if (tip != null && tip.isShowing() && tip.findViewById(R.id.show_again) != null) {
            tip.findViewById(R.id.ok).performClick();
            idle();
        }
    }

    public Draw openStory(int... speedsAndColors) throws Exception {
        skipDemos();
        // Values are read in speed-then-colour pairs, and an odd last value is dropped by the
        // integer division. For example, (1, RED, 2, GREEN) gives {{1, RED}, {2, GREEN}}.
        int[][] frames = new int[speedsAndColors.length / 2][];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new int[]{speedsAndColors[2 * i], speedsAndColors[2 * i + 1]};
        }
        makeStory("story", 8, 6, frames);
        return open("story");
    }

    public static void touch(Draw draw, int action, int column, int row) {
        DrawView dv = draw.drawView;
        // Converts a cell to the pixel at its centre. With pixelWidth 40, column 2 gives x = 2 *
        // 40 + 20 = 100. The view must already be laid out, otherwise pixelWidth is 0 and every
        // touch lands at 0.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                column * dv.pixelWidth + dv.pixelWidth / 2, row * dv.pixelHeight + dv.pixelHeight / 2, 0);
        dv.dispatchTouchEvent(event);
        idle();
    }

    public static void tap(Draw draw, int column, int row) {
        touch(draw, MotionEvent.ACTION_DOWN, column, row);
        touch(draw, MotionEvent.ACTION_UP, column, row);
    }

    public static int pixel(int frame, int x, int y) {
        // frame is a 0-based index into ProjectState.frameKeys, and x and y are grid cells.
        return FrameCache.getFrame(ProjectState.frameKeys.get(frame)).getPixel(x, y);
    }

    public static int speed(int frame) {
        return FrameCache.getFrame(ProjectState.frameKeys.get(frame)).speed;
    }

    public static void menu(Draw draw, int id) {
        // The RoboMenuItem carries only the id. idle then runs any work the handler posted.
        draw.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    @Test
    public void newStoryShowsTheTipOnceAndDemoShowsItsTutorialOnce() {
        skipDemos();
        Title title = startTitle();
        Dialog create = TitleTest.newProject(title, "fresh");
        click(create, R.id.create);
        click(create, R.id.create);
        Draw draw = follow(title, Draw.class);
        // A fresh story has one frame lasting 1000 ms. The tip shows once, and its OK turns
        // showTip off.
        assertEquals(1, draw.drawView.getTotalNumberOfFrames());
        assertEquals(1000f, draw.drawView.getTotalTime(), 0);
        assertTrue(new File(studio, "fresh").isDirectory());
        Dialog tip = dialog();
        assertTrue(draw.tutorialShown);
        click(tip, R.id.ok);
        assertFalse(draw.getSharedPreferences("PS", 0).getBoolean("showTip", true));

        // Setting unzipDemoProject makes the next Title show demo_large, which has 8 frames.
        // Unchecking show_again before OK stores showDemoTutorial as false.
        RuntimeEnvironment.getApplication().getSharedPreferences("PS", 0).edit().putBoolean("unzipDemoProject", true).commit();
        Title again = startTitle();
        TitleTest.cell(again, TitleTest.grid(again).items.indexOf("demo_large")).findViewById(R.id.image).performClick();
        Draw demo = follow(again, Draw.class);
        assertEquals(8, demo.drawView.getTotalNumberOfFrames());
        Dialog tutorial = dialog();
        ((CheckBox) tutorial.findViewById(R.id.show_again)).setChecked(false);
        click(tutorial, R.id.ok);
        assertFalse(demo.getSharedPreferences("PS", 0).getBoolean("showDemoTutorial", true));
    }

    @Test
    public void pencilAndBucketDrawWithThePaletteColour() throws Exception {
        Draw draw = openStory(1, Color.WHITE);
        assertTrue(draw.drawView.pixelWidth > 0);
        LinearLayout palette = (LinearLayout) draw.findViewById(R.id.palette);
        // Palette child 5 sets paletteColor(5), and tapping paints only the tapped cell. The
        // edited frame is recorded in markedFrames as 1, for the first frame.
        palette.getChildAt(5).performClick();
        assertEquals(draw.drawView.paletteColor(5), draw.drawView.currentColor);
        tap(draw, 2, 3);
        assertEquals(draw.drawView.paletteColor(5), pixel(0, 2, 3));
        assertEquals(Color.WHITE, pixel(0, 3, 3));
        assertTrue(draw.markedFrames.contains(1));

        palette.getChildAt(13).performClick();
        // The bucket fill starting at (0,0) reaches the far corner (7,5) through white cells but
        // stops at the cell painted in colour 5.
        draw.bucketButton.performClick();
        tap(draw, 0, 0);
        assertEquals(draw.drawView.paletteColor(13), pixel(0, 7, 5));
        assertEquals(draw.drawView.paletteColor(5), pixel(0, 2, 3));
    }

    @Test
    public void floodFillStopsAtOtherColours() {
        Draw draw = null;
        int[][] grid = {{1, 1, 2}, {2, 2, 2}, {1, 2, 1}};
        // Fills from (0,0), replacing value 1 with 5. grid[0][1] joins the fill, grid[0][2] is
        // another value, and grid[2][0] is a 1 walled off by 2s, so it stays 1.
        int[][] filled = new DrawView(RuntimeEnvironment.getApplication(), null).floodFill(0, 0, 1, 5, grid);
        assertEquals(5, filled[0][0]);
        assertEquals(5, filled[0][1]);
        assertEquals(2, filled[0][2]);
        assertEquals(1, filled[2][0]);
    }

    @Test
    public void theToolbarTitleIsWhiteAsOnTitle() throws Exception {
        Draw draw = openStory(1, Color.WHITE);
        ViewGroup bar = (ViewGroup) draw.findViewById(R.id.toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView) {
                assertEquals("story", ((TextView) bar.getChildAt(i)).getText().toString());
                assertEquals(Color.WHITE, ((TextView) bar.getChildAt(i)).getCurrentTextColor());
                return;
            }
        }
        throw new AssertionError("no title");
    }

    @Test
    public void zoomAndPan() throws Exception {
        Draw draw = openStory(1, Color.WHITE);
        menu(draw, R.id.action_zoom_in);
        // Zoom in doubles the zoom to 2. Reset returns it to 1 and also ends panning.
        assertEquals(2f, draw.drawView.zoom, 0);
        RoboMenuItem pan = new RoboMenuItem(R.id.action_pan);
        draw.onOptionsItemSelected(pan);
        assertTrue(draw.drawView.panning);
        menu(draw, R.id.action_reset_zoom);
        assertEquals(1f, draw.drawView.zoom, 0);
        assertFalse(draw.drawView.panning);
    }

    @Test
    public void framesAreAddedMovedThroughAndShownInTheLabels() throws Exception {
        Draw draw = openStory(1, Color.RED, 2, Color.GREEN, 3, Color.BLUE);
        // Frame labels count from 1. Speeds 1, 2 and 3 give 1000 + 500 + 200 = 1700 ms, shown as
        // "1.70 s". Adding a frame adds 1000 ms and moves to the new last frame.
        assertEquals("1 / 3", draw.frameInfoText.getText().toString());
        assertEquals("1.70 s", draw.totalTimeText.getText().toString());
        draw.findViewById(R.id.next).performClick();
        assertEquals("2 / 3", draw.frameInfoText.getText().toString());
        draw.findViewById(R.id.prev).performClick();
        assertEquals(0, draw.drawView.currentFrameIndex);
        menu(draw, R.id.action_add_frame);
        assertEquals("4 / 4", draw.frameInfoText.getText().toString());
        assertEquals("2.70 s", draw.totalTimeText.getText().toString());

        menu(draw, R.id.action_goto_frame);
        Dialog goTo = dialog();
        RecyclerView frames = (RecyclerView) goTo.findViewById(R.id.goto_frames);
        frames.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        frames.layout(0, 0, 2000, 200);
        // Clicking the second frame row fills "2", a 1-based number, and OK moves to index 1.
        frames.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("2", ((EditText) goTo.findViewById(R.id.goto_input)).getText().toString());
        click(goTo, R.id.ok);
        assertEquals(1, draw.drawView.currentFrameIndex);

        RoboMenuItem onion = new RoboMenuItem(R.id.action_onion_prev);
        draw.onOptionsItemSelected(onion);
        assertTrue(draw.drawView.showPrevOnion);
        // The previous frame's onion skin is red at half its alpha.
        assertEquals(Color.alpha(Color.RED) / 2, Color.alpha(draw.drawView.prevOnion.getPixel(0, 0)));
    }

    @Test
    public void frameChangesKeepTheTotalTimeAndUndoRedoEachOne() throws Exception {
        Draw draw = openStory(1, Color.RED, 2, Color.GREEN, 3, Color.BLUE);
        DrawView dv = draw.drawView;
        // insert before frame 2
        dv.seekFrame(2);
        menu(draw, R.id.action_insert_frame);
        assertEquals(4, dv.getTotalNumberOfFrames());
        assertEquals(2700f, dv.getTotalTime(), 0);
        assertEquals(Color.GREEN, pixel(2, 0, 0));
        draw.findViewById(R.id.undo).performClick();
        assertEquals(3, dv.getTotalNumberOfFrames());
        assertEquals(Color.GREEN, pixel(1, 0, 0));
        assertEquals(Color.BLUE, pixel(2, 0, 0));
        assertEquals(1700f, dv.getTotalTime(), 0);
        draw.findViewById(R.id.redo).performClick();
        assertEquals(4, dv.getTotalNumberOfFrames());
        draw.findViewById(R.id.undo).performClick();

        // delete frame 2
        dv.seekFrame(2);
        menu(draw, R.id.action_delete_frame);
        assertEquals(2, dv.getTotalNumberOfFrames());
        assertEquals(1200f, dv.getTotalTime(), 0);
        draw.findViewById(R.id.undo).performClick();
        assertEquals(3, dv.getTotalNumberOfFrames());
        assertEquals(Color.GREEN, pixel(1, 0, 0));
        assertEquals(1700f, dv.getTotalTime(), 0);

        // speed of frame 1
        dv.seekFrame(1);
        menu(draw, R.id.action_frame_speed);
        AlertDialog speeds = (AlertDialog) dialog();
        // List position 4 picks speed 5. Frame 1's duration becomes 30 ms, so the total is 30 +
        // 500 + 200 = 730.
        speeds.getListView().performItemClick(null, 4, 0);
        idle();
        assertEquals(5, speed(0));
        assertEquals(730f, dv.getTotalTime(), 0);
        draw.findViewById(R.id.undo).performClick();
        assertEquals(1, speed(0));
        assertEquals(1700f, dv.getTotalTime(), 0);

        // copy frame 3 and paste it over the last frame, running past the end
        dv.seekFrame(3);
        menu(draw, R.id.action_copy_frame);
        // With copyFrames(2, 3), pasting at frame 3 writes green, with its speed 2, over blue and
        // appends blue after it. The total grows to 1000 + 500 + 500 + 200.
        dv.copyFrames(2, 3);
        menu(draw, R.id.action_paste_frame);
        assertEquals(4, dv.getTotalNumberOfFrames());
        assertEquals(Color.GREEN, pixel(2, 0, 0));
        assertEquals(Color.BLUE, pixel(3, 0, 0));
        assertEquals(2, speed(2));
        assertEquals(1000f + 500 + 500 + 200, dv.getTotalTime(), 0);
        draw.findViewById(R.id.undo).performClick();
        assertEquals(3, dv.getTotalNumberOfFrames());
        assertEquals(Color.BLUE, pixel(2, 0, 0));
        assertEquals(1700f, dv.getTotalTime(), 0);
    }

    @Test
    public void undoAndRedoADrawnCell() throws Exception {
        Draw draw = openStory(1, Color.WHITE);
        draw.drawView.currentColor = Color.BLACK;
        tap(draw, 1, 1);
        assertEquals(Color.BLACK, pixel(0, 1, 1));
        draw.findViewById(R.id.undo).performClick();
        assertEquals(Color.WHITE, pixel(0, 1, 1));
        draw.findViewById(R.id.redo).performClick();
        assertEquals(Color.BLACK, pixel(0, 1, 1));
    }

    /**
     * Total time, then each frame's speed and cell (1,1).
     */
    static String frames(Draw draw) {
        String s = draw.drawView.getTotalTime() + ":";
        for (int i = 0; i < draw.drawView.getTotalNumberOfFrames(); i++) {
            s += " " + speed(i) + "/" + Integer.toHexString(pixel(i, 1, 1));
        }
        return s;
    }

    @Test
    public void undoAndRedoOfAPasteReturnToBeforeAndAfterIt() throws Exception {
        Draw draw = openStory(2, Color.WHITE);
        ((LinearLayout) draw.findViewById(R.id.palette)).getChildAt(4).performClick();
        tap(draw, 1, 1);
        menu(draw, R.id.action_add_frame);
        draw.findViewById(R.id.prev).performClick();
        menu(draw, R.id.action_copy_frame);
        // a paste of frame 1 onto frame 2, then of frames 1 and 2 onto frame 2, which adds a frame
        for (int last = 1; last <= 2; last++) {
            draw.findViewById(R.id.next).performClick();
            if (last == 2) {
                draw.drawView.copyFrames(1, 2);
            }
            String before = frames(draw);
            menu(draw, R.id.action_paste_frame);
            String after = frames(draw);
            assertEquals(last + 1, draw.drawView.getTotalNumberOfFrames());
            // Two undo/redo rounds check that repeating them keeps returning to the same before
            // and after states. The last undo leaves the pre-paste state for the next pass.
            for (int i = 0; i < 2; i++) {
                draw.findViewById(R.id.undo).performClick();
                assertEquals(before, frames(draw));
                draw.findViewById(R.id.redo).performClick();
                assertEquals(after, frames(draw));
            }
            draw.findViewById(R.id.undo).performClick();
            assertEquals(before, frames(draw));
        }
    }

    @Test
    public void selectionMovesOrIsCancelled() throws Exception {
        Draw draw = openStory(1, Color.WHITE);
        draw.drawView.currentColor = Color.RED;
        tap(draw, 1, 1);
        draw.selectButton.performClick();
        // Cancelling a selection with the select button must leave the red cell where it was.
        touch(draw, MotionEvent.ACTION_DOWN, 1, 1);
        assertTrue(draw.drawView.isSelected());
        draw.selectButton.performClick();
        assertFalse(draw.drawView.selecting);
        assertFalse(draw.drawView.isSelected());
        assertEquals(Color.RED, pixel(0, 1, 1));

        draw.selectButton.performClick();
        touch(draw, MotionEvent.ACTION_DOWN, 1, 1);
        draw.moveButton.performClick();
        assertTrue(draw.drawView.moving);
        // Dragging the selection from (1,1) through columns 2 to 4 and ending the move is expected
        // to leave red at (3,1). One undo restores it to (1,1).
        touch(draw, MotionEvent.ACTION_DOWN, 1, 1);
        touch(draw, MotionEvent.ACTION_MOVE, 2, 1);
        touch(draw, MotionEvent.ACTION_MOVE, 3, 1);
        touch(draw, MotionEvent.ACTION_MOVE, 4, 1);
        draw.moveButton.performClick();
        assertFalse(draw.drawView.moving);
        assertEquals(Color.RED, pixel(0, 3, 1));
        draw.findViewById(R.id.undo).performClick();
        assertEquals(Color.RED, pixel(0, 1, 1));
        assertNotEquals(Color.RED, pixel(0, 3, 1));
    }

    @Test
    public void playPauseResumeAndStopWithMusic() throws Exception {
        Draw draw = openStory(4, Color.RED, 4, Color.GREEN, 4, Color.BLUE);
        menu(draw, R.id.action_music);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 1, 0);
        idle();
        assertEquals(1, ProjectState.selectedMusic);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + draw.getPackageName() + "/" + R.raw.thanks_for_the_flowers), new ShadowMediaPlayer.MediaInfo(2000, 0));
        draw.playButton.performClick();
        idle();
        assertTrue(draw.drawView.music.isPlaying());
        assertTrue(draw.drawView.playing);
        assertEquals(View.VISIBLE, draw.pauseButton.getVisibility());
        // At speed 4, 70 ms is enough to reach frame index 1. While paused, 500 ms pass with no
        // frame change. After resuming, 130 ms more wrap the three frames back to index 0.
        ShadowLooper.idleMainLooper(70, TimeUnit.MILLISECONDS);
        assertEquals(1, draw.drawView.currentFrameIndex);
        draw.pauseButton.performClick();
        assertTrue(draw.drawView.musicPaused);
        assertFalse(draw.drawView.music.isPlaying());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(1, draw.drawView.currentFrameIndex);
        draw.pauseButton.performClick();
        idle();
        assertTrue(draw.drawView.playing);
        assertTrue(draw.drawView.music.isPlaying());
        ShadowLooper.idleMainLooper(130, TimeUnit.MILLISECONDS);
        assertEquals(0, draw.drawView.currentFrameIndex);
        assertTrue(draw.totalTimeText.getText().toString().endsWith(" s"));
        draw.stopButton.performClick();
        assertFalse(draw.drawView.playing);
        assertEquals(View.VISIBLE, draw.toolsLayout.getVisibility());
    }

    @Test
    public void stopThenPlayLeavesNothingOfTheOldPlayback() throws Exception {
        Draw draw = openStory(1, Color.RED, 2, Color.GREEN, 3, Color.BLUE, 4, Color.BLACK);
        draw.playButton.performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        draw.stopButton.performClick();
        draw.playButton.performClick();
        // After stopping, play restarts at index 0 for frame 1's 1000 ms. A timer left over from
        // the first run would fire about 900 ms after the restart and move the index before the
        // 950 ms check.
        ShadowLooper.idleMainLooper(950, TimeUnit.MILLISECONDS);
        assertEquals(0, draw.drawView.currentFrameIndex);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(1, draw.drawView.currentFrameIndex);
    }

    @Test
    public void musicFromAnMp3FileLoopsAsSet() throws Exception {
        File song = new File(ProjectState.sdCardPath, "Music/song.mp3");
        song.getParentFile().mkdirs();
        song.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), android.net.Uri.parse(song.toString())), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Draw draw = openStory(1, Color.RED);
        menu(draw, R.id.action_music);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 4, 0);
        idle();
        android.widget.ListView files = (android.widget.ListView) dialog().findViewById(R.id.listView);
        TitleTest.clickItem(files, song.getParent());
        TitleTest.clickItem(files, song.toString());
        assertEquals(3, ProjectState.selectedMusic);
        assertEquals(song.toString(), ProjectState.musicFilePath);
        RoboMenuItem loop = new RoboMenuItem(R.id.action_loop_music);
        // The item is checked before the call, and the test expects looping off afterwards, both
        // in ProjectState and on the prepared player.
        loop.setChecked(true);
        draw.onOptionsItemSelected(loop);
        assertFalse(ProjectState.loopMusic);
        draw.drawView.prepareMusic();
        assertFalse(draw.drawView.music.isLooping());
    }

    @Test
    public void saveWritesFramesThatLoadBackAndTheThumbnail() throws Exception {
        Draw draw = openStory(1, Color.RED, 5, Color.BLUE);
        draw.drawView.currentColor = Color.GREEN;
        tap(draw, 4, 2);
        menu(draw, R.id.action_add_frame);
        menu(draw, R.id.action_save);
        // Saving clears markedFrames and writes a JPEG thumbnail plus one .ps file per frame,
        // story.2.ps being the third.
        assertTrue(draw.markedFrames.isEmpty());
        assertTrue(new File(studio, "thumbnails/story.jpg").exists());
        assertTrue(new File(studio, "story/story.2.ps").exists());

        Draw again = open("story");
        assertEquals(3, again.drawView.getTotalNumberOfFrames());
        assertEquals(Color.GREEN, pixel(0, 4, 2));
        assertEquals(Color.RED, pixel(0, 0, 0));
        assertEquals(5, speed(1));
        assertEquals(Color.BLUE, pixel(1, 0, 0));
        assertEquals(ProjectState.newFrameColor, pixel(2, 0, 0));
        // After reopening, the frames come back with their colours and speeds, and the added frame
        // has newFrameColor. The total is 1000 + 30 + 1000 = 2030 ms.
        assertEquals(2030f, again.drawView.getTotalTime(), 0);
    }

    @Test
    public void unsavedWorkIsKeptUntilSavedAndBackOffersToSave() throws Exception {
        Draw draw = openStory(1, Color.RED);
        draw.drawView.currentColor = Color.GREEN;
        tap(draw, 0, 0);
        // onPause writes unsaved work to _tempx$story.ps in the studio folder. Confirming the save
        // offered by back deletes that file, writes the green cell into story.0.ps and returns to
        // Title.
        draw.onPause();
        File temp = new File(studio, "_tempx$story.ps");
        assertTrue(temp.exists());
        draw.onBackPressed();
        idle();
        ((AlertDialog) dialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(temp.exists());
        assertTrue(draw.isFinishing());
        assertEquals(Title.class.getName(), shadowOf(draw).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new String(java.nio.file.Files.readAllBytes(new File(studio, "story/story.0.ps").toPath())).contains(Integer.toHexString(Color.GREEN)));
    }
}
