package com.DorleVia.PixelStudio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.FrameCache;
import app.ProjectState;
import app.billing.BillingHelper;
import app.bitmap.BitmapSnapshot;
import com.DorleVia.PixelStudio.activity.Draw;
import com.DorleVia.PixelStudio.activity.Title;
import common.util.BitmapUtil;

/**
 * The host's part for every test: mounted storage as the device's external storage, background
 * tasks run in place, no purchase, and helpers to start screens and read what they show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    public static final File STORAGE = new File("target/storage").getAbsoluteFile();
    public File studio;

    public static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    @Before
    public void setUpHost() {
        // One storage folder for the whole run, emptied before each test: the FileProvider keeps
        // the storage root it first saw.
        deleteAll(STORAGE);
        STORAGE.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ProjectState.sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BillingHelper.clearPurchasesForTest();
        ProjectState.frameKeys.clear();
        ProjectState.totalTime = 0;
        ProjectState.selectedMusic = 0;
        ProjectState.gridColumns = 24;
        ProjectState.gridRows = 16;
        FrameCache.frameCache = null;
        studio = new File(ProjectState.sdCardPath, "PixelStudio");
    }

    /**
     * Writes a story of the given frames (each a speed and a fill colour) as Title and Draw find
     * it: PixelStudio/name/name.i.ps.
     */
    public File makeStory(String name, int width, int height, int[][] speedsAndColors) throws Exception {
        File dir = new File(studio, name);
        dir.mkdirs();
        for (int i = 0; i < speedsAndColors.length; i++) {
            Draw.writeText(new File(dir, name + "." + i + ".ps"), frame(width, height, speedsAndColors[i][0], speedsAndColors[i][1]));
        }
        return dir;
    }

    public static String frame(int width, int height, int speed, int color) {
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, color);
        BitmapSnapshot snapshot = new BitmapSnapshot();
        snapshot.bitmap = android.graphics.Bitmap.createBitmap(pixels, width, height, android.graphics.Bitmap.Config.ARGB_8888);
        snapshot.speed = speed;
        return BitmapUtil.serialize(snapshot);
    }

    /**
     * Leaves the demo projects out of a first start.
     */
    public static void skipDemos() {
        RuntimeEnvironment.getApplication().getSharedPreferences("PS", 0).edit().putBoolean("unzipDemoProject", false).commit();
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Starts Title as a user does, with storage access granted.
     */
    public Title startTitle() {
        grantStorage();
        Title title = Robolectric.buildActivity(Title.class).setup().get();
        idle();
        return title;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /**
     * Starts the activity the given one asked for.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The latest shown dialog that holds a view with the given id.
     */
    public static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no dialog with " + id);
    }

    public static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /**
     * Texts of the visible text views under root, in layout order.
     */
    public static List<String> texts(View root) {
        List<String> found = new ArrayList<>();
        collect(root, found);
        return found;
    }

    private static void collect(View view, List<String> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
