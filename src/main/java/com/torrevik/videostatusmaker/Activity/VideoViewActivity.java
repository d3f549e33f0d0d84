/*
 * Takes a video file path from the launching intent, plays it full screen and restarts it on each
 * completion, pausing in onPause and starting again in onResume. Every share icon goes through
 * onClick, which builds a File from videoPath and shares it. Exit state lives in two places: the
 * isFlagged field, seeded from the FlagBoolean extra and set by a yes answer, and the checkRateas
 * boolean in the Rate_As preferences, which outlives the activity. A banner loads only with a
 * network, and an interstitial is requested on every create.
 */
package com.torrevik.videostatusmaker.Activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.torrevik.videostatusmaker.R;
import com.torrevik.videostatusmaker.RateAsDialogFragment;
import com.torrevik.videostatusmaker.ads.AdHelper;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Plays one saved video in a loop and offers sharing to a fixed app package or to any app. Leaving
 * through back, the back icon or the save text shows the rating prompt unless isFlagged is set or
 * the app has been rated.
 * The three exit handlers repeat the same logic and must be kept in step.
 */
public class VideoViewActivity extends AppCompatActivity implements View.OnClickListener {

    VideoView videoView;
    ImageView whatsappButton, facebookButton, instagramButton, moreButton;
    /**
     * Absolute path, set once in onCreate. onClick rebuilds a File from it for every share.
     */
    String videoPath;
    /**
     * Read by all three exit handlers. It is a boxed Boolean, but every assignment gives a
     * non-null value, so unboxing it in the if tests cannot throw.
     */
    Boolean isFlagged = false;
    Boolean adsEnabled = true;
    TextView saveText;

    /**
     * Decides connectivity from the system's network info. A maintainer should read the branches
     * in order, since the first one that matches sets the result.
     */
    public Boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isAvailable = false;
        // Any active network that reports connected or connecting is enough for true, with no
        // check that it actually reaches the internet.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            //connected or connecting state
            isAvailable = true;
        } else if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && connectivityManager.getActiveNetworkInfo().isAvailable()) {

            isAvailable = true;
        } else if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            try {
                URL url = new URL("http://www.google.com");
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setConnectTimeout(3000);
                urlc.connect();
                isAvailable = urlc.getResponseCode() == HttpURLConnection.HTTP_OK;
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
                isAvailable = false;
            } catch (IOException e) {
                e.printStackTrace();
                isAvailable = false;
            }

        } else if (connectivityManager != null) {
            // With no active network, every entry from getAllNetworkInfo is scanned, and the first
            // whose type name is WIFI or MOBILE, ignoring case, that is both connected and
            // available gives true. For example, a connected, available wifi entry gives true,
            // while a connected entry of another type alone leaves false.
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo info : networkInfo) {
                System.out.println("get network type :::" + info.getTypeName());
                if (info.getTypeName().equalsIgnoreCase("WIFI") || info.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (info.isConnected() && info.isAvailable()) {
                        isAvailable = true;
                        break;
                    }
                }
            }
        }
        return isAvailable;
    }

    void ShareVideo(File file, String app, int idx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            try {
                Uri videoUri = Uri.fromFile(file);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.setPackage(app);
                shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                startActivity(shareIntent);
            } catch (ActivityNotFoundException ae) {
                if (idx == 1) {
                    Toast.makeText(getApplicationContext(), "can`t installed Whatsapp", Toast.LENGTH_SHORT).show();
                } else if (idx == 2) {
                    Toast.makeText(getApplicationContext(), "can`t installed Facebook", Toast.LENGTH_SHORT).show();
                } else if (idx == 3) {
                    Toast.makeText(getApplicationContext(), "can`t installed Instagram", Toast.LENGTH_SHORT).show();
                }
                ae.printStackTrace();
            }
        } else {
            try {
                // From API 24 on, the file is exposed as a content URI from the provider
                // authority. The read-grant flag lets the receiving app open it without its own
                // access to the path. The authority must match a FileProvider declared by the app.
                Uri videoUri = FileProvider.getUriForFile(this, "com.torrevik.videostatusmaker.share", file);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.setPackage(app);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                startActivity(shareIntent);
            } catch (ActivityNotFoundException ae) {
                if (idx == 1) {
                    Toast.makeText(getApplicationContext(), "can`t installed Whatsapp", Toast.LENGTH_SHORT).show();
                } else if (idx == 2) {
                    Toast.makeText(getApplicationContext(), "can`t installed Facebook", Toast.LENGTH_SHORT).show();
                } else if (idx == 3) {
                    Toast.makeText(getApplicationContext(), "can`t installed Instagram", Toast.LENGTH_SHORT).show();
                }
                ae.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When isFlagged is set, the activity closes without prompting. The prompt appears only
        // while the "checkRateas" preference is missing or true; otherwise the activity closes.
        if (isFlagged) {
            finish();
        } else {
            SharedPreferences sharedPreferences = getSharedPreferences("Rate_As", MODE_PRIVATE);
            if (sharedPreferences.getBoolean("checkRateas", true)) {
                try {
                    // Declining restarts MyCreationActivity as the root of a fresh task with
                    // booleanback set. finishAffinity then closes this activity and the ones below
                    // it in its task that share its affinity.
                    RateAsDialogFragment dialogFragment = new RateAsDialogFragment(new RateAsDialogFragment.RateAsListener() {
                        @Override
                        public void onNo(Dialog dialog) {
                            Intent intent = new Intent(VideoViewActivity.this, MyCreationActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("booleanback", true);
                            startActivity(intent);

                            dialog.dismiss();
                            finishAffinity();
                            finish();
                        }

                        @Override
                        public void onYes(Dialog dialog) {
                            // The store page opens only with a network. checkRateas is cleared
                            // after startActivity inside the same try, so it becomes false only
                            // when the view intent actually started; if that throws, the dialog
                            // can return on a later visit. isFlagged becomes true either way, so
                            // the next exit from this activity closes without asking again.
                            if (isNetworkAvailable(getApplicationContext())) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.torrevik.videostatusmaker"));
                                    startActivity(intent);
                                    SharedPreferences sharedPreferences = getSharedPreferences("Rate_As", MODE_PRIVATE);
                                    sharedPreferences.edit().putBoolean("checkRateas", false).apply();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Please check your internet connection ...", Toast.LENGTH_SHORT).show();
                            }
                            isFlagged = true;
                        }
                    });
                    // An empty tag is passed, so the fragment cannot be found by tag later. If
                    // showing fails, the error is printed and the back press then has no effect.
                    dialogFragment.show(getSupportFragmentManager(), "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the four share icons are registered with this listener, so no other id reaches the
        // switch. The File is rebuilt on each click.
        File file = new File(videoPath);
        switch (view.getId()) {
            // Each fixed-package icon passes its package name and its toast index, 1, 2 or 3, to
            // ShareVideo.
            case R.id.iv_whatsapp:
                ShareVideo(file, "com.whatsapp", 1);
                break;
            case R.id.iv_facebook:
                ShareVideo(file, "com.facebook.katana", 2);
                break;
            case R.id.iv_instagram:
                ShareVideo(file, "com.instagram.android", 3);
                break;
            case R.id.iv_more:
                // The more icon uses the same API 24 split as ShareVideo. It sets no package and
                // wraps the intent in a chooser, so any app that accepts video can receive it. A
                // missing handler is printed and ignored.
                int sdk = android.os.Build.VERSION.SDK_INT;
                try {
                    if (sdk < 24) {
                        Uri videoUri = Uri.fromFile(file);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                        startActivity(Intent.createChooser(shareIntent, "Share Video using"));
                    } else {
                        Uri videoUri = FileProvider.getUriForFile(this, "com.torrevik.videostatusmaker.share", file);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/*");
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                        startActivity(Intent.createChooser(shareIntent, "Share Video using"));
                    }
                } catch (ActivityNotFoundException ae) {
                    ae.printStackTrace();

                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // Fullscreen hides the status bar while the video plays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        videoView = (VideoView) findViewById(R.id.video_view);
        whatsappButton = (ImageView) findViewById(R.id.iv_whatsapp);
        facebookButton = (ImageView) findViewById(R.id.iv_facebook);
        instagramButton = (ImageView) findViewById(R.id.iv_instagram);
        moreButton = (ImageView) findViewById(R.id.iv_more);
        saveText = (TextView) findViewById(R.id.tv_save);

        // The launching intent must carry a VideoPath string. Without it, the File constructor
        // gets null and throws NullPointerException before anything plays.
        File file = new File((getIntent().getStringExtra("VideoPath")));
        videoPath = file.getAbsolutePath();

        // FlagBoolean defaults to false, so exits ask for a rating unless the caller passes true.
        isFlagged = getIntent().getBooleanExtra("FlagBoolean", false);
        FrameLayout adFrameLayout = (FrameLayout) findViewById(R.id.adBar);
        if (AdHelper.isNetworkAvailable(getApplicationContext())) {
            try {
                AdHelper.showBanner(getApplicationContext(), adFrameLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The interstitial is requested on every create, without the network check that guards the
        // banner.
        AdHelper.showInterstitial(this);
        // The adsBoolean extra defaults to true, so the save text stays visible only when the
        // caller passes false explicitly.
        adsEnabled = getIntent().getBooleanExtra("adsBoolean", true);
        if (adsEnabled) {
            saveText.setVisibility(View.GONE);
        }

        // Playback starts at once. The completion listener below restarts it each time it ends,
        // which keeps the video looping until the activity pauses.
        videoView.setVideoPath(videoPath);
        videoView.start();

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoView.start();
            }
        });
        whatsappButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        ImageView backButton = (ImageView) findViewById(R.id.iv_back);
        // Same decision as onBackPressed. The one difference is in onNo, which dismisses the
        // dialog before starting MyCreationActivity rather than after.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFlagged) {
                    finish();
                } else {
                    SharedPreferences sharedPreferences = getSharedPreferences("Rate_As", MODE_PRIVATE);
                    if (sharedPreferences.getBoolean("checkRateas", true)) {
                        try {
                            RateAsDialogFragment dialogFragment = new RateAsDialogFragment(new RateAsDialogFragment.RateAsListener() {
                                @Override
                                public void onNo(Dialog dialog) {
                                    Intent intent = new Intent(VideoViewActivity.this, MyCreationActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("booleanback", true);
                                    dialog.dismiss();
                                    startActivity(intent);

                                    finishAffinity();
                                    finish();
                                }

                                @Override
                                public void onYes(Dialog dialog) {
                                    if (isNetworkAvailable(getApplicationContext())) {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.torrevik.videostatusmaker"));
                                            startActivity(intent);
                                            SharedPreferences sharedPreferences = getSharedPreferences("Rate_As", MODE_PRIVATE);
                                            sharedPreferences.edit().putBoolean("checkRateas", false).apply();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Please check your internet connection ...", Toast.LENGTH_SHORT).show();
                                    }
                                    isFlagged = true;
                                }
                            });
                            dialogFragment.show(getSupportFragmentManager(), "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        finish();
                    }

                }

            }
        });
        // When visible, the save text ends the screen through the same rating flow. A yes answer
        // does not finish the activity; it stays open with isFlagged set, so a second tap closes
        // it.
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFlagged) {
                    finish();
                } else {
                    SharedPreferences sharedPreferences = getSharedPreferences("Rate_As", MODE_PRIVATE);
                    if (sharedPreferences.getBoolean("checkRateas", true)) {
                        try {
                            RateAsDialogFragment dialogFragment = new RateAsDialogFragment(new RateAsDialogFragment.RateAsListener() {
                                @Override
                                public void onNo(Dialog dialog) {
                                    Intent intent = new Intent(VideoViewActivity.this, MyCreationActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("booleanback", true);
                                    startActivity(intent);
                                    dialog.dismiss();
                                    finishAffinity();
                                    finish();
                                }

                                @Override
                                public void onYes(Dialog dialog) {
                                    if (isNetworkAvailable(getApplicationContext())) {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.torrevik.videostatusmaker"));
                                            startActivity(intent);
                                            SharedPreferences sharedPreferences = getSharedPreferences("Rate_As", MODE_PRIVATE);
                                            sharedPreferences.edit().putBoolean("checkRateas", false).apply();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Please check your internet connection ...", Toast.LENGTH_SHORT).show();
                                    }
                                    isFlagged = true;
                                }
                            });
                            dialogFragment.show(getSupportFragmentManager(), "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        finish();
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Pausing here stops playback while a share target, the store page or another screen
            // is in front.
            if (videoView != null) {
                videoView.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (videoView != null) {
                // Resuming starts the paused video again, so coming back from a share target or
                // the store page carries on the loop.
                videoView.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
