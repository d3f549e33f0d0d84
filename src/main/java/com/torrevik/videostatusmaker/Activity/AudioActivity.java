/*
 * Lists every audio track in the device media store, plays a tapped track while a trim dialog is
 * open, and returns the chosen start second to the caller. The cursor loader fills audioItems, the
 * adapter renders them, and a row click arms audioDialog, swaps in a fresh MediaPlayer and starts
 * progressRunnable. The dialog then drives the activity through CutListener: onRangeChanged seeks
 * and restarts the loop count, onTrim finishes with result code 551, and onClose stops playback.
 * Back navigation finishes with result code 550 instead. mediaPlayer, handler and the three second
 * counters are shared by the click handler, the ticker and the callbacks.
 */
package com.torrevik.videostatusmaker.Activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.torrevik.videostatusmaker.R;
import com.torrevik.videostatusmaker.fragment.AudioCutFragment;
import com.torrevik.videostatusmaker.fragment.AudioCutFragment.CutListener;

import java.io.IOException;
import java.util.ArrayList;

public class AudioActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, CutListener {

    /**
     * Rebuilt on each load finish; the adapter reads it directly for its count and its rows.
     */
    ArrayList<AudioItem> audioItems;
    ListView listView;
    RequestOptions requestOptions;
    RequestBuilder<Drawable> thumbRequest;
    AudioCutFragment audioDialog;
    /**
     * Replaced by a new instance on every row click; the callbacks reset and release whichever
     * instance is current.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * fixGap is the clip length in seconds taken from the launching intent, elapsedSeconds counts
     * ticks since the last seek, and selectedSecond is the start the loop jumps back to.
     */
    int fixGap = 0, elapsedSeconds = 0, selectedSecond = 0;
    Handler handler = new Handler();
    /**
     * Set on row click and read by onTrim, which only returns a result once a track has been
     * picked.
     */
    String audioPath = null, songName = null;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Null projection, selection and sort order ask for every column of every external audio
        // row, in the provider's default order.
        return new CursorLoader(getApplicationContext(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        int _id = data.getColumnIndex(MediaStore.Audio.Media._ID);
        int _path = data.getColumnIndex(MediaStore.Audio.Media.DATA);
        int name = data.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
        int authorCol = data.getColumnIndex(MediaStore.Audio.Media.ARTIST);

        // A fresh list is built on every delivery, so a reloaded cursor replaces the old rows
        // rather than adding to them.
        audioItems = new ArrayList<>();
        try {
            if (data.moveToFirst()) {
                do {
                    // The inner try skips only the row that fails, for example a missing duration
                    // column through getColumnIndexOrThrow, and keeps reading the rest.
                    try {
                        int lengthSongInMilliSec = data.getInt(data.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));

                        audioItems.add(new AudioItem(data.getString(_id), data.getString(name), data.getString(_path), data.getString(authorCol), lengthSongInMilliSec));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                while (data.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        listView.setAdapter(new AudioAdapter(getApplicationContext()));
    }

    @Override
    public void onRangeChanged(int sec) {
        try {
            selectedSecond = sec;
            // The dialog reports whole seconds while MediaPlayer seeks in milliseconds, so 12
            // becomes 12000.
            mediaPlayer.seekTo(sec * 1000);
            // Restarting the count makes the loop run fixGap seconds from the new start.
            elapsedSeconds = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTrim(int sec) {
        // The ticker is removed first so it cannot call seekTo on the released player.
        handler.removeCallbacks(progressRunnable);
        mediaPlayer.reset();
        mediaPlayer.release();
        // With no track chosen the player is still torn down, but the activity stays open and no
        // result is set.
        if (audioPath != null) {
            audioDialog.dismiss();
            Intent intent = new Intent();
            intent.putExtra("StartTime", sec);
            intent.putExtra("AudioPath", audioPath);
            intent.putExtra("songname", songName);
            // The caller gets code 551 with the start second, the file path and the display name;
            // the back paths use 550.
            setResult(551, intent);
            finish();
        }
    }

    @Override
    public void onClose() {
        handler.removeCallbacks(progressRunnable);
        mediaPlayer.reset();
        mediaPlayer.release();
    }

    class AudioItem {

        String id, name, path, artist;
        int duration;

        public AudioItem(String id, String name, String path, String artist, int duration) {
            this.id = id;
            this.name = name;
            this.path = path;
            this.artist = artist;
            this.duration = duration;
        }

        public String getName() {
            return name;
        }
    }

    class AudioAdapter extends ArrayAdapter<String> {

        AudioAdapter(Context context) {
            // -1 is passed as the layout resource because getView inflates its own row layout; the
            // row count comes from audioItems, not from the adapter's own list.
            super(context, -1);
        }

        @Override
        public int getCount() {
            return audioItems.size();
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            AudioViewHolder audioViewHolder;
            // Recycled rows keep their holder in the view tag, so the child lookups run only once
            // per row view.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.adepter_audio, null);
                audioViewHolder = new AudioViewHolder();

                audioViewHolder.nameText = (TextView) view.findViewById(R.id.tv_name);
                audioViewHolder.artistText = (TextView) view.findViewById(R.id.tv_artist);
                audioViewHolder.thumbImage = (ImageView) view.findViewById(R.id.iv_thumb);

                view.setTag(audioViewHolder);
            } else {
                audioViewHolder = (AudioViewHolder) view.getTag();
            }
            audioViewHolder.nameText.setText(audioItems.get(position).getName());
            audioViewHolder.artistText.setText(audioItems.get(position).artist);
            // Album art is requested through a per-track content URI built from the media id, e.g.
            // id 42 gives the external audio URI followed by /42/albumart.
            String contentURI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString() + "/" + audioItems.get(position).id + "/albumart";
            // thumbRequest loads the launcher icon as the thumbnail shown while the album art
            // loads.
            Glide.with(getApplicationContext()).load(contentURI).thumbnail(thumbRequest).into(audioViewHolder.thumbImage);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // The dialog receives the track length in milliseconds and the fixed clip
                    // length in seconds.
                    bundle.putInt("duration", audioItems.get(position).duration);
                    bundle.putInt("fixGap", fixGap);
                    audioDialog.setCancelable(false);
                    audioDialog.setArguments(bundle);
                    audioDialog.show(getSupportFragmentManager(), audioDialog.getTag());
                    audioPath = audioItems.get(position).path;
                    songName = audioItems.get(position).getName();
                    try {
                        // The previous player is released before a new one is built, so only one
                        // track plays at a time.
                        mediaPlayer.release();
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(audioItems.get(position).path);
                        // prepare runs synchronously on the main thread, so start follows only
                        // once the file is ready; an IOException leaves the new player unstarted.
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Removing any pending tick before posting keeps a single ticker running
                    // across repeated taps; the first tick comes one second later.
                    handler.removeCallbacks(progressRunnable);
                    handler.postDelayed(progressRunnable, 1000);
                }
            });

            return view;
        }


        class AudioViewHolder {

            public TextView nameText, artistText;
            public ImageView thumbImage;
        }
    }

    // Ticks every second and jumps back to the chosen start once the fixed gap has played
    final Runnable progressRunnable = new Runnable() {
        public void run() {
            // With fixGap 30, the 30th tick seeks back to selectedSecond and onRangeChanged zeroes
            // the count, so the same 30-second span repeats; with fixGap 0 the count starts at 1
            // and never matches.
            elapsedSeconds = elapsedSeconds + 1;
            if (elapsedSeconds == fixGap) {
                onRangeChanged(selectedSecond);
            }
            // The runnable reposts itself, so it keeps running until removeCallbacks is called in
            // onTrim, onClose or a new row click.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);

        // The clip length defaults to 0 when the launching intent does not carry it.
        fixGap = getIntent().getIntExtra("gettime", 0);

        listView = (ListView) findViewById(R.id.listview);
        requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).override(Integer.MIN_VALUE).centerCrop();
        thumbRequest = Glide.with(getApplicationContext()).load(R.mipmap.ic_launcher).apply(requestOptions);

        audioDialog = new AudioCutFragment(this);
        // Starts the media store query; its rows arrive in onLoadFinished.
        getSupportLoaderManager().initLoader(1021, null, this);

        findViewById(R.id.mBtnback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(550, new Intent());
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(550, new Intent());
        finish();
    }

    @Override
    protected void onPause() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying())
                mediaPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }
}
