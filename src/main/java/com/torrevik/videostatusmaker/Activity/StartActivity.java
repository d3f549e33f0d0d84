/*
 * Home screen that opens MainActivity or MyCreationActivity, shares a text invite for the app, and
 * opens a privacy page in the browser. Both screen buttons first check write-storage permission.
 * When the permission is missing, the click records its target in grantedScreen and requests it,
 * and onRequestPermissionsResult later reads grantedScreen to open that screen. A denial shows a
 * snackbar whose action opens this app's system settings page. A banner ad is loaded into the ad
 * frame only when a network is available.
 */
package com.torrevik.videostatusmaker.Activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrevik.videostatusmaker.MainActivity;
import com.torrevik.videostatusmaker.R;
import com.torrevik.videostatusmaker.ads.AdHelper;

public class StartActivity extends AppCompatActivity {


    /**
     * Anchor view for the denial snackbar shown in onRequestPermissionsResult.
     */
    LinearLayout rootLayout;
    ImageView startButton, creationButton, shareButton;
    TextView privacyText;
    // The screen a granted storage permission opens: the one whose button asked for it.
    Class<?> grantedScreen = MainActivity.class;

    /**
     * Request code 1100 is the value onRequestPermissionsResult matches, so changing it here alone
     * would leave grants unhandled. Any exception from the request is printed and swallowed, and
     * the click then shows nothing.
     */
    private void requestStoragePermission() {
        try {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasStoragePermission() {
        // Below API 23 the permission is granted at install time, so this is always true there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this.getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        rootLayout = (LinearLayout) findViewById(R.id.root);

        startButton = (ImageView) findViewById(R.id.iv_start);
        creationButton = (ImageView) findViewById(R.id.iv_creation);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        privacyText = (TextView) findViewById(R.id.tv_privacy);
        // setPaintFlags replaces the whole flag set, so the text keeps only underlining and loses
        // any paint flags it had before.
        privacyText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        FrameLayout adFrameLayout = (FrameLayout) findViewById(R.id.adBar);
        boolean adBoolean = getIntent().getBooleanExtra("adsBoolean", false);
        // The banner is attempted only with a network. Without one, the ad frame stays as laid
        // out. Any failure from showBanner is printed and does not stop the screen from opening.
        if (AdHelper.isNetworkAvailable(getApplicationContext())) {
            try {
                AdHelper.showBanner(getApplicationContext(), adFrameLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When the permission is already held, MainActivity opens at once. Otherwise the
                // target is stored before the request, so the grant callback knows which screen to
                // open.
                if (hasStoragePermission()) {

                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("adsboolean" ,true);
                    startActivity(intent);
                } else {
                    grantedScreen = MainActivity.class;
                    requestStoragePermission();

                }


            }
        });
        creationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasStoragePermission()) {

                    startActivity(new Intent(getApplicationContext(), MyCreationActivity.class));
                } else {
                    grantedScreen = MyCreationActivity.class;
                    requestStoragePermission();
                }

            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Builds a plain-text ACTION_SEND with the app name as subject and an invite
                    // line followed by the store listing address as body. createChooser lets the
                    // user pick any app that accepts text, and a failure to start is printed and
                    // ignored.
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    String text = "\n Download & Create New Effects Video .\n\n";
                    String shareBody = text + "https://play.google.com/store/apps/details?id=" + "com.torrevik.videostatusmaker";
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sendIntent, "Share this app via:"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network check guards the browser launch. With no connection, only a toast
                // appears and nothing opens.
                if (AdHelper.isNetworkAvailable(getApplicationContext())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/home")));
                } else {
                    Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 1100 is handled. The outcome is judged by checking the permission again
        // rather than by reading grantResults, so an empty result array counts as a denial while
        // the permission is still missing.
        if (requestCode == 1100) {
            if (hasStoragePermission()) {
                // Both the start and the creation buttons request with 1100, so a grant from
                // either one lands here and opens the screen of the button that asked.
                Intent intent = new Intent(getApplicationContext(), grantedScreen);
                intent.putExtra("adsboolean" ,true);
                startActivity(intent);

            } else {
                // On denial, the snackbar's OK action opens this package's application details
                // settings, where the permission can be granted by hand. This path still works
                // once the request dialog is no longer shown.
                try {
                    Snackbar.make(rootLayout, "First Get  Storage Permission", Snackbar.LENGTH_LONG).setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {


                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
