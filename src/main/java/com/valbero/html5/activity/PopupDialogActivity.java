/*
 * Shows a transparent, dialog-style screen whose title and text come from the launching intent.
 * The negative button only closes it. The positive button opens MainActivity in a new task, passes
 * on the messageId and message_type extras, and then closes the dialog. The two fields are filled
 * at the end of onCreate and read only when the positive button is clicked.
 */
package com.valbero.html5.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.util.Launcher;
import com.valbero.html5.R;

public class PopupDialogActivity extends Activity {

    /**
     * Copied from the launching intent in onCreate and forwarded unchanged to MainActivity; null
     * when the extra is absent.
     */
    String messageId;

    String messageType;

    private TextView titleView, messageView, negativeView, positiveView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_popup_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));     //设置window背景为透明

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width is 80% of the screen, for example 864 px on a 1080 px wide display, and the
        // height follows the content.
        getWindow().setLayout((int) (dm.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);

        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        negativeView = findViewById(R.id.negative);
        positiveView = findViewById(R.id.position);

        negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Launcher launcher = Launcher.with(PopupDialogActivity.this, MainActivity.class);

                launcher.callback = new Launcher.Callback() {
                    @Override
                    public void onPrepare(Intent intent) {
                        // setFlags replaces any flags already on the intent rather than adding to
                        // them, so NEW_TASK is the only flag set here.
                        intent.putExtra("messageId", messageId).
                                putExtra("message_type", messageType).
                                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                };

                launcher.launch();

                finish();
            }
        });

        Intent intent = getIntent();

        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");

        titleView.setText(title);
        messageView.setText(message);

        messageId = intent.getStringExtra("messageId");
        messageType = intent.getStringExtra("message_type");
    }
}
