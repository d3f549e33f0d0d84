/*
 * Previews a template video and, on request, fetches the template's zip, unpacks it and opens
 * SetImageActivity. onCreate builds the remote video and zip addresses from intent extras, and
 * playVideo streams the remote video or plays a local output.mp4 if one was unpacked earlier,
 * looping on completion. Tapping create runs createOrDownload, which either opens SetImageActivity
 * straight away for an already unpacked folder or starts DownloadTask. The task downloads the zip
 * on a background thread, publishes percentages to the overlay and then, on the main thread, hands
 * the file to unzipVideo, which extracts it beside the zip, deletes the zip and opens
 * SetImageActivity.
 */
package com.torrevik.videostatusmaker.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;
import com.torrevik.videostatusmaker.R;
import com.torrevik.videostatusmaker.Utils.StorageUtils;
import com.torrevik.videostatusmaker.ads.AdHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PreviewActivity extends AppCompatActivity implements View.OnClickListener, UniversalVideoView.VideoViewCallback {

    Button createButton;
    ProgressBar progressBar, loadingBar;
    RelativeLayout  progressLayout;
    UniversalVideoView videoView;
    String videoUrl, zipUrl;
    TextView percentageText;
    UniversalMediaController mediaController;
    /**
     * Only ever true here, so each onResume restarts playback.
     */
    Boolean shouldReload = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        FrameLayout container = (FrameLayout) findViewById(R.id.adBar);
        if (AdHelper.isNetworkAvailable(getApplicationContext())) {
            try {
                AdHelper.showBanner(getApplicationContext(), container);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        progressBar = (ProgressBar) findViewById(R.id.mPb);
        createButton = (Button) findViewById(R.id.mBtnCreate);
        progressLayout = (RelativeLayout) findViewById(R.id.lv_progress);
        loadingBar = (ProgressBar) findViewById(R.id.progressbar);
        percentageText = (TextView) findViewById(R.id.tv_persentage);

        videoView = (UniversalVideoView) findViewById(R.id.videoView);
        mediaController = (UniversalMediaController) findViewById(R.id.media_controller);
        videoView.setMediaController(mediaController);
        videoView.setVideoViewCallback(this);

        percentageText.setText("0%");

        // Both addresses append the intent extras to fixed base paths; later only their file names
        // are used to find local copies.
        videoUrl = "http://media-host.example/Boo/video/" + getIntent().getStringExtra("videourl");
        zipUrl = "http://media-host.example/Boo/zips/" + getIntent().getStringExtra("zipurl");

        playVideo();

        // Restarting on completion makes the preview loop; playVideo installs the same behaviour
        // again.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoView.start();
            }
        });

        createButton.setOnClickListener(this);
        findViewById(R.id.mImgPlayBtn).setOnClickListener(this);
    }

    private void playVideo() {
        progressLayout.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
        // The local copy is looked up by the video's file name without .mp4, so a video named
        // t1.mp4 maps to ZipData/t1/output.mp4.
        String videoName = new File(videoUrl).getName().replace(".mp4", "");
        File file = new File(StorageUtils.getStorageDir(this, "ZipData") + "");
        File output = new File(file, videoName + "/output.mp4");
        if (!output.exists()) {
            videoView.setVideoPath(videoUrl);
        } else {
            videoView.setVideoPath(output.getAbsolutePath());
        }
        // Playback is requested at once; the prepared listener starts it again and hides the
        // loading overlay once the source is ready.
        videoView.start();

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                videoView.start();
                loadingBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.start();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // onResume also runs right after onCreate, so the first visit sets the video path
            // twice.
            if (shouldReload)
                playVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.mBtnCreate) {
            createOrDownload();

        } else if (id == R.id.mImgPlayBtn) {
            playVideo();
        }
    }

    @Override
    public void onScaleChange(boolean isFullscreen) {
    }

    private void createOrDownload() {
        File file = new File(zipUrl);
        // The folder is the ZipData storage dir plus the zip name without .zip, e.g. t1.zip maps
        // to ZipData/t1.
        File folder = new File(StorageUtils.getStorageDir(this, "ZipData") + "", file.getName().replace(".zip", ""));
        // A zip still beside the folder means its unzip did not finish, so the template is fetched again.
        if (folder.exists() && !new File(folder.getAbsolutePath() + ".zip").exists()) {
            Intent intent = new Intent(getApplicationContext(), SetImageActivity.class);
            intent.putExtra("videoUrl", videoUrl);
            // The folder name has no .zip left, so the replace leaves it as is and filepath is the
            // folder path, e.g. ZipData/t1.
            intent.putExtra("filepath", folder.getParentFile().getAbsolutePath() + "/" + folder.getName().replace(".zip", ".mp4"));
            startActivity(intent);
        } else {
            progressBar.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
            percentageText.setVisibility(View.VISIBLE);
            // The button stays disabled until the task posts its result, which blocks a second
            // parallel download.
            createButton.setEnabled(false);
            // The zip is saved as the folder path plus .zip, the marker checked above while it
            // still exists.
            new PreviewActivity.DownloadTask("http://media-host.example/Boo/zips/" + file.getName(), folder.getAbsolutePath() + ".zip").execute(new String[0]);
        }
    }

    /**
     * A non-static inner AsyncTask with raw types: doInBackground runs off the main thread, while
     * onProgressUpdate and onPostExecute run on it and touch this activity's views.
     */
    @SuppressLint("StaticFieldLeak")
    class DownloadTask extends AsyncTask {

        String destination;
        String url;

        DownloadTask(String url, String tempDestination) {
            this.url = url;
            this.destination = tempDestination;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] strings) {
            // downloadFile reads the address and destination from the fields; the array passed to
            // execute is only forwarded.
            return downloadFile((String[]) strings);
        }

        @Override
        protected void onPostExecute(Object result) {
            createButton.setEnabled(true);
            // Unzipping and the activity launch happen on the main thread after the download
            // returns.
            unzipAndOpen((String) result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((String[]) values);
        }

        protected String downloadFile(String... strings) {
            try {
                int count;
                URL url = new URL(this.url);
                URLConnection connection = url.openConnection();
                connection.connect();
                // getContentLength gives -1 when the server sends no length, and progress is then
                // not published.
                int lengthOfFile = connection.getContentLength();
                // A second stream is opened from the URL for the body, buffered at 8 KB and copied
                // in 1 KB chunks.
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                OutputStream output = new FileOutputStream(destination);
                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    if (lengthOfFile > 0) {
                        // total is a long so total * 100 cannot overflow an int: 500000 of 2000000
                        // bytes gives 25.
                        int percentage = (int) (total * 100 / lengthOfFile);
                        publishProgress(new String[]{percentage + ""});
                    }
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                // The destination path is the success value; any exception logs its message and
                // yields null.
                return destination;
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        protected void updateProgress(String... strings) {
            // The percentage string is parsed and written back with a percent sign, so 25 shows as
            // 25%.
            percentageText.setText(String.valueOf(Integer.parseInt(strings[0])) + "%");
        }

        protected void unzipAndOpen(String downloadedPath) {
            try {
                // downloadedPath is null when the download failed.
                if (downloadedPath == null) {
                    throw new FileNotFoundException(url);
                }
                // The zip is extracted into its own parent, the ZipData folder, so entries land
                // under their own top-level names.
                unzipVideo(new File(destination), new File(destination).getParentFile());
            } catch (IOException e) {
                e.printStackTrace();
                // On failure the overlay is hidden and a toast is shown.
                progressLayout.setVisibility(View.GONE);
                Toast.makeText(PreviewActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Throws IOException on any read, directory or write failure, leaving the zip in place; the
     * caller treats that as a failed download.
     */
    public void unzipVideo(File file, File unzipLocation) throws IOException {
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
        // The success toast appears before extraction begins.
        Toast.makeText(this, "Download SucessFully", Toast.LENGTH_SHORT).show();
        try {
            ZipEntry zipEntry;
            int count;
            byte[] buffer = new byte[8192];
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                File tempFile = new File(unzipLocation, zipEntry.getName());
                // Skip entries that would be written outside the target folder
                if (!tempFile.getCanonicalPath().startsWith(unzipLocation.getCanonicalPath() + File.separator))
                    continue;
                File targetDirectory;
                if (zipEntry.isDirectory()) {
                    targetDirectory = tempFile;
                } else {
                    targetDirectory = tempFile.getParentFile();
                }
                // Parent folders are created for each file entry, since a zip may list a file
                // before its directory or omit the directory entry altogether.
                if (!targetDirectory.isDirectory() && !targetDirectory.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " + targetDirectory.getAbsolutePath());

                // Directory entries only need their folder; no file is written for them.
                if (zipEntry.isDirectory())
                    continue;
                FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                try {
                    while ((count = zipInputStream.read(buffer)) != -1)
                        fileOutputStream.write(buffer, 0, count);
                } finally {
                    fileOutputStream.close();
                }
            }
        } finally {
            zipInputStream.close();
        }
        // Removing the zip marks the template as fully unpacked for the next check in
        // createOrDownload.
        if (file.exists())
            file.delete();
        loadingBar.setVisibility(View.GONE);
        percentageText.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        Intent intent = new Intent(getApplicationContext(), SetImageActivity.class);
        intent.putExtra("videoUrl", videoUrl);
        // filepath is the parent plus the zip name without .zip, e.g. ZipData/t1, the same value
        // the already-unpacked branch sends.
        intent.putExtra("filepath", (unzipLocation.getAbsolutePath() + "/" + file.getName()).replace(".zip", ""));
        startActivity(intent);
    }
}
