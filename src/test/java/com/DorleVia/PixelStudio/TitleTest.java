/*
 * Robolectric tests of the Title launcher: its grid of story folders, demo extraction and reset,
 * the storage permission flow, the new-project dialog's name and size checks, restoring a kept
 * unsaved story, import, deletion and the menu links. Each test seeds files under studio before
 * startTitle, since Title reads and prunes that folder as it starts. The static helpers here are
 * shared with other tests; SavedTest, for example, reaches Saved through select. cell lays the
 * RecyclerView out at a fixed size so that view holders exist to click. The two tests that skip
 * skipDemos are the ones that work with the demo stories extracted on first start.
 */
package com.DorleVia.PixelStudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.ProjectState;
import app.billing.BillingHelper;
import app.dialog.UpgradeDialog;
import app.gallery.StoryGridAdapter;
import com.DorleVia.PixelStudio.activity.Draw;
import com.DorleVia.PixelStudio.activity.Saved;
import com.DorleVia.PixelStudio.activity.Title;

public class TitleTest extends AppTestBase {

    public static StoryGridAdapter grid(Title title) {
        return (StoryGridAdapter) title.projectRecyclerView.getAdapter();
    }

    /**
     * The fake menu item goes straight to onOptionsItemSelected, and idle then runs any dialog or
     * activity start it posted.
     */
    public static void select(Title title, int itemId) {
        title.onOptionsItemSelected(new RoboMenuItem(itemId));
        idle();
    }

    public static View cell(Title title, int position) {
        RecyclerView list = title.projectRecyclerView;
        // An exact 320 by 470 px measure and layout create the holders;
        // findViewHolderForAdapterPosition finds only laid-out positions, so a cell outside that
        // area would not be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 470);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void gridListsOnlyProjectFoldersWithThumbnails() throws Exception {
        skipDemos();
        makeStory("alpha", 4, 4, new int[][]{{1, 0xFFFF0000}});
        new File(studio, "Saved").mkdirs();
        new File(studio, "_export_beta.zip").createNewFile();
        new File(studio, "picture.jpg").createNewFile();
        new File(studio, "empty").mkdirs();
        Title title = startTitle();
        // Of the five entries, only the folder with a .ps file is listed; Saved, the zip, the
        // loose JPEG and the empty folder are not.
        assertEquals(java.util.Arrays.asList("alpha"), grid(title).items);
        assertEquals(View.GONE, title.noStoriesText.getVisibility());
        // prepareDirectories removed the folder without a .ps file and the leftover export.
        assertFalse(new File(studio, "empty").exists());
        assertFalse(new File(studio, "_export_beta.zip").exists());
        // The cell's title shows the folder name as stored.
        assertEquals("alpha", ((TextView) cell(title, 0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void noProjectsShowsTheNoStoriesText() {
        skipDemos();
        Title title = startTitle();
        assertEquals(0, grid(title).getItemCount());
        assertEquals(View.VISIBLE, title.noStoriesText.getVisibility());
    }

    @Test
    public void firstStartExtractsDemosAndResetExtractsThemAgain() throws Exception {
        Title title = startTitle();
        // The first start extracts two demo stories.
        assertEquals(2, grid(title).getItemCount());
        File frame = new File(studio, "demo_simple/demo_simple.0.ps");
        assertTrue(frame.exists());
        assertTrue(new File(studio, "thumbnails/demo_large.jpg").exists());
        // The flag defaults to true and is cleared after extraction, so later starts do not
        // extract again.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("PS", 0).getBoolean("unzipDemoProject", true));
        frame.delete();
        File added = new File(studio, "demo_simple/demo_simple.4.ps");
        added.createNewFile();
        // Reset rewrites the demo folder, so the deleted frame returns and the added frame goes.
        select(title, R.id.action_reset_demo_project);
        assertTrue(frame.exists());
        assertFalse(added.exists());
    }

    @Test
    public void storagePermissionIsAskedThenGrantedOrExplained() {
        skipDemos();
        Title title = Robolectric.buildActivity(Title.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, title.allowPermissionsButton.getVisibility());
        // The Allow button must sit below the toolbar, not under it.
        assertTrue(title.allowPermissionsButton.getTop() >= title.findViewById(R.id.toolbar).getBottom());
        title.allowPermissionsButton.performClick();
        idle();
        ((AlertDialog) dialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(title).getLastRequestedPermission().requestedPermissions[0]);

        // Denied with a rationale: the explanation asks again.
        shadowOf(title.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        title.onRequestPermissionsResult(123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        AlertDialog rationale = (AlertDialog) dialog();
        assertTrue(rationale.isShowing());
        // No studio folder is made while access is denied.
        assertFalse(studio.exists());

        grantStorage();
        title.onRequestPermissionsResult(123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(View.GONE, title.allowPermissionsButton.getVisibility());
        // Granting access creates thumbnails and Saved under studio.
        assertTrue(new File(studio, "thumbnails").isDirectory());
        assertTrue(new File(studio, "Saved").isDirectory());
    }

    /**
     * Opens the new-project dialog and types a name.
     */
    public static Dialog newProject(Title title, String name) {
        // The floating action button opens the dialog, and the name is checked as it is typed.
        title.findViewById(R.id.fab).performClick();
        idle();
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.inputname)).setText(name);
        return dialog;
    }

    @Test
    public void newProjectNameRules() throws Exception {
        skipDemos();
        makeStory("My_Story", 4, 4, new int[][]{{1, 0}});
        Title title = startTitle();
        // Each case pairs a name with its expected error, which is empty for a valid name. "my
        // story" clashes with My_Story, so the check ignores case and treats a space as an
        // underscore. saved and demo simple are refused, and so are names with a slash, a leading
        // underscore or a dot.
        String[][] cases = {
                {"my story", title.getString(R.string.story_already_exists)},
                {"saved", title.getString(R.string.invalid_file_name)},
                {"demo simple", title.getString(R.string.invalid_file_name)},
                {"a/b", title.getString(R.string.invalid_file_name)},
                {"_hidden", title.getString(R.string.invalid_file_name)},
                {"cat.walk", title.getString(R.string.invalid_file_name)},
                {"Cat walk-2", ""},
        };
        for (String[] c : cases) {
            Dialog dialog = newProject(title, c[0]);
            assertEquals(c[0], c[1], ((TextView) dialog.findViewById(R.id.errormessage)).getText().toString());
            // Create shows only when there is no error.
            assertEquals(c[0], c[1].isEmpty() ? View.VISIBLE : View.GONE, dialog.findViewById(R.id.create).getVisibility());
            dialog.dismiss();
        }
        Dialog dialog = newProject(title, "x");
        ((EditText) dialog.findViewById(R.id.inputname)).setText("");
        assertEquals(View.GONE, dialog.findViewById(R.id.create).getVisibility());
    }

    @Test
    public void newProjectWithAPresetSizeOpensTheEditor() {
        skipDemos();
        Title title = startTitle();
        Dialog dialog = newProject(title, " Cat walk ");
        // The first Create reveals the size pager instead of creating the story.
        click(dialog, R.id.create);
        ViewPager pager = (ViewPager) dialog.findViewById(R.id.sizeframepager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Page 1 is the 32 by 24 preset.
        pager.setCurrentItem(1);
        click(dialog, R.id.create);
        assertEquals(32, ProjectState.gridColumns);
        assertEquals(24, ProjectState.gridRows);
        Draw draw = follow(title, Draw.class);
        // The typed " Cat walk " becomes Cat_walk: the name is trimmed and its space turns into an
        // underscore.
        assertEquals("Cat_walk", draw.projectName);
        assertEquals(1, draw.drawView.getTotalNumberOfFrames());
        assertEquals(32, draw.drawView.frameWidth);
        // Title finishes once the editor is started.
        assertTrue(title.isFinishing());
    }

    @Test
    public void customSizeIsChecked() {
        skipDemos();
        Title title = startTitle();
        Dialog dialog = newProject(title, "custom");
        click(dialog, R.id.create);
        ((ViewPager) dialog.findViewById(R.id.sizeframepager)).setCurrentItem(4);
        idle();
        // Each case is a width, a height and the expected toast; sizes from 1 to 128 are accepted
        // in each direction.
        String[][] cases = {
                {"", "10", title.getString(R.string.width_cannot_be_blank)},
                {"10", "", title.getString(R.string.height_cannot_be_blank)},
                {"0", "10", title.getString(R.string.width_at_least_one)},
                {"10", "0", title.getString(R.string.height_at_least_one)},
                {"129", "10", title.getString(R.string.max_width)},
                {"10", "129", title.getString(R.string.max_height)},
        };
        for (String[] c : cases) {
            title.widthInput.setText(c[0]);
            title.heightInput.setText(c[1]);
            click(dialog, R.id.create);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // A rejected size leaves the dialog open.
            assertTrue(dialog.isShowing());
        }
        title.widthInput.setText("40");
        title.heightInput.setText("30");
        click(dialog, R.id.create);
        assertFalse(dialog.isShowing());
        assertEquals(40, ProjectState.gridColumns);
        assertEquals(30, ProjectState.gridRows);
        assertEquals(Draw.class.getName(), shadowOf(title).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingAThumbnailOpensTheStory() {
        Title title = startTitle();
        // The position is looked up by name, so the grid's order is not assumed.
        int position = grid(title).items.indexOf("demo_simple");
        cell(title, position).findViewById(R.id.image).performClick();
        Draw draw = follow(title, Draw.class);
        assertEquals("demo_simple", draw.projectName);
        // The demo opens with its four frames, 16 pixels wide.
        assertEquals(4, draw.drawView.getTotalNumberOfFrames());
        assertEquals(16, draw.drawView.frameWidth);
    }

    @Test
    public void deletingAProjectRemovesItAndReloads() throws Exception {
        skipDemos();
        File dir = makeStory("gone", 4, 4, new int[][]{{1, 0}});
        new File(dir, "Objects").mkdirs();
        // An Objects subfolder checks that deletion removes nested content.
        new File(dir, "Objects/a.object.png").createNewFile();
        makeStory("all_gone", 4, 4, new int[][]{{1, 0}});
        Title title = startTitle();
        new File(studio, "thumbnails/gone.jpg").createNewFile();
        new File(studio, "thumbnails/all_gone.jpg").createNewFile();
        cell(title, grid(title).items.indexOf("gone")).findViewById(R.id.button1).performClick();
        idle();
        click(dialog(), R.id.yes);
        assertFalse(dir.exists());
        assertFalse(new File(studio, "thumbnails/gone.jpg").exists());
        // Both names end in gone, yet only the deleted story's thumbnail may go, so removal
        // matches the whole name.
        assertTrue(new File(studio, "thumbnails/all_gone.jpg").exists());
        // The grid reloads and keeps only the remaining story.
        assertEquals(java.util.Arrays.asList("all_gone"), grid(title).items);
    }

    @Test
    public void aKeptUnsavedStoryIsRestoredOrDiscarded() throws Exception {
        skipDemos();
        new File(studio, "walk").mkdirs();
        // A kept story is a file named _tempx$ plus the story name, holding frames joined by ~;
        // the walk folder has no .ps file.
        Draw.writeText(new File(studio, "_tempx$walk.ps"), frame(6, 5, 1, 0xFF00FF00) + "~" + frame(6, 5, 2, 0xFF0000FF));
        // A _temp$ file without the x is removed at start rather than offered.
        new File(studio, "_temp$old.ps").createNewFile();
        Title title = startTitle();
        assertFalse(new File(studio, "_temp$old.ps").exists());
        Dialog restore = dialog();
        assertTrue(restore.isShowing());
        click(restore, R.id.yes);
        Draw draw = follow(title, Draw.class);
        // The restored story has both kept frames, six pixels wide.
        assertEquals(2, draw.drawView.getTotalNumberOfFrames());
        assertEquals(6, draw.drawView.frameWidth);
        assertEquals(1500f, draw.drawView.getTotalTime(), 0);

        // The kept file is still there on this start, so the restore dialog shows again. Discard
        // then deletes it, and walk, still without a .ps file, is not listed.
        Title again = startTitle();
        click(dialog(), R.id.discard);
        assertFalse(new File(studio, "_tempx$walk.ps").exists());
        assertFalse(grid(again).items.contains("walk"));
    }

    /**
     * Arguments alternate entry name and text, and each text is stored as bytes in the platform's
     * default charset. An odd count fails because the last text is missing.
     */
    public static void writeZip(File zip, String... namesAndTexts) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            out.putNextEntry(new ZipEntry(namesAndTexts[i]));
            out.write(namesAndTexts[i + 1].getBytes());
            out.closeEntry();
        }
        out.close();
    }

    @Test
    public void importNeedsTheUpgrade() {
        skipDemos();
        Title title = startTitle();
        select(title, R.id.action_import);
        assertTrue(dialog() instanceof UpgradeDialog);
    }

    @Test
    public void importPicksAnExportZipAndNamesItFree() throws Exception {
        skipDemos();
        // The injected purchase makes Title start upgraded, which unlocks import.
        BillingHelper.addPurchaseForTest("pixelstudio_upgrade");
        makeStory("Bunny_Hop", 4, 4, new int[][]{{1, 0}});
        Title title = startTitle();
        assertTrue(title.upgraded);
        File downloads = new File(ProjectState.sdCardPath, "Download");
        downloads.mkdirs();
        // Bunny_Hop already exists, so the import takes the name Bunny_Hop-1 and renames frame
        // files to match: old.0.ps becomes Bunny_Hop-1.0.ps, while Objects content keeps its name.
        writeZip(new File(downloads, "_export_Bunny_Hop.zip"), "old.0.ps", frame(4, 4, 1, 0), "Objects/a.object.png", "x");
        File gone = new File(ProjectState.sdCardPath, "Gone");
        gone.mkdirs();
        select(title, R.id.action_import);
        Dialog picker = dialog();
        ListView list = (ListView) picker.findViewById(R.id.listView);
        // A listed folder that is gone by the time it is tapped shows empty.
        gone.delete();
        // Picker items are full path strings.
        clickItem(list, gone.toString());
        assertEquals(0, list.getAdapter().getCount());
        // Up returns to the parent listing after the empty folder.
        click(picker, R.id.up);
        clickItem(list, downloads.toString());
        clickItem(list, downloads + "/_export_Bunny_Hop.zip");
        idle();
        File imported = new File(studio, "Bunny_Hop-1");
        assertTrue(new File(imported, "Bunny_Hop-1.0.ps").exists());
        assertTrue(new File(imported, "Objects/a.object.png").exists());
        assertTrue(grid(title).items.contains("Bunny_Hop-1"));
    }

    /**
     * Clicks a view built for the first adapter item equal to the given one, and fails with that
     * item in the message when nothing matches.
     */
    public static void clickItem(ListView list, Object item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(item)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
                idle();
                return;
            }
        }
        throw new AssertionError(item + " not listed");
    }

    @Test
    public void openSavedShowsTheSavedScreenOrSaysThereIsNothing() throws Exception {
        skipDemos();
        Title title = startTitle();
        select(title, R.id.action_open);
        // With no saved files, Open shows a dialog instead of the Saved screen.
        Dialog none = dialog();
        assertTrue(none.isShowing());
        click(none, R.id.ok);
        assertFalse(none.isShowing());
        new File(studio, "Saved/a.jpg").createNewFile();
        select(title, R.id.action_open);
        assertEquals(Saved.class.getName(), shadowOf(title).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upgradeFlowAgainstTheUnpaidStoreLeavesTheAppUnupgraded() {
        skipDemos();
        Title title = startTitle();
        // The test store has no purchase, so confirming leaves upgraded false and closes the
        // dialog.
        select(title, R.id.action_upgrade);
        UpgradeDialog upgrade = (UpgradeDialog) dialog();
        click(upgrade, R.id.yes);
        assertFalse(title.upgraded);
        assertFalse(upgrade.isShowing());
    }

    @Test
    public void menuLinksResetAndCredits() {
        skipDemos();
        Title title = startTitle();
        select(title, R.id.action_reset);
        assertEquals(title.getString(R.string.preferences_reset), ShadowToast.getTextOfLatestToast());
        // Reset turns the tip preference back on.
        assertTrue(title.getSharedPreferences("PS", 0).getBoolean("showTip", false));

        select(title, R.id.action_twitter);
        assertEquals(Intent.ACTION_VIEW, shadowOf(title).getNextStartedActivity().getAction());
        // Without an active network, the link shows a toast rather than starting an intent.
        shadowOf((ConnectivityManager) title.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        select(title, R.id.action_twitter);
        assertEquals(title.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());

        select(title, R.id.action_moreapps);
        // More apps opens a market: URI.
        assertEquals("market", shadowOf(title).getNextStartedActivity().getData().getScheme());

        select(title, R.id.action_credits);
        Dialog credits = dialog();
        // Each credit line opens a VIEW intent.
        for (int id : new int[]{R.id.creator, R.id.music, R.id.russian}) {
            credits.findViewById(id).performClick();
            assertEquals(Intent.ACTION_VIEW, shadowOf(title).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void backLeavesTheApp() {
        skipDemos();
        Title title = startTitle();
        title.onBackPressed();
        // Back starts the home screen.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
