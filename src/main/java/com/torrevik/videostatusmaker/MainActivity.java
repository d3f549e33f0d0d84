/*
 * Main screen that shows a two-column staggered grid of effects fetched from a remote API, one
 * category at a time. onCreate wires the views and starts the first load for category 0. Tapping a
 * tab highlights it, sets selectedCategory and reloads, and pull-to-refresh reloads the current
 * category. loadVideos puts each answer in videoResponse; the inner VideoAdapter copies that list
 * into the shared items field, which the view holders also read to open PreviewActivity on a tap.
 * The rate icon opens RateAsDialogFragment, and a "Yes" there changes what the back button does.
 */
package com.torrevik.videostatusmaker;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.bumptech.glide.Glide;
import com.torrevik.videostatusmaker.Activity.PreviewActivity;
import com.torrevik.videostatusmaker.ads.AdHelper;
import com.torrevik.videostatusmaker.api.ApiClient;
import com.torrevik.videostatusmaker.api.ApiService;
import com.torrevik.videostatusmaker.api.model.Effect;
import com.torrevik.videostatusmaker.api.model.EffectListResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    VideoAdapter adapter;
    RelativeLayout randomLayout, popularLayout, latestLayout, longLayout;
    TextView randomText, popularText, latestText, longText;
    ImageView rateIcon, randomIcon, popularIcon, latestIcon, longIcon;
    int selectedColor, normalColor;
    /**
     * Latest API answer; loadVideos replaces it on each call and on each response, and the adapter
     * reads its effect list from here.
     */
    EffectListResponse videoResponse = new EffectListResponse();
    StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    /**
     * When true, back relaunches this activity instead of leaving; it is set from the
     * "FlagBoolean" intent extra or after a "Yes" in the rate dialog.
     */
    Boolean openedFromFlag = false;
    /**
     * Makes the adapter get created only on the first non-empty response; later responses reuse it
     * through refreshItems.
     */
    Boolean firstLoad = true;

    /**
     * Category sent to the API; it stays 0 until a tab is tapped, after which it is 1 to 4.
     * Responses are matched against it so that late answers are dropped.
     */
    int selectedCategory = 0;

    /**
     * Shared list behind the grid: the adapter sets it from videoResponse, and the click handler
     * in VideoViewHolder looks items up in it by adapter position.
     */
    private List<Effect> items = new ArrayList<>();

    /**
     * Fetches one category asynchronously; refresh tells the callbacks whether they should stop
     * the swipe spinner. The category is captured per call so each callback can compare it with
     * the tab selected when the answer arrives.
     */
    private void loadVideos(boolean refresh, int category) {
        videoResponse = new EffectListResponse();

        ApiClient.getRetrofit().create(ApiService.class)
                .fetchEffects("{pythoncomplex}", category)
                .enqueue(new Callback<EffectListResponse>() {

                    @Override
                    public void onResponse(Call<EffectListResponse> call, Response<EffectListResponse> response) {

                        try {
                            // An answer for a tab that is no longer selected is dropped.
                            if (category != selectedCategory) {
                                return;
                            }

                            videoResponse = response.body();
                            try {

                                // An empty list or an error answer (no body) is treated as a load
                                // failure and shows a toast; any other size refreshes the grid.
                                if (videoResponse != null && videoResponse.getEffects().size() != 0) {

                                    // The adapter's constructor reads videoResponse, so it is
                                    // built only here, after a usable body has been stored.
                                    if (firstLoad) {
                                        firstLoad = false;
                                        adapter = new VideoAdapter(getApplicationContext());
                                        recyclerView.setAdapter(adapter);
                                    }

                                    // On the first load this re-reads the same list the
                                    // constructor just took; on later loads it swaps in the new
                                    // category's effects.
                                    adapter.refreshItems();

                                    if (refresh) {
                                        try {
                                            swipeRefreshLayout.setRefreshing(false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }

                                } else {
                                    // Stops the spinner even for a non-refresh load; on the first
                                    // load the adapter stays unset, so the grid remains empty.
                                    Toast.makeText(getApplicationContext(), "Can`t load Data ", Toast.LENGTH_SHORT).show();
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<EffectListResponse> call, Throwable t) {
                        // Only the stack trace is filled in; nothing is shown to the user, and for
                        // a first load (refresh false) nothing else happens.
                        t.fillInStackTrace();

                        // The spinner is only stopped for refresh loads, since only those callers
                        // started it.
                        if (refresh) {
                            try {
                                swipeRefreshLayout.setRefreshing(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Returns true as soon as one check passes. An active network that is connected or connecting
     * is enough. Otherwise, with an active connected network, it probes a public site over HTTP on
     * the calling thread (connect step capped at 3000 ms) and needs a 200 reply. With no active
     * network, it scans every network and accepts the first connected, available one of type WIFI
     * or MOBILE.
     */
    public Boolean isNetworkAvailable(Context context) {
        boolean netCheck = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(MainActivity.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnectedOrConnecting()) {
            netCheck = true;
        } else if (ni != null && ni.isConnected() && cm.getActiveNetworkInfo().isAvailable()) {
            netCheck = true;
        } else if (ni != null && ni.isConnected()) {
            try {
                URL url = new URL("http://www.google.com");
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setConnectTimeout(3000);
                urlc.connect();
                // Any other status, such as a redirect or a server error, leaves netCheck false.
                if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    netCheck = true;
                }
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
                netCheck = false;
            } catch (IOException e) {
                e.printStackTrace();
                netCheck = false;
            }
        } else if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            for (NetworkInfo network : info) {
                System.out.println("get network type :::" + network.getTypeName());
                if (network.getTypeName().equalsIgnoreCase("WIFI")
                        || network.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (network.isConnected() && network.isAvailable()) {
                        return true;
                    }
                }
            }
        }
        return netCheck;
    }

    /**
     * Each highlight method gives one tab the selected text color and the border_drawable_select
     * icon, and resets the other three to normalColor and border_drawable, so exactly one tab
     * looks selected.
     */
    public void highlightRandom() {
        popularText.setTextColor(normalColor);
        randomText.setTextColor(selectedColor);
        longText.setTextColor(normalColor);
        latestText.setTextColor(normalColor);

        popularIcon.setImageResource(R.drawable.border_drawable);
        randomIcon.setImageResource(R.drawable.border_drawable_select);
        longIcon.setImageResource(R.drawable.border_drawable);
        latestIcon.setImageResource(R.drawable.border_drawable);

    }

    public void highlightPopular() {
        popularText.setTextColor(selectedColor);
        randomText.setTextColor(normalColor);
        longText.setTextColor(normalColor);
        latestText.setTextColor(normalColor);

        popularIcon.setImageResource(R.drawable.border_drawable_select);
        randomIcon.setImageResource(R.drawable.border_drawable);
        longIcon.setImageResource(R.drawable.border_drawable);
        latestIcon.setImageResource(R.drawable.border_drawable);

    }

    public void highlightLatest() {
        popularText.setTextColor(normalColor);
        randomText.setTextColor(normalColor);
        longText.setTextColor(normalColor);
        latestText.setTextColor(selectedColor);

        popularIcon.setImageResource(R.drawable.border_drawable);
        randomIcon.setImageResource(R.drawable.border_drawable);
        longIcon.setImageResource(R.drawable.border_drawable);
        latestIcon.setImageResource(R.drawable.border_drawable_select);

    }

    public void highlightLong() {
        popularText.setTextColor(normalColor);
        randomText.setTextColor(normalColor);
        longText.setTextColor(selectedColor);
        latestText.setTextColor(normalColor);

        popularIcon.setImageResource(R.drawable.border_drawable);
        randomIcon.setImageResource(R.drawable.border_drawable);
        longIcon.setImageResource(R.drawable.border_drawable_select);
        latestIcon.setImageResource(R.drawable.border_drawable);


    }


    @Override
    public void onBackPressed() {
        // After a "Yes" in the rate dialog, or when started with the flag extra, back starts a
        // fresh MainActivity and finishes this one instead of popping normally.
        if (openedFromFlag) {
            Intent navIntent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(navIntent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        recyclerView = (RecyclerView) findViewById(R.id.recycleview);

        randomLayout = (RelativeLayout) findViewById(R.id.lv_random);
        popularLayout = (RelativeLayout) findViewById(R.id.lv_popular);
        longLayout = (RelativeLayout) findViewById(R.id.lv_long);
        latestLayout = (RelativeLayout) findViewById(R.id.lv_letest);


        randomText = (TextView) findViewById(R.id.tv_random);
        popularText = (TextView) findViewById(R.id.tv_popular);
        longText = (TextView) findViewById(R.id.tv_long);
        latestText = (TextView) findViewById(R.id.tv_letest);


        randomIcon = (ImageView) findViewById(R.id.iv_random);
        popularIcon = (ImageView) findViewById(R.id.iv_popular);
        longIcon = (ImageView) findViewById(R.id.iv_long);
        latestIcon = (ImageView) findViewById(R.id.iv_letest);

        rateIcon = (ImageView) findViewById(R.id.iv_rate_as);


        normalColor = getResources().getColor(R.color.setimagecolor);
        selectedColor = getResources().getColor(R.color.settextcolor);


        // Sets a 25-pixel inset on every side of each cell, so neighbouring cards end up 50 pixels
        // apart and the outer edges 25.
        SpacingItemDecoration mSpacingItemDecoration = new SpacingItemDecoration(25);
        recyclerView.addItemDecoration(mSpacingItemDecoration);


        recyclerView.setLayoutManager(layoutManager);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeToRefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        FrameLayout adBar = (FrameLayout) findViewById(R.id.adBar);

        try {
            // A failing banner is only logged so the screen still opens; the interstitial call
            // below has no such guard.
            AdHelper.showBanner(getApplicationContext(), adBar);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AdHelper.showInterstitial(this);

        // Read before any load starts; firstLoad is forced true so the first successful response
        // builds the adapter.
        openedFromFlag = getIntent().getBooleanExtra("FlagBoolean", false);
        firstLoad = true;

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads whatever tab is selected; this callback hides the spinner again when the
                // response or failure arrives.
                loadVideos(true, selectedCategory);
            }
        });

        // The initial load for category 0 runs with refresh false, so no spinner is started or
        // stopped for it.
        loadVideos(false, selectedCategory);

        randomLayout.setOnClickListener(this);
        popularLayout.setOnClickListener(this);
        longLayout.setOnClickListener(this);
        latestLayout.setOnClickListener(this);

        rateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show Rate as Dialog

                RateAsDialogFragment rateAsDialog = new RateAsDialogFragment(new RateAsDialogFragment.RateAsListener() {
                    @Override
                    public void onNo(Dialog dialog) {
                        // "No" only closes the dialog and leaves openedFromFlag unchanged.
                        dialog.dismiss();
                    }

                    @Override
                    public void onYes(Dialog dialog) {
                        // The network check runs before the store page is opened. Preferences
                        // record that the user went to rate only when the intent starts without
                        // throwing.
                        if (isNetworkAvailable(getApplicationContext())) {
                            try {
                                Intent linkIntent = new Intent(Intent.ACTION_VIEW);
                                linkIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.torrevik.videostatusmaker"));
                                startActivity(linkIntent);
                                getSharedPreferences("Rate_As", MODE_PRIVATE).edit().putBoolean("checkRateas", false).apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Please check your internet connection ...", Toast.LENGTH_SHORT).show();
                        }
                        // Set whether or not the store page opened, so after any "Yes" the back
                        // button relaunches this activity. The dialog itself is not dismissed
                        // here.
                        openedFromFlag = true;
                    }

                });

                rateAsDialog.show(getSupportFragmentManager(), "");
            }
        });


    }

    @Override
    public void onClick(View v) {
        // The tab ids map to categories: random 1, popular 2, latest 3, long 4. Only the random
        // tab turns the spinner on before loading. Unknown ids return early so no reload happens.
        switch (v.getId()) {
            case R.id.lv_random:
                highlightRandom();
                selectedCategory = 1;
                swipeRefreshLayout.setRefreshing(true);
                break;
            case R.id.lv_popular:
                highlightPopular();
                selectedCategory = 2;
                break;
            case R.id.lv_letest:
                highlightLatest();
                selectedCategory = 3;
                break;
            case R.id.lv_long:
                highlightLong();
                selectedCategory = 4;
                break;
            default:
                return;
        }
        // Loads with refresh true so the callback clears any spinner; a response for a tab that
        // was left meanwhile is ignored, because selectedCategory has moved on.
        loadVideos(true, selectedCategory);
    }


    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The inset is then set to the same spacing on all four sides, whatever the base class
            // wrote.
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(spacing, spacing, spacing, spacing);
        }
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        TextView positionText;
        DynamicHeightImageView thumbnail;

        VideoViewHolder(View itemView) {
            super(itemView);

            // The click reads items at the holder's current adapter position, so it follows the
            // list the adapter shows now. The video URL comes from the zip URL by replacing ".zip"
            // with ".mp4", for example "x/a.zip" gives "x/a.mp4".
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent videoIntent = new Intent(getApplicationContext(), PreviewActivity.class);
                    videoIntent.putExtra("zipurl", items.get(getAdapterPosition()).getZip());
                    videoIntent.putExtra("videourl", items.get(getAdapterPosition()).getZip().replace(".zip", ".mp4"));
                    startActivity(videoIntent);
                }
            });
        }
    }

    /**
     * Displays the shared items list, which holds the effects of the most recent accepted
     * response.
     */
    public class VideoAdapter extends RecyclerView.Adapter {

        private Context context;

        VideoAdapter(Context context) {
            this.context = context;
            // The constructor must run only after videoResponse holds a body; loadVideos makes
            // sure of this by creating the adapter only after a non-empty response.
            items = videoResponse.getEffects();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent; the holder's fields are filled here, right after
            // construction, because its constructor only sets the click listener.
            View gridItem = LayoutInflater.from(context).inflate(R.layout.resizable_grid_item, null);
            VideoViewHolder viewHolder = new VideoViewHolder(gridItem);
            viewHolder.thumbnail = (DynamicHeightImageView) gridItem.findViewById(R.id.dynamic_height_image_view);
            viewHolder.positionText = (TextView) gridItem.findViewById(R.id.item_position_view);
            viewHolder.card = (CardView) gridItem.findViewById(R.id.cardview);

            // The holder is also stored as the view's tag.
            gridItem.setTag(viewHolder);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


            VideoViewHolder vh = (VideoViewHolder) holder;

            Effect effect = items.get(position);
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and
            // that would abort binding this item.
            vh.card.setCardBackgroundColor(Color.parseColor(effect.getColor()));


            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) vh.thumbnail.getLayoutParams();
            // Sets the thumbnail height from its layout width times the effect's height-to-width
            // ratio: a 400-high, 200-wide effect with a 300-pixel width gives 600.
            float ratio = effect.getHeight() / effect.getWidth();
            layoutParams.height = (int) (layoutParams.width * ratio);
            vh.thumbnail.setLayoutParams(layoutParams);

            vh.positionText.setText(effect.getName());

            // DynamicHeightImageView uses this ratio in onMeasure when it is nonzero, so its
            // measured height becomes measured width times ratio and overrides the layout height
            // set just above.
            vh.thumbnail.setRatio(effect.getRatio());

            // The thumbnail URL is a fixed prefix plus the effect's thumb name; Glide loads it
            // with the application context, so the request is not tied to this activity's
            // lifecycle.
            Glide.with(getApplicationContext())
                    .load("http://content.example/thumb/" + effect.getThumb())
                    .into(vh.thumbnail);


        }


        /**
         * Re-reads the list from the latest response, then calls notifyDataSetChanged().
         */
        public void refreshItems() {
            items = videoResponse.getEffects();
            notifyDataSetChanged();
        }

    }


}
