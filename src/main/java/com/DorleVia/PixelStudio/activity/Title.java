/*
 * Runs a start screen that lists project folders under PixelStudio on external storage in a
 * two-column grid and offers new-project, import, restore and menu actions. Startup is a chain:
 * onCreate starts billing setup, the inventory result sets upgraded and calls
 * requestStoragePermission, and a grant leads to prepareDirectories. That method builds the folder
 * layout, handles leftover temp files and calls loadProjects, whose LoadProjectsTask extracts
 * bundled demos when flagged and scans the folder off the UI thread. onResume and
 * onRequestPermissionsResult also reach prepareDirectories, and storageGranted keeps a grant from
 * being acted on twice.
 */
package com.DorleVia.PixelStudio.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.CancelClickListener;
import app.PerformanceClickListener;
import app.ProjectState;
import app.billing.BillingHelper;
import app.billing.BillingInventory;
import app.billing.BillingResult;
import app.billing.Purchase;
import app.dialog.FlatDialog;
import app.dialog.UpgradeDialog;
import app.draw.listeners.CreatorClickListener;
import app.draw.listeners.DialogDismissListener2;
import app.draw.listeners.FolderClickListener;
import app.draw.listeners.FolderUpListener;
import app.draw.listeners.MusicClickListener;
import app.draw.listeners.NewStoryClickListener;
import app.draw.listeners.NoOpClickListener;
import app.draw.listeners.PagerPreviewListener;
import app.draw.listeners.RussianClickListener;
import app.draw.listeners.StoryNameWatcher;
import app.draw.listeners.TitleDismissListener;
import app.draw.listeners.UpgradeConfirmListener;
import app.gallery.ExportRowAdapter;
import app.gallery.StoryGridAdapter;
import common.util.AppUtils;

import com.DorleVia.PixelStudio.R;
import com.DorleVia.PixelStudio.analytics.Analytics;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Implements StoryGridAdapter.StoryActions so that each grid adapter built in
 * LoadProjectsTask.onPostExecute can be handed this activity as its last constructor argument.
 */
public class Title extends AppCompatActivity implements StoryGridAdapter.StoryActions {
    /**
     * Shown by onResume while storage permission is missing and hidden once it is granted; a click
     * opens showPermissionDialog.
     */
    public Button allowPermissionsButton;
    /**
     * Stays null when Play Services is unavailable or construction throws, and onDestroy sets it
     * back to null; the billing callbacks and onActivityResult check for null before using it.
     */
    public BillingHelper billingHelper;
    /**
     * Both typefaces are loaded from assets in onCreate, before any dialog or pager page that
     * applies them can be built.
     */
    public Typeface thinTypeface;
    public Typeface lightTypeface;
    /**
     * Assigned only when ProjectPagerAdapter builds page 4, so both stay null until the
     * custom-size page of a new-project pager has been created.
     */
    public EditText widthInput;
    public EditText heightInput;
    /**
     * Captured in onCreateOptionsMenu; inventoryListener checks both for null because the
     * inventory result can arrive before the menu exists.
     */
    public MenuItem upgradeMenuItem, importMenuItem;
    public ProgressBar progressSpinner;
    /**
     * screenWidth is the display width in pixels, read once in onCreate.
     */
    public int customWidth, customHeight, selectedSize, screenWidth;
    public RecyclerView projectRecyclerView;
    public TextView noStoriesText;
    /**
     * Created by ImportProjectTask.onPreExecute and dismissed in its onPostExecute.
     */
    public ProgressDialog progressDialog;
    /**
     * Replaced on the background thread by LoadProjectsTask with the folder names found in its
     * latest scan.
     */
    public ArrayList<String> projectNames = new ArrayList<>();
    /**
     * storageGranted is set in onCreate and once directories are prepared after a grant, and
     * onResume reads it.
     */
    public boolean storageGranted = false, noShowMessage = false, upgraded = false;
    /**
     * Mirrors the "unzipDemoProject" preference: true on first launch and after the reset-demo
     * menu action, and set false by LoadProjectsTask once it has tried the extraction.
     */
    public boolean unzipDemoPending = false;

    /**
     * Request code 1001 is the one given to the Play Services error dialog in onCreate; a
     * cancelled result there finishes the activity with a toast. Any other code goes to the
     * billing helper, and super is called only when the helper reports it did not handle the
     * result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, "Google Play Services must be installed.", Toast.LENGTH_SHORT).show();
                finish();
            }
            // Returning here keeps code 1001 away from the billing helper whatever the result code
            // was.
            return;
        }
        try {
            if (this.billingHelper == null) {
                return;
            }
            if (!this.billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * super.onBackPressed is not called, so the default finish on back does not happen here; any
     * back behaviour comes from BackPressHandler.handleBackPress.
     */
    public void onBackPressed() {
        BackPressHandler.handleBackPress();

    }

    /**
     * Receives the outcome of a purchase flow. A failed result returns at once, so no storage
     * permission request follows it; a success for the "pixelstudio_upgrade" SKU sets upgraded,
     * and the options menu reflects that the next time onCreateOptionsMenu runs.
     */
    public BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {

            try {
                // A null helper means onDestroy has already disposed billing, so the callback does
                // nothing.
                if (billingHelper == null) return;

                if (result.isFailure()) {
                    String str = "Error purchasing: " + result;
                    return;
                } else if (purchase.sku.equals("pixelstudio_upgrade")) {
                    String str = "Successful purchasing: " + result;
                    upgraded = true;
                } else {
                    String str = "WHAT?? " + result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached after a matching purchase, after a purchase of another SKU and after a
            // caught exception, but not after a failed result.
            requestStoragePermission();
        }
    };

    /**
     * Called when the inventory query started in onSetupFinished completes. On failure upgraded is
     * cleared and the method returns without requesting permission; on success upgraded is true
     * exactly when the inventory holds a purchase for "pixelstudio_upgrade", and the permission
     * request that follows is what normally leads to prepareDirectories at startup.
     */
    public BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, BillingInventory inventory) {
            if (billingHelper == null) return;
            if (result.isFailure()) {
                upgraded = false;
                return;
            }
            Purchase upgradePurchase = inventory.purchases.get("pixelstudio_upgrade");
            upgraded = (upgradePurchase != null);
            // The items exist only after onCreateOptionsMenu has run; when they are null, the menu
            // is brought up to date by the rebuild below instead.
            if (upgradeMenuItem != null && importMenuItem != null) {
                if (upgraded) {
                    upgradeMenuItem.setTitle("Upgraded");
                    upgradeMenuItem.setEnabled(false);
                    importMenuItem.setVisible(true);
                } else {
                    importMenuItem.setVisible(false);
                }
            }
            // Rebuilding the menu runs onCreateOptionsMenu again, which applies the same upgraded
            // state to freshly inflated items.
            invalidateOptionsMenu();
            requestStoragePermission();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before any other setup so ProjectState helpers called later in onCreate and in the
        // listeners can use the application context.
        ProjectState.appContext = getApplicationContext();
        Fabric.with(this, new Crashlytics());

        // Hides the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.title);

        progressSpinner = (ProgressBar) findViewById(R.id.progress_spinner);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Sends a screen view hit for this screen through the application's app tracker, so
        // getApplication must be the Analytics application class.
        Tracker tracker = ((Analytics) getApplication()).getTracker(Analytics.TrackerType.APP_TRACKER);
        tracker.set("&cd", "Title");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        ProjectState.appContext = getApplicationContext();

        allowPermissionsButton = (Button) findViewById(R.id.allow_permissions);
        projectRecyclerView = (RecyclerView) findViewById(R.id.project_recycler_view);

        // Two columns; each adapter set by LoadProjectsTask lays its items out in this grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        projectRecyclerView.setLayoutManager(gridLayoutManager);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Whole display width in pixels, e.g. 1080 on a 1080x1920 screen.
        screenWidth = dm.widthPixels;

        // The "PS" preferences are private to the app. unzipDemoProject defaults to true, so the
        // demos are extracted on first launch.
        SharedPreferences prefs = getSharedPreferences("PS", Context.MODE_PRIVATE);
        // noShowMessage keeps its field value, false, as the default when the key is absent.
        noShowMessage = prefs.getBoolean("noShow", noShowMessage);
        unzipDemoPending = prefs.getBoolean("unzipDemoProject", true);

        lightTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
        thinTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf");

        noStoriesText = (TextView) findViewById(R.id.nostories);
        noStoriesText.setTypeface(lightTypeface);

        // hasStoragePermission reports whether storage access has been granted
        storageGranted = ProjectState.hasStoragePermission(this);

        // The same dialog is opened by the floating button and by menu actions when permission is
        // missing.
        allowPermissionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPermissionDialog();
            }
        });

        // When Play Services is missing or outdated, billing is skipped; a resolvable error shows
        // the system dialog, whose result returns to onActivityResult with code 1001.
        boolean billingEnabled = true;
        GoogleApiAvailability gaa = GoogleApiAvailability.getInstance();
        int code = gaa.isGooglePlayServicesAvailable(this);
        if (code != ConnectionResult.SUCCESS) {
            if (gaa.isUserResolvableError(code)) {
                gaa.getErrorDialog(this, code, 1001).show();
            }

            billingEnabled = false;
        }

        // Setup is asynchronous. In onSetupFinished the inventory query runs whether or not the
        // result was a success; the null check there only stops it after onDestroy has disposed
        // the helper. A thrown exception is logged and the screen carries on without billing.
        if (billingEnabled) {
            try {
                billingHelper = new BillingHelper(this, ProjectState.publicKey);

                billingHelper.startSetup(new BillingHelper.BillingSetupListener() {
                    public void onSetupFinished(BillingResult result) {
                        if (!result.isSuccess()) {
                            String str = "Problem setting up In-app Billing: " + result;
                        }
                        if (billingHelper == null) return;
                        String str = "Success setting up In-app Billing: " + result;
                        billingHelper.queryInventoryAsync(inventoryListener);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Opens the new-project dialog only with storage permission; without it the permission
        // dialog is shown instead.
        final ImageButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.bringToFront();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (ProjectState.hasStoragePermission(getApplicationContext())) {
                    FlatDialog dialog = new FlatDialog(Title.this);
                    // The dialog starts with only the name entry, its messages and the error line
                    // in view; the size pager, size labels, preview image and create button start
                    // hidden, and the listeners wired below are given those views.
                    AppUtils.setupDialog(dialog, WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN, R.layout.new_dialog, true);
                    ViewPager pager = (ViewPager) dialog.findViewById(R.id.sizeframepager);
                    pager.setAdapter(new ProjectPagerAdapter());
                    // A limit of 5 with 5 pages keeps every page alive, so page 4 is not rebuilt
                    // and widthInput and heightInput keep pointing at the inputs on screen.
                    pager.setOffscreenPageLimit(5);
                    // A negative margin makes neighbouring pages overlap by 25 pixels.
                    pager.setPageMargin(-25);
                    TextView message = (TextView) dialog.findViewById(R.id.message);
                    TextView messageDesc = (TextView) dialog.findViewById(R.id.messagedesc);
                    TextView sizeLabel = (TextView) dialog.findViewById(R.id.sizeLabel);
                    TextView sizeDescription = (TextView) dialog.findViewById(R.id.sizeDescription);
                    TextView errorMessage = (TextView) dialog.findViewById(R.id.errormessage);
                    ImageView selectedSizeImage = (ImageView) dialog.findViewById(R.id.selectedsize);
                    Button create = (Button) dialog.findViewById(R.id.create);
                    EditText inputName = (EditText) dialog.findViewById(R.id.inputname);
                    ImageView upgrade = (ImageView) dialog.findViewById(R.id.upgrade);
                    messageDesc.setTypeface(lightTypeface);
                    sizeLabel.setVisibility(View.GONE);
                    sizeDescription.setVisibility(View.GONE);
                    selectedSizeImage.setVisibility(View.GONE);
                    pager.setVisibility(View.GONE);
                    create.setVisibility(View.GONE);
                    create.setText(getString(R.string.next));
                    sizeDescription.setTypeface(lightTypeface);
                    errorMessage.setTextColor(Color.RED);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 4 decodes each preview at a quarter of its width and
                    // height, e.g. 400x400 becomes 100x100, a sixteenth of the pixels.
                    options.inSampleSize = 4;
                    Bitmap small = BitmapFactory.decodeResource(getResources(), R.drawable.small_selected, options);
                    Bitmap medium = BitmapFactory.decodeResource(getResources(), R.drawable.medium_selected, options);
                    Bitmap large = BitmapFactory.decodeResource(getResources(), R.drawable.large_selected, options);
                    Bitmap xlarge = BitmapFactory.decodeResource(getResources(), R.drawable.xlarge_selected, options);
                    Bitmap custom = BitmapFactory.decodeResource(getResources(), R.drawable.custom_selected, options);
                    // The first preview matches page 0, the small size, which the pager shows
                    // first.
                    selectedSizeImage.setImageBitmap(small);
                    inputName.setOnClickListener(new NoOpClickListener(Title.this));
                    inputName.addTextChangedListener(new StoryNameWatcher(Title.this, inputName, errorMessage, create));
                    create.setOnClickListener(new NewStoryClickListener(Title.this, create, inputName, sizeLabel,
                            sizeDescription, selectedSizeImage, pager, message, messageDesc, dialog));
                    // The five preview bitmaps are passed in page order small, medium, large,
                    // xlarge, custom, with the upgrade view between small and medium in the
                    // argument list.
                    pager.setOnPageChangeListener(new PagerPreviewListener(Title.this, pager, create,
                            selectedSizeImage, small, upgrade, medium, large, xlarge, custom));
                    dialog.show();

                } else {
                    showPermissionDialog();
                }
            }
        });

    }


    /**
     * Stores the two items for inventoryListener and applies the current upgraded state: once
     * upgraded, the upgrade item is disabled and retitled and import becomes visible; otherwise
     * import is hidden.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.title_menu, menu);

        upgradeMenuItem = menu.findItem(R.id.action_upgrade);
        importMenuItem = menu.findItem(R.id.action_import);

        if (upgraded) {
            upgradeMenuItem.setTitle("Upgraded");
            upgradeMenuItem.setEnabled(false);
            importMenuItem.setVisible(true);
        } else {
            importMenuItem.setVisible(false);
        }

        // Returning true makes the menu shown.
        return true;
    }


    /**
     * Each handled item returns true; unknown ids go to super. Actions that touch storage first
     * check permission and otherwise open showPermissionDialog.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        FlatDialog dialog;
        switch (item.getItemId()) {

            // Turns every listed hint, tutorial and message flag back on and sets the rating
            // dialog counter to 0; apply writes the preferences asynchronously.
            case R.id.action_reset:
                SharedPreferences prefs = getSharedPreferences("PS", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("noShow", false);
                editor.putBoolean("showTip", true);
                editor.putBoolean("showPreviewMessage", true);
                editor.putBoolean("showTutorial", true);
                editor.putBoolean("showDemoTutorial", true);
                editor.putBoolean("showNotSupportedMessage", true);
                editor.putBoolean("showMenuScrolls", true);
                editor.putBoolean("showColorSelector", true);
                editor.putBoolean("showRatingDialog", true);
                editor.putInt("showRatingDialogCount", 0);
                editor.putBoolean("showDragMessage", true);
                editor.apply();
                Toast.makeText(getApplicationContext(), getString(R.string.preferences_reset), Toast.LENGTH_SHORT).show();
                return true;

            // Deletes both extracted demo folders, then sets the preference and the field so that
            // prepareDirectories, through loadProjects and LoadProjectsTask, extracts the demos
            // again before rescanning.
            case R.id.action_reset_demo_project:
                if (ProjectState.hasStoragePermission(this)) {
                    final File demoLarge = new File(ProjectState.sdCardPath + "/PixelStudio/demo_large");
                    if (demoLarge.exists()) {
                        deleteTree(demoLarge);
                    }
                    final File demoSimple = new File(ProjectState.sdCardPath + "/PixelStudio/demo_simple");
                    if (demoSimple.exists()) {
                        deleteTree(demoSimple);
                    }
                    ProjectState.projectDirectory = "";
                    SharedPreferences demoPrefs = getSharedPreferences("PS", Context.MODE_PRIVATE);
                    SharedPreferences.Editor demoEditor = demoPrefs.edit();
                    demoEditor.putBoolean("unzipDemoProject", true);
                    demoEditor.apply();
                    unzipDemoPending = true;
                    prepareDirectories();
                } else {
                    showPermissionDialog();
                }
                return true;

            // Import is only for upgraded users; others see the upgrade dialog. The picker starts
            // at the storage root and lists subfolders plus files whose path contains "/_export_".
            case R.id.action_import:
                if (ProjectState.hasStoragePermission(this)) {
                    if (upgraded) {
                        dialog = new FlatDialog(this);
                        // Holds the path of each folder entered; the listeners use it to move into
                        // folders and back up.
                        Stack<String> filePath = new Stack<String>();
                        dialog.setContentView(R.layout.file_picker);
                        TextView currentFolder = (TextView) dialog.findViewById(R.id.currentDir);
                        ListView folderView = (ListView) dialog.findViewById(R.id.listView);
                        Button up = (Button) dialog.findViewById(R.id.up);
                        currentFolder.setTextColor(Color.BLACK);
                        up.setText(getString(R.string.up));
                        dialog.show();
                        String path = ProjectState.sdCardPath;
                        File f = new File(path);
                        currentFolder.setText(path);
                        // The starting folder is pushed so the stack is not empty before any
                        // navigation.
                        filePath.push(path);
                        File[] files = f.listFiles();
                        ArrayList<String> fileNames = new ArrayList<String>();
                        for (int i = 0; i < files.length; i++) {
                            if (files[i].isDirectory()) {
                                fileNames.add(files[i].toString());
                            } else if (files[i].toString().contains("/_export_")) {
                                fileNames.add(files[i].toString());
                            }
                        }

                        // Entries are full path strings, so sorting is plain string order with
                        // folders and export files mixed together.
                        Collections.sort(fileNames);
                        ExportRowAdapter adapter = new ExportRowAdapter(this, fileNames);
                        folderView.setAdapter(adapter);
                        folderView.setOnItemClickListener(new FolderClickListener(this, folderView, dialog, currentFolder, filePath));
                        up.setOnClickListener(new FolderUpListener(this, filePath, currentFolder, folderView));
                        dialog.setOnDismissListener(new DialogDismissListener2(this, dialog));
                    } else {
                        UpgradeDialog ud = new UpgradeDialog(this, new UpgradeConfirmListener(this));
                        ud.show();
                    }
                } else {
                    showPermissionDialog();
                }
                return true;

            case R.id.action_twitter:
                // The page is opened only when an active network is connected; otherwise a long
                // toast asks the user to check the connection.
                final ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                Boolean connectionActive = false;
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    connectionActive = true;
                }
                if (connectionActive) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://twitter.com/#!/sampledeveloper"));
                    startActivity(browserIntent);
                } else {

                    Toast.makeText(getApplicationContext(), getString(R.string.check_connection), Toast.LENGTH_LONG).show();
                }

                return true;


            // Opens the Saved activity only when the Saved folder has entries; listFiles returns
            // null when that folder is missing, which is treated like an empty one and shows the
            // no-saved dialog.
            case R.id.action_open:
                if (ProjectState.hasStoragePermission(this)) {
                    File f = new File(ProjectState.sdCardPath + "/PixelStudio/Saved/");
                    File[] files = f.listFiles();
                    if (files == null || files.length == 0) {
                        dialog = new FlatDialog(this);
                        AppUtils.setupDialog(dialog, WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN, R.layout.no_saved_dialog, false);
                        Button ok = (Button) dialog.findViewById(R.id.ok);
                        ok.setOnClickListener(new TitleDismissListener(this, dialog));
                        dialog.show();
                    } else {
                        Intent i = new Intent(this, Saved.class);
                        startActivity(i);
                        // Finishing removes this screen from the back stack once Saved is started.
                        finish();
                    }
                } else {
                    showPermissionDialog();
                }
                return true;

            case R.id.action_moreapps:

                // startActivity throws when no app handles the market URI; the catch turns that
                // into a toast.
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pub:SampleDeveloper"));
                    startActivity(browserIntent);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), R.string.no_browser_installed, Toast.LENGTH_SHORT).show();
                }

                return true;

            case R.id.action_upgrade:

                UpgradeDialog ud = new UpgradeDialog(this,
                        new UpgradeConfirmListener(this));
                ud.show();

                return true;


            // Credits dialog; each of its three text views opens its own click listener.
            case R.id.action_credits:
                dialog = new FlatDialog(this);
                AppUtils.setupDialog(dialog, WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN, R.layout.credits_dialog, true);
                TextView creator = (TextView) dialog.findViewById(R.id.creator);
                TextView music = (TextView) dialog.findViewById(R.id.music);
                TextView russian = (TextView) dialog.findViewById(R.id.russian);
                creator.setOnClickListener(new CreatorClickListener(this));
                music.setOnClickListener(new MusicClickListener(this));
                russian.setOnClickListener(new RussianClickListener(this));
                dialog.show();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Disposes billing and then nulls the field, so billing callbacks that arrive later see null
     * and return early.
     */
    public void onDestroy() {
        super.onDestroy();
        if (billingHelper != null) {
            billingHelper.dispose();
        }

        billingHelper = null;
    }

    /**
     * Scans the PixelStudio folder off the UI thread and hands the names to a new grid adapter on
     * the UI thread. When unzipDemoPending is set, it first copies and extracts the bundled demo
     * projects.
     */
    public class LoadProjectsTask extends AsyncTask<Void, List<String>, List<String>> {

        public LoadCallback callback;

        public LoadProjectsTask(LoadCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the scan; onPostExecute hides the spinner again.
            progressSpinner.setVisibility(View.VISIBLE);
        }

        protected List<String> doInBackground(Void... params) {
            ArrayList<String> temp = new ArrayList<>();

            // When external storage is not writable, nothing is extracted or scanned and an empty
            // list is returned, which shows the empty-list text.
            if (ProjectState.isExternalStorageWritable()) {

                // Four raw resources are copied out: the two demo zips into PixelStudio and their
                // thumbnails into thumbnails. Each is read into a buffer sized by available() with
                // one read call and written in one call.
                if (unzipDemoPending) {

                    InputStream simpleZip = getResources().openRawResource(R.raw._demo_simple);
                    InputStream largeZip = getResources().openRawResource(R.raw._demo_large);
                    InputStream simpleThumbnail = getResources().openRawResource(R.raw._demo_simple_thumbnail);
                    InputStream largeThumbnail = getResources().openRawResource(R.raw._demo_large_thumbnail);

                    try {

                        File dir = new File(ProjectState.sdCardPath + "/PixelStudio/");

                        int size = simpleZip.available();
                        byte[] buffer = new byte[size];
                        simpleZip.read(buffer);
                        simpleZip.close();
                        File outputFile = new File(dir, "demo_simple.zip");
                        FileOutputStream writer = new FileOutputStream(outputFile);
                        writer.write(buffer);
                        writer.close();


                        size = largeZip.available();
                        buffer = new byte[size];
                        largeZip.read(buffer);
                        largeZip.close();
                        outputFile = new File(dir, "demo_large.zip");
                        writer = new FileOutputStream(outputFile);
                        writer.write(buffer);
                        writer.close();

                        // The thumbnails folder is created by prepareDirectories, which runs
                        // before loadProjects starts this task.
                        dir = new File(ProjectState.sdCardPath + "/PixelStudio/thumbnails/");

                        size = simpleThumbnail.available();
                        buffer = new byte[size];
                        simpleThumbnail.read(buffer);
                        simpleThumbnail.close();
                        outputFile = new File(dir, "demo_simple.jpg");
                        writer = new FileOutputStream(outputFile);
                        writer.write(buffer);
                        writer.close();

                        size = largeThumbnail.available();
                        buffer = new byte[size];
                        largeThumbnail.read(buffer);
                        largeThumbnail.close();
                        outputFile = new File(dir, "demo_large.jpg");
                        writer = new FileOutputStream(outputFile);
                        writer.write(buffer);
                        writer.close();

                        // Each zip is extracted into a folder of its own name and then deleted. A
                        // failure here is caught apart from the copy failures above, but a failure
                        // on demo_simple also skips demo_large.
                        try {
                            File zipFile = new File(ProjectState.sdCardPath + "/PixelStudio/demo_simple.zip");
                            File outputDir = new File(ProjectState.sdCardPath + "/PixelStudio/demo_simple");
                            unzip(zipFile, outputDir);
                            zipFile.delete();

                            zipFile = new File(ProjectState.sdCardPath + "/PixelStudio/demo_large.zip");
                            outputDir = new File(ProjectState.sdCardPath + "/PixelStudio/demo_large");
                            unzip(zipFile, outputDir);
                            zipFile.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The flag and preference are cleared even when an extraction step threw, so a
                    // pending extraction is tried once per request.
                    unzipDemoPending = false;
                    SharedPreferences myPrefs = getSharedPreferences("PS", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = myPrefs.edit();
                    editor.putBoolean("unzipDemoProject", false);
                    editor.apply();
                }

                // Every top-level entry counts as a project unless its path ends in .jpg, .png,
                // .zip, .nomedia, /thumbnails, /Saved or /Objects, or contains "/_". For example
                // ".../PixelStudio/My_Story" is kept as "My_Story", while
                // ".../PixelStudio/_tempx$My_Story.ps" is skipped by the "/_" test.
                File dir = new File(ProjectState.sdCardPath + "/PixelStudio/");
                if (dir.isDirectory()) {
                    File[] stories = dir.listFiles();
                    if (stories != null) {
                        int numStories = stories.length;

                        for (int i = 0; i < numStories; i++) {

                            File f = (stories[i]);
                            if (!(f.toString().endsWith(".jpg")) && !(f.toString().endsWith(".png")) && !(f.toString().endsWith("/thumbnails")) && !(f.toString().endsWith("/Saved")) && !(f.toString().endsWith("/Objects")) && !(f.toString().contains("/_")) && !(f.toString().endsWith(".zip")) && !(f.toString().endsWith(".nomedia"))) {
                                // The name is the last path segment after splitting on "/".
                                String[] ss = f.toString().split("/");
                                temp.add(ss[ss.length - 1]);
                            }
                        }
                    }
                }

                projectNames = temp;

            }


            return temp;
        }

        /**
         * Runs on the UI thread. An empty list shows the empty-list text in blue, the project
         * count is sent as an analytics event label with failures only logged, and a new adapter
         * replaces the grid's old one on each load.
         */
        protected void onPostExecute(List<String> projectList) {

            if (projectList.size() == 0) {
                noStoriesText.setTextColor(Color.BLUE);
                noStoriesText.setVisibility(View.VISIBLE);
            }

            try {
                Tracker tracker = ((Analytics) getApplication()).getTracker(Analytics.TrackerType.APP_TRACKER);

                HitBuilders.HitBuilder<HitBuilders.EventBuilder> loadedEvent = new HitBuilders.EventBuilder().set("&ec", "Title").set("&ea", "Loaded Projects").set("&el",
                        String.valueOf(projectList.size()));

                tracker.send(loadedEvent.build());
            } catch (Exception e) {
                e.printStackTrace();
            }

            progressSpinner.setVisibility(View.GONE);

            // Thumbnails are read from the thumbnails folder that the demo extraction and
            // prepareDirectories use.
            StoryGridAdapter adapter = new StoryGridAdapter(Title.this, false, projectList,
                    ProjectState.sdCardPath + "/PixelStudio/thumbnails/",
                    false, Title.this);

            int screenDivisiveWidth = screenWidth / 2;

            projectRecyclerView.setAdapter(adapter);

        }

    }


    /**
     * Permission is re-checked on each resume. prepareDirectories runs here once when permission
     * was missing at onCreate and is present now, unless the grant result has already run it.
     */
    public void onResume() {
        super.onResume();

        // Without permission the empty-list text is hidden and the allow button is shown, so the
        // screen shows only the permission prompt.
        if (!ProjectState.hasStoragePermission(this)) {
            noStoriesText.setVisibility(View.GONE);
            allowPermissionsButton.setVisibility(View.VISIBLE);
        } else {
            allowPermissionsButton.setVisibility(View.GONE);
            // onRequestPermissionsResult sets storageGranted before this runs after the system
            // dialog closes, so a grant through that path prepares the folders only once.
            if (!storageGranted) {
                storageGranted = true;
                prepareDirectories();
            }
        }
    }

    /**
     * Supplies the five size pages of the new-project pager. Each instantiateItem call builds a
     * fresh RelativeLayout, adds it to the pager and returns that view as its own key.
     */
    public class ProjectPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(View view, int position) {

            // Pages 0 to 3 are only a background image; page 4 also holds the custom width and
            // height inputs.
            RelativeLayout layout = new RelativeLayout(getApplicationContext());

            switch (position) {
                case 0:
                    layout.setBackgroundResource(R.drawable.small);
                    break;

                case 1:
                    layout.setBackgroundResource(R.drawable.medium);
                    break;

                case 2:
                    layout.setBackgroundResource(R.drawable.large);
                    break;

                case 3:
                    layout.setBackgroundResource(R.drawable.xlarge);
                    break;

                case 4:
                    // Inflated with attachToRoot false so it can be added to the page layout
                    // explicitly below.
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    View customSizeLayout = inflater.inflate(R.layout.custom_size_dialog, layout, false);

                    // Storing these in activity fields lets code outside the pager read the custom
                    // size; with the offscreen limit of 5 the page and its inputs stay alive.
                    widthInput = (EditText) customSizeLayout.findViewById(R.id.width);
                    heightInput = (EditText) customSizeLayout.findViewById(R.id.height);
                    ImageView by = (ImageView) customSizeLayout.findViewById(R.id.by);
                    TextView maxSize = (TextView) customSizeLayout.findViewById(R.id.maxsize);

                    // Focusable in touch mode so a tap inside the pager can focus the field and
                    // bring up the keyboard.
                    widthInput.setFocusableInTouchMode(true);
                    heightInput.setFocusableInTouchMode(true);

                    widthInput.setFocusable(true);
                    heightInput.setFocusable(true);

                    maxSize.setTypeface(thinTypeface);

                    by.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.by));
                    widthInput.setTextColor(Color.BLACK);
                    heightInput.setTextColor(Color.BLACK);

                    // Setting a click listener, even an empty one, also makes the view clickable.
                    widthInput.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                    heightInput.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                    layout.addView(customSizeLayout);
                    break;
            }

            ((ViewPager) view).addView(layout);

            // The page view itself is the key object, which isViewFromObject relies on.
            return layout;
        }


        /**
         * Must match cases 0–4 in instantiateItem and the offscreen limit set when the pager is
         * created.
         */
        public int getCount() {
            return 5;
        }

        /**
         * Identity comparison works because instantiateItem returns the page view as the key.
         */
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Removes the RelativeLayout that instantiateItem added for this position.
         */
        public void destroyItem(View view, int position, Object object) {
            ((ViewPager) view).removeView((RelativeLayout) object);
        }

        // POSITION_NONE, so pages are always recreated
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        /**
         * startUpdate and finishUpdate need no work here because pages are added and removed
         * directly in instantiateItem and destroyItem.
         */
        public void startUpdate(View container) {
        }

        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No state is saved, and restoreState ignores whatever it receives.
            return null;
        }
    }

    /**
     * Only forwards to super; nothing is paused or saved here.
     */
    public void onPause() {
        super.onPause();
    }

    /**
     * Paired with the call in onStop, and both are skipped in a dry run. Exceptions are only
     * logged.
     */
    public void onStart() {
        super.onStart();
        try {
            GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(this);
            if (!googleAnalytics.isDryRunEnabled()) {
                googleAnalytics.reportActivityStart(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reports the stop before super.onStop, the reverse of onStart, which reports after
     * super.onStart.
     */
    public void onStop() {
        try {
            GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(this);
            if (!googleAnalytics.isDryRunEnabled()) {
                googleAnalytics.reportActivityStop(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * With permission already held, the folders are prepared at once; otherwise the system dialog
     * is shown and its answer arrives in onRequestPermissionsResult under code 123.
     */
    public void requestStoragePermission() {
        if (ProjectState.hasStoragePermission(Title.this)) {
            prepareDirectories();
        } else {
            ActivityCompat.requestPermissions(Title.this, // Activity
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, // Permissions to check and/or request
                    123);   // Unique request ID to match with your onRequestPermissionsResult callback
        }
    }


    /**
     * A grant hides the allow button, marks storageGranted and prepares the folders. On a denial,
     * a rationale alert whose OK asks again is shown only when Android says a rationale should be
     * shown; otherwise nothing more happens here and onResume leaves the allow button visible.
     */
    public void onRequestPermissionsResult(int reqCode, String[] permissions, int[] grantResults) {
        switch (reqCode) {
            case 123:  // call is from requestStoragePermission method, above
                // An empty result array, which Android can deliver when the request is
                // interrupted, is handled as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    allowPermissionsButton.setVisibility(View.GONE);
                    storageGranted = true;
                    prepareDirectories();
                } else {
                    boolean showPrompt = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if (showPrompt) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        String message = getString(R.string.allow_permission);
                        builder.setMessage(message);
                        String positiveButton = getResources().getString(R.string.ok);
                        android.content.DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                requestStoragePermission();
                            }
                        };
                        builder.setPositiveButton(positiveButton, okListener);
                        builder.create().show();
                    }
                }
                break;
            default:
                // Other request codes go to the default handling.
                super.onRequestPermissionsResult(reqCode, permissions, grantResults);
        }
    }


    /**
     * Copies in 1024-byte chunks until read returns -1 and closes the output in finally; the
     * caller owns and closes the input, as unzip does.
     */
    public final void copyStream(InputStream input, File outputFile) throws IOException {

        OutputStream output = new FileOutputStream(outputFile);

        try {
            byte[] buffer = new byte[1024];

            int read;
            while ((read = input.read(buffer)) >= 0) {
                output.write(buffer, 0, read);
            }
        } finally {
            output.close();
        }
    }

    /**
     * Deletes file and, when it is a folder, everything inside it.
     */
    public static void deleteTree(File file) {
        // Children are deleted first because File.delete fails on a folder that still has entries.
        // For example, a/b/c.txt is removed as c.txt, then b, then a.
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /**
     * Extracts every entry of src under outDir and returns false when any entry was skipped or
     * failed to copy, while still extracting the rest. Exceptions from opening the zip or an entry
     * stream propagate to the caller.
     */
    public boolean unzip(File src, File outDir) throws IOException {
        ZipFile zip = new ZipFile(src);

        boolean createdAll = true;

        for (Enumeration<? extends ZipEntry>
             entries = zip.entries(); entries.hasMoreElements(); ) {

            ZipEntry entry = entries.nextElement();

            File output = new File(outDir, entry.getName());

            // Skip entries whose names would place them outside the target folder
            if (!output.getCanonicalPath().startsWith(outDir.getCanonicalPath() + File.separator)) {
                createdAll = false;
                continue;
            }

            if (entry.isDirectory()) {

                output.mkdirs();

            } else {

                // Parent folders are created for each file, since a zip may list a file before its
                // folder entry or omit folder entries altogether.
                output.getParentFile().mkdirs();

                InputStream input = zip.getInputStream(entry);

                try {
                    copyStream(input, output);
                } catch (Exception e) {
                    e.printStackTrace();
                    createdAll = false;
                } finally {
                    input.close();
                }
            }
        }

        zip.close();
        return createdAll;
    }


    /**
     * Builds the PixelStudio, thumbnails and Saved folders, deletes leftover "_export_" files,
     * offers to restore each "_tempx$" file and removes project folders that hold no .ps file,
     * then reloads the list. Everything after the writable-storage check runs even when storage is
     * not writable.
     */
    public void prepareDirectories() {

        if (ProjectState.isExternalStorageWritable()) {
            File dir = new File(ProjectState.sdCardPath + "/PixelStudio/");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File[] stories = dir.listFiles();
            if (stories != null) {
                // Top-level files whose path contains "/_export_" are deleted on each call.
                for (File f : stories) {

                    if ((String.valueOf(f)).contains("/_export_")) {
                        f.delete();
                    }
                }
            }

            dir = new File(ProjectState.sdCardPath + "/PixelStudio/thumbnails");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            try {
                // A .nomedia file makes the Android media scanner skip the thumbnails folder, so
                // thumbnails do not appear in galleries.
                File noMediaFile = new File(dir, ".nomedia");
                if (!noMediaFile.exists()) {
                    noMediaFile.createNewFile();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            dir = new File(ProjectState.sdCardPath + "/PixelStudio/Saved");
            if (!dir.exists()) {
                dir.mkdirs();
            }

        } else {
            Toast.makeText(this, getString(R.string.no_external_storage), Toast.LENGTH_SHORT).show();
        }

        File dir = new File(ProjectState.sdCardPath + "/PixelStudio/");
        String restoreTitle = "";

        if (dir.exists()) {
            File[] tempStories = dir.listFiles();

            if ((tempStories != null) && tempStories.length > 0) {
                for (File f : tempStories) {
                    // Files containing "_temp$" are deleted outright, while "_tempx$" files lead
                    // to a restore prompt.
                    if ((String.valueOf(f)).contains("_temp$")) {
                        f.delete();
                    }


                    if ((String.valueOf(f)).contains("_tempx$")) {
                        // For ".../PixelStudio/_tempx$My_Story.ps", splitting on "$" gives
                        // [".../PixelStudio/_tempx", "My_Story.ps"] and splitting the second part
                        // on "." gives ["My_Story", "ps"], so the prompt names "My Story".
                        String storyName = String.valueOf(f);
                        final String[] split = storyName.split("[$]");
                        final String[] titleParts = split[1].split("[.]");
                        final FlatDialog dialog = new FlatDialog(this);

                        dialog.setContentView(R.layout.restore_dialog);
                        // Not cancelable, so the dialog only closes through one of its two
                        // buttons.
                        dialog.setCancelable(false);

                        TextView messageText = (TextView) dialog.findViewById(R.id.message);
                        Button yesButton = (Button) dialog.findViewById(R.id.yes);
                        Button discardButton = (Button) dialog.findViewById(R.id.discard);

                        messageText.setText(getString(R.string.restore_story) + " " + titleParts[0].replace("_", " ") + "?");
                        // Remembered so the cleanup below spares that project folder even though
                        // it has no .ps file yet; with several temp files, only the last one found
                        // is spared.
                        restoreTitle = titleParts[0];

                        // Opens Draw on the temp story with loadTempStory and saveAll set, then
                        // finishes this screen.
                        yesButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                final Intent intent = new Intent(Title.this, Draw.class);
                                Bundle extras = new Bundle();
                                extras.putString("storyName", titleParts[0]);
                                extras.putBoolean("newFile", false);
                                extras.putInt("frameNumber", 1);
                                extras.putInt("color", getResources().getColor(R.color.black));
                                extras.putBoolean("fromTitle", true);
                                extras.putBoolean("saveAll", true);
                                extras.putBoolean("loadTempStory", true);
                                intent.putExtras(extras);
                                startActivity(intent);
                                finish();
                                dialog.dismiss();
                            }
                        });


                        // Deletes the temp file and then the story folder, which File.delete
                        // removes only when it is empty, and reloads the list. The dialog closes
                        // whether or not the temp file existed.
                        discardButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                final File file = new File(ProjectState.sdCardPath + "/PixelStudio/_tempx$" + titleParts[0] + ".ps");
                                if (file.exists()) {
                                    if (file.delete()) {
                                        final File dir = new File(ProjectState.sdCardPath + "/PixelStudio/" + titleParts[0]);
                                        if (dir.exists()) {
                                            dir.delete();
                                        }

                                        Toast.makeText(Title.this, getString(R.string.discarded), Toast.LENGTH_SHORT).show();
                                        loadProjects();
                                    } else {
                                        Toast.makeText(Title.this, getString(R.string.error_deleting_temp), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                dialog.dismiss();
                            }
                        });


                        // One dialog is shown for each "_tempx$" file, so several leftovers stack
                        // several dialogs.
                        dialog.show();
                    }
                }
            }
        }

        // A subfolder other than thumbnails and Saved with no .ps file directly inside is removed:
        // files in its Objects folder, then Objects, then the folder. For example "Draft" holding
        // only Objects/a.png goes entirely, while a folder with other files keeps them and
        // survives because File.delete fails on it.
        if (dir.exists()) {
            File[] tempStories = dir.listFiles();

            if ((tempStories != null) && tempStories.length > 0) {
                for (File tempStory : tempStories) {
                    if (tempStory.isDirectory() && !(String.valueOf(tempStory)).endsWith("thumbnails") && !(String.valueOf(tempStory)).endsWith("Saved")) {
                        final File[] f = tempStory.listFiles();
                        boolean found = false;
                        for (File file : f) {
                            final String fName = String.valueOf(file);
                            if (fName.endsWith(".ps")) {
                                found = true;
                            }
                        }
                        if (!found) {
                            if (!(String.valueOf(tempStory)).endsWith("/" + restoreTitle)) {
                                File[] projectFiles = tempStory.listFiles();
                                for (File projectFile : projectFiles) {
                                    if ((String.valueOf(projectFile)).endsWith("/Objects") && projectFile.isDirectory()) {

                                        File[] objectFiles = projectFile.listFiles();
                                        for (File objectFile : objectFiles) {
                                            objectFile.delete();
                                        }
                                        projectFile.delete();
                                    }
                                }
                                tempStory.delete();
                            }
                        }

                    }
                }

            }
        }

        noStoriesText.setVisibility(View.GONE);

        // The list loads even while a restore dialog is still open.
        loadProjects();

    }

    /**
     * Hides the empty-list text and starts a new LoadProjectsTask; each call creates its own task.
     */
    public final void loadProjects() {
        noStoriesText.setVisibility(View.GONE);

        AsyncTask<Void, List<String>, List<String>> loadProjectsTask = new LoadProjectsTask(new LoadCallback() {

        });

        loadProjectsTask.execute();
    }

    /**
     * Only builds and shows the alert; the positive and negative actions are carried out by
     * PerformanceClickListener and CancelClickListener.
     */
    public final void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Title.this);
        String message = getString(R.string.allow_permission);
        builder.setMessage(message);
        String positiveButton = getResources().getString(R.string.performance_high);
        android.content.DialogInterface.OnClickListener positiveListener = new PerformanceClickListener(Title.this);
        builder.setPositiveButton(positiveButton, positiveListener);
        String negativeButton = getResources().getString(R.string.cancel);
        android.content.DialogInterface.OnClickListener negativeListener = new CancelClickListener();
        builder.setNegativeButton(negativeButton, negativeListener);
        builder.create().show();
    }


    /**
     * Imports one exported zip given by path: it picks a free folder name, extracts into it and
     * renames the top-level .ps files to the new name, with a progress dialog up during the work.
     */
    public class ImportProjectTask extends AsyncTask<Void, Void, Boolean> implements DialogInterface.OnCancelListener {
        public String importPath;

        public ImportProjectTask(String importPath) {
            this.importPath = importPath;
        }

        public void onCancel(DialogInterface dialog) {
        }

        protected void onPreExecute() {
            // The dialog is indeterminate and not cancelable, so onCancel is not reached by user
            // cancellation.
            progressDialog = ProgressDialog.show(Title.this, null, getString(R.string.importing), true, false, this);
        }

        protected Boolean doInBackground(Void... params) {
            Boolean success = true;
            try {
                File zipFile = new File(importPath);

                // The project name is the text after "_export_", up to the extension. For example,
                // "/sdcard/_export_My_Story.zip" splits into ["/sdcard/", "My_Story.zip"], and the
                // last part splits on "." into ["My_Story", "zip"], so the name is "My_Story".
                String[] parts = String.valueOf(zipFile).split("_export_");
                String[] extParts = parts[parts.length - 1].split("[.]");

                File loc = new File(ProjectState.sdCardPath + "/PixelStudio/" + extParts[extParts.length - 2] + "/");

                String rootPath, rootFileName;
                rootPath = (ProjectState.sdCardPath + "/PixelStudio/" + extParts[extParts.length - 2]);
                rootFileName = (extParts[extParts.length - 2]);
                // When the base name is taken, numeric suffixes are tried in order. With
                // "My_Story" and "My_Story-1" both present, the loop tries -1, then -2, and uses
                // "My_Story-2" for both the path and rootFileName.
                int counter = 1;

                while (loc.exists()) {
                    loc = new File(ProjectState.sdCardPath + "/PixelStudio/" + extParts[extParts.length - 2] + "-" + counter);

                    rootPath = (ProjectState.sdCardPath + "/PixelStudio/" + extParts[extParts.length - 2] + "-" + counter);
                    rootFileName = (extParts[extParts.length - 2] + "-" + counter);

                    counter++;
                }

                // A skipped or failed entry makes success false, but the renaming below still runs
                // on what was extracted.
                success = unzip(zipFile, loc);

                File [] files = loc.listFiles();
                for (File f:files) {
                    if (String.valueOf(f).endsWith(".ps")) {
                        String[] parts2 = String.valueOf(f).split("[/]");
                        String[] extParts2 = parts2[parts2.length - 1].split("[.]");

                        // A .ps file whose first dot part already matches the folder name is left
                        // alone; otherwise the first part is replaced. For example "Old.1.ps" in
                        // folder "My_Story-2" becomes "My_Story-2.1.ps".
                        if (!extParts2[0].equals(rootFileName)) {

                            File realName = new File(rootPath + "/" + rootFileName + "." + extParts2[extParts2.length - 2] + "." + extParts2[extParts2.length - 1]);
                            f.renameTo(realName);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }

            return success;
        }

        /**
         * Runs on the UI thread; a success reloads the list so the new folder appears in the grid.
         */
        protected void onPostExecute(Boolean success) {
            progressDialog.dismiss();
            if (success) {
                Toast.makeText(Title.this, Title.this.getText(R.string.import_successful), Toast.LENGTH_SHORT).show();
                loadProjects();
            } else {
                Toast.makeText(Title.this, Title.this.getText(R.string.error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Has no methods; loadProjects passes an empty instance that LoadProjectsTask stores.
     */
    public interface LoadCallback {


    }


}
