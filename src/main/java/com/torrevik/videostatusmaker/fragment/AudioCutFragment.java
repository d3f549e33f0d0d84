/*
 * Shows a bottom sheet where the user picks a start point inside an audio clip with a two-thumb
 * range seekbar, working in whole seconds. The duration and the fixed window length come from the
 * fragment arguments and configure the seekbar. When the user releases a thumb, the start and end
 * labels update and the start is reported through CutListener. The trim and close buttons report
 * to the same listener and then dismiss the sheet.
 */
package com.torrevik.videostatusmaker.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.torrevik.videostatusmaker.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * The suppression silences the lint check about a fragment constructor that takes an argument, and
 * the listener is passed in that way.
 */
@SuppressLint("ValidFragment")
public class AudioCutFragment extends BottomSheetDialogFragment {
    TextView audioEndText, cutEndText, cutStartText;
    Button closeButton, trimButton;
    CrystalRangeSeekbar rangeSeekbar;
    CutListener listener;

    /**
     * The duration is in milliseconds. The gap is in seconds, the same unit as the seekbar range
     * and the labels.
     */
    private int duration, gap;

    /**
     * Every value passed through this interface is a whole number of seconds taken from the
     * seekbar's minimum thumb.
     */
    public interface CutListener {
        void onTrim(int cutStart);

        void onClose();

        void onRangeChanged(int sec);
    }

    public AudioCutFragment(CutListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_audio_cut_bottom, container, false);

        audioEndText = (TextView) root.findViewById(R.id.tv_audio_end);
        closeButton = (Button) root.findViewById(R.id.bt_close);
        rangeSeekbar = (CrystalRangeSeekbar) root.findViewById(R.id.rangeSeekbar);
        cutEndText = (TextView) root.findViewById(R.id.tv_cut_end);
        cutStartText = (TextView) root.findViewById(R.id.tv_cut_start);
        trimButton = (Button) root.findViewById(R.id.bt_trim);


        // The caller must supply arguments with "duration" and "fixGap". A fragment created
        // without arguments fails here when b is read.
        Bundle b = getArguments();

        duration = b.getInt("duration");
        gap = b.getInt("fixGap");
        setupSeekbar();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClose();
                dismiss();
            }
        });
        trimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTrim(rangeSeekbar.getSelectedMinValue().intValue());
                dismiss();
            }
        });
        return root;
    }

    /**
     * For example, a duration of 95000 gives a range of 0 to 95 seconds and an end label of
     * "01:35". With a fixGap of 30, the end-of-cut label starts as "00:30".
     */
    void setupSeekbar(){
        // duration is given in milliseconds
        int seconds = duration / 1000;
        rangeSeekbar.setFixGap(gap);
        rangeSeekbar.setMaxValue(seconds);
        rangeSeekbar.setMinValue(0.0f);
        rangeSeekbar.setLeft(0);
        rangeSeekbar.setRight(12);
        rangeSeekbar.apply();
        audioEndText.setText(formatTime(seconds));
        cutEndText.setText(formatTime(gap));
        // This listener only logs while a thumb is dragged. The labels and the listener update
        // only in the final-value callback below.
        rangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                Log.d("CHANGE: ", "valueChanged" + minValue + " " + maxValue);
            }
        });
        rangeSeekbar.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {
                Log.d("CHANGE: ", "finalValue" + minValue + " " + maxValue);
                // Labels change only once a drag ends, so they never show intermediate positions.
                cutStartText.setText(formatTime(minValue.intValue()));
                cutEndText.setText(formatTime(maxValue.intValue()));
                listener.onRangeChanged(minValue.intValue());
            }
        });
    }
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    // Formats seconds as mm:ss, or hh:mm:ss from 3599 seconds on
    public String formatTime(int seconds) {
        String time = "00:00";
        // The pattern pads each part to at least two digits, so 5 becomes "05". Values of 100 or
        // more keep all their digits.
        NumberFormat formatter = new DecimalFormat("00");

        int min = 0, hour = 0, sec = 0;
        if (seconds < 3599) {
            min = seconds / 60;
            sec = seconds%60;
            min += Integer.parseInt(time.substring(0, 1));
            sec += Integer.parseInt(time.substring(3, 4));
        } else {
            time = "00:00:00";
            // For example, 3725 seconds first yields 62 total minutes and 5 seconds. That splits
            // into 1 hour and 2 minutes, giving "01:02:05".
            hour = seconds / 60;
            sec = seconds%60;
            min =hour%60;
            hour = hour/ 60;
            sec += Integer.parseInt(time.substring(5, 6));
            min += Integer.parseInt(time.substring(3, 4));
            hour += Integer.parseInt(time.substring(0, 1));

        }

        if(seconds >= 3599)
            time = formatter.format(hour)+":"+formatter.format(min) +":"+ formatter.format(sec);
        else
            time = formatter.format(min)+":"+ formatter.format(sec);




        return time;

    }
}
