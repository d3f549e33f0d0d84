/*
 * Shows the videos saved in the app's external storage folder as a grid, newest first, and opens a
 * tapped video in VideoViewActivity. onCreate binds the views, shows a banner ad when a network is
 * available and calls loadVideos, which scans the folder into videoItems and builds the adapter.
 * VideoAdapter reads videoItems for each cell and starts the player activity on a click. The back
 * button and the system back key both go to StartActivity when the launching intent set
 * booleanback, and otherwise just leave the screen.
 */
package com.torrevik.videostatusmaker.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torrevik.videostatusmaker.R;
import com.torrevik.videostatusmaker.ads.AdHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class MyCreationActivity extends AppCompatActivity implements View.OnClickListener {

    GridView gridView;
    ImageView backButton;
    VideoAdapter adapter;
    ArrayList<VideoItem> videoItems = new ArrayList<VideoItem>();
    /**
     * Written by each cell click; nothing in this class reads it.
     */
    int selectedIndex = 0;

    public void loadVideos() {
        // The folder name comes from a string resource and the folder is created on first use, so
        // the listing below works even before any video exists.
        File file = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.ExternalStorageDirectryName));
        if (!file.exists()) {
            file.mkdirs();
        }
        // listFiles returns null when the path is not a readable directory; the list then stays
        // empty.
        File list[] = file.listFiles();
        videoItems = new ArrayList<>();
        if (list != null) {
            Arrays.sort(list, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByLastModified((File) o1, (File) o2);
                }

                public int compareByLastModified(File o1, File o2) {
                    // The arguments are swapped so the larger timestamp sorts first: a file
                    // modified at 2000 ms comes before one modified at 1000 ms.
                    return Long.compare(o2.lastModified(), o1.lastModified());
                }
            });
            for (int i = 0; i < list.length; i++) {
                // Every entry becomes an item, including subfolders, whose size shows as Unknown.
                videoItems.add(new VideoItem(list[i].getName(), list[i].getAbsolutePath(), formatFileSize(list[i])));
            }
        }
        // A new adapter replaces any earlier one, so calling this again refreshes the grid.
        adapter = new VideoAdapter(getApplicationContext());
        gridView.setAdapter(adapter);
        backButton.setOnClickListener(this);
    }

    /**
     * Picks a unit by the byte count and rounds to two decimals: 500 bytes gives 500.0Bytes, 1536
     * gives 1.5KB and 5242880 gives 5.0MB. Directories and missing files keep Unknown.
     */
    String formatFileSize(File file) {
        String ret = "Unknown";
        if (file.isFile()) {
            double kb = file.length();
            String suffix = "Bytes";
            if (kb < 1024) {
                ret = String.valueOf(kb) + suffix;
            } else if (kb >= 1024 && kb < 1024 * 1024) {
                suffix = "KB";
                kb /= 1024;
                ret = String.valueOf(roundToTwoDecimals(kb)) + suffix;
            } else if (kb > 1024 && kb < 1024 * 1024 * 1024) {
                suffix = "MB";
                kb /= 1024 * 1024;
                ret = String.valueOf(roundToTwoDecimals(kb)) + suffix;
            } else if (kb > 1024 && kb < 1024L * 1024 * 1024 * 1024) {
                suffix = "GB";
                kb /= 1024 * 1024 * 1024;
                ret = String.valueOf(roundToTwoDecimals(kb)) + suffix;
            } else {
                suffix = "TB";
                kb /= 1024L * 1024 * 1024 * 1024;
                ret = String.valueOf(roundToTwoDecimals(kb)) + suffix;
            }
        }

        return ret;
    }

    double roundToTwoDecimals(double d) {
        // Fixed US symbols keep the decimal separator a dot, so Double.valueOf can parse the text
        // on devices whose locale uses a comma; 1.4567 formats as 1.46.
        DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(twoDForm.format(d));
    }

    @Override
    public void onBackPressed() {
        // When opened with booleanback, back starts StartActivity with adsBoolean set and closes
        // this screen instead of returning to whatever lies below.
        if (getIntent().getBooleanExtra("booleanback", false)) {
            Intent intent = new Intent(getApplicationContext(), StartActivity.class);
            intent.putExtra("adsBoolean", true);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            if (getIntent().getBooleanExtra("booleanback", false)) {
                Intent intent = new Intent(getApplicationContext(), StartActivity.class);
                intent.putExtra("adsBoolean", true);
                startActivity(intent);
            }
            // Unlike onBackPressed, this finishes in both cases.
            finish();
        }
    }

    class VideoItem {

        String name;
        String path;
        String size;

        public VideoItem(String name, String path, String size) {
            this.name = name;
            this.path = path;
            this.size = size;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycreation);

        gridView = (GridView) findViewById(R.id.gridview);
        backButton = (ImageView) findViewById(R.id.iv_back);

        FrameLayout container = (FrameLayout) findViewById(R.id.adBar);
        // The banner is only requested when a network is available, and any exception from it is
        // caught so the grid still loads.
        if (AdHelper.isNetworkAvailable(getApplicationContext())) {
            try {
                AdHelper.showBanner(getApplicationContext(), container);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        gridView.setVerticalSpacing(15);
        gridView.setHorizontalSpacing(15);
        loadVideos();
    }

    public class VideoAdapter extends BaseAdapter {

        Context context;
        LayoutInflater inflater;

        public VideoAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return videoItems.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself; cells read their data from videoItems by index instead.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            View rowView;
            final VideoViewHolder videoViewHolder;
            if (view == null) {
                videoViewHolder = new VideoViewHolder();
                rowView = inflater.inflate(R.layout.adepter_video, viewGroup, false);

                videoViewHolder.thumbnail = (ImageView) rowView.findViewById(R.id.squreimageview);
                videoViewHolder.fileName = (TextView) rowView.findViewById(R.id.tv_filename);
                videoViewHolder.fileSize = (TextView) rowView.findViewById(R.id.tv_filesize);
                videoViewHolder.selectTint = (ImageView) rowView.findViewById(R.id.iv_select_tint);

                rowView.setTag(videoViewHolder);
            } else {
                videoViewHolder = (VideoViewHolder) view.getTag();
                rowView = view;
            }

            // Glide is handed the video file path to draw the cell thumbnail.
            Glide.with(getApplicationContext()).load(videoItems.get(i).path).into(videoViewHolder.thumbnail);
            videoViewHolder.fileName.setText(videoItems.get(i).name);
            videoViewHolder.fileSize.setText(videoItems.get(i).size);

            // The listener is reattached on every bind, so a recycled cell opens the video at its
            // current position.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedIndex = i;
                    Intent intent = new Intent(getApplicationContext(), VideoViewActivity.class);
                    intent.putExtra("VideoPath", videoItems.get(i).path);
                    // The path is sent with FlagBoolean set to true.
                    intent.putExtra("FlagBoolean", true);
                    startActivity(intent);
                }
            });
            return rowView;
        }

        private class VideoViewHolder {

            public ImageView thumbnail;
            public ImageView selectTint;
            TextView fileName, fileSize;
        }
    }
}
