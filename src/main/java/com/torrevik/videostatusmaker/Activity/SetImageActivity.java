/*
 * Loads the template's config.json with Gson, then builds one tappable photo slot per template
 * image. Each slot opens the gallery with its own index as the request code, and onActivityResult
 * either stores the chosen song (request 1000) or copies a photo into the template folder and
 * marks its slot picked. createVideo needs every slot picked. It assembles the ffmpeg argument
 * list from the config's inputs, tags, optional music and output path, then runs it
 * asynchronously. On success it copies the result into the creations folder and opens the viewer.
 * The fields carry state between these callbacks.
 */
package com.torrevik.videostatusmaker.Activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.google.gson.Gson;
import com.torrevik.videostatusmaker.R;
import com.torrevik.videostatusmaker.model.EffectConfig;
import com.torrevik.videostatusmaker.model.Template;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Puts the user's photos and music into a downloaded template (the folder in "filepath"), renders
 * it with ffmpeg to output.mp4 there, copies that into the creations folder and opens it.
 */
public class SetImageActivity extends AppCompatActivity implements View.OnClickListener {

    // Request codes below this are the photo slots' indexes.
    static final int AUDIO_REQUEST = 1000;

    /**
     * Parsed from the template's config.json in onCreate; every later method reads slots, inputs
     * and tags from it.
     */
    EffectConfig effectConfig;
    /**
     * filepath is the template folder from the intent; audioPath stays null until a song comes
     * back, and null means no music input and no -map.
     */
    String filepath, audioPath = null;
    /**
     * Both in seconds: startTime becomes the song's -ss, and videoLength is sent to the song
     * screen and used as the song's -t.
     */
    int startTime = 0, videoLength = 0;
    /**
     * slotImages and picked are parallel arrays indexed like effectConfig.getImages(); an index is
     * also the request code for that slot's picker.
     */
    ImageView[] slotImages;
    boolean[] picked;
    TextView songText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_image);

        filepath = getIntent().getStringExtra("filepath");
        // A template that can't be read closes the screen, and the return keeps the rest of
        // onCreate from running without a config.
        try {
            FileReader reader = new FileReader(new File(filepath, "config.json"));
            effectConfig = new Gson().fromJson(reader, EffectConfig.class);
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Can`t load template", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The video lasts until its last time marker, in seconds.
        videoLength = effectConfig.getVideos().get(effectConfig.getVideos().size() - 1).getTime();

        LinearLayout imagesLayout = (LinearLayout) findViewById(R.id.lv_images);
        // One slot per template image; with an empty image list both arrays are empty and
        // createVideo's check passes at once.
        slotImages = new ImageView[effectConfig.getImages().size()];
        picked = new boolean[slotImages.length];
        for (int i = 0; i < slotImages.length; i++) {
            // Each listener captures its own index, so a result can be matched back to the slot
            // that was tapped.
            final int index = i;
            slotImages[i] = new ImageView(this);
            slotImages[i].setBackgroundColor(getResources().getColor(R.color.setimagecolor));
            slotImages[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            slotImages[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Slot indexes stay distinct from the music request only while they are below
                    // AUDIO_REQUEST (1000).
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), index);
                }
            });
            // Zero width with weight 1 shares the row equally, e.g. three slots get a third each.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(8, 8, 8, 8);
            imagesLayout.addView(slotImages[i], params);
        }

        songText = (TextView) findViewById(R.id.tv_song);
        findViewById(R.id.mBtnMusic).setOnClickListener(this);
        findViewById(R.id.mBtnCreate).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.mBtnMusic) {
            Intent intent = new Intent(getApplicationContext(), AudioActivity.class);
            intent.putExtra("gettime", videoLength);
            startActivityForResult(intent, AUDIO_REQUEST);
        } else if (id == R.id.mBtnCreate) {
            createVideo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The music code is tested first, so request 1000 never reaches the slot arrays below.
        if (requestCode == AUDIO_REQUEST) {
            // 551 brings a song; 550 is a return without one.
            if (resultCode == 551) {
                // A 551 result is expected to carry the path, the start second and the song name.
                audioPath = data.getStringExtra("AudioPath");
                startTime = data.getIntExtra("StartTime", 0);
                songText.setText(data.getStringExtra("songname"));
            }
        } else if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The photo is copied under the slot's name, the name the render arguments use.
            File photo = new File(filepath, effectConfig.getImages().get(requestCode).getName());
            try {
                // Re-picking a slot writes over the same file name, so the last photo chosen wins;
                // copyFile closes both streams.
                copyFile(getContentResolver().openInputStream(data.getData()), photo);
                // The preview is decoded from the copied file, the same file ffmpeg will read.
                slotImages[requestCode].setImageBitmap(BitmapFactory.decodeFile(photo.getAbsolutePath()));
                picked[requestCode] = true;
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Can`t load image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void createVideo() {
        // Any unpicked slot stops here with a toast, before ffmpeg is started.
        for (boolean isPicked : picked) {
            if (!isPicked) {
                Toast.makeText(getApplicationContext(), "Please select all images", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        List<String> args = new ArrayList<>();
        // -y lets ffmpeg overwrite an output.mp4 left by an earlier run.
        args.add("-y");
        // Static inputs go first and photos after, so this order fixes each file's ffmpeg input
        // index.
        addInputs(args, effectConfig.getStaticInputs());
        addInputs(args, effectConfig.getImages());
        // The music, when chosen, is the last input, cut from its start for the video's length.
        int inputCount = Collections.frequency(args, "-i");
        if (audioPath != null) {
            // -ss and -t come before -i, so they apply to the song: seek to startTime, then read
            // videoLength seconds.
            args.addAll(Arrays.asList("-ss", String.valueOf(startTime), "-t", String.valueOf(videoLength), "-i", audioPath));
        }
        // The template's own tags follow all inputs and come before the audio map and the output
        // path.
        args.addAll(effectConfig.getTags());
        if (audioPath != null) {
            args.addAll(Arrays.asList("-map", inputCount + ":a"));
        }
        final File output = new File(filepath, "output.mp4");
        args.add(output.getAbsolutePath());

        // execute returns at once; the result arrives later in one of the two callbacks.
        FFmpeg.getInstance(getApplicationContext()).execute(args.toArray(new String[0]), new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String message) {
                // The creations folder lives on external storage, named by a string resource;
                // mkdirs does nothing if it already exists.
                File folder = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.ExternalStorageDirectryName));
                folder.mkdirs();
                // A millisecond timestamp in the name keeps each creation apart.
                File creation = new File(folder, "Video_" + System.currentTimeMillis() + ".mp4");
                try {
                    copyFile(new FileInputStream(output), creation);
                } catch (IOException e) {
                    // A failed copy takes the same path as a failed render: one toast and no
                    // viewer.
                    onFailure(e.toString());
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), VideoViewActivity.class);
                intent.putExtra("VideoPath", creation.getAbsolutePath());
                intent.putExtra("adsBoolean", false);
                startActivity(intent);
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(getApplicationContext(), "Video creation failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each template file is an input: its prefix options, then -i and its path in the template.
     */
    private void addInputs(List<String> args, List<Template> templates) {
        // A template without this list adds no inputs.
        if (templates == null) {
            return;
        }
        for (Template template : templates) {
            // Prefix options go before their -i, so ffmpeg applies them to that one input.
            if (template.getPrefixes() != null) {
                args.addAll(template.getPrefixes());
            }
            args.add("-i");
            args.add(new File(filepath, template.getName()).getAbsolutePath());
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1; the finally closes both streams, on success or
     * on error.
     */
    private static void copyFile(InputStream in, File destination) throws IOException {
        OutputStream out = new FileOutputStream(destination);
        try {
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
