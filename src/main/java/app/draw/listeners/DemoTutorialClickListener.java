/*
 * Closes the demo tutorial dialog. When the checkbox is unchecked, it first stores
 * showDemoTutorial as false in the private "PS" preferences.
 */
package app.draw.listeners;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.DorleVia.PixelStudio.activity.Draw;

import app.dialog.FlatDialog;

public class DemoTutorialClickListener implements View.OnClickListener {

    public final Draw draw;
    public final CheckBox checkBox;
    public final FlatDialog dialog;

    public DemoTutorialClickListener(Draw draw, CheckBox checkBox, FlatDialog dialog) {
        this.draw = draw;
        this.checkBox = checkBox;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (!checkBox.isChecked()) {
            SharedPreferences.Editor toSet = draw.getSharedPreferences("PS", Activity.MODE_PRIVATE).edit();
            toSet.putBoolean("showDemoTutorial", false);
            // apply queues the write in the background, so the dialog closes without waiting for
            // the disk.
            toSet.apply();
        }
        dialog.dismiss();
    }
}
