/*
 * The editor screen for one story, with the grid, tools, palette, playback, objects, imports and
 * exports all driven from here. onCreate clears the shared ProjectState and FrameCache and reads
 * the grid size before the layout is inflated. It then either makes one blank frame, restores the
 * unsaved copy, or loads the stored frames on an AsyncTask. The frames live in FrameCache, and
 * ProjectState.frameKeys gives their order; save, the unsaved copy and both export paths walk that
 * list from index 0. Edits reach changed(), which records 1-based frame numbers in markedFrames; a
 * save clears them, while onPause and the back dialog use them to keep or drop unsaved work.
 */
package com.DorleVia.PixelStudio.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.BoundedStack;
import app.FileItem;
import app.FrameCache;
import app.FramePlaybackTask;
import app.ProjectState;
import app.billing.BillingHelper;
import app.billing.BillingInventory;
import app.billing.BillingResult;
import app.billing.Purchase;
import app.bitmap.BitmapSnapshot;
import app.bitmap.SizedCanvas;
import app.dialog.FlatDialog;
import app.dialog.ObjectDialog;
import app.dialog.UpgradeDialog;
import app.draw.listeners.AdDisplayRunnable;
import app.draw.listeners.CancelClickListener;
import app.draw.listeners.CopyPasteConfirmListener;
import app.draw.listeners.DemoTutorialClickListener;
import app.draw.listeners.DialogDismissListener;
import app.draw.listeners.DismissClickListener;
import app.draw.listeners.DismissClickListener2;
import app.draw.listeners.DrawConfirmListener;
import app.draw.listeners.DrawRefreshRunnable;
import app.draw.listeners.EmptyDrawClickListener;
import app.draw.listeners.ExportClickListener;
import app.draw.listeners.FeedbackClickListener;
import app.draw.listeners.FolderBrowseListener;
import app.draw.listeners.IdleDialogClickListener;
import app.draw.listeners.IdleDrawClickListener;
import app.draw.listeners.ImportProgressHolder;
import app.draw.listeners.ImportSpriteClickListener;
import app.draw.listeners.ParentFolderListener;
import app.draw.listeners.PlayPauseClickListener;
import app.draw.listeners.PlayerLaunchListener;
import app.draw.listeners.RateAppClickListener;
import app.draw.listeners.RatingAcceptListener;
import app.draw.listeners.RatingDismissListener;
import app.draw.listeners.RedrawCanvasRunnable;
import app.draw.listeners.RefreshCanvasRunnable;
import app.draw.listeners.ShareStoryListener;
import app.draw.listeners.SizeDialogOkListener;
import app.draw.listeners.SpriteItemClickListener;
import app.draw.listeners.StoryObjectLoader;
import app.draw.listeners.SupportEmailListener;
import app.draw.listeners.TextPromptListener;
import app.draw.listeners.TipCancelListener;
import app.draw.listeners.UpgradePurchaseListener;
import app.gallery.FileListAdapter;
import app.gallery.FileRowAdapter;
import app.gallery.FrameAdapter;
import app.gallery.ImageListAdapter;
import app.gallery.ThumbnailAdapter;
import common.util.BitmapUtil;

import com.DorleVia.PixelStudio.CenteredLinearLayoutManager;
import com.DorleVia.PixelStudio.DrawView;
import com.DorleVia.PixelStudio.R;
import com.bumptech.glide.gifencoder.AnimatedGifEncoder;
import com.google.android.gms.ads.InterstitialAd;

import org.jcodec.api.transcode.PixelStore;
import org.jcodec.api.transcode.SinkImpl;
import org.jcodec.api.transcode.VideoFrameWithPacket;
import org.jcodec.common.Codec;
import org.jcodec.common.Format;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The editor. It hosts the DrawView for one story: frames, tools, palette, playback with music,
 * saving, objects, imports and exports.
 */
public class Draw extends AppCompatActivity {
    public Resources resources;
    public DrawView drawView;
    public String projectName;
    public Dialog dialog;
    public TextView frameInfoText, frameLabel, speedText, totalTimeText, dragInfoText;
    public Button pencilButton, bucketButton, colorsButton, selectButton, moveButton, playButton, pauseButton, stopButton;
    public LinearLayout arrowsLayout, moveObjectBox, drawObjectBox, toolsLayout;
    public HorizontalScrollView scrollView;
    public ProgressDialog exportProgressDialog;
    public InterstitialAd interstitialAd;
    public BillingHelper billingHelper;
    // Frame numbers changed since the last save.
    public ArrayList<Integer> markedFrames = new ArrayList<>();
    /**
     * canPlay stays false until frames exist: it is set at once for a new story, and otherwise
     * only in a load task's onPostExecute. play() returns while it is false, and onPause writes
     * the unsaved copy only when it is true. hasSaveRequested is true only while save() runs.
     */
    public boolean canPlay = false, exitAfterSave = false, hasSaveRequested = false, isExporting = false;
    /**
     * isZoomed is cleared by exitQuickMove, tutorialShown is set whenever a tip dialog opens, and
     * watermarkRemoved mirrors setUpgraded. When watermarkRemoved is true, ExportTask skips the ad
     * or rating runnable after a finished export.
     */
    public boolean isZoomed = false, tutorialShown = false, watermarkRemoved = false;
    // Name and extension of the last export in Saved.
    public String fileName, format;

    /**
     * Turns the upgrade on only for a successful purchase of "pixelstudio_upgrade". The
     * billingHelper null check makes a callback that arrives after onDestroy do nothing.
     */
    public BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            if (billingHelper != null && result.isSuccess() && purchase.sku.equals("pixelstudio_upgrade")) {
                setUpgraded(true);
            }
        }
    };

    /**
     * Reads four extras from the starting intent: storyName, newFile, loadTempStory and color. A
     * missing boolean reads as false, so such an intent is treated as a stored story.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getResources();
        Bundle extras = getIntent().getExtras();
        projectName = extras.getString("storyName");
        boolean newFile = extras.getBoolean("newFile");
        boolean loadTempStory = extras.getBoolean("loadTempStory");
        // Every project path in this class, such as the frame files, Objects and the .ps clean-up
        // in save, is built from this folder.
        ProjectState.projectDirectory = ProjectState.sdCardPath + "/PixelStudio/" + projectName;
        // The lists are shared statics that outlive the activity. Without clearing them, the
        // frames, total time and music of the previously opened story would mix into this one. The
        // cache is cleared only when one has already been made.
        ProjectState.frameKeys.clear();
        ProjectState.totalTime = 0;
        ProjectState.selectedMusic = 0;
        if (FrameCache.frameCache != null) {
            FrameCache.frameCache.frames.clear();
        }
        // DrawView takes the story's size when it is built, so a stored story's size is read from
        // its first frame first. A new story's size was set by Title.
        if (!newFile) {
            // A restore reads its header from the first line of the unsaved copy. A stored story
            // reads it from frame file 0, which save writes as Name.0.ps. If either read fails,
            // gridColumns and gridRows keep whatever values they last had.
            readStorySize(loadTempStory ? tempFile() : new File(ProjectState.projectDirectory, projectName + ".0.ps"));
        }
        setContentView(R.layout.draw);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Stored names use underscores where the title shows spaces, so "my_story" appears as "my
        // story".
        getSupportActionBar().setTitle(projectName.replace("_", " "));

        drawView = (DrawView) findViewById(R.id.drawview);
        frameLabel = (TextView) findViewById(R.id.frame_label);
        frameInfoText = (TextView) findViewById(R.id.frame_info);
        speedText = (TextView) findViewById(R.id.label3);
        totalTimeText = (TextView) findViewById(R.id.label4);
        dragInfoText = (TextView) findViewById(R.id.drag_info);
        arrowsLayout = (LinearLayout) findViewById(R.id.arrows);
        moveObjectBox = (LinearLayout) findViewById(R.id.move_object_box);
        drawObjectBox = (LinearLayout) findViewById(R.id.draw_object_box);
        toolsLayout = (LinearLayout) findViewById(R.id.tools);
        scrollView = (HorizontalScrollView) findViewById(R.id.palette_scroll);
        pencilButton = (Button) findViewById(R.id.pencil);
        bucketButton = (Button) findViewById(R.id.bucket);
        colorsButton = (Button) findViewById(R.id.colors);
        selectButton = (Button) findViewById(R.id.select);
        moveButton = (Button) findViewById(R.id.move);
        playButton = (Button) findViewById(R.id.play_button);
        pauseButton = (Button) findViewById(R.id.pause_button);
        stopButton = (Button) findViewById(R.id.stop_button);

        drawView.initStacks();
        // Bundle.getInt returns 0 when the extra is missing, so the starting colour is then 0.
        drawView.currentColor = extras.getInt("color");
        buildPalette();
        setListeners();
        pencilButton.setSelected(true);

        // A new story starts with one blank frame whose timestamp is its cache key. Marking frame
        // 1 makes leaving without a save ask first, and lets onPause keep the unsaved copy. No
        // background load runs in this case, so canPlay can be set at once.
        if (newFile) {
            new File(ProjectState.projectDirectory).mkdirs();
            BitmapSnapshot frame = new BitmapSnapshot();
            FrameCache.saveFrame(frame.timestamp, frame);
            ProjectState.frameKeys.add(frame.timestamp);
            drawView.addFrameTime(frame.speed);
            markedFrames.add(1);
            canPlay = true;
            drawView.redraw();
        } else if (loadTempStory) {
            // The restore and load tasks run off the UI thread; canPlay is set only in their
            // onPostExecute, after the frames are in place.
            new RestoreTask(this).execute();
        } else {
            new StoryLoadTask(this).execute();
        }
        refreshLayout(false);
        // post queues the runnable on the UI thread, so it runs only after onCreate has returned.
        drawView.post(new DrawRefreshRunnable(this));

        interstitialAd = new InterstitialAd(this);
        billingHelper = new BillingHelper(this, ProjectState.publicKey);
        // Setup must finish before the inventory can be queried. The upgrade state is then taken
        // from whether the inventory holds the upgrade SKU, so an inventory without it turns the
        // upgrade off.
        billingHelper.startSetup(new BillingHelper.BillingSetupListener() {
            public void onSetupFinished(BillingResult result) {
                if (billingHelper != null && result.isSuccess()) {
                    billingHelper.queryInventoryAsync(new BillingHelper.InventoryListener() {
                        public void onQueryInventoryFinished(BillingResult result, BillingInventory inventory) {
                            if (billingHelper != null && result.isSuccess()) {
                                setUpgraded(inventory.purchases.get("pixelstudio_upgrade") != null);
                            }
                        }
                    });
                }
            }
        });

        // The demo projects get their own tutorial whose ok button is replaced by
        // DemoTutorialClickListener. Every other project gets the general tip. Its cancel listener
        // also runs on ok, because the ok button set in showTipDialog calls cancel().
        SharedPreferences prefs = getSharedPreferences("PS", MODE_PRIVATE);
        if (projectName.equals("demo_simple") || projectName.equals("demo_large")) {
            if (prefs.getBoolean("showDemoTutorial", true)) {
                FlatDialog tutorial = showTipDialog(R.string.demo_tutorial);
                tutorial.findViewById(R.id.ok).setOnClickListener(new DemoTutorialClickListener(this, (CheckBox) tutorial.findViewById(R.id.show_again), tutorial));
            }
        } else if (prefs.getBoolean("showTip", true)) {
            FlatDialog tip = showTipDialog(R.string.tip);
            tip.setOnCancelListener(new TipCancelListener(this, (CheckBox) tip.findViewById(R.id.show_again)));
        }
    }

    /**
     * The ok button calls cancel rather than dismiss, so any OnCancelListener a caller sets, such
     * as the tip's show-again check, runs on ok as well as on back or an outside tap.
     */
    public FlatDialog showTipDialog(int message) {
        final FlatDialog tip = new FlatDialog(this);
        tip.setContentView(R.layout.tip_dialog);
        tip.setCancelable(true);
        ((TextView) tip.findViewById(R.id.message)).setText(message);
        tip.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tip.cancel();
            }
        });
        tutorialShown = true;
        tip.show();
        return tip;
    }

    /**
     * Holds one flag in two places with opposite sense: watermarkRemoved here and watermarkEnabled
     * in the DrawView, so upgraded true means no watermark.
     */
    public void setUpgraded(boolean upgraded) {
        watermarkRemoved = upgraded;
        drawView.watermarkEnabled = !upgraded;
        drawView.setIsUpgraded(upgraded);
    }

    /**
     * The unsaved copy sits in the PixelStudio folder itself, not in the project folder. The .ps
     * clean-up in save does not reach it, so save deletes it on its own.
     */
    public File tempFile() {
        return new File(ProjectState.sdCardPath + "/PixelStudio/_tempx$" + projectName + ".ps");
    }

    /**
     * Sets the grid size from the "speed,width,height,..." header of the file's first frame.
     */
    public static void readStorySize(File file) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String[] header = reader.readLine().split(",", 4);
            reader.close();
            ProjectState.gridColumns = Integer.parseInt(header[1]);
            ProjectState.gridRows = Integer.parseInt(header[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds 49 square swatches for palette indices 0 to 48, each 36 dp wide, so 72 px at density 2.
     * Every listener captures its own final colour, and a tap sets that colour as the current one.
     */
    public void buildPalette() {
        LinearLayout palette = (LinearLayout) findViewById(R.id.palette);
        int size = (int) (36 * resources.getDisplayMetrics().density);
        for (int i = 0; i <= 48; i++) {
            final int color = drawView.paletteColor(i);
            Button swatch = new Button(this);
            swatch.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    drawView.currentColor = color;
                }
            });
            palette.addView(swatch);
        }
    }

    public void setListeners() {
        // Touches are swallowed while playing or paused. A touch marks the frame changed only
        // outside selecting, moving, panning and the object canvas (showBackground), because those
        // modes leave the frame itself untouched until a commit.
        drawView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (drawView.playing || drawView.musicPaused) {
                    return true;
                }
                drawView.handleTouch(event);
                if (!drawView.selecting && !drawView.moving && !drawView.panning && !drawView.showBackground) {
                    changed();
                }
                return true;
            }
        });
        pencilButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deselectTool(Draw.this);
                pencilButton.setSelected(true);
            }
        });
        // deselectTool first clears both tool buttons and flood fill, so only one tool is ever
        // shown as selected.
        bucketButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deselectTool(Draw.this);
                bucketButton.setSelected(true);
                drawView.floodFillMode = true;
            }
        });
        colorsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                scrollView.setVisibility(scrollView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        // A second tap on select ends the selection through cancelMove. The first tap resets the
        // selection state and shows the move button with its "move" label.
        selectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (selectButton.isSelected()) {
                    cancelMove();
                } else {
                    selectButton.setSelected(true);
                    drawView.resetSelectionState();
                    moveButton.setText(R.string.move);
                    moveButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // The move button works in two stages. With a selection, the first tap starts the move and
        // relabels the button "done"; the next tap commits the move, ends it and marks the frame
        // changed. With no selection and no move, a tap does nothing.
        moveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (drawView.moving) {
                    drawView.commitMove();
                    cancelMove();
                    changed();
                } else if (drawView.isSelected()) {
                    drawView.startMove();
                    moveButton.setText(R.string.done);
                }
            }
        });
        findViewById(R.id.prev).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // seekFrame takes a 1-based frame number, so the previous frame is the current
                // number minus one.
                drawView.seekFrame(drawView.getCurrentFrameNumber() - 1);
                refreshLayout(false);
            }
        });
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                drawView.nextFrame();
                refreshLayout(false);
            }
        });
        findViewById(R.id.undo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                undo(true);
            }
        });
        findViewById(R.id.redo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                undo(false);
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                play(v);
            }
        });
        pauseButton.setOnClickListener(new PlayPauseClickListener(this));
        stopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stopPlayback();
            }
        });
        findViewById(R.id.place_object).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A quick move keeps the cells under the object's first position.
                drawView.setQuickMove();
                drawView.commitMove();
                changed();
                exitQuickMove();
            }
        });
        findViewById(R.id.cancel_object).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitQuickMove();
            }
        });
        findViewById(R.id.save_object).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                askObjectName();
            }
        });
        // Toggles erase mode, and the button's selected state shows whether it is on.
        findViewById(R.id.erase_object).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                drawView.eraseMode = !drawView.eraseMode;
                v.setSelected(drawView.eraseMode);
            }
        });
        findViewById(R.id.close_object).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitQuickMove();
            }
        });
    }

    /**
     * Marks the current frame as changed since the last save, and shows the new labels.
     */
    public void changed() {
        // markedFrames holds 1-based frame numbers, each at most once. The edit time is stamped
        // before the labels are refreshed.
        ProjectState.lastEditTime = System.currentTimeMillis();
        if (!markedFrames.contains(drawView.getCurrentFrameNumber())) {
            markedFrames.add(drawView.getCurrentFrameNumber());
        }
        refreshLayout(false);
    }

    /**
     * Shows the frame number, count, speed and total time. With resize, the canvas is fitted to
     * its holder again.
     */
    public void refreshLayout(boolean resize) {
        frameLabel.setText(R.string.frame);
        frameInfoText.setText(drawView.getCurrentFrameNumber() + " / " + drawView.getTotalNumberOfFrames());
        speedText.setText(getString(R.string.speed) + " " + drawView.getFrameSpeed());
        totalTimeText.setText(String.format("%.2f s", drawView.getTotalTime() / 1000f));
        LinearLayout holder = (LinearLayout) drawView.getParent();
        if (resize && holder.getWidth() > 0) {
            drawView.onSizeChanged(holder.getWidth(), holder.getHeight(), 0, 0);
            if (drawView.showBackground) {
                drawView.buildCheckerboard(drawView.frameWidth, drawView.frameHeight);
            }
        }
        drawView.redraw();
    }

    /**
     * Undoes (or with undo false, redoes) the last frame action, or the last object-canvas action
     * while an object is drawn.
     */
    public void undo(boolean undo) {
        DrawView dv = drawView;
        if (dv.showBackground) {
            if (undo) {
                stepGrid(dv.undoGridLog, dv.undoGrids, dv.redoGridLog, dv.redoGrids);
            } else {
                stepGrid(dv.redoGridLog, dv.redoGrids, dv.undoGridLog, dv.undoGrids);
            }
        } else if (undo ? dv.undo() : dv.redo()) {
            changed();
        }
    }

    /**
     * Takes the last object-canvas action off one log, restores it and records its inverse on the
     * other: "1|x|y|from|to" sets a cell, "2" swaps in the stored canvas.
     */
    public void stepGrid(BoundedStack<String> from, Stack<SizedCanvas> fromGrids, BoundedStack<String> to, Stack<SizedCanvas> toGrids) {
        if (from.size() == 0) {
            return;
        }
        SizedCanvas grid = drawView.currentGrid;
        String[] parts = from.pop().split("\\|");
        if (parts[0].equals("1")) {
            grid.setPixel(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
            to.push("1|" + parts[1] + "|" + parts[2] + "|" + parts[4] + "|" + parts[3]);
        } else {
            SizedCanvas current = new SizedCanvas(grid.width, grid.height);
            current.bitmap = grid.bitmap;
            to.push("2");
            toGrids.push(current);
            grid.bitmap = fromGrids.pop().bitmap;
        }
        drawView.redraw();
    }

    /**
     * Clears both tool buttons and flood fill; callers then select the tool they want.
     */
    public static void deselectTool(Draw draw) {
        draw.pencilButton.setSelected(false);
        draw.bucketButton.setSelected(false);
        draw.drawView.floodFillMode = false;
    }

    /**
     * Ends selecting or moving without changing the frame.
     */
    public void cancelMove() {
        selectButton.setSelected(false);
        moveButton.setVisibility(View.GONE);
        drawView.resetTools();
        drawView.moveOffsetX = 0;
        drawView.moveOffsetY = 0;
        drawView.invalidateSelectionBitmap();
        if (bucketButton.isSelected()) {
            drawView.floodFillMode = true;
        }
    }

    /**
     * Leaves placing or drawing an object and shows the frames and their controls again.
     */
    public void exitQuickMove() {
        drawView.resetTools();
        drawView.moveOffsetX = drawView.moveOffsetY = 0;
        if (drawView.showBackground) {
            drawView.resetCanvas();
        }
        drawView.resetPanZoom();
        isZoomed = false;
        selectButton.setSelected(false);
        for (View view : new View[]{frameInfoText, frameLabel, speedText, totalTimeText, colorsButton, arrowsLayout, pencilButton, bucketButton, selectButton}) {
            view.setVisibility(View.VISIBLE);
        }
        for (View view : new View[]{moveObjectBox, drawObjectBox, dragInfoText, moveButton}) {
            view.setVisibility(View.GONE);
        }
        deselectTool(this);
        pencilButton.setSelected(true);
        refreshLayout(true);
    }

    /**
     * Starts playing from the first frame, or pauses while playing.
     */
    public void play(View v) {
        if (drawView.playing) {
            drawView.pauseMusic();
            return;
        }
        if (!canPlay) {
            return;
        }
        drawView.savedIndex = drawView.currentFrameIndex;
        toolsLayout.setVisibility(View.GONE);
        arrowsLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        pauseButton.setBackgroundResource(R.drawable.pause);
        pauseButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.VISIBLE);
        drawView.prepareMusic();
        drawView.startPlayback(totalTimeText);
    }

    /**
     * Clearing both playing and musicPaused makes the next run of FramePlaybackTask return without
     * posting itself again. The music is released and set to null so a later play prepares it
     * afresh. The saved 0-based index is turned into a 1-based number: index 4 returns to frame 5.
     */
    public void stopPlayback() {
        drawView.playing = false;
        drawView.musicPaused = false;
        if (drawView.music != null) {
            drawView.music.release();
            drawView.music = null;
        }
        pauseButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);
        toolsLayout.setVisibility(View.VISIBLE);
        arrowsLayout.setVisibility(View.VISIBLE);
        drawView.seekFrame(drawView.savedIndex + 1);
        refreshLayout(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.draw_menu, menu);
        // The loop item's check mark is taken from the shared flag each time the menu is built.
        menu.findItem(R.id.action_loop_music).setChecked(ProjectState.loopMusic);
        return true;
    }

    /**
     * Branches that return true leave the frame marks alone. Add, insert, delete and paste fall
     * through to changed(), which marks the current frame. Deleting needs at least two frames, and
     * the range is recorded before the delete so undo can bring the frame back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DrawView dv = drawView;
        int id = item.getItemId();
        if (id == R.id.action_add_frame) {
            dv.addFrame();
        } else if (id == R.id.action_insert_frame) {
            dv.insertFrame(dv.currentFrameIndex);
            dv.redraw();
        } else if (id == R.id.action_delete_frame) {
            if (dv.getTotalNumberOfFrames() > 1) {
                dv.recordFrameRange(dv.currentFrameIndex, dv.currentFrameIndex);
                dv.deleteFrames(dv.currentFrameIndex, dv.currentFrameIndex);
            }
        } else if (id == R.id.action_copy_frame) {
            // Copies only the current frame (first and last are both its number). It returns early
            // because copying changes no frame.
            dv.copyFrames(dv.getCurrentFrameNumber(), dv.getCurrentFrameNumber());
            Toast.makeText(this, getString(R.string.copied), Toast.LENGTH_SHORT).show();
            return true;
        } else if (id == R.id.action_paste_frame) {
            pasteFrames();
        } else if (id == R.id.action_frame_speed) {
            // Dialog items are 0-based, so the first item sets speed 1, which FramePlaybackTask
            // shows for 1000 ms, and the second sets speed 2 (500 ms). The change is recorded for
            // undo before the speed is set.
            new AlertDialog.Builder(this).setTitle(R.string.speed).setItems(R.array.speeds, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    drawView.recordFrameChange();
                    drawView.setFrameSpeed(which + 1);
                    changed();
                }
            }).show();
            return true;
        } else if (id == R.id.action_goto_frame) {
            showGotoDialog();
            return true;
        } else if (id == R.id.action_onion_prev || id == R.id.action_onion_next) {
            item.setChecked(!item.isChecked());
            if (id == R.id.action_onion_prev) {
                dv.showPrevOnion = item.isChecked();
            } else {
                dv.showNextOnion = item.isChecked();
            }
            dv.redraw();
            return true;
        } else if (id == R.id.action_zoom_in || id == R.id.action_zoom_out) {
            // Doubles the zoom up to 8 or halves it down to 1: 4 becomes 8, 8 stays 8, and 1 stays
            // 1.
            dv.zoom = id == R.id.action_zoom_in ? Math.min(dv.zoom * 2, 8) : Math.max(dv.zoom / 2, 1);
            dv.requestRedraw();
            return true;
        } else if (id == R.id.action_pan) {
            item.setChecked(!item.isChecked());
            dv.setIsPanning(item.isChecked());
            return true;
        } else if (id == R.id.action_reset_zoom) {
            dv.resetPanZoom();
            dv.requestRedraw();
            return true;
        } else if (id == R.id.action_music) {
            new AlertDialog.Builder(this).setTitle(R.string.music).setItems(R.array.music_choices, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    // Items: none, the three tracks (music 1, 2 and 4), then a file (music 3).
                    if (which == 4) {
                        showMusicPicker();
                    } else {
                        // Items 0 to 2 pass through unchanged and item 3 becomes music 4, which
                        // matches the numbering in ProjectState where 3 is the picked file.
                        drawView.setMusic(which == 3 ? 4 : which);
                    }
                }
            }).show();
            return true;
        } else if (id == R.id.action_loop_music) {
            item.setChecked(!item.isChecked());
            ProjectState.loopMusic = item.isChecked();
            return true;
        } else if (id == R.id.action_save) {
            save();
            return true;
        } else if (id == R.id.action_export) {
            showExportDialog();
            return true;
        } else if (id == R.id.action_new_object) {
            showSizeDialog();
            return true;
        } else if (id == R.id.action_objects) {
            checkObjectsAndLoad(projectName, false);
            return true;
        } else if (id == R.id.action_import_sprites) {
            showImportSpriteDialog();
            return true;
        } else if (id == R.id.action_import_project) {
            showImportProjectDialog();
            return true;
        } else if (id == R.id.action_upgrade) {
            new UpgradeDialog(this, new UpgradePurchaseListener(this)).show();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
        changed();
        return true;
    }

    /**
     * Pastes the copied frames over the current frame and the ones after it, adding frames at the
     * end when the copy runs past it. Undo takes the paste and the added frames back together.
     */
    public void pasteFrames() {
        DrawView dv = drawView;
        if (dv.getSizeOfCopiedFrames() == 0) {
            return;
        }
        int pasteTo = dv.currentFrameIndex;
        int added = Math.max(0, pasteTo + dv.getSizeOfCopiedFrames() - dv.getTotalNumberOfFrames());
        for (int i = 0; i < added; i++) {
            dv.insertFrame(dv.getTotalNumberOfFrames());
        }
        dv.recordRepeat(added - 1);
        dv.pasteFrames(pasteTo);
    }

    /**
     * The adapter gets the frame count and a callback holding the input, and the list opens
     * scrolled to the current index. Ok parses a 1-based frame number. Text that is not a number
     * shows a toast and keeps the dialog open.
     */
    public void showGotoDialog() {
        final FlatDialog gotoDialog = new FlatDialog(this);
        gotoDialog.setContentView(R.layout.goto_dialog);
        final EditText input = (EditText) gotoDialog.findViewById(R.id.goto_input);
        input.setOnClickListener(new IdleDrawClickListener(this));
        RecyclerView frames = (RecyclerView) gotoDialog.findViewById(R.id.goto_frames);
        int itemWidth = (int) (96 * resources.getDisplayMetrics().density);
        frames.setLayoutManager(new CenteredLinearLayoutManager(this, resources.getDisplayMetrics().widthPixels, itemWidth));
        frames.setAdapter(new FrameAdapter(drawView.getTotalNumberOfFrames(), false, new GotoFrameCallback(input)));
        frames.scrollToPosition(drawView.currentFrameIndex);
        gotoDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    drawView.seekFrame(Integer.parseInt(input.getText().toString().trim()));
                    refreshLayout(false);
                    gotoDialog.dismiss();
                } catch (NumberFormatException e) {
                    Toast.makeText(Draw.this, getString(R.string.enter_frame_number), Toast.LENGTH_SHORT).show();
                }
            }
        });
        gotoDialog.show();
    }

    /**
     * Lists folders and .mp3 files from the storage root; a picked file becomes the music.
     */
    public void showMusicPicker() {
        final FlatDialog picker = new FlatDialog(this);
        picker.setContentView(R.layout.file_picker);
        final TextView currentFolder = (TextView) picker.findViewById(R.id.currentDir);
        final ListView list = (ListView) picker.findViewById(R.id.listView);
        final Stack<String> path = new Stack<>();
        path.push(ProjectState.sdCardPath);
        listMusic(list, currentFolder, path.peek());
        list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                String item = (String) list.getItemAtPosition(position);
                if (item.endsWith(".mp3")) {
                    ProjectState.musicFilePath = item;
                    drawView.setMusic(3);
                    picker.dismiss();
                } else {
                    path.push(item);
                    listMusic(list, currentFolder, item);
                }
            }
        });
        picker.findViewById(R.id.up).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (path.size() > 1) {
                    path.pop();
                    listMusic(list, currentFolder, path.peek());
                }
            }
        });
        picker.show();
    }

    /**
     * A folder that cannot be listed gives null and so shows as empty. Entries are full paths,
     * sorted as strings.
     */
    public void listMusic(ListView list, TextView currentFolder, String folder) {
        ArrayList<String> files = new ArrayList<>();
        File[] found = new File(folder).listFiles();
        if (found != null) {
            for (File f : found) {
                if (f.isDirectory() || f.getName().endsWith(".mp3")) {
                    files.add(f.toString());
                }
            }
        }
        Collections.sort(files);
        currentFolder.setText(folder);
        list.setAdapter(new FileListAdapter(this, files));
    }

    /**
     * Writes every frame as PixelStudio/Name/Name.i.ps and the first frame as the project's
     * thumbnail, and drops the kept unsaved copy.
     */
    public boolean save() {
        hasSaveRequested = true;
        boolean saved = true;
        try {
            File dir = new File(ProjectState.projectDirectory);
            dir.mkdirs();
            for (File f : dir.listFiles()) {
                if (f.getName().endsWith(".ps")) {
                    f.delete();
                }
            }
            for (int i = 0; i < ProjectState.frameKeys.size(); i++) {
                writeText(new File(dir, projectName + "." + i + ".ps"), BitmapUtil.serialize(FrameCache.getFrame(ProjectState.frameKeys.get(i))));
            }
            Bitmap first = FrameCache.getFrame(ProjectState.frameKeys.get(0)).bitmap;
            int scale = Math.max(1, 400 / Math.max(first.getWidth(), first.getHeight()));
            File thumbnails = new File(ProjectState.sdCardPath + "/PixelStudio/thumbnails");
            thumbnails.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(thumbnails, projectName + ".jpg"));
            Bitmap.createScaledBitmap(first, first.getWidth() * scale, first.getHeight() * scale, false).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            tempFile().delete();
            markedFrames.clear();
            Toast.makeText(this, getString(R.string.saved), Toast.LENGTH_SHORT).show();
            // After 45 s with no edit the ad, or else the rate dialog, is offered.
            if (getSharedPreferences("PS", MODE_PRIVATE).getBoolean("showRatingDialog", true)) {
                drawView.postDelayed(new AdDisplayRunnable(this, false), 45000);
            }
        } catch (Exception e) {
            e.printStackTrace();
            saved = false;
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
        hasSaveRequested = false;
        return saved;
    }

    /**
     * Replaces any existing content of the file; the text is written with FileWriter's default
     * charset.
     */
    public static void writeText(File file, String text) throws IOException {
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }

    /**
     * Keeps unsaved work as PixelStudio/_tempx$Name.ps, all frames in one file, so Title can
     * offer to restore it.
     */
    public void writeTempStory() {
        StringBuilder frames = new StringBuilder();
        for (int i = 0; i < ProjectState.frameKeys.size(); i++) {
            frames.append(i == 0 ? "" : "~").append(BitmapUtil.serialize(FrameCache.getFrame(ProjectState.frameKeys.get(i))));
        }
        try {
            writeText(tempFile(), frames.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Playback stops before the copy is taken. The copy is written only when there are unsaved
     * marks and the story has loaded (canPlay), so a load still running cannot leave a partial
     * frame list as the copy.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (drawView.playing || drawView.musicPaused) {
            stopPlayback();
        }
        if (!markedFrames.isEmpty() && canPlay) {
            writeTempStory();
        }
    }

    @Override
    public void onDestroy() {
        // The helper is set to null so billing callbacks that arrive later see null and do
        // nothing.
        super.onDestroy();
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        billingHelper = null;
    }

    /**
     * Back leaves the editor for Title, first asking to save unsaved work.
     */
    @Override
    public void onBackPressed() {
        if (drawView.playing || drawView.musicPaused) {
            stopPlayback();
        } else if (moveObjectBox.getVisibility() == View.VISIBLE || drawObjectBox.getVisibility() == View.VISIBLE) {
            exitQuickMove();
        } else if (!markedFrames.isEmpty()) {
            new AlertDialog.Builder(this).setMessage(R.string.save_changes).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    exitAfterSave = true;
                    if (save()) {
                        openTitle();
                    }
                }
            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    markedFrames.clear();
                    tempFile().delete();
                    openTitle();
                }
            }).setNeutralButton(R.string.cancel, null).show();
        } else {
            openTitle();
        }
    }

    /**
     * finish keeps the editor off the back stack, so back on Title does not return here.
     */
    public void openTitle() {
        startActivity(new Intent(this, Title.class));
        finish();
    }

    // ---------------------------------------------------------------- objects

    public void showSizeDialog() {
        FlatDialog sizeDialog = new FlatDialog(this);
        sizeDialog.setContentView(R.layout.size_dialog);
        EditText width = (EditText) sizeDialog.findViewById(R.id.width);
        EditText height = (EditText) sizeDialog.findViewById(R.id.height);
        width.setOnClickListener(new IdleDialogClickListener(this));
        ((TextView) sizeDialog.findViewById(R.id.maxsize)).setText(getString(R.string.max_object_size, ProjectState.gridColumns + "x" + ProjectState.gridRows));
        sizeDialog.findViewById(R.id.ok).setOnClickListener(new SizeDialogOkListener(this, width, height, sizeDialog));
        sizeDialog.findViewById(R.id.cancel).setOnClickListener(new CancelClickListener(this, sizeDialog));
        sizeDialog.show();
    }

    /**
     * The field is filled with the current object name if there is one. Spaces become underscores
     * before the check, so "my cat" is saved as "my_cat". An empty or invalid name, or a failed
     * image save, shows a toast and leaves object mode on.
     */
    public void askObjectName() {
        final EditText input = new EditText(this);
        if (drawView.getSpriteName() != null) {
            input.setText(drawView.getSpriteName());
        }
        new AlertDialog.Builder(this).setTitle(R.string.object_name).setView(input).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                String name = input.getText().toString().trim().replace(" ", "_");
                if (name.equals("") || !ProjectState.validateName(name).equals("")) {
                    Toast.makeText(Draw.this, getString(R.string.invalid_file_name), Toast.LENGTH_SHORT).show();
                    return;
                }
                new File(ProjectState.projectDirectory + "/Objects").mkdirs();
                if (!drawView.saveObjectImage(name, projectName)) {
                    Toast.makeText(Draw.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(Draw.this, getString(R.string.object_saved), Toast.LENGTH_SHORT).show();
                exitQuickMove();
            }
        }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * An object counts as present in either of its two stored forms: Name.object.png or a
     * Name.object file.
     */
    public boolean objectExists(String name) {
        File objects = new File(ProjectState.sdCardPath + "/PixelStudio/" + projectName + "/Objects/");
        return new File(objects, name + ".object.png").exists() || new File(objects, name + ".object").exists();
    }

    /**
     * Lists the objects of a project; with restoring, from another project, to copy one in.
     */
    public void checkObjectsAndLoad(String project, boolean restoring) {
        new ObjectLoadTask(this, project, restoring).execute();
    }

    /**
     * The last part of the path is taken as the project name, so ".../PixelStudio/Forest" lists
     * the objects of Forest.
     */
    public static void loadObjects(Draw draw, String path, boolean restoring) {
        draw.checkObjectsAndLoad(new File(path).getName(), restoring);
    }

    /**
     * Copies an object of another project into this one and places it.
     */
    public void loadObject(String name, String project) {
        File from = new File(ProjectState.sdCardPath + "/PixelStudio/" + project + "/Objects/");
        File to = new File(ProjectState.projectDirectory + "/Objects/");
        to.mkdirs();
        try {
            for (File f : from.listFiles()) {
                if (f.getName().equals(name + ".png") || f.getName().equals(name + ".object")) {
                    OutputStream out = new FileOutputStream(new File(to, f.getName()));
                    copy(f, out);
                    out.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        new StoryObjectLoader(new ObjectLoadTask(this, projectName, false)).loadObject(name);
    }

    /**
     * Opens an object in the object canvas to edit it.
     */
    public void loadItem(String item, Dialog itemDialog) {
        itemDialog.dismiss();
        Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(ProjectState.projectDirectory + "/Objects/" + item + ".png");
        if (bitmap == null) {
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }
        deselectTool(this);
        drawView.resetPanZoom();
        for (View view : new View[]{frameInfoText, frameLabel, speedText, totalTimeText, arrowsLayout, scrollView}) {
            view.setVisibility(View.GONE);
        }
        drawObjectBox.setVisibility(View.VISIBLE);
        dragInfoText.setVisibility(View.VISIBLE);
        dragInfoText.setText(resources.getString(R.string.draw_an_object_info));
        drawView.resetAndLoad(bitmap);
        drawView.spriteName = item.endsWith(".object") ? item.substring(0, item.indexOf('.')) : item;
    }

    /**
     * Only wires the dialog: the file row is filled through TextPromptListener, and
     * ImportSpriteClickListener gets the rows, columns, base name, file and error fields on ok.
     */
    public void showImportSpriteDialog() {
        FlatDialog importDialog = new FlatDialog(this);
        importDialog.setContentView(R.layout.import_sprite_dialog);
        EditText rows = (EditText) importDialog.findViewById(R.id.rows);
        EditText columns = (EditText) importDialog.findViewById(R.id.columns);
        EditText baseName = (EditText) importDialog.findViewById(R.id.base_name);
        TextView file = (TextView) importDialog.findViewById(R.id.import_file);
        TextView error = (TextView) importDialog.findViewById(R.id.errormessage);
        baseName.setOnClickListener(new EmptyDrawClickListener(this));
        importDialog.findViewById(R.id.choose_file).setOnClickListener(new TextPromptListener(this, file));
        importDialog.findViewById(R.id.ok).setOnClickListener(new ImportSpriteClickListener(this, rows, error, columns, file, baseName, importDialog));
        importDialog.findViewById(R.id.cancel).setOnClickListener(new DismissClickListener(this, importDialog));
        importDialog.show();
    }

    public interface FilePickListener {
        void onFilePicked(String fullPath);
    }

    /**
     * Lists folders and PNG files from the storage root; a picked PNG goes to the listener.
     */
    public static void showFilePicker(Draw draw, FilePickListener listener) {
        FlatDialog picker = new FlatDialog(draw);
        picker.setContentView(R.layout.file_picker);
        TextView currentFolder = (TextView) picker.findViewById(R.id.currentDir);
        ListView list = (ListView) picker.findViewById(R.id.listView);
        Stack<String> path = new Stack<>();
        path.push(ProjectState.sdCardPath);
        currentFolder.setText(ProjectState.sdCardPath);
        ArrayList<String> files = new ArrayList<>();
        File[] found = new File(ProjectState.sdCardPath).listFiles();
        if (found != null) {
            for (File f : found) {
                if (f.isDirectory() || f.getName().endsWith(".png") || f.getName().endsWith(".PNG")) {
                    files.add(f.toString());
                }
            }
        }
        Collections.sort(files);
        list.setAdapter(new FileRowAdapter(draw, files));
        list.setOnItemClickListener(new FolderBrowseListener(draw, list, listener, picker, currentFolder, path));
        picker.findViewById(R.id.up).setOnClickListener(new ParentFolderListener(draw, path, currentFolder, list));
        picker.show();
    }

    /**
     * The dialog is shown before the scan starts, so the progress spinner is visible while
     * ProjectScanTask runs.
     */
    public void showImportProjectDialog() {
        FlatDialog importDialog = new FlatDialog(this);
        importDialog.setContentView(R.layout.import_project_dialog);
        ImportProgressHolder holder = new ImportProgressHolder(this, (ProgressBar) importDialog.findViewById(R.id.progress_spinner),
                (TextView) importDialog.findViewById(R.id.message), (ListView) importDialog.findViewById(R.id.listView), importDialog);
        importDialog.findViewById(R.id.help).setOnClickListener(new DrawConfirmListener(this, importDialog));
        importDialog.show();
        new ProjectScanTask(this, holder).execute();
    }

    public static void showImportHelpDialog(Draw draw) {
        FlatDialog help = new FlatDialog(draw);
        help.setContentView(R.layout.import_help_dialog);
        help.findViewById(R.id.support).setOnClickListener(new SupportEmailListener(draw));
        help.findViewById(R.id.ok).setOnClickListener(new DismissClickListener(draw, help));
        help.show();
    }

    // ---------------------------------------------------------------- exports and rating

    public void showExportDialog() {
        final FlatDialog exportDialog = new FlatDialog(this);
        exportDialog.setContentView(R.layout.export_dialog);
        View.OnClickListener animation = new View.OnClickListener() {
            public void onClick(View v) {
                format = v.getId() == R.id.export_gif ? "gif" : "mp4";
                new ExportTask(Draw.this, exportDialog).execute();
            }
        };
        exportDialog.findViewById(R.id.export_gif).setOnClickListener(animation);
        exportDialog.findViewById(R.id.export_mp4).setOnClickListener(animation);
        exportDialog.findViewById(R.id.export_frame).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exportDialog.dismiss();
                exportFrame();
            }
        });
        exportDialog.findViewById(R.id.export_project).setOnClickListener(new ExportClickListener(this, exportDialog, projectName));
        exportDialog.findViewById(R.id.cancel).setOnClickListener(new DismissClickListener(this, exportDialog));
        exportDialog.show();
    }

    /**
     * A name in Saved that no file and no _Name.jpg preview has yet: Name, else Name(2), Name(3) and so on.
     */
    public String freeSavedName(String name, String extension) {
        File saved = new File(ProjectState.sdCardPath + "/PixelStudio/Saved");
        saved.mkdirs();
        String free = name;
        for (int i = 2; new File(saved, free + "." + extension).exists() || new File(saved, "_" + free + ".jpg").exists(); i++) {
            free = name + "(" + i + ")";
        }
        return free;
    }

    /**
     * Saves the current frame as a JPEG in Saved, watermarked unless upgraded.
     */
    public void exportFrame() {
        String path = ProjectState.sdCardPath + "/PixelStudio/Saved/" + freeSavedName(projectName + "-" + drawView.getCurrentFrameNumber(), "jpg") + ".jpg";
        int scale = exportScale();
        drawView.exportScaledJpeg(drawView.frameWidth * scale, drawView.frameHeight * scale, path);
        Toast.makeText(this, getString(R.string.exported), Toast.LENGTH_SHORT).show();
    }

    /**
     * An even scale that makes the larger side about 512 pixels.
     */
    public int exportScale() {
        return Math.max(2, (512 / Math.max(drawView.frameWidth, drawView.frameHeight)) & ~1);
    }

    /**
     * Wires the four buttons of the rating dialog (rate, feedback, later and no) to their
     * listeners.
     */
    public static void showRateDialog(Draw draw) {
        FlatDialog rate = new FlatDialog(draw);
        rate.setContentView(R.layout.rate_dialog);
        rate.findViewById(R.id.rate).setOnClickListener(new RateAppClickListener(draw, rate));
        rate.findViewById(R.id.feedback).setOnClickListener(new FeedbackClickListener(draw, rate));
        rate.findViewById(R.id.later).setOnClickListener(new RatingAcceptListener(draw, rate));
        rate.findViewById(R.id.no).setOnClickListener(new RatingDismissListener(draw, rate));
        rate.show();
    }

    /**
     * Zips every file under folder, with paths relative to it, into zip.
     */
    public boolean zipFolder(File folder, File zip) {
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
            addToZip(out, folder, "");
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the file's bytes to out, leaving out open.
     */
    public static void copy(File file, OutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        in.close();
    }

    /**
     * Recurses with the folder name added to the prefix. Empty folders add no entries.
     */
    public void addToZip(ZipOutputStream out, File folder, String prefix) throws IOException {
        for (File f : folder.listFiles()) {
            if (f.isDirectory()) {
                addToZip(out, f, prefix + f.getName() + "/");
            } else {
                out.putNextEntry(new ZipEntry(prefix + f.getName()));
                copy(f, out);
                out.closeEntry();
            }
        }
    }

    // ---------------------------------------------------------------- nested tasks and callbacks

    /**
     * Holds the go-to dialog's input, which FrameClickListener fills with a tapped frame's number.
     */
    public static class GotoFrameCallback implements FrameAdapter.FrameListener {
        public final EditText frameInput;

        public GotoFrameCallback(EditText frameInput) {
            this.frameInput = frameInput;
        }
    }

    /**
     * Loads a stored story's frames into the cache.
     */
    public static class StoryLoadTask extends AsyncTask<Void, Void, Boolean> {
        public final Draw draw;

        public StoryLoadTask(Draw draw) {
            this.draw = draw;
        }

        protected Boolean doInBackground(Void... params) {
            ProjectState.storyLoading = true;
            return draw.drawView.loadSprite(draw.projectName);
        }

        protected void onPostExecute(Boolean loaded) {
            ProjectState.storyLoading = false;
            if (!loaded) {
                Toast.makeText(draw, draw.getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
            draw.canPlay = ProjectState.frameKeys.size() > 0;
            draw.drawView.post(new RedrawCanvasRunnable(this));
            draw.refreshLayout(true);
        }
    }

    /**
     * Loads the unsaved copy PixelStudio/_tempx$Name.ps left by an earlier session.
     */
    public static class RestoreTask extends AsyncTask<Void, Void, Boolean> {
        public final Draw draw;

        public RestoreTask(Draw draw) {
            this.draw = draw;
        }

        protected Boolean doInBackground(Void... params) {
            try {
                StringBuilder text = new StringBuilder();
                BufferedReader reader = new BufferedReader(new FileReader(draw.tempFile()));
                String line;
                while ((line = reader.readLine()) != null) {
                    text.append(line);
                }
                reader.close();
                for (String frame : text.toString().split("[~]")) {
                    BitmapSnapshot snapshot = BitmapUtil.deserialize(frame);
                    FrameCache.saveFrame(snapshot.timestamp, snapshot);
                    ProjectState.frameKeys.add(snapshot.timestamp);
                    draw.drawView.addFrameTime(snapshot.speed);
                    draw.markedFrames.add(ProjectState.frameKeys.size());
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        protected void onPostExecute(Boolean restored) {
            if (!restored) {
                Toast.makeText(draw, draw.getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
            draw.canPlay = ProjectState.frameKeys.size() > 0;
            draw.drawView.post(new RefreshCanvasRunnable(this));
            draw.refreshLayout(true);
        }
    }

    /**
     * Lists a project's objects and shows them in the objects dialog. Restoring lists another
     * project's objects to copy one into this project.
     */
    public static class ObjectLoadTask extends AsyncTask<Void, Void, ArrayList<String>> {
        public final Draw draw;
        public final String projectName;
        public final boolean restoring;
        public Dialog dialog;

        public ObjectLoadTask(Draw draw, String projectName, boolean restoring) {
            this.draw = draw;
            this.projectName = projectName;
            this.restoring = restoring;
            this.dialog = draw.dialog;
        }

        protected ArrayList<String> doInBackground(Void... params) {
            ArrayList<String> items = new ArrayList<>();
            File[] files = new File(ProjectState.sdCardPath + "/PixelStudio/" + projectName + "/Objects/").listFiles();
            if (files != null) {
                for (File f : files) {
                    // "cat.object.png" is listed as "cat.object", a text object "dog.object" as "dog".
                    if (f.getName().endsWith(".object.png")) {
                        items.add(f.getName().substring(0, f.getName().length() - 4));
                    } else if (f.getName().endsWith(".object")) {
                        items.add(f.getName().substring(0, f.getName().length() - 7));
                    }
                }
            }
            Collections.sort(items);
            return items;
        }

        protected void onPostExecute(ArrayList<String> items) {
            if (items.isEmpty()) {
                Toast.makeText(draw, draw.getString(R.string.no_objects), Toast.LENGTH_SHORT).show();
                return;
            }
            draw.dialog = new ObjectDialog(draw);
            dialog = draw.dialog;
            dialog.setContentView(R.layout.objects_dialog);
            RecyclerView list = (RecyclerView) dialog.findViewById(R.id.objects_list);
            list.setLayoutManager(new LinearLayoutManager(draw));
            list.setAdapter(new ImageListAdapter(draw, restoring, items, ProjectState.sdCardPath + "/PixelStudio/" + projectName + "/Objects/", true, new StoryObjectLoader(this)));
            dialog.show();
        }
    }

    /**
     * Finds the other projects that hold objects.
     */
    public static class ProjectScanTask extends AsyncTask<Void, Void, ArrayList<FileItem>> {
        public interface ProjectCallback {
        }

        public final Draw draw;
        public final ProjectCallback callback;

        public ProjectScanTask(Draw draw, ProjectCallback callback) {
            this.draw = draw;
            this.callback = callback;
        }

        protected void onPreExecute() {
            ((ImportProgressHolder) callback).progress.setVisibility(View.VISIBLE);
        }

        /**
         * Keeps each folder except the open project that has an Objects folder holding at least
         * one object file. listFiles returns null for a missing Objects folder, and that entry is
         * skipped.
         */
        protected ArrayList<FileItem> doInBackground(Void... params) {
            ArrayList<FileItem> projects = new ArrayList<>();
            File[] folders = new File(ProjectState.sdCardPath + "/PixelStudio/").listFiles();
            if (folders != null) {
                for (File f : folders) {
                    File[] objects = new File(f, "Objects").listFiles((dir, name) -> name.endsWith(".object.png") || name.endsWith(".object"));
                    if (f.isDirectory() && !f.getName().equals(draw.projectName) && objects != null && objects.length > 0) {
                        projects.add(new FileItem(f.getName(), f.toString()));
                    }
                }
            }
            return projects;
        }

        /**
         * The message depends on whether any project was found. The adapter and the click listener
         * are set even for an empty list.
         */
        protected void onPostExecute(ArrayList<FileItem> projects) {
            ImportProgressHolder holder = (ImportProgressHolder) callback;
            holder.progress.setVisibility(View.GONE);
            holder.message.setText(projects.isEmpty() ? R.string.no_projects_with_objects : R.string.choose_project);
            holder.list.setAdapter(new ThumbnailAdapter(draw, projects));
            holder.list.setOnItemClickListener(new SpriteItemClickListener(holder));
        }
    }

    /**
     * Writes the story into Saved as an animated GIF or an MP4, each frame held for its speed,
     * with a _Name.jpg preview.
     */
    public static class ExportTask extends AsyncTask<Void, Integer, Boolean> {
        public final Draw draw;
        public final Context context;
        public final FlatDialog exportDialog;
        public File output;

        public ExportTask(Draw draw, FlatDialog exportDialog) {
            this.draw = draw;
            this.context = draw.getApplicationContext();
            this.exportDialog = exportDialog;
        }

        protected void onPreExecute() {
            draw.isExporting = true;
            ProjectState.exportInProgress = true;
            draw.fileName = draw.freeSavedName(draw.projectName, draw.format);
            output = new File(ProjectState.sdCardPath + "/PixelStudio/Saved/" + draw.fileName + "." + draw.format);
            draw.exportProgressDialog = new ProgressDialog(draw);
            draw.exportProgressDialog.setMessage(draw.getString(R.string.exporting));
            draw.exportProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            draw.exportProgressDialog.setMax(ProjectState.frameKeys.size());
            draw.exportProgressDialog.setCancelable(false);
            draw.exportProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, draw.getString(R.string.cancel), new DismissClickListener2(draw));
            draw.exportProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    cancel(false);
                }
            });
            draw.exportProgressDialog.setOnDismissListener(new DialogDismissListener(draw, exportDialog));
            draw.exportProgressDialog.show();
            // The cancel button asks first instead of closing at once.
            draw.exportProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new CopyPasteConfirmListener(draw));
        }

        /**
         * Both formats scale each frame by exportScale and hold it for its speed's time.
         * setRepeat(0) makes the GIF loop forever. MP4 packets use a timescale of 1000, so with
         * speeds 1 then 3, the first frame starts at 0 and lasts 1000, and the second starts at
         * 1000 and lasts 200. Every packet is a key frame. The preview is frame 0. A cancelled run
         * returns false even if it wrote every frame.
         */
        protected Boolean doInBackground(Void... params) {
            int scale = draw.exportScale();
            try {
                OutputStream out = new FileOutputStream(output);
                AnimatedGifEncoder gif = new AnimatedGifEncoder();
                SinkImpl mp4 = null;
                SeekableByteChannel channel = null;
                if (draw.format.equals("gif")) {
                    gif.setRepeat(0);
                    gif.start(out);
                } else {
                    channel = NIOUtils.writableChannel(output);
                    mp4 = SinkImpl.createWithStream(channel, Format.MOV, Codec.H264, null);
                    mp4.init();
                }
                long time = 0;
                for (int i = 0; i < ProjectState.frameKeys.size() && !isCancelled(); i++) {
                    BitmapSnapshot frame = FrameCache.getFrame(ProjectState.frameKeys.get(i));
                    Bitmap bitmap = Bitmap.createScaledBitmap(frame.bitmap, frame.bitmap.getWidth() * scale, frame.bitmap.getHeight() * scale, false);
                    int duration = FramePlaybackTask.frameDuration(frame.speed);
                    if (mp4 == null) {
                        gif.setDelay(duration);
                        gif.addFrame(bitmap);
                    } else {
                        Picture yuv = Picture.create(bitmap.getWidth(), bitmap.getHeight(), mp4.getInputColor());
                        ColorUtil.getTransform(ColorSpace.RGB, mp4.getInputColor()).transform(toPicture(bitmap), yuv);
                        Packet packet = Packet.createPacket(null, time, 1000, duration, i, Packet.FrameType.KEY, null);
                        mp4.outputVideoFrame(new VideoFrameWithPacket(packet, new PixelStore.LoanerPicture(yuv, 1)));
                    }
                    time += duration;
                    publishProgress(i + 1);
                }
                if (mp4 == null) {
                    gif.finish();
                } else {
                    mp4.finish();
                    channel.close();
                }
                out.close();
                draw.drawView.exportFrameJpeg(0, ProjectState.sdCardPath + "/PixelStudio/Saved/_" + draw.fileName + ".jpg");
                return !isCancelled();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * The bitmap as a jcodec RGB picture, whose samples run from -128 to 127.
         */
        public static Picture toPicture(Bitmap bitmap) {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            Picture picture = Picture.create(w, h, ColorSpace.RGB);
            byte[] data = picture.getPlaneData(0);
            for (int i = 0; i < pixels.length; i++) {
                data[3 * i] = (byte) (((pixels[i] >> 16) & 0xff) - 128);
                data[3 * i + 1] = (byte) (((pixels[i] >> 8) & 0xff) - 128);
                data[3 * i + 2] = (byte) ((pixels[i] & 0xff) - 128);
            }
            return picture;
        }

        protected void onProgressUpdate(Integer... progress) {
            draw.exportProgressDialog.setProgress(progress[0]);
        }

        /**
         * A cancelled export goes through the same clean-up as a failed one.
         */
        protected void onCancelled(Boolean result) {
            finished(false);
        }

        protected void onPostExecute(Boolean exported) {
            finished(exported);
        }

        /**
         * The export flag is cleared first, before either path. A failure or cancel deletes the
         * output and its preview, and the toast tells a cancel from a failure. A success shows the
         * share and play dialog, then posts the ad runnable unless upgraded or rating prompts are
         * turned off.
         */
        public void finished(boolean exported) {
            ProjectState.exportInProgress = false;
            if (draw.exportProgressDialog.isShowing()) {
                draw.exportProgressDialog.dismiss();
            }
            if (!exported) {
                output.delete();
                new File(ProjectState.sdCardPath + "/PixelStudio/Saved/_" + draw.fileName + ".jpg").delete();
                Toast.makeText(draw, draw.getString(isCancelled() ? R.string.cancelled : R.string.export_failed), Toast.LENGTH_SHORT).show();
                return;
            }
            FlatDialog done = new FlatDialog(draw);
            done.setContentView(R.layout.export_done_dialog);
            ((TextView) done.findViewById(R.id.message)).setText(draw.getString(R.string.exported_to, draw.fileName + "." + draw.format));
            done.findViewById(R.id.share).setOnClickListener(new ShareStoryListener(this));
            done.findViewById(R.id.play).setOnClickListener(new PlayerLaunchListener(this));
            done.findViewById(R.id.ok).setOnClickListener(new DismissClickListener(draw, done));
            done.show();
            if (!draw.watermarkRemoved && draw.getSharedPreferences("PS", 0).getBoolean("showRatingDialog", true)) {
                draw.drawView.post(new AdDisplayRunnable(draw, true));
            }
        }
    }
}
