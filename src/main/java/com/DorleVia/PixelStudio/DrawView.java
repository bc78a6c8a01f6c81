/*
 * Edits a frame-by-frame pixel animation on a SurfaceView, along with a separate single-layer
 * drawing grid shown over a checkerboard. Frames are BitmapSnapshot objects held in FrameCache
 * under the keys listed in order in ProjectState.frameKeys, and currentFrameIndex picks the one
 * being edited. handleTouch turns each touch into a grid cell and then draws, fills, selects or
 * moves. Every edit pushes a pipe-separated entry onto undoLog, and whole-frame copies go onto
 * undoFrames; undo and redo pop these and push the mirror entry, so the string log and the
 * snapshot stack must stay in step. redraw rebuilds frameBitmap and calls requestRedraw, which
 * keeps redrawPending set for half a second, and RenderThread paints drawScene onto the surface
 * only while that flag is set. initStacks must run before any edit, because it creates the masks
 * and the undo and redo stacks.
 */
package com.DorleVia.PixelStudio;

import common.util.BitmapUtil;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.BoundedStack;
import app.FrameCache;
import app.FramePlaybackTask;
import app.ProjectState;
import app.bitmap.BitmapSnapshot;
import app.bitmap.PixelCanvas;
import app.bitmap.SizedCanvas;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;

/**
 * Registers itself as the holder's callback in the constructor, so surface creation starts or
 * resumes the render thread and surface destruction pauses it.
 */
public class DrawView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Replaced by a fresh thread in scheduleRender and surfaceCreated once the old one has
     * terminated, because a Java thread cannot be started twice.
     */
    public RenderThread renderThread;

    /**
     * Holds the screen rectangle of the last background cell painted by handleTouch. For example,
     * cell (3, 2) with 10 pixel cells gives (30, 20, 40, 30).
     */
    public Rect dirtyRect;

    /**
     * Saved by pauseMusic and passed to seekTo by resumeAnimation, so music continues where it
     * stopped.
     */
    public int musicPosition = 0;
    /**
     * While set, commitMove leaves the source cells of a move unchanged instead of filling them
     * with highlightColor, and redraw shows the frame without masking the selection. commitMove
     * and resetTools clear it.
     */
    public boolean quickMove = false;

    public String spriteName;

    /**
     * The single drawing grid edited in background mode. loadBitmap and setCanvasSize replace it,
     * and its size drives the cell size in onSizeChanged when showBackground is set.
     */
    public SizedCanvas currentGrid;

    public int loadedFrames;
    /**
     * When set, drawScene puts zoom back to 1 after each pass, so the next pass draws unzoomed.
     */
    public boolean zoomChanged = false;

    /**
     * Screen-pixel pan offset. drawScene divides it by zoom before translating, and clamps it
     * while panning.
     */
    public float panX = 0;
    public float panY = 0;

    /**
     * The cell under the latest touch, clamped by handleTouch into 0..frameHeight-1 and
     * 0..frameWidth-1 before any edit uses it.
     */
    public int hoverRow;
    public int hoverColumn;
    /**
     * Built by buildCheckerboard at display size and drawn only while showBackground is set.
     */
    public Bitmap checkerboard;

    public BitmapSnapshot scratchFrame;

    /**
     * Entries look like "code|frameNumber|...", with 1-based frame numbers in most codes: 1 pixel,
     * 2 whole frame, 3 move, 4 insert, 5 delete, 6 speed, 7 several speeds, 8 delete range, 9
     * paste, 10 add, 11 repeat. Codes 2, 3, 5, 8 and 9 also push snapshots onto undoFrames, which
     * undo pops in the same order.
     */
    public BoundedStack<String> undoLog;
    /**
     * Whole-frame copies, each holding the speed and a reference to the Bitmap a frame had before
     * the change.
     */
    public Stack<BitmapSnapshot> undoFrames;

    /**
     * A selected cell holds the frame colour it had when selected. commitMove reads these colours
     * back to place the moved content, and the selection tests use isPixelSet.
     */
    public PixelCanvas selectionMask;
    public PixelCanvas tempMask;
    public PixelCanvas clipMask;
    /**
     * Gets selectionMask's bitmap when commitMove finishes a normal move, and is reset by
     * startMove.
     */
    public PixelCanvas floatMask;
    public Resources res;
    /**
     * Mirror of undoLog, filled by undo and drained by redo, using the same entry formats.
     */
    public BoundedStack<String> redoLog;
    public Stack<BitmapSnapshot> redoFrames;
    /**
     * Entries for the background grid: "2" pairs with a whole-grid copy on undoGrids, and
     * "1|x|y|old|new" records one cell. Unlike the frame log, these entries carry no frame number.
     */
    public BoundedStack<String> undoGridLog;
    public Stack<SizedCanvas> undoGrids;
    public BoundedStack<String> redoGridLog;
    public Stack<SizedCanvas> redoGrids;
    /**
     * Colour written into the cells a move leaves behind, and shown on selected cells while
     * moving. It starts at 0, which equals Color.TRANSPARENT.
     */
    public int highlightColor = 0;
    public int currentColor;
    /**
     * currentFrameIndex is zero-based. Log entries store it as the 1-based number from
     * getCurrentFrameNumber.
     */
    public int currentFrameIndex = 0, savedIndex = 0;

    /**
     * While set, touches add cells to or remove them from selectionMask instead of painting.
     */
    public boolean selecting = false;

    public boolean moving = false;
    /**
     * Thin black line drawn over every grid line, after the blue or thick line has been drawn
     * there.
     */
    public Paint blackLinePaint = new Paint();

    public Paint blueLinePaint = new Paint();

    /**
     * The column or row index at which the move offset last stepped, so that one cell change steps
     * the offset only once.
     */
    public int lastMoveCell = 0;

    public Paint bitmapPaint = new Paint();

    /**
     * Cell offset of a move. drawScene shifts the overlay left or up by offset times cell size,
     * and commitMove reads mask cell x + offset into cell x. A positive offset therefore moves the
     * content left or up, which is what dragging left or up produces.
     */
    public int moveOffsetX = 0;
    public int moveOffsetY = 0;
    /**
     * Size of the grid in cells, not in screen pixels.
     */
    public int frameHeight;
    public int frameWidth;
    /**
     * Scales one bitmap pixel to a cell of pixelWidth by pixelHeight screen pixels. onSizeChanged
     * sets it, and drawScene uses it for the frame, the onion skins, the preview and the grid
     * bitmap.
     */
    public Matrix scaleMatrix;
    /**
     * Screen pixels per cell. onSizeChanged computes them with integer division, so they are
     * always whole numbers.
     */
    public float pixelHeight;
    public float pixelWidth;
    /**
     * Stored sizes that setSquarePixels passes back into onSizeChanged.
     */
    public int originalWidth;
    public int originalHeight;
    /**
     * Canvas scale factor applied about the canvas centre. At 1, handleTouch zeroes the scroll
     * offsets.
     */
    public float zoom = 1;
    /**
     * Top-left corner of the visible area in unzoomed canvas units, copied from clipRect while
     * zoomed and added to touch positions.
     */
    public int scrollX = 0;
    public int scrollY = 0;
    public boolean dragging = false;
    /**
     * Hold the cell column and row of the previous move event, which are compared with the current
     * cell to find the drag direction.
     */
    public int lastTouchX = 0;
    public int lastTouchY = 0;

    /**
     * Cleared on ACTION_DOWN, so the first move event of a new drag records a position instead of
     * comparing it with a stale cell from the last drag.
     */
    public boolean hasLastTouch = false;

    /**
     * Filled by copyFrames with new snapshots that share each source frame's Bitmap object and
     * copy its speed. pasteFrames assigns these same Bitmap references to the target frames.
     */
    public ArrayList<BitmapSnapshot> clipboard = new ArrayList<>();
    public GestureDetector gestureDetector;

    public boolean showPrevOnion = false;
    public boolean showNextOnion = false;

    /**
     * Copies of the neighbouring frames at half alpha, rebuilt by updateNextOnion and
     * updatePrevOnion.
     */
    public Bitmap nextOnion;
    public Bitmap prevOnion;
    /**
     * Used for the one or two middle grid lines in each direction.
     */
    public Paint thickLinePaint = new Paint();

    /**
     * While set, redraw shows the plain frame during a move instead of masking the selected cells.
     */
    public boolean fastMoveMode = false;
    /**
     * The previous cell and colour, used by handleTouch to tell whether a touch hit a new cell.
     * They start at -1, so the first touch inside the grid counts as new.
     */
    public int lastRow = -1;

    public int lastColumn = -1;

    public int lastColor = -1;
    /**
     * Switches from frame editing to the single background grid: touches edit currentGrid, and
     * drawScene shows the checkerboard and the grid bitmap.
     */
    public boolean showBackground = false;

    /**
     * Like zoomChanged, makes drawScene put zoom back to 1 after each pass.
     */
    public boolean forceZoomReset = false;

    /**
     * Scans column by column and returns on the first set cell, so a full scan costs frameWidth
     * times frameHeight checks. As an override of View.isSelected, it also answers the framework's
     * selected-state query.
     */
    @Override
    public boolean isSelected() {
        for (int x = 0; x < frameWidth; x++) {
            for (int y = 0; y < frameHeight; y++) {
                if (selectionMask.isPixelSet(x, y)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Like quickMove, makes redraw show the unmasked frame while moving.
     */
    public boolean pendingSelection = false;
    /**
     * Only background-mode touches read it, and they then write Color.TRANSPARENT instead of
     * currentColor.
     */
    public boolean eraseMode = false;
    /**
     * Controls whether exportScaledJpeg draws the watermark.
     */
    public boolean watermarkEnabled = true;
    public boolean musicPlaying = false;
    public boolean musicPaused = false;
    public boolean playing = false;
    /**
     * While set, drawScene draws firstPreview in place of the frame and onion skins and skips the
     * grid lines, and redraw leaves frameBitmap unchanged.
     */
    public boolean showingPreview = false;
    /**
     * Forces handleTouch to treat the next touch as landing on a new cell. nextFrame, seekFrame
     * and setIsPanning set it, and handleTouch clears it.
     */
    public boolean needsRedraw = true;
    /**
     * Set during a touch when the frame or overlay has already been updated, so handleTouch skips
     * its closing redraw. It is cleared at the end of every handleTouch.
     */
    public boolean frameChanged = false;
    /**
     * True when a touch lands on the same cell with the same colour as the one before it.
     */
    public boolean sameCell = false;
    /**
     * drawScene draws the grid lines only while this is set.
     */
    public boolean gridDirty = true;
    public boolean highPerformance = false;
    /**
     * Turns a touch into a four-way flood fill from the touched cell, on the frame or on the
     * background grid.
     */
    public boolean floodFillMode = false;

    /**
     * Created by prepareMusic and started by startPlayback or resumeAnimation.
     */
    public MediaPlayer music;
    public boolean upgraded = false;
    /**
     * While set, touches move panX and panY, and the editing branches of handleTouch are skipped.
     */
    public boolean panning = false;
    /**
     * RenderThread paints only while this is true. requestRedraw sets it and clears it 500 ms
     * later, so each request gives about half a second of repaints, one roughly every 10 ms.
     */
    public boolean redrawPending = false;

    /**
     * Fixed at 100 entries, and cacheFramePreviews fills at most that many.
     */
    public Bitmap[] framePreviews = new Bitmap[100];

    public Bitmap firstPreview;

    /**
     * One pixel per cell, in the selection colour, the moving colour or the clear colour.
     * drawScene scales it over the frame.
     */
    public Bitmap selectionBitmap;
    /**
     * Mutable copy of the current frame at one pixel per cell, rebuilt by redraw and drawn through
     * scaleMatrix.
     */
    public Bitmap frameBitmap;
    public int zoomLevel = 1;

    /**
     * Builds the paints, the gesture detector and the one-pixel-per-cell bitmaps for the grid size
     * in ProjectState. It does not create the undo stacks or masks, so initStacks must be called
     * before editing.
     */
    public DrawView(Context context, AttributeSet attr) {
        super(context, attr);

        Context applicationContext = context.getApplicationContext();
        // The first DrawView creates the shared FrameCache, storing the application context in
        // FrameCache before the constructor call.
        if(FrameCache.frameCache == null)
        {
            FrameCache.context = applicationContext;
            new FrameCache();
        }

        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        // The thread is created here but not started. surfaceCreated starts it once the surface
        // exists.
        renderThread = new RenderThread(holder);
        res = getResources();

        blackLinePaint.setColor(Color.BLACK);
        blackLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        blackLinePaint.setAntiAlias(true);
        blackLinePaint.setDither(false);
        // The thin black stroke is drawn on top of the wider blue one, so each grid line shows as
        // a black core with a blue edge.
        blackLinePaint.setStrokeWidth(0.4f);
        blueLinePaint.setColor(Color.BLUE);
        blueLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        blueLinePaint.setAntiAlias(true);
        blueLinePaint.setDither(false);
        blueLinePaint.setStrokeWidth(0.8f);
        thickLinePaint.setColor(Color.BLUE);
        thickLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        thickLinePaint.setAntiAlias(true);
        thickLinePaint.setDither(false);
        thickLinePaint.setStrokeWidth(4f);

        // frameWidth counts columns and frameHeight counts rows.
        frameWidth = ProjectState.gridColumns;
        frameHeight = ProjectState.gridRows;

        // The detector is fed every touch by handleTouch. GestureHandler consumes only double
        // taps.
        gestureDetector = new GestureDetector(context, new GestureHandler());
        dirtyRect = new Rect();
        // Created before the first touch because handleTouch reads it. drawScene fills it from the
        // canvas clip.
        clipRect = new Rect();

        // Without filtering, scaling a one-pixel cell up by scaleMatrix keeps hard cell edges
        // instead of blending neighbouring cells.
        bitmapPaint.setFilterBitmap(false);
        bitmapPaint.setDither(false);
        bitmapPaint.setAntiAlias(false);

        // frameBitmap starts blank at one pixel per cell; redraw fills it from the current frame.
        frameBitmap = Bitmap.createBitmap(frameWidth,frameHeight, Bitmap.Config.ARGB_8888);

        firstPreview = Bitmap.createBitmap(frameWidth,frameHeight, Bitmap.Config.ARGB_8888);
        selectionBitmap = Bitmap.createBitmap(frameWidth,frameHeight, Bitmap.Config.ARGB_8888);

        // This only raises redrawPending. frameBitmap stays blank until redraw runs.
        requestRedraw();
    }

    /**
     * Advances one frame and redraws when a later frame exists, and returns false without moving
     * at the last frame. For example, with 5 frames and index 4 it returns false. needsRedraw is
     * set either way.
     */
    public boolean nextFrame()
    {
        needsRedraw = true;

        if(currentFrameIndex < getTotalNumberOfFrames()-1)
        {
            currentFrameIndex++;
            gridDirty = true;
            redraw();
            return true;
        }
        return false;
    }

    /**
     * Clears the grid undo and redo history and switches to background mode at zoom 1 before
     * loading the bitmap. The stacks must already exist through initStacks.
     */
    public void resetAndLoad(Bitmap bitmap) {
        undoGridLog.clear();
        undoGrids.clear();
        redoGridLog.clear();
        redoGrids.clear();

        zoom = 1;
        showBackground = true;

        loadBitmap(bitmap);
    }

    /**
     * Copies the bitmap cell by cell into a new currentGrid of the same size, resizes the frame to
     * match, and recomputes cell and checkerboard sizes.
     */
    public void loadBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        setFrameSize(w, h);

        currentGrid = new SizedCanvas(w, h);

        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                int color = bitmap.getPixel(x, y);

                int a = Color.alpha(color);
                // Partly transparent colours become opaque, so 0x80FF0000 is stored as 0xFFFF0000.
                // Alpha 0 and alpha 255 pass through unchanged, including a zero-alpha colour with
                // non-zero RGB.
                if (a > 0 && a < 255) {
                    int r = Color.red(color);
                    int g = Color.green(color);
                    int b = Color.blue(color);

                    color = Color.argb(255, r, g, b);
                }

                if (color != Color.TRANSPARENT) {
                    currentGrid.setPixel(x, y, color);
                } else {
                    currentGrid.setPixel(x, y, Color.TRANSPARENT);
                }
            }
        }

        // Recomputes the cell size from the parent's size. It must come after currentGrid is
        // replaced, because the premium branch of onSizeChanged reads currentGrid. The parent must
        // be a LinearLayout for these casts.
        onSizeChanged(((LinearLayout) getParent()).getWidth(), ((LinearLayout) getParent()).getHeight(), 0, 0);

        // Runs after onSizeChanged, because the pattern is scaled by the new pixelWidth and
        // pixelHeight.
        buildCheckerboard(w, h);

        gridDirty = true;

        this.redraw();

    }

    /**
     * Builds a 2w by 2h alternating pattern, so each grid cell covers a 2 by 2 block of squares,
     * then scales it to the display size. For example, 16 cells at 20 pixels give a 32 by 32
     * pattern scaled to 320 by 320, which makes each square 10 pixels wide.
     */
    public final void buildCheckerboard(int w, int h) {
        // pixelWidth and pixelHeight must already be positive, since a zero target size is
        // rejected by Bitmap.
        int width = w *2, height = h *2;
        int[] colors = new int[ width * height];
        int color1, color2;

        color1 = res.getColor(R.color.dark_gray);
        color2 = res.getColor(R.color.gray);

        for (int x = 0; x < width; x++)
        {
            for (int y = 0; y < height; y++)
            {
                // A square is color1 when x and y are both even or both odd: (0,0) and (1,1) are
                // dark, while (1,0) and (0,1) are gray.
                if((y % 2) == 0)
                {
                    if((x % 2) == 0)
                    {
                        colors[x + (width * y)] = color1;
                    }else
                    {
                        colors[x + (width * y)] = color2;
                    }
                } else
                {
                    if((x % 2) == 0)
                    {
                        colors[x + (width * y)] = color2;
                    }else
                    {
                        colors[x + (width * y)] = color1;
                    }
                }
            }
        }

        // RGB_565 is enough here because the pattern has no transparency.
        checkerboard = Bitmap.createBitmap(colors, 0, width, width, height, Bitmap.Config.RGB_565);
        checkerboard = Bitmap.createScaledBitmap(checkerboard, (int) (w * pixelWidth), (int) (h * pixelHeight), false);

    }

    /**
     * Appends every frame record of a sprite to FrameCache and frameKeys, and adds each frame's
     * duration to totalTime. It returns false if any file fails to read or parse.
     */
    public boolean loadSprite(String sprite) {
        boolean result = true;

        String dirPath = ProjectState.sdCardPath + "/PixelStudio/" + sprite + "/";
        File dir = new File(dirPath);
        // The sprite directory must exist, because listFiles returns null for a path that is not a
        // directory.
        File[] fileList = dir.listFiles();

        ArrayList<String> files = new ArrayList<>();

       for(File file : fileList)
       {
           // Files ending in ".$.ps" are left out of the count.
           if(file.getName().endsWith(".ps") && !file.getName().endsWith(".$.ps"))
           {
               files.add(file.getAbsolutePath());
           }
       }

        int frame = 0;
        String line;

        // The list only supplies a count; files are opened by index. For example, three matching
        // files lead to reading sprite.0.ps, sprite.1.ps and sprite.2.ps.
        for(int i = 0; i < files.size(); i++) {

            File file = new File( ProjectState.sdCardPath + "/PixelStudio/" + sprite + "/" + sprite + "." + i + ".ps");
            final StringBuilder allPixels = new StringBuilder(frameWidth * frameHeight);
            int color;
            final FileReader fileReader;
            BufferedReader bufferedReader;
            final int length;
            final String[] frames;

            try {
                fileReader = new FileReader(file);
                bufferedReader = new BufferedReader(fileReader);

                // Lines are joined with no separator, so a record broken over several lines is
                // read as one continuous string.
                while ((line = bufferedReader.readLine()) != null) {
                        allPixels.append(line);
                }

                bufferedReader.close();
            } catch (IOException e) {
                // A read failure returns at once. Frames from earlier files stay loaded, and
                // loadedFrameCount is not updated.
                return false;
            }

            // Records are separated by '~', and String.split drops trailing empty strings, so
            // "A~B~" gives the two records A and B.
            frames = allPixels.toString().split("[~]");
            allPixels.setLength(0);
            length = frames.length;

            try {

                // Format 3 records carry their own speed and timestamp, and the timestamp is used
                // as the cache key.
                if (ProjectState.spriteFormat == 3) {
                    for (int j = 0; j < length; j++) {
                        BitmapSnapshot snapshot = BitmapUtil.deserialize(frames[j]);
                        FrameCache.saveFrame(snapshot.timestamp, snapshot);
                        // Inserts at position frame, which counts from 0 across all files, so keys
                        // already in the list end up after the loaded ones.
                        ProjectState.frameKeys.add(frame, snapshot.timestamp);
                        addFrameTime(snapshot.speed);
                        frame++;
                    }
                } else if (ProjectState.spriteFormat == 2) {
                    for (int j = 0; j < length; j++) {

                        // The format is "c,c,...|v": decimal colours stored column by column, then
                        // a speed digit. Entries without exactly one "|", or with speed 0, are
                        // skipped.
                        String[] objFrames = frames[j].split("\\|");
                        String[] pixels = objFrames[0].split(",");
                        if(objFrames.length != 2)
                        {
                            continue;
                        }
                        // Only the first character after "|" is read as the speed. A non-digit
                        // throws, and the catch below then ends this file's remaining records.
                        String speedText = objFrames[1].substring(0, 1);
                        int speed = Integer.parseInt(speedText);
                        if (speed == 0) {
                            continue;
                        }

                        int l = 0;

                        int[] colors = new int[frameWidth * frameHeight];

                        for (int x = 0; x < frameWidth; x++) {
                            for (int y = 0; y < frameHeight; y++) {
                                // Values are stored column by column, so value l lands at column l
                                // / frameHeight, row l % frameHeight. For example, with 16 rows, l
                                // = 17 goes to (1, 1).
                                colors[x + (frameWidth * y)] =  Integer.parseInt(pixels[l]);
                                l++;
                            }
                        }

                        BitmapSnapshot snapshot = new BitmapSnapshot();
                        Bitmap bitmap = Bitmap.createBitmap(colors, 0, ProjectState.gridColumns, ProjectState.gridColumns, ProjectState.gridRows, Bitmap.Config.ARGB_8888);
                        // A bitmap built from an int array is immutable, so a mutable copy is made
                        // and the same colours are written into it again with a frameWidth stride.
                        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                        bitmap.setPixels(colors, 0, frameWidth, 0, 0, frameWidth, frameHeight);
                        snapshot.bitmap = bitmap;
                        snapshot.speed = speed;

                        FrameCache.saveFrame(snapshot.timestamp, snapshot);

                        ProjectState.frameKeys.add(frame, snapshot.timestamp);
                        addFrameTime(speed);

                        frame++;
                    }
                } else {
                    // The oldest format: two-digit palette indices with no separators, followed by
                    // a speed digit.
                    for (int j = 0; j < length; j++) {
                        BitmapSnapshot snapshot = new BitmapSnapshot();

                        int k = 0;
                        String indexText = null;

                        int[] colors = new int[frameWidth * frameHeight];

                        // each pixel is a two-digit palette index, stored column by column
                        for (int x = 0; x < frameWidth; x++) {
                            for (int y = 0; y < frameHeight; y++) {
                                indexText = frames[j].substring(k, k + 2);
                                // paletteColor returns 0 for an index outside 0 to 48, so unknown
                                // indices load as transparent.
                                color = paletteColor(Integer.valueOf(indexText));
                                colors[x + (frameWidth * y)] = color;
                                k += 2;
                            }
                        }

                        Bitmap bitmap = Bitmap.createBitmap(colors, 0, ProjectState.gridColumns, ProjectState.gridColumns, ProjectState.gridRows, Bitmap.Config.ARGB_8888);
                        snapshot.bitmap = bitmap;

                        // The speed is the single digit right after the indices. For example, a
                        // 16 by 16 frame has 512 index characters, so the digit is at offset 512.
                        int speed = frames[j].charAt(k) - '0';
                        snapshot.speed = speed;

                        FrameCache.saveFrame(snapshot.timestamp, snapshot);

                        ProjectState.frameKeys.add(frame, snapshot.timestamp);
                        addFrameTime(speed);

                        frame++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }

        }

        // loadedFrameCount ends up as the number of frames loaded from all files.
        ProjectState.loadedFrameCount = frame;

        return result;
    }

    /**
     * Sets the flag while holding the same lock that RenderThread holds while drawing, so a pause
     * never lands in the middle of a frame. The thread keeps looping and sleeps 150 ms per pass
     * until resumed.
     */
    public void pauseRenderThread() {
        final RenderThread t = renderThread;
        if (t != null) {
            synchronized (t.surfaceHolder) {
                renderThread.setPaused(true);
            }

        }
    }

    /**
     * Resets the playback flags and posts a FramePlaybackTask to a Handler on the calling thread,
     * so this must run on a thread with a Looper. Music starts only if a track is selected. If
     * prepareMusic has not created a player, the failed start is caught and printed.
     */
    public void startPlayback(TextView timer) {
        musicPlaying = false;
        playing = true;
        musicPaused = false;

        Handler timerStartHandler = new Handler();
        FramePlaybackTask task = new FramePlaybackTask(this, timer, timerStartHandler);
        timerStartHandler.post(task);

        try {
            if (ProjectState.selectedMusic != 0) {
                music.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Index 3 plays the file at musicFilePath. If that file is missing, the index resets to 0, so
     * startPlayback skips music.
     */
    public void prepareMusic() {
        // Indices 1, 2 and 4 load bundled raw tracks. Any other index, including 0, leaves music
        // as it was.
        if (ProjectState.selectedMusic == 1) {
            music = MediaPlayer.create(getContext(), R.raw.thanks_for_the_flowers);
        } else if (ProjectState.selectedMusic == 2) {
            music = MediaPlayer.create(getContext(), R.raw.title);
        } else if (ProjectState.selectedMusic == 4) {
            music = MediaPlayer.create(getContext(), R.raw.silent_film);
        } else if (ProjectState.selectedMusic == 3) {
            File file = new File(ProjectState.musicFilePath);
            if (!file.exists()) {
                ProjectState.selectedMusic = 0;
                Toast.makeText(getContext(), res.getString(R.string.music_file_not_found), Toast.LENGTH_SHORT).show();
            } else {
                // The stored path is parsed as a Uri and handed to MediaPlayer.
                Uri uri = Uri.parse(ProjectState.musicFilePath);
                music = MediaPlayer.create(getContext(), uri);
            }
        }

        // Looping follows ProjectState.loopMusic for whichever player was just prepared.
        if (ProjectState.selectedMusic != 0 && music != null) {
            music.setLooping(ProjectState.loopMusic);
        }
    }

    /**
     * Pops the newest redo entry, reapplies it, and pushes the matching undo entry so the change
     * can be undone again. It then moves to the entry's frame and redraws. It returns false only
     * when the redo log is empty.
     */
    public boolean redo() {

        if (redoLog.size() == 0) {
            return false;
        }

        String action = redoLog.pop();
        String[] parts = action.split("\\|");

        switch (Integer.parseInt(parts[0])) {
            case 1: // Draw
                // Redo pixel entries read "1|frame|x|y|new|old", the reverse of undo's order. For
                // example, undoing "1|1|2|3|0|R" pushes "1|1|2|3|R|0", and redoing that paints R
                // and pushes "1|1|2|3|0|R" again.
                if (parts.length == 6) {
                    BitmapSnapshot bitmap = FrameCache.getFrame(ProjectState.frameKeys.get(Integer.parseInt(parts[1]) - 1));
                    bitmap.setPixel(Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), Integer.parseInt(parts[4]));
                    FrameCache.saveFrame(bitmap.timestamp, bitmap);

                    String undoAction = "1|" + parts[1] + "|" + parts[2] + "|"
                            + parts[3] + "|" + parts[5] + "|" + Integer.parseInt(parts[4]);

                    undoLog.push(undoAction);

                } else {
                    // A malformed entry is logged and otherwise ignored, though the seek and
                    // redraw below still run.
                    BitmapUtil.logError("Error", "redo",  "DRAW - " + parts.length);
                }

                break;

            // Swaps the frame's current speed and bitmap onto undoFrames and restores the top of
            // redoFrames. The log push and the stack push happen together, so both stacks stay
            // aligned.
            case 2: // Draw Frame
                BitmapSnapshot bitmap = FrameCache.getFrame(ProjectState.frameKeys.get(Integer.parseInt(parts[1])-1));

                BitmapSnapshot undoFrame = new BitmapSnapshot();
                undoFrame.speed = bitmap.speed;
                // The saved copy keeps the old Bitmap reference, and the restore below assigns a
                // different Bitmap instead of drawing into this one.
                undoFrame.bitmap = bitmap.bitmap;

                undoLog.push("2|" + Integer.parseInt(parts[1]));
                undoFrames.push(undoFrame);

                BitmapSnapshot save = redoFrames.pop();

                bitmap.speed = save.speed;
                bitmap.bitmap= save.bitmap;
                FrameCache.saveFrame(bitmap.timestamp, bitmap);

                break;

            // Same swap as code 2, logged as a move, so the next undo restores the frame as it was
            // before the move.
            case 3: // Move
                BitmapSnapshot bitmap2 = FrameCache.getFrame(ProjectState.frameKeys.get(Integer.parseInt(parts[1])-1));

                BitmapSnapshot undoFrame2 = new BitmapSnapshot();
                undoFrame2.speed = bitmap2.speed;
                undoFrame2.bitmap = bitmap2.bitmap;

                undoLog.push("3|" + Integer.parseInt(parts[1]));
                undoFrames.push(undoFrame2);

                BitmapSnapshot save2 = redoFrames.pop();
                bitmap2.speed = save2.speed;
                bitmap2.bitmap= save2.bitmap;
                FrameCache.saveFrame(bitmap2.timestamp, bitmap2);

                break;

            // Re-creates an empty frame with speed 1 at the logged position. The 1000 ms added
            // matches what addFrameTime gives speed 1.
            case 4: // Insert Frame
                BitmapSnapshot undoFrame3 = new BitmapSnapshot();
                ProjectState.frameKeys.add(Integer.parseInt(parts[1]) - 1, undoFrame3.timestamp);
                ProjectState.totalTime += 1000f;
                undoFrame3.speed = 1;

                FrameCache.saveFrame(undoFrame3.timestamp, undoFrame3);

                undoLog.push("4|" + Integer.parseInt(parts[1]));

                break;

            // Saves the frame's contents for undo, takes its duration off totalTime, then removes
            // both its key and its cache entry.
            case 5: // Delete Frame
                BitmapSnapshot bitmap3 = FrameCache.getFrame(ProjectState.frameKeys.get(Integer.parseInt(parts[1])-1));

                BitmapSnapshot undoFrame4 = new BitmapSnapshot();
                undoFrame4.speed = bitmap3.speed;
                undoFrame4.bitmap = bitmap3.bitmap;

                undoLog.push("5|" + Integer.parseInt(parts[1]));
                undoFrames.push(undoFrame4);

                subtractFrameTime(bitmap3.speed);

                ProjectState.frameKeys.remove(Integer.parseInt(parts[1]) - 1);
                FrameCache.removeFrame(bitmap3.timestamp);

                break;

            // parts[2] is the speed to apply. The current speed goes into the undo entry first,
            // and totalTime is moved from the old duration to the new one.
            case 6: // Change Speed
                BitmapSnapshot bitmap4 = FrameCache.getFrame(ProjectState.frameKeys.get(Integer.parseInt(parts[1]) - 1));
                int currentFrameDuration = bitmap4.speed;

                undoLog.push("6|" + Integer.parseInt(parts[1]) + "|" + currentFrameDuration);
                subtractFrameTime(currentFrameDuration);
                currentFrameDuration = Integer.parseInt(parts[2]);
                bitmap4.speed = currentFrameDuration;
                FrameCache.saveFrame(bitmap4.timestamp, bitmap4);

                addFrameTime(currentFrameDuration);

                break;

            // parts[2] lists "index-speed~" pairs with zero-based indices. Each frame's present
            // speed is gathered into the undo entry before setFrameSpeed changes it.
            case 7: // Multiple Frame Selection Change Speed
                String times = "";
                String[] objTimes = parts[2].split("~");

                for (int t = 0; t < objTimes.length; t++) {
                    String[] data = objTimes[t].split("-");
                    int index = Integer.parseInt(data[0]);
                    int value = Integer.parseInt(data[1]);

                    BitmapSnapshot bitmap5 = FrameCache.getFrame(ProjectState.frameKeys.get(index));
                    int currentTime = bitmap5.speed;
                    times += index + "-" + currentTime + "~";

                    setFrameSpeed(value, index);
                }

                undoLog.push("7|" + parts[1] + "|" + times);

                break;

            // Only the first and last numbers of the "a-b-c-" list are used. The range is recorded
            // again for undo and then deleted.
            case 8: // Delete Frames
                String[] objMultipleFrames2 = parts[2].split("-");

                recordFrameRange(Integer.parseInt(objMultipleFrames2[0]), Integer.parseInt(objMultipleFrames2[objMultipleFrames2.length - 1]));
                deleteFrames(Integer.parseInt(objMultipleFrames2[0]), Integer.parseInt(objMultipleFrames2[objMultipleFrames2.length - 1]));

                break;

            // Entries read "9|firstIndex|list", where the list holds the zero-based indices that
            // were pasted to.
            case 9: // Multiple Paste
                int pasteTo = Integer.parseInt(parts[1]);
                String[] objMultipleFrames3 = parts[2].split("-");

                // Drops the snapshots undo case 9 pushed: pasteFrames below pastes the clipboard again
                // and records the frames it overwrites for undo.
                for (int i = 0; i < objMultipleFrames3.length; i++) {
                    redoFrames.pop();
                }

                // append empty frames when the pasted range runs past the end
                if (objMultipleFrames3.length + pasteTo > getTotalNumberOfFrames() + 1) {
                    // Adds entries plus pasteTo minus (total + 1) empty frames. For example, 3
                    // entries pasted to 4 with 5 frames add one frame. Each insertFrame also logs
                    // its own insert for undo.
                    int limit = getTotalNumberOfFrames() + 1;
                    for (int i = 0; i < objMultipleFrames3.length + pasteTo - limit; i++) {
                        insertFrame(pasteTo + i + 1);
                    }
                }

                pasteFrames(pasteTo);

                break;

            case 10: // Add
                // addFrame appends a frame and logs it again as code 10.
                addFrame();

                break;

            case 11: // Insert Multiple
                int frames5 = Integer.parseInt(parts[2]);
                // Replays frames5 + 1 entries (the added frames), logs them for undo as the paste did,
                // then replays the paste.
                for (int i = 0; i <= frames5; i++) {
                    redo();
                }
                // Pushed after the replayed entries, so the next undo meets this code 11 first and
                // reverses the whole group.
                recordRepeat(frames5);
                redo();

                break;

            default:
                break;
        }
        // Every entry format stores a 1-based frame number in parts[1], so this works for all
        // codes.
        int index = Integer.parseInt(parts[1]);

        if (getCurrentFrameNumber() != index - 1) {
            // seekFrame takes a 1-based number and clamps it into range.
            seekFrame(index);
        }

        redraw();

        return true;
    }

    /**
     * Resets zoom, pan and the zoom level to their starting values and leaves pan mode.
     */
    public void resetPanZoom() {
        zoomLevel = 1;
        panning = false;
        zoom = 1;

        panX = 0;
        panY = 0;

    }

    /**
     * After 250 ms on the caller's Looper, requests a repaint and wakes the render thread: a
     * paused thread is resumed, and a terminated one is replaced and started. A thread that has
     * not started yet is only marked running here; surfaceCreated is what starts it.
     */
    public void scheduleRender() {
        if (renderThread != null) {

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                        requestRedraw();

                        // Reads renderThread when the Runnable runs, not when it was scheduled, so
                        // it picks up any replacement made meanwhile.
                        RenderThread t = renderThread;
                        if (t.paused) {
                            t.setPaused(false);

                        } else {
                            t.running = true;

                            // A thread that has ended cannot start again, so a new one takes its place.
                            if (t.getState() == Thread.State.TERMINATED) {
                                 renderThread = new RenderThread(t.surfaceHolder);
                                 renderThread.running = true;
                                 renderThread.start();
                            }
                        }

                }
            }, 250);

        }
    }

    /**
     * Scales the current frame with no filtering, stamps the watermark in the lower right corner
     * if enabled, and writes a JPEG at quality 100. Any failure is printed, and the file may be
     * left partly written.
     */
    public void exportScaledJpeg(int width, int height, String path) {
        BitmapSnapshot frame = FrameCache.getFrame(ProjectState.frameKeys.get(currentFrameIndex));

        Bitmap bitmap = frame.bitmap;
        FileOutputStream out;

        try {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Decodes the watermark at a quarter of its width and height.
            opts.inSampleSize = 4;

            Bitmap watermark = BitmapFactory.decodeResource(res, R.drawable.watermark, opts);

            if (watermarkEnabled)
                drawWatermark(bitmap, watermark);

            out = new FileOutputStream(path);

            // JPEG has no alpha channel, so transparent cells come out with whatever colour their
            // RGB bits hold.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            watermark.recycle();
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when storage is writable and the write succeeded.
     */
    public boolean saveObjectImage(String objectName, String spriteName) {
        // Writes currentGrid as a PNG into the sprite's Objects folder. It returns false when
        // storage is not writable or the write throws, for example when that folder does not
        // exist.
        if (ProjectState.isExternalStorageWritable()) {
            int w2 = frameWidth, h2 = frameHeight;
            int[] colors2;

            colors2 = new int[w2 * h2];

            // Reads frameWidth by frameHeight cells, which match currentGrid after loadBitmap or
            // setCanvasSize has set the frame size.
            for (int x = 0; x < frameWidth; x++) {
                for (int y = 0; y < frameHeight; y++) {
                    colors2[x + (frameWidth * y)] = currentGrid.getPixel(x, y);
                }

            }

            Bitmap bitmap2;
            FileOutputStream out;

            try {
                bitmap2 = Bitmap.createBitmap(colors2, 0, w2, w2, h2, Bitmap.Config.ARGB_8888);
                out = new FileOutputStream(ProjectState.sdCardPath + "/PixelStudio/" + spriteName + "/Objects/" + objectName + ".object.png");
                bitmap2.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Exports the frame at the given zero-based index, scaled to its on-screen size. For example,
     * 16 columns at 20 pixels give a 320 pixel wide image.
     */
    public void exportFrameJpeg(int frame, String path) {
        BitmapSnapshot snapshot = FrameCache.getFrame(ProjectState.frameKeys.get(frame));

        Bitmap bitmap = snapshot.bitmap;
        FileOutputStream out;

        try {
            int width = (int) (frameWidth * this.pixelWidth);
            int height = (int) (this.frameHeight * this.pixelHeight);
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);

            out = new FileOutputStream(path);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Records the given snapshot as the current frame's previous state (code 2), so undo puts it
     * back. Call it before the frame is changed.
     */
    public void copyFrame(BitmapSnapshot snapshot){
    	 BitmapSnapshot undoFrame = new BitmapSnapshot();
         undoFrame.speed = snapshot.speed;
         undoFrame.bitmap = snapshot.bitmap;

         undoLog.push("2|" + getCurrentFrameNumber());
         undoFrames.push(undoFrame);
    }
    
    /**
     * Records the whole grid before a change, as a "2" entry with a grid copy, which is the same
     * pair the fill tool pushes.
     */
    public void saveGridState(){
    	SizedCanvas undo = new SizedCanvas(currentGrid.width, currentGrid.height);
        undo.bitmap = currentGrid.bitmap;

        undoGridLog.push("2");
        undoGrids.push(undo);
    }
    
    /**
     * Starts selection with a fresh blank overlay and zero offsets. selectionMask itself is left
     * as it is.
     */
    public void resetSelectionState(){
        moveOffsetX = 0;
        moveOffsetY = 0;
        
        selectionBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        selecting = true;
        moving = false;
        
        gridDirty = true;
    }

    /**
     * Only the first call in a window starts the 500 ms timer; later calls while the flag is set
     * do not extend it. The Handler binds to the caller's Looper, so this must be called from such
     * a thread.
     */
    public void requestRedraw() {
        if(!redrawPending) {
            redrawPending = true;

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    redrawPending = false;

                }
            }, 500);
        }
    }

    /**
     * Continues a paused playback from the frame and music position where it stopped. The
     * playback task waits while paused, so it picks up again by itself.
     */
    public void resumeAnimation() {
        playing = true;
        musicPaused = false;

        // Resumes from the position pauseMusic saved.
        if (music != null && ProjectState.selectedMusic != 0) {
            music.seekTo(musicPosition);
            music.start();
        }
    }

    /**
     * Stops playback and pauses the music. The position is saved only when the player was actually
     * playing; otherwise the earlier musicPosition is kept.
     */
    public void pauseMusic() {
        playing = false;
        musicPaused = true;

        if (music != null && music.isPlaying()) {
            music.pause();
            musicPosition = music.getCurrentPosition();
            music.seekTo(musicPosition);
        }
    }

    /**
     * Maps speed codes to milliseconds, with 1 giving 1000, 2 giving 500, 3 giving 200, 4 giving
     * 60 and 5 giving 30; other codes change nothing. Every speed change pairs this with
     * addFrameTime so totalTime stays equal to the sum of all frame durations.
     */
    public final void subtractFrameTime(int speed) {
        if (speed == 1) {
            ProjectState.totalTime -= 1000f;
        } else if (speed == 2) {
            ProjectState.totalTime -= 500f;
        } else if (speed == 3) {
            ProjectState.totalTime -= 200f;
        } else if (speed == 4) {
            ProjectState.totalTime -= 60f;
        } else if (speed == 5) {
            ProjectState.totalTime -= 30f;
        }
    }

    /**
     * Handles one touch event: it converts the position to a cell, then either pans, paints or
     * fills the frame, edits the background grid, selects, or moves, and finally redraws if
     * nothing else did. Each kind of edit pushes its undo entry before changing pixels.
     */
    public void handleTouch(MotionEvent event) {
        requestRedraw();

        if(zoom == 1)
        {
            scrollX = 0;
            scrollY = 0;
        }else {

            try {
                // clipRect is written by drawScene on the render thread. Its left and top are the
                // visible corner of the zoomed canvas.
                if (!clipRect.isEmpty()) {
                    scrollX = clipRect.left;
                    scrollY = clipRect.top;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        gestureDetector.onTouchEvent(event);

        // Undoes the zoom, adds the scroll offset and divides by the cell size. For example, zoom
        // 2, scrollX 100, x 60 and pixelWidth 20 give (30 + 100) / 20 = 6.5, which floors to
        // column 6.
        hoverColumn = (int) Math.floor((event.getX() / zoom + scrollX) / pixelWidth);
        hoverRow = (int) Math.floor((event.getY() / zoom + scrollY) / pixelHeight);

        // This test runs on the unclamped cell, before the clamping below. lastColor holds the
        // last currentColor, so a colour change on the same cell counts as a new cell. needsRedraw
        // forces exactly one pass through.
        if((lastColumn != hoverColumn) || (lastRow != hoverRow) || ((lastColor != currentColor) || needsRedraw)) {
            sameCell = false;
            needsRedraw = false;
            lastColumn = hoverColumn;
            lastRow = hoverRow;
            lastColor = currentColor;
        } else {
            // A repeated touch on the same cell with the same colour stops here unless selecting.
            // This keeps move events within one cell from adding duplicate pixel entries to the
            // undo log.
            sameCell = true;

            if(!selecting) {
                return;
            }
        }

        // Touches outside the grid act on the nearest edge cell. For example, column 20 on a
        // 16-column grid becomes column 15.
        if(hoverColumn > frameWidth-1)
            hoverColumn = frameWidth-1;

        if(hoverRow > frameHeight-1)
            hoverRow = frameHeight-1;

        if(hoverColumn < 0)
            hoverColumn = 0;

        if(hoverRow < 0)
            hoverRow = 0;

        int action = event.getAction() & MotionEvent.ACTION_MASK;

        if(panning) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Stores the touch position minus the current pan, so moving the finger shifts
                    // the pan by exactly the finger's travel.
                    panStartX = event.getX() - panX;
                    panStartY = event.getY() - panY;

                    break;
                case MotionEvent.ACTION_MOVE:

                    panX = event.getX() - panStartX;
                    panY = event.getY() - panStartY;

                    break;
            }
        }

        // Frame editing happens only when no other mode is active.
        if (!selecting && !moving && !showBackground && !panning) {
            if (!floodFillMode) {
                // Pixel entries read "1|frame|x|y|old|new", so undo can write old back and redo
                // can write new.
                String action2 = "1|" + getCurrentFrameNumber() + "|" + hoverColumn + "|" + hoverRow + "|";

                int origColor;

                BitmapSnapshot bitmap = FrameCache.getFrame(ProjectState.frameKeys.get(currentFrameIndex));

                origColor = bitmap.getPixel(hoverColumn, hoverRow);

                action2 += origColor + "|" + currentColor;

                undoLog.push(action2);

                BitmapSnapshot snapshot = FrameCache.getFrame(ProjectState.frameKeys.get(currentFrameIndex));

                snapshot.setPixel(hoverColumn, hoverRow, currentColor);
                FrameCache.saveFrame(snapshot.timestamp, snapshot);
                // Showing the stored bitmap directly avoids a full redraw. frameChanged then skips
                // the redraw at the end of this method.
                frameBitmap = snapshot.bitmap;
                frameChanged = true;

            } else {
                // A fill can change many cells, so the whole frame is saved as a code 2 entry
                // rather than cell by cell.
                BitmapSnapshot bitmap = FrameCache.getFrame(ProjectState.frameKeys.get(currentFrameIndex));

                BitmapSnapshot undoBitmap = new BitmapSnapshot();
                undoBitmap.speed = bitmap.speed;
                undoBitmap.bitmap = bitmap.bitmap;

                undoLog.push("2|" + getCurrentFrameNumber());
                undoFrames.push(undoBitmap);

                int oldColor = bitmap.getPixel(hoverColumn, hoverRow);
                // The pixel grid is indexed [x][y], matching floodFill's use of the first index as
                // the column.
                int result[][] = floodFill(hoverColumn, hoverRow, oldColor, currentColor, BitmapUtil.toPixelGrid(bitmap.bitmap));
                bitmap.bitmap = BitmapUtil.toBitmap(result);

                FrameCache.saveFrame(ProjectState.frameKeys.get(currentFrameIndex), bitmap);

            }
        }

        // A touch the detector reports as handled is not painted. Only a double tap is reported
        // that way, because GestureHandler returns true only from onDoubleTap.
        if (showBackground && !panning && !gestureDetector.onTouchEvent(event)) {
            if (!eraseMode) {
                if (floodFillMode) {
                    // The grid copy keeps the current bitmap reference, and the fill below assigns
                    // a new bitmap instead of changing that one.
                    SizedCanvas undo = new SizedCanvas(currentGrid.width, currentGrid.height);

                    undo.bitmap = currentGrid.bitmap;

                    undoGridLog.push("2");
                    undoGrids.push(undo);

                    int oldColor = currentGrid.getPixel(hoverColumn, hoverRow);
                    int result[][] = floodFill(hoverColumn, hoverRow, oldColor, currentColor, BitmapUtil.toPixelGrid(currentGrid.bitmap));
                    currentGrid.bitmap = BitmapUtil.toBitmap(result);

                    redraw();

                } else {
                    // Grid cell entries carry no frame number, since the background grid has only
                    // one layer.
                    String action2 = "1|" + hoverColumn + "|" + hoverRow + "|";

                    int origColor;

                    origColor = currentGrid.getPixel(hoverColumn, hoverRow);

                    action2 += origColor + "|" + currentColor;

                    undoGridLog.push(action2);

                    currentGrid.setPixel(hoverColumn, hoverRow, currentColor);

                    // Marks the screen rectangle of the painted cell. For example, cell (3, 2)
                    // with 20 pixel cells gives (60, 40, 80, 60).
                    dirtyRect.set((int) (hoverColumn * pixelWidth), (int) (hoverRow * pixelHeight), (int) (hoverColumn * pixelWidth + pixelWidth), (int) (hoverRow * pixelHeight + pixelHeight));
                    frameChanged = true;
                }
            } else {
                // Erase mode mirrors painting but writes Color.TRANSPARENT, logging a whole-grid
                // copy for a fill and a cell entry for a single cell.
                if (floodFillMode) {
                    SizedCanvas undo = new SizedCanvas(currentGrid.width, currentGrid.height);

                    undo.bitmap = currentGrid.bitmap;

                    undoGridLog.push("2");
                    undoGrids.push(undo);

                    int oldColor = currentGrid.getPixel(hoverColumn, hoverRow);
                    int result[][] = floodFill(hoverColumn, hoverRow, oldColor, Color.TRANSPARENT, BitmapUtil.toPixelGrid(currentGrid.bitmap));
                    currentGrid.bitmap = BitmapUtil.toBitmap(result);
                } else {
                    String action2 = "1|" + hoverColumn + "|" + hoverRow + "|";

                    int origColor;

                    origColor = currentGrid.getPixel(hoverColumn, hoverRow);

                    action2 += origColor + "|" + Color.TRANSPARENT;

                    undoGridLog.push(action2);

                    currentGrid.setPixel(hoverColumn, hoverRow, Color.TRANSPARENT);
                }

                redraw();
            }

        }

        if(selecting) {
            // A tap toggles the cell: an unselected cell takes the frame's colour into the mask
            // and the selection colour in the overlay, while a selected cell is cleared in both.
            if (action == MotionEvent.ACTION_DOWN) {
                if (!selectionMask.isPixelSet(hoverColumn, hoverRow)) {
                    BitmapSnapshot frame = FrameCache.getFrame(ProjectState.frameKeys.get(currentFrameIndex));

                    selectionMask.setPixel(hoverColumn, hoverRow, frame.getPixel(hoverColumn, hoverRow));
                    selectionBitmap.setPixel(hoverColumn, hoverRow, res.getColor(R.color.selection));
                } else {
                    selectionMask.setPixel(hoverColumn, hoverRow, Color.TRANSPARENT);
                    selectionBitmap.setPixel(hoverColumn, hoverRow, res.getColor(R.color.clear));
                }
            } else if (!sameCell) {
                // During a drag, only cells entering for the first time are added. Selected cells
                // are never removed by a drag, so a sweep cannot undo its own earlier cells.
                if (action == MotionEvent.ACTION_MOVE) {
                    if (!selectionMask.isPixelSet(hoverColumn, hoverRow)) {
                        BitmapSnapshot frame = FrameCache.getFrame(ProjectState.frameKeys.get(currentFrameIndex));

                        selectionMask.setPixel(hoverColumn, hoverRow, frame.getPixel(hoverColumn, hoverRow));
                        selectionBitmap.setPixel(hoverColumn, hoverRow, res.getColor(R.color.selection));
                    }
                }
            }

            // The overlay was changed directly, so the frame does not need rebuilding. The request
            // at the start of this method repaints the surface.
            frameChanged = true;
        }

        if(moving && !panning) {
            if (action == MotionEvent.ACTION_DOWN) {
                hasLastTouch = false;
            }
            if (action == MotionEvent.ACTION_MOVE) {
                // shift the move offset by one cell in the drag direction
                if ((lastTouchX > hoverColumn) && (hasLastTouch)) {
                    // lastMoveCell is compared with a column in the horizontal branches and with a
                    // row in the vertical ones.
                    if (lastMoveCell != hoverColumn && moveOffsetX < frameWidth - 1) {
                        lastMoveCell = hoverColumn;
                        moveOffsetX++;
                        dragging = true;
                    }
                } else if ((lastTouchX < hoverColumn) && hasLastTouch) {
                    if (lastMoveCell != hoverColumn && moveOffsetX > -frameWidth + 1) {
                        lastMoveCell = hoverColumn;
                        moveOffsetX--;
                        dragging = true;
                    }
                } else if ((lastTouchY > hoverRow) && (hasLastTouch)) {
                    if (lastMoveCell != hoverRow && moveOffsetY < frameHeight - 1) {
                        lastMoveCell = hoverRow;
                        moveOffsetY++;
                        dragging = true;
                    }
                } else if ((lastTouchY < hoverRow) && hasLastTouch) {
                    if (lastMoveCell != hoverRow && moveOffsetY > -frameHeight + 1) {
                        lastMoveCell = hoverRow;
                        moveOffsetY--;
                        dragging = true;
                    }
                }
                if (dragging) {
                    dragging = false;
                }

                // Recorded on every move event, even when the offset did not step.
                lastTouchX = hoverColumn;
                lastTouchY = hoverRow;
                hasLastTouch = true;

            }
        }

        // While moving, the overlay is shifted by matrix in drawScene, so the frame is not rebuilt
        // on every drag event.
        if (!frameChanged && !moving)
            redraw();

        frameChanged = false;


    }

    /**
     * Pops the newest entry, restores the earlier state, and pushes the mirror entry onto redoLog,
     * popping undoFrames for the codes that store snapshots. It then moves to the entry's frame
     * and redraws. It returns false only when the log is empty.
     */
    public boolean undo() {
        if (undoLog.size() == 0) {
            return false;
        }

        String action = undoLog.pop();
        String[] parts = action.split("\\|");

        switch (Integer.parseInt(parts[0])) {
            case 1: // Draw
                // Writes the old colour from parts[4] back and logs a redo entry with the colours
                // in swapped order.
                BitmapSnapshot bitmap = FrameCache.getFrame(ProjectState.frameKeys.get(Integer.parseInt(parts[1]) - 1));
                bitmap.setPixel(Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), Integer.parseInt(parts[4]));
                FrameCache.saveFrame(bitmap.timestamp, bitmap);

                String redoAction = "1|" + parts[1] + "|" + parts[2] + "|" + parts[3] + "|" + parts[5] + "|" + Integer.parseInt(parts[4]);
                redoLog.push(redoAction);

                break;

            // Saves the frame's present contents for redo before restoring the snapshot from
            // undoFrames, so redo can swap them back.
            case 2: // Draw Frame
                BitmapSnapshot redoSnapshot = new BitmapSnapshot();

                BitmapSnapshot bitmap2 = FrameCache.getFrame(ProjectState.frameKeys.get(Integer.parseInt(parts[1]) - 1));
                redoSnapshot.speed = bitmap2.speed;
                redoSnapshot.bitmap = bitmap2.bitmap;
                redoLog.push("2|" + Integer.parseInt(parts[1]));
                redoFrames.push(redoSnapshot);

                BitmapSnapshot undoFrame6 = undoFrames.pop();
                bitmap2.speed = undoFrame6.speed;
                bitmap2.bitmap = undoFrame6.bitmap;

                FrameCache.saveFrame(bitmap2.timestamp, bitmap2);

                break;

            case 3: // Move
                BitmapSnapshot redoMoveSnapshot = new BitmapSnapshot();

                BitmapSnapshot bitmap3 = FrameCache.getFrame(ProjectState.frameKeys.get(Integer.parseInt(parts[1]) - 1));
                redoMoveSnapshot.speed = bitmap3.speed;
                redoMoveSnapshot.bitmap = bitmap3.bitmap;
                redoLog.push("3|" + Integer.parseInt(parts[1]));
                redoFrames.push(redoMoveSnapshot);

                BitmapSnapshot undoFrame7 = undoFrames.pop();
                bitmap3.speed = undoFrame7.speed;
                bitmap3.bitmap = undoFrame7.bitmap;

                FrameCache.saveFrame(bitmap3.timestamp, bitmap3);

                break;

            // insertFrame logs the inserted index plus one, so subtracting one here removes
            // exactly the inserted frame. Its duration comes off totalTime first.
            case 4: // Add Frame
                redoLog.push("4|" + Integer.parseInt(parts[1]));
                subtractFrameTime(FrameCache.getFrame(ProjectState.frameKeys.get(Integer.parseInt(parts[1]) - 1)).speed);

                FrameCache.removeFrame(ProjectState.frameKeys.get(Integer.parseInt(parts[1]) - 1));
                ProjectState.frameKeys.remove(Integer.parseInt(parts[1]) - 1);

                break;

            // Puts the deleted snapshot itself back at its old position, under its own timestamp.
            case 5: // Delete Frame
                redoLog.push("5|" + Integer.parseInt(parts[1]));

                BitmapSnapshot undoFrame = undoFrames.pop();

                addFrameTime(undoFrame.speed);

                FrameCache.saveFrame(undoFrame.timestamp, undoFrame);
                ProjectState.frameKeys.add(Integer.parseInt(parts[1]) - 1, undoFrame.timestamp);

                break;

            // parts[2] holds the speed before the change. For example, changing speed 3 to 1 logs
            // "6|n|3"; undo sets speed 3 again, adjusts totalTime by minus 1000 plus 200, and
            // pushes "6|n|1" for redo.
            case 6: // Change Speed
                BitmapSnapshot bitmap4 = FrameCache.getFrame(ProjectState.frameKeys.get(Integer.parseInt(parts[1]) - 1));

                int currentFrameDuration = bitmap4.speed;

                redoLog.push("6|" + parts[1] + "|" + currentFrameDuration);
                subtractFrameTime(currentFrameDuration);
                currentFrameDuration = Integer.parseInt(parts[2]);
                bitmap4.speed = currentFrameDuration;
                addFrameTime(currentFrameDuration);

                FrameCache.saveFrame(bitmap4.timestamp, bitmap4);

                break;

            // Sets each listed zero-based frame back to its logged speed, adjusting totalTime per
            // frame, and gathers the current speeds into the redo entry.
            case 7: // Multiple Frame Selection Change Speed
                String times2 = "";
                String[] objTimes2 = parts[2].split("~");

                for (int t = 0; t < objTimes2.length; t++) {
                    String[] data = objTimes2[t].split("-");
                    int timeIndex = Integer.parseInt(data[0]);
                    int timeValue = Integer.parseInt(data[1]);

                    BitmapSnapshot bitmap5 = FrameCache.getFrame(ProjectState.frameKeys.get(timeIndex));

                    int currentTime = bitmap5.speed;
                    subtractFrameTime(currentTime);
                    times2 += timeIndex + "-" + currentTime + "~";

                    bitmap5.speed = timeValue;
                    addFrameTime(timeValue);

                    FrameCache.saveFrame(bitmap5.timestamp, bitmap5);
                }

                redoLog.push("7|" + parts[1] + "|" + times2);

                break;

            // recordFrameRange pushed the snapshots from last to first, so they pop in ascending
            // order and each goes back to its own index. For example, range 2 to 4 restores at
            // indices 2, 3 and 4 in that order. Restored frames get fresh snapshots and
            // timestamps.
            case 8: // Delete Frames
                String multipleFrames2 = "";
                String[] objMultipleFrames2 = parts[2].split("-");

                for (int k = 0; k < objMultipleFrames2.length; k++) {
                    int index = Integer.parseInt(objMultipleFrames2[k]);

                    multipleFrames2 += index + "-";
                    BitmapSnapshot restoredFrame = new BitmapSnapshot();
                    ProjectState.frameKeys.add(index, restoredFrame.timestamp);

                    BitmapSnapshot deletedFrame = undoFrames.pop();

                    restoredFrame.speed = deletedFrame.speed;
                    addFrameTime(restoredFrame.speed);
                    restoredFrame.bitmap = deletedFrame.bitmap;

                    FrameCache.saveFrame(restoredFrame.timestamp, restoredFrame);
                }

                redoLog.push("8|" + parts[1] + "|" + multipleFrames2);

                break;

            case 9: // Multiple Paste
                String multipleFrames3 = "";
                String[] objMultipleFrames3 = parts[2].split("-");
                for (int i3 = Integer.parseInt(objMultipleFrames3[0]); i3 <= Integer.parseInt(objMultipleFrames3[objMultipleFrames3.length - 1]); i3++) {
                    multipleFrames3 += (i3 + 1) + "-";
                }

                // Saves the pasted contents for redo from last to first, so redo finds the first
                // pasted frame on top.
                for (int i3 = Integer.parseInt(objMultipleFrames3[objMultipleFrames3.length - 1]); i3 >= Integer.parseInt(objMultipleFrames3[0]); i3--) {
                    BitmapSnapshot pastedFrame = new BitmapSnapshot();
                    BitmapSnapshot currentFrame = FrameCache.getFrame(ProjectState.frameKeys.get(i3));

                    pastedFrame.speed = currentFrame.speed;
                    pastedFrame.bitmap = currentFrame.bitmap;
                    redoFrames.push(pastedFrame);
                }

                redoLog.push("9|" + parts[1] + "|" + parts[2]);

                // pasteFrames pushed the original frames from last to first, so popping in list
                // order returns each one to its own target.
                for (int i3 = 0; i3 < objMultipleFrames3.length; i3++) {
                    int index = Integer.parseInt(objMultipleFrames3[i3]);
                    BitmapSnapshot originalFrame = undoFrames.pop();

                    BitmapSnapshot bitmap7 = FrameCache.getFrame(ProjectState.frameKeys.get(index));

                    subtractFrameTime(bitmap7.speed);
                    bitmap7.speed = originalFrame.speed;
                    addFrameTime(bitmap7.speed);

                    bitmap7.bitmap = originalFrame.bitmap;

                    FrameCache.saveFrame(bitmap7.timestamp, bitmap7);
                }

                // Undoes one more entry, the one under this paste, in a nested call that also logs
                // its own redo entry.
                undo();

                break;

            // Entries read "10|frame|index", where index is the frame count before the add, which
            // is the added frame's position. That frame was created at speed 1, so 1000 ms comes
            // off totalTime.
            case 10: // Insert Frame
                redoLog.push("10|" + parts[1] + "|" + Integer.parseInt(parts[2]));
                ProjectState.totalTime -= 1000f;

                FrameCache.removeFrame(ProjectState.frameKeys.get(Integer.parseInt(parts[2])));
                ProjectState.frameKeys.remove(Integer.parseInt(parts[2]));

                break;

            // Undoes the group of frames5 + 1 entries under this one, then logs a single redo
            // entry that replays them.
            case 11: // Paste Multiple
                int frames5 = Integer.parseInt(parts[2]);
                for (int i5 = 0; i5 <= frames5; i5++) {
                    undo();
                }

                redoLog.push("11|" + getCurrentFrameNumber() + "|" + frames5);

                break;

            default:
                break;
        }

        // parts[1] is the 1-based frame number stored by every entry format.
        int index = Integer.parseInt(parts[1]);

        if (getCurrentFrameNumber() != index - 1) {
            seekFrame(index);
        }

        redraw();

        return true;
    }

    /**
     * Logs a code 8 entry for the zero-based range first..last inclusive, listing every index, so
     * 2..4 gives "2-3-4-". The snapshots are pushed from last to first so that undo pops them in
     * ascending order. Call it before deleting the range.
     */
    public void recordFrameRange(int firstRange, int lastRange){
    	 String multipleFrames = "";
         for(int i = firstRange; i <= lastRange; i++) {
             multipleFrames += i + "-";
         }
         for(int i = lastRange; i >= firstRange; i--) {
             BitmapSnapshot undoFrame = new BitmapSnapshot();
             BitmapSnapshot currentFrame = FrameCache.getFrame(ProjectState.frameKeys.get(i));

             undoFrame.speed = currentFrame.speed;
             undoFrame.bitmap = currentFrame.bitmap;
             undoFrames.push(undoFrame);
         }

         undoLog.push("8|" + getCurrentFrameNumber() + "|" + multipleFrames);
    	
    }

    /**
     * The upper bound is exclusive. For example, (1, 3) logs "1-s1~2-s2~" with the current speeds
     * of frames 1 and 2. Call it before the speeds change.
     */
    public void recordSpeeds(int firstFrameToModify, int lastFrameToModify){
    	   String times = "";
           for(int i = firstFrameToModify; i < lastFrameToModify; i++){
               BitmapSnapshot bitmap5 = FrameCache.getFrame(ProjectState.frameKeys.get(i));
               int currentTime = bitmap5.speed;
               times += i + "-" + currentTime + "~";
           }

           undoLog.push("7|" + getCurrentFrameNumber() + "|" + times);
    }
   /**
    * Marks the next group for undo case 11, which undoes offset + 1 entries in one step.
    */
   public void recordRepeat(int offset){
   	    undoLog.push("11|" + getCurrentFrameNumber() + "|" + offset);
   }
    /**
     * Logs the current frame's present speed. Call it before setFrameSpeed so undo can restore
     * that speed.
     */
    public void recordFrameChange(){
    	 undoLog.push("6|" + getCurrentFrameNumber() + "|" + FrameCache.getFrame(ProjectState.frameKeys.get(currentFrameIndex)).speed);
    }

    /**
     * Inverse of subtractFrameTime with the same table. For example, frames at speeds 1, 2 and 3
     * add up to 1700 ms.
     */
    public final void addFrameTime(int speed) {
        if (speed == 1) {
            ProjectState.totalTime += 1000f;
        } else if (speed == 2) {
            ProjectState.totalTime += 500f;
        } else if (speed == 3) {
            ProjectState.totalTime += 200f;
        } else if (speed == 4) {
            ProjectState.totalTime += 60f;
        } else if (speed == 5) {
            ProjectState.totalTime += 30f;
        }
    }

    /**
     * Draws into the given bitmap in place, which therefore must be mutable, with the watermark
     * inset 40 pixels from the right edge and 20 from the bottom. Returns the same object.
     */
    public Bitmap drawWatermark(Bitmap bitmap, Bitmap watermark) {
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(watermark, bitmap.getWidth() - watermark.getWidth() - 40, bitmap.getHeight() - watermark.getHeight() - 20, null);

        return bitmap;

    }

    /**
     * Leaves every selection and move mode and clears the selection, temporary and clip masks, but
     * keeps the undo history.
     */
    public void resetTools() {
        this.selecting = false;
        this.moving = false;
        this.quickMove = false;
        this.pendingSelection = false;
        this.floodFillMode = false;

        selectionMask.reset();
        tempMask.reset();
        this.clipMask.reset();

        gridDirty = true;

        redraw();
    }

    /**
     * Goes back to frame editing at the project's grid size, drops the grid undo history and
     * recomputes the cell size from the parent's size.
     */
    public void resetCanvas() {
        setFrameSize(ProjectState.gridColumns, ProjectState.gridRows);

        showBackground = false;
        selectionMask.reset();
        gridDirty = true;
        spriteName = null;
        eraseMode = false;

        undoGridLog.clear();
        undoGrids.clear();
        redoGridLog.clear();
        redoGrids.clear();

        redraw();

        onSizeChanged(((LinearLayout) getParent()).getWidth(), ((LinearLayout) getParent()).getHeight(), 0, 0);
        requestRedraw();
    }

    /**
     * Starts an empty background grid of w by h cells. The frame size is set before onSizeChanged
     * and buildCheckerboard because both read it.
     */
    public void setCanvasSize(int w, int h) {
        currentGrid = new SizedCanvas(w, h);

        zoom = 1;
        showBackground = true;

        setFrameSize(w, h);

        onSizeChanged(((LinearLayout) getParent()).getWidth(), ((LinearLayout) getParent()).getHeight(), 0, 0);

        buildCheckerboard(w, h);

        gridDirty = true;

        this.redraw();
        requestRedraw();
    }

    /**
     * Stores the bitmaps of the first frames, at most 100, without copying them.
     */
    public void cacheFramePreviews() {
       int maxFrames = getTotalNumberOfFrames();
       if(maxFrames > 100)
       {
           maxFrames = 100;
       }

       for(int i = 0; i< maxFrames; i++)
       {
           framePreviews[i] = null;
      }

        for (int i = 0; i < maxFrames; i++)
        {
            BitmapSnapshot canvas = FrameCache.getFrame(ProjectState.frameKeys.get(i));
            framePreviews[i] = canvas.bitmap;
        }

    }

    /**
     * Creates the masks and the four undo and redo pairs. The logs are bounded stacks with a limit
     * of 100, and the snapshot stacks are plain Stacks. It must run before any edit, undo or redo.
     */
    public void initStacks(){
    	scratchFrame = new BitmapSnapshot();
        selectionMask = new PixelCanvas();
        tempMask = new PixelCanvas();
        clipMask = new PixelCanvas();
        floatMask = new PixelCanvas();
        undoLog = new BoundedStack<>(100);
        undoFrames = new Stack<>();
        redoLog = new BoundedStack<>(100);
        redoFrames = new Stack<>();
        undoGridLog = new BoundedStack<>(100);
        undoGrids = new Stack<>();
        redoGridLog = new BoundedStack<>(100);
        redoGrids = new Stack<>();

        redraw();
    }

    /**
     * Returns the 1-based number used in log entries and seeks.
     */
    public int getCurrentFrameNumber() {
        return currentFrameIndex + 1;
    }

    /**
     * Clamps currentFrameIndex into range as a side effect, then returns that frame's speed. With
     * no frames, the index ends at 0, the lookup throws, and the fallback of 1 is returned.
     */
    public int getFrameSpeed() {
        try {
            if (currentFrameIndex > getTotalNumberOfFrames() - 1) {
                currentFrameIndex = getTotalNumberOfFrames() - 1;
            }

            if (currentFrameIndex < 0) {
                currentFrameIndex = 0;
            }

            return FrameCache.getFrame(ProjectState.frameKeys.get(currentFrameIndex)).speed;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    public boolean getHighPerformance() {
        return highPerformance;
    }

    public int getOriginalHeight() {
        return this.originalHeight;
    }

    public int getOriginalWidth() {
        return this.originalWidth;
    }

    public int getSelectedMusic() {
        return ProjectState.selectedMusic;
    }

    public int getSizeOfCopiedFrames() {
        return clipboard.size();
    }

    public String getSpriteName() {
        return spriteName;
    }

    public int getTotalNumberOfFrames() {
        return ProjectState.frameKeys.size();
    }

    public float getTotalTime() {
        return ProjectState.totalTime;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    /**
     * Deletes the zero-based inclusive range by removing the frame at firstFrameNumber once per
     * frame in the range, since later frames shift down into that slot. For example, deleting 2..4
     * removes index 2 three times. The current index is then clamped to the last remaining frame.
     */
    public void deleteFrames(int firstFrameNumber, int lastFrameNumber) {
        for (int i = firstFrameNumber; i <= lastFrameNumber; i++) {
            // getFrameSpeedAt takes a 1-based number, so first + 1 reads the frame at index first,
            // the one about to be removed.
            subtractFrameTime(getFrameSpeedAt(firstFrameNumber + 1));

            FrameCache.removeFrame(FrameCache.getFrame(ProjectState.frameKeys.get(firstFrameNumber)).timestamp);
            ProjectState.frameKeys.remove(firstFrameNumber);
        }

        if (currentFrameIndex > getTotalNumberOfFrames() - 1) {
            currentFrameIndex = getTotalNumberOfFrames() - 1;
        }

        gridDirty = true;

        redraw();
    }

    /**
     * Paints one frame of the surface: it scales and pans the canvas, fills the background, draws
     * either the checkerboard and grid or the frame, onion skins and preview, then the selection
     * overlay and grid lines. It also saves the visible clip for touch mapping. save and restore
     * keep these transforms out of the next pass.
     */
    public void drawScene(Canvas canvas) {
        canvas.save();

        // Scaling is skipped only when a preview is showing during an export.
        if (!showingPreview || !ProjectState.exportInProgress)
            canvas.scale(zoom, zoom, canvas.getWidth() / 2, canvas.getHeight() / 2);

        if(panning) {
            // Keeps panX within plus or minus (width / 2) times (zoom - 1). For example, an 800
            // pixel canvas at zoom 2 limits the pan to 400 pixels either way.
            if (((panX / (zoom - 1)) - (canvas.getWidth() / 2)) * -1 < 0) {
                panX = ((canvas.getWidth() / 2) * (zoom - 1));
            } else if (((panX / (zoom - 1)) - (canvas.getWidth() / 2)) * -1 > canvas.getWidth()) {
                panX = ((canvas.getWidth() / 2) * (zoom - 1)) * -1;
            }
            if (((panY / (zoom - 1)) - (canvas.getHeight() / 2)) * -1 < 0) {
                panY = ((canvas.getHeight() / 2) * (zoom - 1));
            } else if (((panY / (zoom - 1)) - (canvas.getHeight() / 2)) * -1 > canvas.getHeight()) {
                panY = ((canvas.getHeight() / 2) * (zoom - 1)) * -1;
            }
        }

        // The canvas is already scaled, so the pan is divided by zoom to move by its screen
        // distance.
        canvas.translate(panX / zoom, panY / zoom);
        if (upgraded) {
            canvas.drawColor(res.getColor(R.color.upgraded_draw_background));
        } else {
            canvas.drawColor(res.getColor(R.color.draw_background));
        }
        if (showBackground) {
            if(checkerboard != null)
                canvas.drawBitmap(checkerboard, 0, 0, bitmapPaint);
        } else {
            if(frameBitmap != null && !showingPreview)
                canvas.drawBitmap( frameBitmap, scaleMatrix,bitmapPaint);

            if (!showingPreview) {
                if (this.showPrevOnion && currentFrameIndex > 0) {
                    canvas.drawBitmap(prevOnion, scaleMatrix, bitmapPaint);
                }
                if (this.showNextOnion && currentFrameIndex < getTotalNumberOfFrames() - 1) {
                    canvas.drawBitmap(nextOnion, scaleMatrix, bitmapPaint);
                }
            }

            if(showingPreview)
            {
                canvas.drawBitmap(firstPreview, scaleMatrix, bitmapPaint);
            }
        }
        if (selecting || moving) {
            Matrix m = new Matrix();
            // Each overlay pixel is scaled to one cell and then shifted left and up by the move
            // offset. For example, offset 2 with 20 pixel cells shifts it 40 pixels.
            m.setScale((frameWidth * pixelWidth) / frameWidth, (frameHeight * pixelHeight) / frameHeight);
            m.postTranslate(-moveOffsetX * pixelWidth, -moveOffsetY * pixelHeight);
            canvas.drawBitmap(selectionBitmap, m, bitmapPaint);
        }

        // zoom is reset after it has been applied, so the reset shows from the next pass.
        if(ProjectState.exportInProgress || zoomChanged || ProjectState.storyLoading || forceZoomReset)
        {
            zoom = 1;
        }
        // The grid bitmap is drawn after the checkerboard and the overlay, so it sits on top of
        // both.
        if (showBackground) {
            canvas.drawBitmap(currentGrid.bitmap, scaleMatrix, bitmapPaint);
        }
        if (!showingPreview)
        {

            if (gridDirty) {
                // the middle row/column gets a thick line (both neighbours when the count is odd)
                for (int hLine = 0; hLine <= frameHeight; hLine++) {
                    if (gridRowDivisor % 1 == 0 && hLine == gridRowDivisor) {
                        canvas.drawLine(0, hLine * pixelHeight, pixelWidth * frameWidth, hLine * pixelHeight, thickLinePaint);
                    } else {
                        if ((gridRowDivisor % 1) != 0 && ((hLine == Math.floor(gridRowDivisor) || hLine == Math.ceil(gridRowDivisor)))) {
                            canvas.drawLine(0, hLine * pixelHeight, pixelWidth * frameWidth, hLine * pixelHeight, thickLinePaint);
                        } else {
                            canvas.drawLine(0, hLine * pixelHeight, pixelWidth * frameWidth, hLine * pixelHeight, blueLinePaint);
                        }
                    }
                    canvas.drawLine(0, hLine * pixelHeight, pixelWidth * frameWidth, hLine * pixelHeight, blackLinePaint);
                }

                for (int vLine = 0; vLine <= frameWidth; vLine++) {
                    if (gridColumnDivisor % 1 == 0 && vLine == gridColumnDivisor) {
                        canvas.drawLine(vLine * pixelWidth, 0, vLine * pixelWidth, pixelHeight * frameHeight, thickLinePaint);
                    } else {
                        if ((gridColumnDivisor % 1) != 0 && ((vLine == Math.floor(gridColumnDivisor) || vLine == Math.ceil(gridColumnDivisor)))) {
                            canvas.drawLine(vLine * pixelWidth, 0, vLine * pixelWidth, pixelHeight * frameHeight, thickLinePaint);
                        } else {
                            canvas.drawLine(vLine * pixelWidth, 0, vLine * pixelWidth, pixelHeight * frameHeight, blueLinePaint);
                        }
                    }
                    canvas.drawLine(vLine * pixelWidth, 0, vLine * pixelWidth, pixelHeight * frameHeight, blackLinePaint);
                }
            }
        }

        // Taken while the scale and pan are still applied, so the rectangle is the visible area in
        // unzoomed canvas units, which is what handleTouch uses as its scroll offset.
        canvas.getClipBounds(clipRect);

        if(clipRect.isEmpty())
            clipRect.set(0,0, canvas.getWidth(), canvas.getHeight());

        canvas.restore();
    }
    /**
     * Written on the render thread in drawScene and read on the touch thread in handleTouch.
     */
    public Rect clipRect;
    /**
     * Reads slot 0 of framePreviews, so cacheFramePreviews must have filled it first or the
     * preview becomes null.
     */
    public void setFirstPreviewImage()
    {
        firstPreview = framePreviews[0];
    }

    /**
     * Changes only the cell counts. frameBitmap and selectionBitmap keep their old sizes, and
     * redraw rewrites frameBitmap only while the new width fits inside it.
     */
    public void setFrameSize(int w, int h) {

        this.frameWidth = w;
        this.frameHeight = h;

    }

    /**
     * Changes the current frame's speed and moves totalTime from the old duration to the new one.
     */
    public void setFrameSpeed(int duration) {
        BitmapSnapshot snapshot = FrameCache.getFrame(ProjectState.frameKeys.get(currentFrameIndex));
        subtractFrameTime(snapshot.speed);
        snapshot.speed = duration;

        FrameCache.saveFrame(snapshot.timestamp, snapshot);

        addFrameTime(duration);
    }

    public void setHighPerformance(boolean b) {
        this.highPerformance = b;
    }

    public void setIsPanning(boolean b) {
        // Makes the next touch pass the same-cell test, so a pan starts even on the cell last
        // touched.
        needsRedraw = true;
        this.panning = b;
    }

    public void setIsUpgraded(boolean b) {
        this.upgraded = b;

        // Only turning the upgrade on triggers a redraw.
        if (b)
            redraw();
    }

    public void setMusic(int index)
    {
        // prepareMusic reads this index to pick the track.
        ProjectState.selectedMusic = index;

    }
    public void setOriginalHeight(int value) {
        this.originalHeight = value;
    }

    public void setOriginalWidth(int value) {
        this.originalWidth = value;
    }

    public void setQuickMove() {
        this.quickMove = true;
    }

    public void setSquarePixels() {
        // Recomputes cells from the stored sizes instead of the parent's current size.
        onSizeChanged(originalWidth, originalHeight, 0, 0);
        this.redraw();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // Drawing happens on RenderThread through the holder, so the view's own onDraw pass is
        // switched off.
        setWillNotDraw(true);

        Handler handler = new Handler();
        // The 250 ms delay gives the new surface time to become valid before the thread draws to
        // it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestRedraw();

                RenderThread t = renderThread;
                if(t.paused) {
                    t.setPaused(false);

                } else {
                    t.running = true;

                    // A new thread starts on the first surface creation, or in place of one that
                    // has ended, which cannot start again. A paused thread is resumed instead.
                    if (t.getState() == Thread.State.TERMINATED) {
                         renderThread = new RenderThread(t.surfaceHolder);
                         renderThread.running = true;
                    }
                    if (renderThread.getState() == Thread.State.NEW)
                         renderThread.start();

                }
            }
        }, 250);

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The thread is paused rather than stopped, so surfaceCreated can resume the same thread
        // later.
        pauseRenderThread();

    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    /**
     * Consumes only double taps and declines every other gesture, so handleTouch skips background
     * painting on a double tap and nothing else.
     */
    public class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        public GestureHandler() {

        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {


            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                               float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(
                MotionEvent e1,
                MotionEvent e2,
                float distanceX,
                float distanceY) {


            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return false;
        }

    }
    /**
     * Rebuilds the overlay from selectionMask, showing set cells in the moving colour during a
     * move and in the selection colour otherwise. If the mask is larger than the frame, setPixels
     * throws; the exception is printed and logged with the sizes, and the overlay stays clear.
     */
    public void invalidateSelectionBitmap() {
        int width = selectionMask.bitmap.getWidth();
        int height = selectionMask.bitmap.getHeight();
        selectionBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(selectionBitmap);
        Paint paint = new Paint();
        paint.setColor(res.getColor(R.color.clear));
        canvas.drawRect(0,0, frameWidth, frameHeight, paint);
        int[] mColors = new int[width * height];

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (selectionMask.isPixelSet(x, y)) {
                    if (moving) {
                        mColors[x + (width * y)] = res.getColor(R.color.moving);
                    } else {
                        mColors[x + (width * y)] = res.getColor(R.color.selection);
                    }
                } else {
                    mColors[x + (width * y)] = res.getColor(R.color.clear);
                }
            }
        }

        // update the image on the canvas.
        try
        {
            if(selectionBitmap != null)
                selectionBitmap.setPixels(mColors, 0, width, 0, 0, width, height);
        }catch (Exception e)
        {
            e.printStackTrace();
            BitmapUtil.logError("Error", "invalidateSelectionBitmap", "pixels size : " + mColors.length + ", mFrameWidth : " + frameWidth + ", mFrameHeight : " + frameHeight);

        }

        requestRedraw();
    }

    /**
     * Applies a move to the current frame and leaves selection and move modes. Selected source
     * cells become highlightColor unless quickMove is set, then every mask cell found at the
     * current position plus the offset is copied over. For example, with offset (1, 0), cell 4
     * takes the colour of mask cell 5, so the content shifts one cell left.
     */
    public void commitMove() {
        moving = false;
        selecting = false;

        BitmapSnapshot bitmap = FrameCache.getFrame(ProjectState.frameKeys.get(currentFrameIndex));

        BitmapSnapshot undoBitmap = new BitmapSnapshot();
        undoBitmap.speed = bitmap.speed;
        undoBitmap.bitmap = bitmap.bitmap;

        undoLog.push("3|" + getCurrentFrameNumber());
        undoFrames.push(undoBitmap);

        int[] colors = new int[frameWidth * frameHeight];

        for (int x = 0; x < frameWidth; x++) {
            for (int y =0; y < frameHeight; y++) {
                colors[x + (frameWidth * y)] = bitmap.getPixel(x, y);

                if (!quickMove && selectionMask.isPixelSet(x, y)) {
                    colors[x + (frameWidth * y)] = highlightColor;
                }

                // Reads are kept inside the grid, and only non-transparent mask cells overwrite,
                // so cells that move in from outside the selection keep their frame colour.
                if (x + moveOffsetX >= 0 && y + moveOffsetY >= 0 && x + moveOffsetX < frameWidth && y + moveOffsetY < frameHeight && selectionMask.getPixel(x + moveOffsetX, y + moveOffsetY) != Color.TRANSPARENT) {
                    colors[x + (frameWidth * y)] = selectionMask.getPixel(x + moveOffsetX, y + moveOffsetY);
                }
            }
        }

        Bitmap newBitmap = Bitmap.createBitmap(colors, 0, frameWidth, frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        bitmap.bitmap = newBitmap;

        // The rebuilt bitmap replaces the old one, and the undo copy above still holds the old
        // one.
        FrameCache.saveFrame(bitmap.timestamp, bitmap);
        if (!quickMove)
            floatMask.bitmap = selectionMask.bitmap;

        quickMove = false;

        selectionMask.reset();
        tempMask.reset();
        this.clipMask.reset();

        gridDirty = true;

        redraw();
    }

    /**
     * Switches from selecting to moving with zero offsets, records the frame for undo as a move,
     * then redraws so the selected cells show as lifted before the overlay is repainted in the
     * moving colour.
     */
    public void startMove() {
        floatMask.reset();

        selecting = false;
        this.moving = true;
        
        gridDirty = true;

        moveOffsetX = 0;
        moveOffsetY = 0;
        
        BitmapSnapshot undoFrame = new BitmapSnapshot();

        undoFrame.speed = FrameCache.getFrame(ProjectState.frameKeys.get(currentFrameIndex)).speed;
        undoFrame.bitmap = FrameCache.getFrame(ProjectState.frameKeys.get(currentFrameIndex)).bitmap;
  
        undoLog.push("3|" + getCurrentFrameNumber());
        undoFrames.push(undoFrame);

        redraw();
        
        invalidateSelectionBitmap();
    }

    /**
     * Copies a 1-based inclusive range. For example, 2..4 gives an offset of 2 and reads
     * zero-based keys 1, 2 and 3. Any earlier clipboard contents are cleared first.
     */
    public void copyFrames(int startFrameNumber, int endFrameNumber) {

        if (clipboard != null) {
            clipboard.clear();
        }

        int offset = endFrameNumber - startFrameNumber;

        for (int i = 0; i <= offset; i++) {

            BitmapSnapshot frame = FrameCache.getFrame(ProjectState.frameKeys.get(startFrameNumber + i - 1));

            clipboard.add(new BitmapSnapshot());
            clipboard.get(i).bitmap = frame.bitmap;
            clipboard.get(i).speed = frame.speed;

         }

        gridDirty = true;
    }

    /**
     * Overwrites the existing frames starting at zero-based index pasteToFrameNumber with the
     * clipboard's bitmaps and speeds. No frames are added here, so every target must already
     * exist. The targets are saved first, from last to first, so undo pops them in order.
     */
    public void pasteFrames(int pasteToFrameNumber) {
        for (int i = clipboard.size() - 1; i >= 0; i--) {
            BitmapSnapshot undoFrame = new BitmapSnapshot();
            BitmapSnapshot currentFrame = FrameCache.getFrame(ProjectState.frameKeys.get(pasteToFrameNumber + i));

            undoFrame.speed = currentFrame.speed;
            undoFrame.bitmap = currentFrame.bitmap;
            undoFrames.push(undoFrame);
        }

        String multiplePastedFrames = "";

        for (int i = 0; i < clipboard.size(); i++) {
            // Builds the zero-based index list that undo case 9 reads back, for example "4-5-6-"
            // for three frames pasted at 4.
            multiplePastedFrames += (pasteToFrameNumber + i) + "-";

            BitmapSnapshot pasteTarget = FrameCache.getFrame(ProjectState.frameKeys.get(pasteToFrameNumber + i));

            pasteTarget.bitmap = clipboard.get(i).bitmap;

            int clipboardTime = clipboard.get(i).speed;

            // Moves totalTime from each target's old duration to the pasted one.
            subtractFrameTime(pasteTarget.speed);
            addFrameTime(clipboardTime);

            pasteTarget.speed = clipboard.get(i).speed;

            FrameCache.saveFrame(pasteTarget.timestamp, pasteTarget);
        }

        undoLog.push("9|" + pasteToFrameNumber + "|" + multiplePastedFrames);

        gridDirty = true;
        redraw();
    }

    /**
     * Appends a blank frame with speed 1 and makes it current. The log entry records the old frame
     * count, which is exactly the new frame's index, so undo can remove it.
     */
    public void addFrame() {
        System.gc();

        undoLog.push("10|" + getCurrentFrameNumber() + "|" + getTotalNumberOfFrames());

        currentFrameIndex = getTotalNumberOfFrames();
        ProjectState.totalTime += 1000f;

        BitmapSnapshot undoFrame = new BitmapSnapshot();
        ProjectState.frameKeys.add(undoFrame.timestamp);
        undoFrame.speed = 1;

        FrameCache.saveFrame(undoFrame.timestamp, undoFrame);

        gridDirty = true;
        redraw();

    }

    /**
     * Inserts a blank frame with speed 1 at a zero-based index. It does not change the current
     * frame or redraw.
     */
    public void insertFrame(int frameToInsertBy) {

        // Logged as an insert, so undo removes this frame rather than the last one.
        undoLog.push("4|" + (frameToInsertBy + 1));
        ProjectState.totalTime += 1000f;

        BitmapSnapshot undoFrame = new BitmapSnapshot();
        ProjectState.frameKeys.add(frameToInsertBy, undoFrame.timestamp);
        undoFrame.speed = 1;

        FrameCache.saveFrame(undoFrame.timestamp, undoFrame);

        gridDirty = true;
    }

    /**
     * Same as the single-frame version, but for the given zero-based index.
     */
    public void setFrameSpeed(int time, int index) {
        BitmapSnapshot snapshot = FrameCache.getFrame(ProjectState.frameKeys.get(index));
        subtractFrameTime(snapshot.speed);

        snapshot.speed = time;

        addFrameTime(time);

        FrameCache.saveFrame(snapshot.timestamp, snapshot);
    }


   /**
    * Each loop sleeps 10 ms. When paused it sleeps another 150 ms and skips drawing; otherwise,
    * while redrawPending is set and the surface is valid, it locks a hardware canvas and draws the
    * scene while holding the holder's lock. If posting the canvas fails, running is cleared and
    * the thread ends, and later calls replace it.
    */
   public class RenderThread extends Thread {
        public boolean paused = false;
        public final SurfaceHolder surfaceHolder;
        /**
         * Starts false, so callers set it to true before start; otherwise run exits at once.
         */
        public boolean running;


        public RenderThread(SurfaceHolder surfaceHolder) {
            this.surfaceHolder = surfaceHolder;
            running = false;
        }

        public void setPaused(boolean shouldPause) {
            synchronized (surfaceHolder) {
                paused = shouldPause;
            }
        }

        @Override
        public void run() {
            Canvas canvas;

            while(running) {

                try {
                    Thread.sleep(10);
                }catch(Exception e)
                {
                    e.printStackTrace();
                }

                if (paused) {
                    // go asleep
                    try{
                        Thread.sleep(150);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                canvas = null;

                try {
                    if (redrawPending && surfaceHolder.getSurface().isValid()) {
                        canvas = surfaceHolder.lockHardwareCanvas();
                        // Drawing holds the same lock as setPaused, so pausing waits for a frame
                        // in progress to finish.
                        synchronized (surfaceHolder) {
                            if (canvas != null && surfaceHolder.getSurface().isValid()) {
                                drawScene(canvas);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Posting happens in finally, so a locked canvas is released even when drawing
                    // throws.
                    if (canvas != null) {
                        try {
                            surfaceHolder.unlockCanvasAndPost(canvas);
                        } catch (Exception e) {
                            running = false;
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Touch position minus the current pan at ACTION_DOWN, used so later move events set the pan
     * relative to where the drag began.
     */
    public float panStartX = 0f;
    public float panStartY = 0f;
    /**
     * Half the row and column counts, set in onSizeChanged. An odd count gives a value ending in
     * .5, which makes both middle lines thick.
     */
    public double gridRowDivisor = 0.0;
    public double gridColumnDivisor = 0.0;

    // Iterative four-way flood fill using an explicit stack of cell coordinates.
    public int[][] floodFill(int x, int y, int oldColor, int newColor, int pixels[][]) {
        // When the colours are equal, recoloured cells would still match oldColor and be pushed
        // again without end.
        if (oldColor == newColor) {
            return pixels;
        }

        int top;
        final int west = pixels.length - 1;
        final int south = pixels[0].length - 1;
        // place is the index of the top entry, and -1 means the stack is empty.
        int[][] stack = new int[(south + 1) * (west + 1)][2];
        int place = 0;
        stack[place][0] = x;
        stack[place][1] = y;
        // The start cell is recoloured before the loop, so its neighbours cannot push it back.
        pixels[x][y] = newColor;

        while (place >= 0) {
            top = place;
            x = stack[top][0];
            y = stack[top][1];
            place--;

            if (x > 0 && pixels[x - 1][y] == oldColor) {
                pixels[x - 1][y] = newColor;
                place++;
                stack[place][0] = x - 1;
                stack[place][1] = y;
            }
            if (x < west && pixels[x + 1][y] == oldColor) {
                pixels[x + 1][y] = newColor;
                place++;
                stack[place][0] = x + 1;
                stack[place][1] = y;
            }
            if (y > 0 && pixels[x][y - 1] == oldColor) {
                pixels[x][y - 1] = newColor;
                place++;
                stack[place][0] = x;
                stack[place][1] = y - 1;
            }
            if (y < south && pixels[x][y + 1] == oldColor) {
                pixels[x][y + 1] = newColor;
                place++;
                stack[place][0] = x;
                stack[place][1] = y + 1;
            }
        }

        return pixels;
    }


    /**
     * Parses "a,r,g,b" in decimal, alpha first. For example, "255,255,0,0" gives opaque red. Fewer
     * than four parts throws.
     */
    public final int parseArgb(String color) {
        String[] rgb = color.split("[,]");
        return Color.argb(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]), Integer.parseInt(rgb[3]));
    }

    /**
     * Takes a 1-based frame number and clamps a number above the frame count to the last frame.
     * For example, 9 with 5 frames reads index 4.
     */
    public int getFrameSpeedAt(int index) {
        if (index > getTotalNumberOfFrames()) {
            index = getTotalNumberOfFrames();
        }

        if (index < 0) {
            index = 0;
        }

        return FrameCache.getFrame(ProjectState.frameKeys.get(index - 1)).speed;
    }

    /**
     * Maps the old two-digit palette index: 0 to 32 are fixed resource colours, 33 to 40 the
     * project palette and 41 to 48 the custom colours, the last two groups stored as "a,r,g,b"
     * strings.
     */
    public int paletteColor(int index) {
        // Any index outside 0 to 48 returns this 0, the same value as Color.TRANSPARENT.
        int color = 0;
        if (index <= 32) {
            switch (index) {
                case 0:
                    color = res.getColor(R.color.clear);
                    break;
                case 1:
                    color = res.getColor(R.color.white);
                    break;
                case 2:
                    color = res.getColor(R.color.silver);
                    break;
                case 3:
                    color = res.getColor(R.color.gray);
                    break;
                case 4:
                    color = res.getColor(R.color.black);
                    break;
                case 5:
                    color = res.getColor(R.color.red);
                    break;
                case 6:
                    color = res.getColor(R.color.maroon);
                    break;
                case 7:
                    color = res.getColor(R.color.yellow);
                    break;
                case 8:
                    color = res.getColor(R.color.olive);
                    break;
                case 9:
                    color = res.getColor(R.color.lime);
                    break;
                case 10:
                    color = res.getColor(R.color.green);
                    break;
                case 11:
                    color = res.getColor(R.color.aqua);
                    break;
                case 12:
                    color = res.getColor(R.color.teal);
                    break;
                case 13:
                    color = res.getColor(R.color.blue);
                    break;
                case 14:
                    color = res.getColor(R.color.navy);
                    break;
                case 15:
                    color = res.getColor(R.color.fuchsia);
                    break;
                case 16:
                    color = res.getColor(R.color.purple);
                    break;
                case 17:
                    color = res.getColor(R.color.brown);
                    break;
                case 18:
                    color = res.getColor(R.color.orange);
                    break;
                case 19:
                    color = res.getColor(R.color.orange1);
                    break;
                case 20:
                    color = res.getColor(R.color.orange2);
                    break;
                case 21:
                    color = res.getColor(R.color.red1);
                    break;
                case 22:
                    color = res.getColor(R.color.purple1);
                    break;
                case 23:
                    color = res.getColor(R.color.purple2);
                    break;
                case 24:
                    color = res.getColor(R.color.blue1);
                    break;
                case 25:
                    color = res.getColor(R.color.blue2);
                    break;
                case 26:
                    color = res.getColor(R.color.blue3);
                    break;
                case 27:
                    color = res.getColor(R.color.green1);
                    break;
                case 28:
                    color = res.getColor(R.color.green2);
                    break;
                case 29:
                    color = res.getColor(R.color.green3);
                    break;
                case 30:
                    color = res.getColor(R.color.yellow1);
                    break;
                case 31:
                    color = res.getColor(R.color.yellow2);
                    break;
                case 32:
                    color = res.getColor(R.color.yellow3);
                    break;
            }
        } else if (index >= 33 && index <= 48) {
            switch (index) {
                case 33:
                    color = parseArgb(ProjectState.paletteColor1);
                    break;
                case 34:
                    color = parseArgb(ProjectState.paletteColor2);
                    break;
                case 35:
                    color = parseArgb(ProjectState.paletteColor3);
                    break;
                case 36:
                    color = parseArgb(ProjectState.paletteColor4);
                    break;
                case 37:
                    color = parseArgb(ProjectState.paletteColor5);
                    break;
                case 38:
                    color = parseArgb(ProjectState.paletteColor6);
                    break;
                case 39:
                    color = parseArgb(ProjectState.paletteColor7);
                    break;
                case 40:
                    color = parseArgb(ProjectState.paletteColor8);
                    break;
                case 41:
                    color = parseArgb(ProjectState.customColor1);
                    break;
                case 42:
                    color = parseArgb(ProjectState.customColor2);
                    break;
                case 43:
                    color = parseArgb(ProjectState.customColor3);
                    break;
                case 44:
                    color = parseArgb(ProjectState.customColor4);
                    break;
                case 45:
                    color = parseArgb(ProjectState.customColor5);
                    break;
                case 46:
                    color = parseArgb(ProjectState.customColor6);
                    break;
                case 47:
                    color = parseArgb(ProjectState.customColor7);
                    break;
                case 48:
                    color = parseArgb(ProjectState.customColor8);
                    break;
            }
        }

        return color;
    }

    /**
     * Sets the cell size so the grid fits the new size, then shrinks the view's layout to whole
     * cells and centres it in the parent. Callers also invoke it directly with the parent's size
     * after the grid changes. The parent must be a LinearLayout with layout params already set.
     */
    @Override
    public void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {


        // calculate the sizes of the pixels based on the new height and width.
        if (ProjectState.isPremium) {
            // Premium mode uses square cells of the smaller side. For example, 1080 by 1500 with a
            // 16 by 16 grid gives 67 and 93, so both become 67; outside premium mode the cells
            // stay 67 by 93.
            if(!showBackground)
            {
                // Both operands are ints, so the division truncates before the result is stored as
                // a float.
                pixelWidth = newWidth / ProjectState.gridColumns;
                pixelHeight = newHeight / ProjectState.gridRows;
            }else {
                pixelWidth = newWidth / currentGrid.width;
                pixelHeight = newHeight / currentGrid.height;
            }

            if (pixelWidth < pixelHeight) {
                pixelHeight = pixelWidth;
            } else {
                pixelWidth = pixelHeight;
            }
        } else {
            pixelWidth = newWidth / frameWidth;
            pixelHeight = newHeight / frameHeight;
        }

        scaleMatrix = new Matrix();
        scaleMatrix.setScale(pixelWidth, pixelHeight);

        gridRowDivisor = (double) frameHeight / 2;
        gridColumnDivisor = (double) frameWidth / 2;

        // The view is sized to a whole number of cells. For example, 67 pixel cells across 16
        // columns make it 1072 pixels wide, and the parent's centring spreads the leftover space
        // evenly.
        this.getLayoutParams().width = ((int) pixelWidth) * frameWidth;
        this.getLayoutParams().height = ((int) pixelHeight) * frameHeight;

        ((LinearLayout) this.getParent()).setGravity(Gravity.CENTER);

        this.requestLayout();

        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
    }

    /**
     * Takes a 1-based frame number and clamps it: a number above the frame count selects the last
     * frame, and 0 or below selects the first. For example, 7 with 5 frames selects index 4.
     */
    public void seekFrame(int index)
    {
        needsRedraw = true;


        if(index > ProjectState.frameKeys.size())
        {
            index = getTotalNumberOfFrames();
        }

        currentFrameIndex = index - 1;

        if (currentFrameIndex < 0) {
            currentFrameIndex = 0;
        }

        gridDirty = true;
        this.redraw();

    }

    /**
     * Rebuilds both onion skins and the current frame's display copy, then requests a repaint.
     * During a normal move, selected cells are shown in highlightColor so the selection looks
     * lifted off the frame. Any failure, such as having no frames, is printed, and a repaint is
     * still requested.
     */
    public void redraw() {
        try {
            updatePrevOnion();
            updateNextOnion();

            int[] colors = new int[frameWidth * frameHeight];

            BitmapSnapshot bitmap = FrameCache.getFrame(ProjectState.frameKeys.get(currentFrameIndex));

            for (int x = 0; x < frameWidth; x++) {
                for (int y = 0; y < frameHeight; y++) {
                    if (moving && !fastMoveMode) {
                        if (quickMove || pendingSelection) {
                            colors[x + (frameWidth * y)] = bitmap.getPixel(x, y);
                        } else {
                            // Tests for a non-zero colour in the mask, so any cell holding a
                            // colour counts as selected here.
                            if (selectionMask.getPixel(x,y) != 0) {
                                colors[x + (frameWidth * y)] = highlightColor;
                            } else {
                                colors[x + (frameWidth * y)] = bitmap.getPixel(x, y);
                            }
                        }
                    } else {
                        colors[x + (frameWidth * y)] = bitmap.getPixel(x, y);
                    }
                }
            }

            if(!showingPreview) {

                // Writing frameWidth columns into a narrower bitmap would throw, so a grid wider
                // than frameBitmap leaves the old image in place.
                if (frameBitmap != null && frameWidth <= frameBitmap.getWidth()) {
                    // handleTouch may have set frameBitmap to the stored frame's own bitmap, so
                    // the pixels are written into a mutable copy and the stored frame is left
                    // unchanged.
                    Bitmap bm = frameBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    bm.setPixels(colors, 0, frameWidth, 0, 0, frameWidth, frameHeight);

                    frameBitmap = bm;
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        requestRedraw();
    }



    /**
     * Only runs when the skin is on and a next frame exists, which is the same test drawScene uses
     * before drawing it. Otherwise the old bitmap is kept as it was.
     */
    public void updateNextOnion() {
        if (this.showNextOnion && this.currentFrameIndex < getTotalNumberOfFrames() - 1) {
            nextOnion = Bitmap.createBitmap(this.frameWidth, this.frameHeight, Bitmap.Config.ARGB_8888);

            int[] pixels = new int[this.frameWidth * this.frameHeight];

            int color;

            BitmapSnapshot frame = FrameCache.getFrame(ProjectState.frameKeys.get(this.currentFrameIndex + 1));

            for (int i = 0; i < this.frameWidth; i++) {
                for (int j = 0; j < this.frameHeight; j++) {
                    color = frame.getPixel(i, j);
                    // Halves only the alpha, so 255 becomes 127 and transparent cells stay
                    // transparent.
                    color = Color.argb(Color.alpha(color) / 2, Color.red(color), Color.green(color), Color.blue(color));
                    pixels[i + (this.frameWidth * j)] = color;
                }
            }

            if(nextOnion != null)
                nextOnion.setPixels(pixels, 0, this.frameWidth, 0, 0, this.frameWidth, this.frameHeight);

            requestRedraw();
        }
    }

    /**
     * Mirror of updateNextOnion for the previous frame, which needs the current index to be at
     * least 1.
     */
    public void updatePrevOnion() {
        int color;
        if (this.showPrevOnion && this.currentFrameIndex >= 1) {
            prevOnion = Bitmap.createBitmap(this.frameWidth, this.frameHeight, Bitmap.Config.ARGB_8888);

            int[] pixels = new int[this.frameWidth * this.frameHeight];
            BitmapSnapshot frame = FrameCache.getFrame(ProjectState.frameKeys.get(this.currentFrameIndex - 1));

            for (int i = 0; i < this.frameWidth; i++) {
                for (int j = 0; j < this.frameHeight; j++) {
                    color = frame.getPixel(i, j);
                    color = Color.argb(Color.alpha(color) / 2, Color.red(color), Color.green(color), Color.blue(color));
                    pixels[i + (this.frameWidth * j)] = color;
                }
            }


            if(prevOnion != null)
                prevOnion.setPixels(pixels, 0, this.frameWidth, 0, 0, this.frameWidth, this.frameHeight);

            requestRedraw();

        }
    }

}
