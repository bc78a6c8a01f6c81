/*
 * Yes/no prompt on the flat dialog theme that reports the choice to an UpgradeListener. onCreate
 * inflates upgrade_dialog, applies a light font from assets to three message views and wires both
 * buttons. Each button dismisses the dialog and then calls the listener, onConfirm for yes and
 * onCancel for no.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.DorleVia.PixelStudio.R;

public class UpgradeDialog extends FlatDialog {

    public UpgradeListener listener;
    public Typeface typeface;

    public UpgradeDialog(Context context, UpgradeListener listener) {
        super(context);
        this.listener = listener;
    }

    public interface UpgradeListener {
        void onConfirm();
        void onCancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.upgrade_dialog);
        // Back-press cancelling is allowed, but it reaches neither listener method, since only the
        // two buttons call them.
        setCancelable(true);

        // Loaded anew on every onCreate; Typeface.createFromAsset throws if the asset is missing.
        typeface = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Light.ttf");

        TextView msg = (TextView) findViewById(R.id.message1);
        TextView msg2 = (TextView) findViewById(R.id.message2);
        TextView msg4 = findViewById(R.id.message4);
        final Button yesButton = (Button) findViewById(R.id.yes);
        Button noButton = (Button) findViewById(R.id.no);

        msg.setTypeface(typeface);
        msg2.setTypeface(typeface);
        msg4.setTypeface(typeface);
        yesButton.setTextColor(Color.WHITE);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs first, so the dialog is closed even if onConfirm throws.
                dismiss();
                listener.onConfirm();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onCancel();
            }
        });
    }
}
