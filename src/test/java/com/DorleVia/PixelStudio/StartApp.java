/*
 * Order matters here: storage is granted in the shadow before the permission result with request
 * code 123 is delivered, and the screen is drawn only after the looper is idled. The picture and
 * printed texts therefore show Title as it looks once access is allowed.
 */
package com.DorleVia.PixelStudio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;

import java.io.FileOutputStream;

import com.DorleVia.PixelStudio.activity.Title;

/**
 * The start: runs the launcher activity Title in the host (Robolectric) as a user does, taps
 * Allow and grants storage access, then writes the screen to target/title.png and prints its
 * texts. Run it with the README's start command.
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        // setup drives Title through create, start, resume and first layout, as a launch does.
        Title title = org.robolectric.Robolectric.buildActivity(Title.class).setup().get();
        idle();
        title.allowPermissionsButton.performClick();
        idle();
        ((AlertDialog) dialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        grantStorage();
        title.onRequestPermissionsResult(123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // A half-second real pause and another idle let work posted in the meantime reach the
        // screen before it is drawn.
        Thread.sleep(500);
        idle();
        View root = title.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so drawing the root captures the
        // toolbar and the content together.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, and try-with-resources closes the stream
        // even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/title.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Title shows:");
        for (String text : texts(root)) {
            System.out.println("  " + text);
        }
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) title.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Items that are not visible are still printed, marked as hidden.
            System.out.println("  menu: " + menu.getItem(i).getTitle() + (menu.getItem(i).isVisible() ? "" : " (hidden)"));
        }
        System.out.println("Screen written to target/title.png");
    }
}
