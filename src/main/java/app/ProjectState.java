package app;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.DorleVia.PixelStudio.R;

import java.util.ArrayList;

/**
 * State shared across the screens: where projects live, the open story's size and frames, its
 * total time and music, and the palette.
 */
public class ProjectState {
    public static String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static Context appContext;
    public static String publicKey = "";
    public static String projectDirectory = "";

    public static int gridColumns = 24;
    public static int gridRows = 16;
    // FrameCache keys of the open story's frames, in frame order.
    public static ArrayList<Long> frameKeys = new ArrayList<>();
    // The .ps format that DrawView.loadSprite reads: 3 is BitmapUtil's serialized frame.
    public static int spriteFormat = 3;
    // Number of frames the last loadSprite read.
    public static int loadedFrameCount = 0;
    // Total time of the story in ms, the sum of its frames' speeds.
    public static float totalTime = 0;
    // Music: 0 none, 1, 2 and 4 the raw tracks, 3 the file at musicFilePath.
    public static int selectedMusic = 0;
    public static String musicFilePath = "";
    // Whether the music loops.
    public static boolean loopMusic = true;
    // Colour of every cell of a new frame.
    public static int newFrameColor = Color.WHITE;

    public static boolean isPremium = false;
    public static boolean storyLoading = false;
    // Set while an export runs.
    public static boolean exportInProgress = false;
    public static long lastEditTime = 0;

    // "a,r,g,b" strings for palette indices 33..48.
    public static String paletteColor1 = "255,255,204,153", paletteColor2 = "255,204,102,51",
            paletteColor3 = "255,102,51,0", paletteColor4 = "255,255,153,204",
            paletteColor5 = "255,153,204,255", paletteColor6 = "255,204,255,153",
            paletteColor7 = "255,102,102,102", paletteColor8 = "255,51,51,51";
    public static String customColor1 = "255,255,0,0", customColor2 = "255,0,255,0",
            customColor3 = "255,0,0,255", customColor4 = "255,255,255,0",
            customColor5 = "255,0,255,255", customColor6 = "255,255,0,255",
            customColor7 = "255,128,128,128", customColor8 = "255,0,0,0";

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the error text for a story name, or "" when it can be used as a folder and file
     * name: letters, digits, spaces, "_" and "-", not starting with "_".
     */
    public static String validateName(String name) {
        if (name.matches("[\\p{L}0-9 _-]*") && !name.startsWith("_")) {
            return "";
        }
        return appContext.getString(R.string.invalid_file_name);
    }
}
