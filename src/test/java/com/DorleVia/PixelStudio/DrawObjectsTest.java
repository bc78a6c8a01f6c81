/*
 * Robolectric tests for the Draw activity's object features. The objects live under the story's
 * Objects folder, and the tests cover creating, saving, placing, editing and deleting them,
 * cutting sprite sheets into them, choosing a sheet with the file picker, and importing objects
 * from another project. Most tests first write object or sheet files to disk, then open an 8x6
 * one-frame story through openStory. They then act through option menu items, dialog buttons and
 * touches, and check files on disk, view visibility and frame pixels. The static helpers
 * objectRow, saveObject, importDialog, editText and objectRowList hold the steps the tests share.
 */
package com.DorleVia.PixelStudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.ProjectState;
import com.DorleVia.PixelStudio.activity.Draw;

public class DrawObjectsTest extends AppTestBase {

    /**
     * Builds a story named "story" with one 8x6 frame of speed 1 filled white, then opens it
     * through DrawTest.open, which goes through Title and closes the tip dialog. A new DrawTest is
     * needed only because open is an instance method.
     */
    public Draw openStory() throws Exception {
        skipDemos();
        makeStory("story", 8, 6, new int[][]{{1, Color.WHITE}});
        return new DrawTest().open("story");
    }

    /**
     * Creates any missing parent folders, then writes a solid-colour ARGB_8888 bitmap of the given
     * size as PNG. The stream is closed only when compress returns without throwing.
     */
    public static void writePng(File file, int width, int height, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Opens the objects list and returns the row of the given item.
     */
    public static View objectRow(Draw draw, int position) {
        // RecyclerView creates view holders only during a layout pass, so the list is measured
        // exactly at 320x2000 and laid out by hand. findViewHolderForAdapterPosition returns null
        // for a position with no laid-out row, and itemView would then throw.
        DrawTest.menu(draw, R.id.action_objects);
        RecyclerView list = (RecyclerView) draw.dialog.findViewById(R.id.objects_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void newObjectIsDrawnAtAValidSizeAndSaved() throws Exception {
        Draw draw = openStory();
        DrawTest.menu(draw, R.id.action_new_object);
        Dialog size = dialog();
        // Each row is width text, height text and the toast expected after OK. The story frame is
        // 8x6, so width 9 and height 7 each go one past its size, and blank and zero widths are
        // rejected first.
        String[][] cases = {{"", "2", draw.getString(R.string.width_cannot_be_blank)}, {"0", "2", draw.getString(R.string.width_at_least_one)},
                {"9", "2", draw.getString(R.string.max_width)}, {"2", "7", draw.getString(R.string.max_height)}};
        for (String[] c : cases) {
            ((EditText) size.findViewById(R.id.width)).setText(c[0]);
            ((EditText) size.findViewById(R.id.height)).setText(c[1]);
            click(size, R.id.ok);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        ((EditText) size.findViewById(R.id.width)).setText("3");
        ((EditText) size.findViewById(R.id.height)).setText("2");
        click(size, R.id.ok);
        assertFalse(size.isShowing());
        assertEquals(View.VISIBLE, draw.drawObjectBox.getVisibility());
        assertEquals(3, draw.drawView.currentGrid.width);

        draw.drawView.currentColor = Color.RED;
        DrawTest.tap(draw, 1, 1);
        assertEquals(Color.RED, draw.drawView.currentGrid.getPixel(1, 1));
        // Undo returns the cell to transparent, so the new object's grid starts empty rather than
        // with the frame's white.
        draw.findViewById(R.id.undo).performClick();
        assertEquals(Color.TRANSPARENT, draw.drawView.currentGrid.getPixel(1, 1));
        draw.findViewById(R.id.redo).performClick();
        assertEquals(Color.RED, draw.drawView.currentGrid.getPixel(1, 1));

        // A save that cannot be written says so and keeps the object open.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // This save runs while storage is removed. It must show the error toast and leave the
        // object box visible so the drawing is not lost.
        saveObject(draw, "red dot");
        assertEquals(draw.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, draw.drawObjectBox.getVisibility());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        saveObject(draw, "red dot");
        // The typed name "red dot" is expected on disk as red_dot.object.png, with the space
        // turned into an underscore.
        Bitmap saved = BitmapFactory.decodeFile(new File(studio, "story/Objects/red_dot.object.png").toString());
        assertEquals(3, saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(1, 1));
        // A successful save closes the object box and returns to the 8-wide frame with the
        // background hidden.
        assertEquals(View.GONE, draw.drawObjectBox.getVisibility());
        assertFalse(draw.drawView.showBackground);
        assertEquals(8, draw.drawView.frameWidth);
    }

    /**
     * Each idle lets posted work run, first so the name AlertDialog exists and then so the save
     * completes. The name field is found by searching the dialog's views with editText.
     */
    public static void saveObject(Draw draw, String text) {
        draw.findViewById(R.id.save_object).performClick();
        idle();
        AlertDialog name = (AlertDialog) dialog();
        editText(name.getWindow().getDecorView()).setText(text);
        name.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void tappingAnObjectPlacesItOnTheFrame() throws Exception {
        // A 2x2 blue object placed without dragging lands at the top-left: cell (1,1) turns blue
        // while (2,2) keeps the frame's white.
        writePng(new File(studio, "story/Objects/dot.object.png"), 2, 2, Color.BLUE);
        Draw draw = openStory();
        objectRow(draw, 0).performClick();
        idle();
        assertEquals(View.VISIBLE, draw.moveObjectBox.getVisibility());
        assertEquals(View.VISIBLE, draw.dragInfoText.getVisibility());
        assertTrue(draw.drawView.moving);
        draw.findViewById(R.id.place_object).performClick();
        assertEquals(Color.BLUE, DrawTest.pixel(0, 1, 1));
        assertEquals(Color.WHITE, DrawTest.pixel(0, 2, 2));
        assertEquals(View.GONE, draw.moveObjectBox.getVisibility());
        assertEquals(View.VISIBLE, draw.arrowsLayout.getVisibility());
    }

    @Test
    public void textObjectsReadCommaColoursAndPaletteIndices() throws Exception {
        File objects = new File(studio, "story/Objects");
        objects.mkdirs();
        StringBuilder comma = new StringBuilder();
        StringBuilder palette = new StringBuilder();
        // x is the outer loop and y the inner, giving 8 x 6 = 48 entries, one per frame cell. The
        // comma file holds decimal colour ints each followed by a comma. The palette file holds
        // two-digit indices with no separator, "05" only at x=1, y=0.
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 6; y++) {
                comma.append(x == 0 && y == 0 ? Color.GREEN : 16724736).append(',');
                palette.append(x == 1 && y == 0 ? "05" : "00");
            }
        }
        Draw.writeText(new File(objects, "a.object"), comma.toString());
        Draw.writeText(new File(objects, "b.object"), palette.toString());
        // The rows appear with a at position 0 and b at position 1.
        Draw draw = openStory();
        objectRow(draw, 0).performClick();
        draw.findViewById(R.id.place_object).performClick();
        // After placing a, (0,0) is green and (1,0) stays white. After placing b, (1,0) takes
        // palette colour 5 and (0,0) keeps a's green, so b's "00" cells leave it unchanged.
        assertEquals(Color.GREEN, DrawTest.pixel(0, 0, 0));
        assertEquals(Color.WHITE, DrawTest.pixel(0, 1, 0));
        objectRow(draw, 1).performClick();
        draw.findViewById(R.id.place_object).performClick();
        assertEquals(draw.drawView.paletteColor(5), DrawTest.pixel(0, 1, 0));
        assertEquals(Color.GREEN, DrawTest.pixel(0, 0, 0));
        // An object whose text file is gone when tapped is not loaded.
        View row = objectRow(draw, 1);
        new File(objects, "b.object").delete();
        row.performClick();
        idle();
        assertEquals(draw.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertFalse(draw.drawView.moving);
    }

    @Test
    public void editLoadsTheObjectAndTrashDeletesIt() throws Exception {
        writePng(new File(studio, "story/Objects/box.object.png"), 3, 4, Color.YELLOW);
        Draw draw = openStory();
        // In each row, button2 edits the object and button1 deletes it. Editing loads the 3x4 PNG
        // into the grid: its height is 4, its last cell (2,3) is yellow, and the sprite name is
        // "box" without the .object.png ending.
        objectRow(draw, 0).findViewById(R.id.button2).performClick();
        idle();
        assertTrue(draw.drawView.showBackground);
        assertEquals(4, draw.drawView.currentGrid.height);
        assertEquals(Color.YELLOW, draw.drawView.currentGrid.getPixel(2, 3));
        assertEquals("box", draw.drawView.getSpriteName());
        // Back leaves object editing and turns the background off again.
        draw.onBackPressed();
        assertFalse(draw.drawView.showBackground);

        objectRow(draw, 0).findViewById(R.id.button1).performClick();
        idle();
        // Answering no keeps the file. Answering yes deletes it, which leaves no objects, so the
        // no_objects toast follows.
        click(dialog(), R.id.no);
        assertTrue(new File(studio, "story/Objects/box.object.png").exists());
        objectRow(draw, 0).findViewById(R.id.button1).performClick();
        idle();
        click(dialog(), R.id.yes);
        assertFalse(new File(studio, "story/Objects/box.object.png").exists());
        assertEquals(draw.getString(R.string.no_objects), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingAnObjectKeepsOthersEndingInItsName() throws Exception {
        writePng(new File(studio, "story/Objects/tree.object.png"), 1, 1, Color.GREEN);
        writePng(new File(studio, "story/Objects/palm_tree.object.png"), 1, 1, Color.GREEN);
        Draw draw = openStory();
        // Row 1 holds tree, after palm_tree. Deleting it must remove only tree.object.png, even
        // though palm_tree's name ends in "tree".
        objectRow(draw, 1).findViewById(R.id.button1).performClick();
        idle();
        click(dialog(), R.id.yes);
        assertFalse(new File(studio, "story/Objects/tree.object.png").exists());
        assertTrue(new File(studio, "story/Objects/palm_tree.object.png").exists());
    }

    @Test
    public void eachPickedObjectStartsAtTheTopLeft() throws Exception {
        writePng(new File(studio, "story/Objects/gem.object.png"), 1, 1, Color.RED);
        Draw draw = openStory();
        objectRow(draw, 0).performClick();
        idle();
        // The 1x1 gem is dragged from (0,0) along cells to (4,2), and after placing it the test
        // expects it at (3,2). Picking it again must start at (0,0), not where the last drag
        // ended.
        DrawTest.touch(draw, MotionEvent.ACTION_DOWN, 0, 0);
        for (int[] cell : new int[][]{{1, 0}, {2, 0}, {3, 0}, {4, 0}, {4, 1}, {4, 2}}) {
            DrawTest.touch(draw, MotionEvent.ACTION_MOVE, cell[0], cell[1]);
        }
        DrawTest.touch(draw, MotionEvent.ACTION_UP, 4, 2);
        draw.findViewById(R.id.place_object).performClick();
        assertEquals(Color.RED, DrawTest.pixel(0, 3, 2));
        objectRow(draw, 0).performClick();
        idle();
        draw.findViewById(R.id.place_object).performClick();
        assertEquals(Color.RED, DrawTest.pixel(0, 0, 0));
    }

    /**
     * Opens the sprite import dialog, fills rows, columns, file path and base name, and clicks OK.
     * The file path is set directly on its TextView instead of through the picker. The dialog is
     * returned so callers can read its error text or check whether it closed.
     */
    public static Dialog importDialog(Draw draw, String rows, String columns, String file, String base) {
        DrawTest.menu(draw, R.id.action_import_sprites);
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.rows)).setText(rows);
        ((EditText) dialog.findViewById(R.id.columns)).setText(columns);
        ((TextView) dialog.findViewById(R.id.import_file)).setText(file);
        ((EditText) dialog.findViewById(R.id.base_name)).setText(base);
        click(dialog, R.id.ok);
        return dialog;
    }

    @Test
    public void spriteSheetChecksAndCutting() throws Exception {
        File sheet = new File(ProjectState.sdCardPath, "Pictures/sheet.png");
        writePng(sheet, 8, 8, Color.MAGENTA);
        File big = new File(ProjectState.sdCardPath, "Pictures/big.png");
        writePng(big, 40, 8, Color.MAGENTA);
        // An existing hero-1 object checks that the cut pieces do not overwrite an object with the
        // same name.
        writePng(new File(studio, "story/Objects/hero-1.object.png"), 1, 1, Color.BLACK);
        Draw draw = openStory();
        // Each row is rows, columns, file, base name and the string resource name of the expected
        // error. The name is resolved at run time with getIdentifier.
        String[][] cases = {{"", "2", sheet.toString(), "hero", "import_no_row"}, {"2", "0", sheet.toString(), "hero", "import_no_column"},
                {"2", "2", "", "hero", "import_no_file"}, {"2", "2", sheet.toString(), "", "import_no_base_name"}};
        for (String[] c : cases) {
            Dialog dialog = importDialog(draw, c[0], c[1], c[2], c[3]);
            int id = draw.getResources().getIdentifier(c[4], "string", draw.getPackageName());
            assertEquals(draw.getString(id), ((TextView) dialog.findViewById(R.id.errormessage)).getText().toString());
            dialog.dismiss();
        }
        // 40x8 cut 2x2 gives 20x4 pieces, wider than the 8x6 frame, so the too-large message
        // quoting "8x6." appears. The 8x8 sheet is accepted even though it is taller than the
        // frame, because its 2x2 pieces are 4x4.
        importDialog(draw, "2", "2", big.toString(), "hero");
        assertEquals(draw.getString(R.string.image_too_large, "8x6."), ((TextView) dialog().findViewById(R.id.message)).getText().toString());

        Dialog ok = importDialog(draw, "2", "2", sheet.toString(), "hero");
        assertFalse(ok.isShowing());
        File objects = new File(studio, "story/Objects");
        // hero-1 is already taken, so the first piece is expected as hero-1-1 and the others as
        // hero-2 to hero-4. The old hero-1 stays black, and the list holds 5 objects: 4 pieces
        // plus hero-1.
        for (String name : new String[]{"hero-1-1", "hero-2", "hero-3", "hero-4"}) {
            Bitmap piece = BitmapFactory.decodeFile(new File(objects, name + ".object.png").toString());
            assertEquals(name, 4, piece.getWidth());
            assertEquals(Color.MAGENTA, piece.getPixel(3, 3));
        }
        assertEquals(Color.BLACK, BitmapFactory.decodeFile(new File(objects, "hero-1.object.png").toString()).getPixel(0, 0));
        assertEquals(5, ((RecyclerView) objectRowList(draw)).getAdapter().getItemCount());
    }

    @Test
    public void spriteSheetIsCutIntoRowsOfColumns() throws Exception {
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.BLACK};
        int[] pixels = new int[15 * 10];
        for (int i = 0; i < pixels.length; i++) {
            // i / 15 is the row y and i % 15 the column x. Dividing each by 5 gives the cell row
            // and column, and the colour index is row * 3 + column. For example, i = 80 gives y =
            // 5 and x = 5, so cell (1,1) and colors[4], which is CYAN.
            pixels[i] = colors[i / 15 / 5 * 3 + i % 15 / 5];
        }
        File sheet = new File(ProjectState.sdCardPath, "cells.png");
        FileOutputStream out = new FileOutputStream(sheet);
        Bitmap.createBitmap(pixels, 15, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Draw draw = openStory();
        importDialog(draw, "2", "3", sheet.toString(), "cell");
        // Pieces are expected to be numbered row by row from 1, so cell-(k+1) holds colors[k].
        // Pixel (4,4) is the last pixel of a 5x5 piece.
        for (int k = 0; k < 6; k++) {
            Bitmap piece = BitmapFactory.decodeFile(new File(studio, "story/Objects/cell-" + (k + 1) + ".object.png").toString());
            assertEquals(5, piece.getWidth());
            assertEquals(5, piece.getHeight());
            assertEquals(colors[k], piece.getPixel(4, 4));
        }
    }

    /**
     * Depth-first search that returns the first EditText under the view, or null when there is
     * none.
     */
    public static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Unlike objectRow, this does no measure or layout. It only suits checks on the adapter, such
     * as the item count.
     */
    public static View objectRowList(Draw draw) {
        DrawTest.menu(draw, R.id.action_objects);
        return draw.dialog.findViewById(R.id.objects_list);
    }

    @Test
    public void filePickerBrowsesFoldersAndPicksAPng() throws Exception {
        File sheet = new File(ProjectState.sdCardPath, "Pictures/sheet.png");
        writePng(sheet, 8, 8, Color.MAGENTA);
        Draw draw = openStory();
        DrawTest.menu(draw, R.id.action_import_sprites);
        Dialog importer = dialog();
        click(importer, R.id.choose_file);
        Dialog picker = dialog();
        ListView list = (ListView) picker.findViewById(R.id.listView);
        // At ProjectState.sdCardPath, up cannot go higher and shows a toast. Clicking the Pictures
        // folder enters it, and up returns to sdCardPath.
        click(picker, R.id.up);
        assertEquals(draw.getString(R.string.cannot_go_higher), ShadowToast.getTextOfLatestToast());
        TitleTest.clickItem(list, sheet.getParent());
        assertEquals(sheet.getParent(), ((TextView) picker.findViewById(R.id.currentDir)).getText().toString());
        click(picker, R.id.up);
        assertEquals(ProjectState.sdCardPath, ((TextView) picker.findViewById(R.id.currentDir)).getText().toString());
        TitleTest.clickItem(list, sheet.getParent());
        // Clicking the PNG closes the picker and writes its path into the import dialog's file
        // field.
        TitleTest.clickItem(list, sheet.toString());
        assertFalse(picker.isShowing());
        assertEquals(sheet.toString(), ((TextView) importer.findViewById(R.id.import_file)).getText().toString());
    }

    @Test
    public void objectsAreImportedFromAnotherProject() throws Exception {
        writePng(new File(studio, "other/Objects/tree.object.png"), 2, 3, Color.GREEN);
        makeStory("other", 8, 6, new int[][]{{1, Color.WHITE}});
        makeStory("plain", 8, 6, new int[][]{{1, Color.WHITE}});
        Draw draw = openStory();
        DrawTest.menu(draw, R.id.action_import_project);
        Dialog importer = dialog();
        ListView list = (ListView) importer.findViewById(R.id.listView);
        // "other" has objects and "plain" has none, so the list must offer exactly one project
        // once loading ends with the spinner hidden.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, importer.findViewById(R.id.progress_spinner).getVisibility());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        assertFalse(importer.isShowing());
        RecyclerView objects = (RecyclerView) draw.dialog.findViewById(R.id.objects_list);
        objects.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        objects.layout(0, 0, 320, 2000);
        View row = objects.findViewHolderForAdapterPosition(0).itemView;
        // Objects from another project show no delete button. Clicking one copies its file into
        // this story's Objects folder and starts moving it.
        assertEquals(View.GONE, row.findViewById(R.id.button1).getVisibility());
        row.performClick();
        idle();
        assertTrue(new File(studio, "story/Objects/tree.object.png").exists());
        assertTrue(draw.drawView.moving);
        draw.findViewById(R.id.place_object).performClick();
        // The 2x3 green object placed at the top-left covers (1,2), its last cell.
        assertEquals(Color.GREEN, DrawTest.pixel(0, 1, 2));
    }

    @Test
    public void importHelpOffersSupportMail() throws Exception {
        Draw draw = openStory();
        DrawTest.menu(draw, R.id.action_import_project);
        Dialog importer = dialog();
        // With no other project holding objects, the dialog says so. Its help button closes it and
        // opens a help dialog, whose support button starts a chooser wrapping a mailto intent.
        assertEquals(draw.getString(R.string.no_projects_with_objects), ((TextView) importer.findViewById(R.id.message)).getText().toString());
        click(importer, R.id.help);
        assertFalse(importer.isShowing());
        click(dialog(), R.id.support);
        Intent chooser = shadowOf(draw).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void projectsWithoutObjectsAreNotOffered() throws Exception {
        makeStory("other", 8, 6, new int[][]{{1, Color.WHITE}});
        new File(studio, "other/Objects").mkdirs();
        // An Objects folder holding only a .nomedia file must not count as having objects.
        new File(studio, "other/Objects/.nomedia").createNewFile();
        Draw draw = openStory();
        DrawTest.menu(draw, R.id.action_import_project);
        assertEquals(0, ((ListView) dialog().findViewById(R.id.listView)).getAdapter().getCount());
    }
}
