/*
 * Lets the user pick a sleep timer in a bottom-anchored dialog, as one of seven options reported
 * as an index and a duration in milliseconds: 0 off, 1 to 4 for 15, 30, 45 and 60 minutes, 5 for
 * the end of the current audio, 6 for a custom duration. The main dialog is built once and reused;
 * each show clears every radio button and time label and then selects the option and duration
 * stored in MyApplication. Picking a row or its radio button calls SleepTimerListener, logs an
 * analytics event and dismisses the dialog. The custom option opens a second dialog with hour and
 * minute wheels whose confirm button only works for a non-zero duration.
 */
package com.torsavia.videotomp3.player;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torsavia.videotomp3.application.MyApplication;
import com.torsavia.videotomp3.utils.widget.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.AnalyticsLogger;
import unnamed.DisplayUtils;
import unnamed.FormatUtils;

public class SleepTimerDialog {

    private AlertDialog sleepDialog;

    private TextView text15;
    private TextView text30;
    private TextView text45;
    private TextView text60;
    private TextView textCustomize;
    private RadioButton radioOff;
    private RadioButton radio15;
    private RadioButton radio30;
    private RadioButton radio45;
    private RadioButton radio60;
    private RadioButton radioCurrentEnd;
    private RadioButton radioCustomize;

    /**
     * Needs the views built by show, because the fields stay null until then.
     */
    public void setSelectedOption(int index, long time) {
        String s;
        // A time of -1 means no duration, so the label is left empty.
        if (time == -1) {
            s = "";
        } else {
            s = FormatUtils.formatTime(time);
        }
        switch (index) {
            case 1:
                radio15.setChecked(true);
                text15.setText(s);
                break;
            case 2:
                radio30.setChecked(true);
                text30.setText(s);
                break;
            case 3:
                radio45.setChecked(true);
                text45.setText(s);
                break;
            case 4:
                radio60.setChecked(true);
                text60.setText(s);
                break;
            // End of current audio has no time label, so only the radio button changes.
            case 5:
                radioCurrentEnd.setChecked(true);
                break;
            case 6:
                radioCustomize.setChecked(true);
                textCustomize.setText(s);
                break;
            // Any index outside 1 to 6 selects off.
            case 0:
            default:
                radioOff.setChecked(true);
                break;
        }
    }

    private int parseIntOrZero(String s) {
        try {
            // TextUtils.isEmpty is true for null and "", so both give 0; "05" gives 5, and text
            // that is not a number logs the exception and also gives 0.
            return TextUtils.isEmpty(s) ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void show(Context context, SleepTimerListener listener) {
        // The handlers are made once, so they keep the context and listener from the first call;
        // later calls reuse them.
        if (sleepDialog == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.c6, null, true);
            // Builder.show() creates and shows the dialog at once, so its window exists for the
            // layout changes that follow.
            sleepDialog = new AlertDialog.Builder(context).setCustomTitle(null).setView(view).show();
            Window window = sleepDialog.getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.windowAnimations = R.style.fn;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            sleepDialog.setCanceledOnTouchOutside(true);
            sleepDialog.setCancelable(true);

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        // Each option has two views, a row and its radio button, and both map to
                        // the same case.
                        case R.id.o6:
                        case R.id.tx:
                            listener.onTimerSelected(5, -1);
                            AnalyticsLogger.logEvent("AudioPlayer_SleepTimer", "CurrentAudioEnd");
                            break;
                        case R.id.o7:
                        case R.id.ty:
                            // The main dialog is still dismissed after this branch, leaving only
                            // the custom dialog on screen.
                            showCustomDialog(context, listener);
                            AnalyticsLogger.logEvent("AudioPlayer_SleepTimer", "Customize");
                            break;
                        case R.id.p1:
                        case R.id.u2:
                            // 15L * 60 * 1000 = 900,000 ms; the long literal keeps the product in
                            // long arithmetic.
                            listener.onTimerSelected(1, 15L * 60 * 1000);
                            AnalyticsLogger.logEvent("AudioPlayer_SleepTimer", "15min");
                            break;
                        case R.id.p2:
                        case R.id.u3:
                            listener.onTimerSelected(2, 30L * 60 * 1000);
                            AnalyticsLogger.logEvent("AudioPlayer_SleepTimer", "30min");
                            break;
                        case R.id.p3:
                        case R.id.u4:
                            listener.onTimerSelected(3, 45L * 60 * 1000);
                            AnalyticsLogger.logEvent("AudioPlayer_SleepTimer", "45min");
                            break;
                        case R.id.p4:
                        case R.id.u5:
                            listener.onTimerSelected(4, 60L * 60 * 1000);
                            AnalyticsLogger.logEvent("AudioPlayer_SleepTimer", "60min");
                            break;
                        case R.id.om:
                        case R.id.u0:
                        // Any other view id is treated as off.
                        default:
                            listener.onTimerSelected(0, -1);
                            AnalyticsLogger.logEvent("AudioPlayer_SleepTimer", "Off");
                    }
                    sleepDialog.dismiss();
                }
            };
            view.findViewById(R.id.om).setOnClickListener(clickListener);
            view.findViewById(R.id.p1).setOnClickListener(clickListener);
            view.findViewById(R.id.p2).setOnClickListener(clickListener);
            view.findViewById(R.id.p3).setOnClickListener(clickListener);
            view.findViewById(R.id.p4).setOnClickListener(clickListener);
            view.findViewById(R.id.o6).setOnClickListener(clickListener);
            view.findViewById(R.id.o7).setOnClickListener(clickListener);

            text15 = (TextView) view.findViewById(R.id.a3c);
            text30 = (TextView) view.findViewById(R.id.a3d);
            text45 = (TextView) view.findViewById(R.id.a3e);
            text60 = (TextView) view.findViewById(R.id.a3f);
            textCustomize = (TextView) view.findViewById(R.id.a12);

            radioOff = (RadioButton) view.findViewById(R.id.u0);
            radioOff.setOnClickListener(clickListener);
            radio15 = (RadioButton) view.findViewById(R.id.u2);
            radio15.setOnClickListener(clickListener);
            radio30 = (RadioButton) view.findViewById(R.id.u3);
            radio30.setOnClickListener(clickListener);
            radio45 = (RadioButton) view.findViewById(R.id.u4);
            radio45.setOnClickListener(clickListener);
            radio60 = (RadioButton) view.findViewById(R.id.u5);
            radio60.setOnClickListener(clickListener);
            radioCurrentEnd = (RadioButton) view.findViewById(R.id.tx);
            radioCurrentEnd.setOnClickListener(clickListener);
            radioCustomize = (RadioButton) view.findViewById(R.id.ty);
            radioCustomize.setOnClickListener(clickListener);
        }

        // Needed on reuse, since a dismissed dialog is not showing; on the first call
        // Builder.show() has already shown it.
        if (!sleepDialog.isShowing()) {
            sleepDialog.show();
        }

        // Clears all labels and radio buttons first so only the stored option ends up checked and
        // labelled.
        text15.setText("");
        text30.setText("");
        text45.setText("");
        text60.setText("");
        textCustomize.setText("");

        radioOff.setChecked(false);
        radio15.setChecked(false);
        radio30.setChecked(false);
        radio45.setChecked(false);
        radio60.setChecked(false);
        radioCurrentEnd.setChecked(false);
        radioCustomize.setChecked(false);

        setSelectedOption(MyApplication.getInstance().getSleepOption(), MyApplication.getInstance().getSleepDurationMs());
    }

    private void setupWheel(Context context, WheelView wheelView, int count) {
        ViewGroup.LayoutParams params = wheelView.getLayoutParams();
        // Each wheel takes half the screen width minus 32dp, so the two wheels fit side by side.
        params.width = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(context, 32.0f)) / 2;
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            // Two-digit labels, such as "00" to "23" for a count of 24; the English locale keeps
            // ASCII digits so parseIntOrZero can read them back.
            items.add(String.format(Locale.ENGLISH, "%02d", i));
        }
        wheelView.setItems(items);
        // Both wheels start at "00", a zero duration, which is why confirm starts out disabled.
        wheelView.setSelection(0);
    }

    private void showCustomDialog(final Context context, final SleepTimerListener listener) {
        // A new custom dialog is built on every call, unlike the reused main dialog.
        View view = LayoutInflater.from(context).inflate(R.layout.c1, null, true);
        final AlertDialog dialog = new AlertDialog.Builder(context).setCustomTitle(null).setView(view).show();
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.windowAnimations = R.style.fn;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        final TextView confirmView = (TextView) view.findViewById(R.id.dl);

        final WheelView hourWheel = (WheelView) view.findViewById(R.id.a5c);
        setupWheel(context, hourWheel, 24);
        hourWheel.setTag("hour");

        final WheelView minuteWheel = (WheelView) view.findViewById(R.id.a5e);
        setupWheel(context, minuteWheel, 60);
        minuteWheel.setTag("minute");

        // Confirm is only enabled when the chosen duration is not zero
        WheelView.OnWheelViewListener wheelListener = new WheelView.OnWheelViewListener() {
            @Override
            public void onItemSelected(WheelView wheelView, int index, String item) {
                boolean flag;
                // The tag tells which wheel moved, so the new item is read from that wheel and the
                // current selection from the other one.
                if ("hour".equals(wheelView.getTag())) {
                    flag = parseIntOrZero(item) != 0 ||
                            parseIntOrZero(minuteWheel.getSelectedItem()) != 0;
                } else if ("minute".equals(wheelView.getTag())) {
                    if (parseIntOrZero(item) == 0 &&
                            parseIntOrZero(hourWheel.getSelectedItem()) == 0) {
                        flag = false;
                    } else {
                        flag = true;
                    }
                } else {
                    // A wheel with neither tag always enables confirm.
                    flag = true;
                }
                confirmView.setClickable(flag);
                if (flag) {
                    confirmView.setBackground(context.getResources().getDrawable(R.drawable.g4));
                    confirmView.setTextColor(context.getResources().getColor(R.color.ch));
                } else {
                    confirmView.setBackground(context.getResources().getDrawable(R.drawable.g5));
                    confirmView.setTextColor(context.getResources().getColor(R.color.br));
                }
            }
        };
        hourWheel.setOnWheelViewListener(wheelListener);
        minuteWheel.setOnWheelViewListener(wheelListener);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dl:
                        // For "01" hours and "30" minutes this is 3,600,000 + 1,800,000 =
                        // 5,400,000 ms; the int part is at most 23 * 3600, so it cannot overflow
                        // before the multiply by 1000L.
                        long millseconds = parseIntOrZero(hourWheel.getSelectedItem()) * 60 * 60 * 1000L +
                                parseIntOrZero(minuteWheel.getSelectedItem()) * 60 * 1000L;
                        if (listener != null) {
                            listener.onTimerSelected(6, millseconds);
                        }
                        AnalyticsLogger.logEvent("AudioPlayer_SleepTimer", "Customize_Confirm");
                        break;
                    // Cancel and any other id only dismiss, without calling the listener.
                    case R.id.db:
                    default:
                        break;
                }
                dialog.dismiss();
            }
        };
        view.findViewById(R.id.db).setOnClickListener(clickListener);
        confirmView.setOnClickListener(clickListener);
        // Must come after setOnClickListener, which makes a view clickable in Android, so confirm
        // stays inactive until a wheel selects a non-zero duration.
        confirmView.setClickable(false);
    }

    public interface SleepTimerListener {
        /**
         * index is the option number used by setSelectedOption, and time is in milliseconds or -1
         * when the option has no duration.
         */
        void onTimerSelected(int index, long time);
    }
}
