/*
 * Shows a reusable dialog in which the user picks a time position no later than a given duration,
 * as hours, minutes, seconds and tenths of a second, either on scroll wheels or by typing into
 * text fields. show splits both the duration and the starting time into units, decides whether the
 * hour and minute columns appear, and fills each wheel with a range that is cut short whenever
 * every larger unit sits at its limit. Wheel moves (onItemSelected) and typed edits
 * (TimeInputFilter, TimeTextWatcher) keep the shared isHourMax, isMinuteMax and isSecondMax flags
 * current, so these shortened ranges follow the user's choices. The keyboard toggle copies values
 * between wheels and fields, and the OK button formats the chosen values into a string such as
 * 01:02:05.4 and hands it, with the title type, to the listener.
 */
package com.torsavia.videotomp3.utils.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torsavia.videotomp3.utils.Logs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.AnalyticsLogger;
import unnamed.DisplayUtils;

//时间选择器
public class TimerPickerDialog implements View.OnClickListener, WheelView.OnWheelViewListener {

    private static final String TAG = "TimerPicker";

    /**
     * Upper limits taken from the duration passed to show; maxMillis holds tenths of a second (0
     * to 9), not milliseconds, because splitDuration keeps only one decimal digit.
     */
    private int maxSecond;
    private int maxMinute;
    private int maxHour;
    private int maxMillis;

    /**
     * Set when a unit reaches its limit; while set, the next smaller unit is offered only up to
     * its own limit instead of its full 0-59 or 0-9 range.
     */
    private boolean isHourMax;
    private boolean isMinuteMax;
    private boolean isSecondMax = false;
    /**
     * hasHour is set when the duration is at least one hour; hasMinute is assigned in show only
     * when hasHour is false.
     */
    private boolean hasHour;
    private boolean hasMinute = false;
    private EditText hourInput;
    private EditText minuteInput;
    private EditText secondInput;
    private EditText millisInput;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    private WheelView secondWheel;
    private WheelView millisWheel;
    private ImageView keyboardToggle;
    /**
     * Whether the text fields rather than the wheels are showing; onClick reads the chosen values
     * from whichever set is active.
     */
    private boolean keyboardMode;
    private AlertDialog dialog;
    /**
     * Matches one or two digits; it is compiled in show, and the input filters read it on every
     * edit.
     */
    private Pattern digitPattern;
    private View hourLayout;
    private View minuteLayout;
    /**
     * Holds 101 or 102 from the caller; it picks the dialog title and the analytics event, and it
     * is passed back with the result.
     */
    private int titleType;
    private OnTimeSelectedListener listener;

    public void show(final Context context, final long duration, final long time, final int title,
                     final OnTimeSelectedListener onTimeSelectedListener) {
        // Both values are in milliseconds, as the one-hour and one-minute thresholds below show; a
        // non-positive duration or negative time opens nothing.
        if (duration <= 0 || time < 0) {
            return;
        }
        // The dialog is built once and reused; later calls only show it again, while its views are
        // looked up and refilled on every call.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context, R.style.ny)
                .setCustomTitle(null).setTitle(null).setView(R.layout.cf).setCancelable(false).show();
            final WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            // The builder's show() has already created the window, so its attributes can be
            // changed here; the dialog takes four fifths of the screen width.
            layoutParams.width = DisplayUtils.getScreenWidth(context) * 4 / 5;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(layoutParams);

        } else {
            dialog.show();
        }
        digitPattern = Pattern.compile("\\d{1,2}");
        // Each call starts in wheel mode, matching the wheel icon set on the toggle further down.
        keyboardMode = false;
        titleType = title;
        // 时间转化
        this.listener = onTimeSelectedListener;
        // 不少于 1 小时显示小时，不少于 1 分钟显示分钟
        this.hasHour = duration >= 3600000L;
        // Example: 3,725,400 ms shows hours; 125,000 ms shows minutes but no hours; 9,500 ms shows
        // only seconds and tenths.
        if (!this.hasHour) {
            hasMinute = duration >= 60000L;
        }
        final TextView titleView = dialog.findViewById(R.id.a3g);
        titleView.setText(getTitle(context, titleType));
        // 键盘模式相关
        hourInput = dialog.findViewById(R.id.h6);
        minuteInput = dialog.findViewById(R.id.h9);
        secondInput = dialog.findViewById(R.id.ha);
        millisInput = dialog.findViewById(R.id.h8);
        // Re-enabled on each call because the seconds-only branch below disables it.
        minuteInput.setEnabled(true);
        // Types 1 to 4 stand for hour, minute, second and tenths. Each field gets a filter that
        // refuses values over the limits, and all but the tenths field get a watcher that lowers
        // the next smaller field.
        hourInput.addTextChangedListener(new TimeTextWatcher(1));
        minuteInput.addTextChangedListener(new TimeTextWatcher(2));
        secondInput.addTextChangedListener(new TimeTextWatcher(3));
        hourInput.setFilters(new InputFilter[]{new TimeInputFilter(1)});
        minuteInput.setFilters(new InputFilter[]{new TimeInputFilter(2)});
        secondInput.setFilters(new InputFilter[]{new TimeInputFilter(3)});
        millisInput.setFilters(new InputFilter[]{new TimeInputFilter(4)});
        // Fields start hidden because the dialog always opens in wheel mode.
        hourInput.setVisibility(View.GONE);
        minuteInput.setVisibility(View.GONE);
        secondInput.setVisibility(View.GONE);
        millisInput.setVisibility(View.GONE);

        // WheelKeyboard相关
        hourWheel = dialog.findViewById(R.id.a5c);
        hourLayout = dialog.findViewById(R.id.a1r);
        minuteWheel = dialog.findViewById(R.id.a5e);
        minuteLayout = dialog.findViewById(R.id.a1x);
        secondWheel = dialog.findViewById(R.id.a5f);
        millisWheel = dialog.findViewById(R.id.a5d);
        // Tags let onItemSelected tell which wheel moved; the tenths wheel has no tag or listener
        // since no smaller unit depends on it.
        hourWheel.setTag(1);
        minuteWheel.setTag(2);
        secondWheel.setTag(3);
        hourWheel.setOnWheelViewListener(this);
        minuteWheel.setOnWheelViewListener(this);
        secondWheel.setOnWheelViewListener(this);

        // Every wheel is made visible again because the reused dialog may still hold views hidden
        // by keyboard mode or by a shorter duration on an earlier call.
        hourWheel.setVisibility(View.VISIBLE);
        hourLayout.setVisibility(View.VISIBLE);
        minuteWheel.setVisibility(View.VISIBLE);
        minuteLayout.setVisibility(View.VISIBLE);
        secondWheel.setVisibility(View.VISIBLE);
        millisWheel.setVisibility(View.VISIBLE);
        // Flags are reset, then set again below from the starting time.
        isHourMax = false;
        isMinuteMax = false;
        isSecondMax = false;
        // Must run after hasHour and hasMinute are set, since they decide the array length and
        // which slot holds which unit.
        int maxTimes[] = splitDuration(duration);
        int currentTimes[] = splitDuration(time);
        if (hasHour) {
            this.maxHour = maxTimes[0];
            this.maxMinute = maxTimes[1];
            this.maxSecond = maxTimes[2];
            this.maxMillis = maxTimes[3];

            // Example: duration 3,725,400 ms splits to {1, 2, 5, 4}. If time equals the duration,
            // the wheels get 2 hour items, 3 minute items, 6 second items and 5 tenths items; with
            // time 1,800,000 ms the hour is 0, below the limit, so minutes, seconds and tenths
            // keep 60, 60 and 10 items.
            int hourCount = maxTimes[0] + 1;// 最小值为0，首位加一
            int minuteCount = 60;
            int secondCount = 60;
            int millisCount = 10;
            int currentHour = currentTimes[0];
            // Each nested check narrows the next smaller wheel only when every larger unit already
            // equals its limit.
            if (currentHour == maxHour) {
                isHourMax = true;
                minuteCount = maxMinute + 1;// 最小值为0，首位加一
                if (currentTimes[1] == maxMinute) {
                    isMinuteMax = true;
                    secondCount = maxSecond + 1;
                    if (currentTimes[2] == maxSecond) {
                        isSecondMax = true;
                        millisCount = maxMillis + 1;
                    }
                }
            }

            setupWheel(hourWheel, hourCount, currentHour, false);
            setupWheel(minuteWheel, minuteCount, currentTimes[1], false);
            setupWheel(secondWheel, secondCount, currentTimes[2], false);
            setupWheel(millisWheel, millisCount, currentTimes[3], true);
        } else {
            // Hour controls are hidden, and the arrays from splitDuration now begin with minutes.
            hourInput.setVisibility(View.GONE);
            hourWheel.setVisibility(View.GONE);
            hourLayout.setVisibility(View.GONE);
            if (hasMinute) {
                this.maxMinute = maxTimes[0];
                this.maxSecond = maxTimes[1];
                this.maxMillis = maxTimes[2];

                int minuteCount = maxTimes[0] + 1;// 最小值为0，首位加一
                int secondCount = 60;
                int millisCount = 10;

                int currentMinute = currentTimes[0];
                if (currentMinute == maxMinute) {
                    isMinuteMax = true;
                    secondCount = maxSecond + 1;
                    if (currentTimes[1] == maxSecond) {
                        isSecondMax = true;
                        millisCount = maxMillis + 1;
                    }
                }

                setupWheel(minuteWheel, minuteCount, currentMinute, false);
                setupWheel(secondWheel, secondCount, currentTimes[1], false);
                setupWheel(millisWheel, millisCount, currentTimes[2], true);
            } else {
                // 只显示秒和毫秒
                maxSecond = maxTimes[0];
                maxMillis = maxTimes[1];
                // In seconds-only mode the minute wheel holds a single 00 item and its text field
                // is disabled.
                minuteInput.setEnabled(false);

                int minuteCount = 1;
                int minuteInitialIndex = 0;
                int millisCount = 10;

                int secondCount = maxTimes[0] + 1;// 最小值为0，首位加一
                // Example: duration 9,500 ms gives {9, 5}; a starting time of 9,200 ms puts
                // seconds at the limit, so the tenths wheel offers 0 to 5.
                if (currentTimes[0] == maxSecond) {
                    isSecondMax = true;
                    millisCount = maxMillis + 1;
                }

                setupWheel(minuteWheel, minuteCount, minuteInitialIndex, false);
                setupWheel(secondWheel, secondCount, currentTimes[0], false);
                setupWheel(millisWheel, millisCount, currentTimes[1], true);
            }
        }

        keyboardToggle = dialog.findViewById(R.id.m9);
        keyboardToggle.setImageResource(R.drawable.lj);
        keyboardToggle.setOnClickListener(this);

        // The OK and cancel buttons are handled in onClick by their view ids.
        dialog.findViewById(R.id.dl).setOnClickListener(this);
        dialog.findViewById(R.id.db).setOnClickListener(this);
    }

    private String getTitle(Context context, int titleType) {
        // Any title type other than 101 or 102 gives an empty title.
        switch (titleType) {
            case 101: // 开始时间
                return context.getString(R.string.p0);
            case 102: // 结束时间
                return context.getString(R.string.dm);
        }
        return "";
    }

    /**
     * 查找wheel中指定数字所在的位置，不存在时返回 -1
     */
    private int indexOfValue(List<String> wheel, int wheelNumber) {
        // Items are compared as numbers, so "05" matches 5; an item that does not parse becomes -1
        // and never matches.
        if (wheel != null && wheel.size() > 0) {
            for (int index = 0; index < wheel.size(); index++) {
                final String item = wheel.get(index);
                if (parseIntOrMinusOne(item) == wheelNumber) {
                    return index;
                }
            }
        }
        return -1;
    }

    public interface OnTimeSelectedListener {

        /**
         * 选中时间时回调。Time: 00:00.0 或 00:00:00.0
         */
        void onTimeSelected(String time, int titleType);
    }

    @Override
    public void onItemSelected(WheelView wheel, int position, String item) {
        // The hour, minute and second wheels are tagged 1, 2 and 3 in show; a wheel without a tag
        // is ignored.
        final Object tag = wheel.getTag();
        if (tag == null) {
            return;
        }
        // Second and tenths values are read before any wheel is rebuilt, so the user's choices
        // survive, clamped to the new limits with Math.min.
        final int currentSecond = parseIntOrZero(secondWheel.getSelectedItem());
        final int currentMillis = parseIntOrZero(millisWheel.getSelectedItem());
        int currHour;
        int currMinute;
        int currSecond;

        final int tagNumber = (int) tag;
        Logs.d(TAG, "tag=" + tagNumber + ", isHourMax=" + isHourMax + ", isMinuteMax=" + isMinuteMax + ", isSecondMax=" + isSecondMax);
        switch (tagNumber) {
            case 1:
                final int currentMinute = parseIntOrZero(minuteWheel.getSelectedItem());
                currHour = parseIntOrZero(item);
                Logs.d(TAG, "currHour=" + currHour + ", maxHour=" + maxHour);
                // Example with limits 1 h 2 min 5 s .4: picking hour 1 while minutes show 45
                // rebuilds minutes as 00-02 with 02 selected; as that is the limit, seconds become
                // 00-05 and, if clamped to 05, tenths become 0-4.
                if (currHour >= maxHour) {
                    isHourMax = true;
                    int minuteIndex = Math.min(currentMinute, maxMinute);
                    setupWheel(minuteWheel, maxMinute + 1, minuteIndex, false);

                    // 更新秒和毫秒
                    if (minuteIndex == maxMinute) {
                        isMinuteMax = true;
                        int secondIndex = Math.min(currentSecond, maxSecond);
                        setupWheel(secondWheel, maxSecond + 1, secondIndex, false);

                        if (secondIndex == maxSecond) {
                            isSecondMax = true;
                            int millisIndex = Math.min(currentMillis, maxMillis);
                            setupWheel(millisWheel, maxMillis + 1, millisIndex, true);
                        }
                    }
                } else if (isHourMax) { // 回复初始值，否则无法选择
                    isHourMax = false;
                    setupWheel(minuteWheel, 60, currentMinute, false);
                    setupWheel(secondWheel, 60, currentSecond, false);
                    setupWheel(millisWheel, 10, currentMillis, true);
                }
                break;
            case 2:
                currMinute = parseIntOrZero(item);
                Logs.d(TAG, "currMinute=" + currMinute + ", maxMinute=" + maxMinute);
                // With an hour column, the minute limit applies only while the hour is also at its
                // limit; without one it always applies.
                if (hasHour ? (isHourMax && currMinute >= maxMinute) : currMinute >= maxMinute) {
                    isMinuteMax = true;
                    Logs.d(TAG, "currentSecond=" + currentSecond + ", maxSecond=" + maxSecond + ", currentMillis=" + currentMillis
                        + ", maxMillis=" + maxMillis);
                    final int secondIndex = Math.min(currentSecond, maxSecond);
                    setupWheel(secondWheel, maxSecond + 1, secondIndex, false);

                    if (secondIndex == maxSecond) {
                        isSecondMax = true;
                        int millisIndex = Math.min(currentMillis, maxMillis);
                        setupWheel(millisWheel, maxMillis + 1, millisIndex, true);
                    }
                } else if (isMinuteMax) {
                    isMinuteMax = false;
                    Logs.d(TAG, "currentSecond=" + currentSecond + ", currentMillis=" + currentMillis);
                    setupWheel(secondWheel, 60, currentSecond, false);
                    setupWheel(millisWheel, 10, currentMillis, true);
                }
                break;
            case 3:
                currSecond = parseIntOrZero(item);
                Logs.d(TAG, "currSecond=" + currSecond + ", maxSecond=" + maxSecond);
                // The second limit applies only when every larger column shown is at its limit; in
                // seconds-only mode it always applies.
                if (hasHour ? isHourMax && isMinuteMax && currSecond >= maxSecond : hasMinute
                    ? isMinuteMax && currSecond >= maxSecond : currSecond >= maxSecond) {
                    isSecondMax = true;
                    int millisIndex = Math.min(currentMillis, maxMillis);
                    setupWheel(millisWheel, maxMillis + 1, millisIndex, true);
                } else if (isSecondMax) { // 回复初始值，否则无法选择
                    isSecondMax = false;
                    setupWheel(millisWheel, 10, currentMillis, true);
                }
                break;
        }

    }

    /**
     * Empty, null or unparsable text returns 0.
     */
    private int parseIntOrZero(String formatString) {
        Log.i(TAG, "formatString=" + formatString);
        try {
            if (TextUtils.isEmpty(formatString)) {
                return 0;
            }
            // Used where a blank should count as zero, such as reading wheels and building the
            // result string.
            return Integer.parseInt(formatString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns -1 for empty or non-numeric text; -1 never equals a limit or a wheel value, so an
     * empty field never counts as being at its maximum.
     */
    private int parseIntOrMinusOne(String formatString) {
        try {
            if (TextUtils.isEmpty(formatString)) {
                return -1;
            }
            return Integer.parseInt(formatString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return -1;
    }

    private void selectWheelValue(WheelView wheel, String newValue) {
        // The wheel moves only when the text parses and differs from the current selection; a
        // number not among the wheel's items, such as one above a narrowed range, leaves the wheel
        // where it was.
        int newIntValue = parseIntOrMinusOne(newValue);
        int currentIntValue = parseIntOrMinusOne(wheel.getSelectedItem());
        if (newIntValue != -1 && newIntValue != currentIntValue) {
            final int index = indexOfValue(wheel.getItems(), newIntValue);
            if (index != -1) {
                wheel.setSelection(index);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.db: // cancel
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case R.id.dl: // ok
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Values come from the text fields in keyboard mode and from the wheels otherwise;
                // blank text counts as 0.
                final int second = parseIntOrZero(keyboardMode
                    ? secondInput.getText().toString().trim() : secondWheel.getSelectedItem());
                final int millis = parseIntOrZero(keyboardMode
                    ? millisInput.getText().toString().trim() : millisWheel.getSelectedItem());
                String duration;
                if (hasHour) {
                    final int hour = parseIntOrZero(keyboardMode
                        ? hourInput.getText().toString().trim() : hourWheel.getSelectedItem());
                    final int minute = parseIntOrZero(keyboardMode
                        ? minuteInput.getText().toString().trim() : minuteWheel.getSelectedItem());
                    // Example: hour 1, minute 2, second 5, tenths 4 give "01:02:05.4"; without an
                    // hour column this is "02:05.4", and seconds-only gives "00:05.4", so minutes
                    // and seconds are always present.
                    duration = String.format(Locale.ENGLISH, "%02d:%02d:%02d.%d", hour, minute, second, millis);
                } else if (hasMinute) {
                    final int minute = parseIntOrZero(keyboardMode
                        ? minuteInput.getText().toString().trim() : minuteWheel.getSelectedItem());
                    duration = String.format(Locale.ENGLISH, "%02d:%02d.%d", minute, second, millis);
                } else {
                    duration = String.format(Locale.ENGLISH, "00:%02d.%d", second, millis);
                }
                Logs.d(TAG, "finish time=" + duration + ", isKeyboardMode=" + keyboardMode);
                // The analytics event is sent only when a listener is set, and its name depends on
                // the title type and on whether the keyboard was used.
                if (listener != null) {
                    listener.onTimeSelected(duration, titleType);
                    if (titleType == 102) {
                        AnalyticsLogger.logEvent("CutterEdit",
                            keyboardMode ? "ClickOk_CustomEndTime_ByKeyboard" : "ClickOk_CustomEndTime");
                    } else if (titleType == 101) {
                        AnalyticsLogger.logEvent("CutterEdit",
                            keyboardMode ? "ClickOk_CustomStartTime_ByKeyboard" : "ClickOk_CustomStartTime");
                    }
                }
                break;
            case R.id.m9: // 键盘/WheelKeyboard切换
                // Hour and minute controls switch only when those columns exist, so columns hidden
                // by show stay hidden.
                keyboardMode = !keyboardMode;
                keyboardToggle.setImageResource(keyboardMode ? R.drawable.of : R.drawable.lj);
                // 切换输入模式
                if (hasHour) {
                    hourInput.setVisibility(keyboardMode ? View.VISIBLE : View.GONE);
                    hourWheel.setVisibility(keyboardMode ? View.GONE : View.VISIBLE);
                }
                if (hasHour || hasMinute) {
                    minuteInput.setVisibility(keyboardMode ? View.VISIBLE : View.GONE);
                    minuteWheel.setVisibility(keyboardMode ? View.GONE : View.VISIBLE);
                }
                secondInput.setVisibility(keyboardMode ? View.VISIBLE : View.GONE);
                millisInput.setVisibility(keyboardMode ? View.VISIBLE : View.GONE);
                secondWheel.setVisibility(keyboardMode ? View.GONE : View.VISIBLE);
                millisWheel.setVisibility(keyboardMode ? View.GONE : View.VISIBLE);
                // Entering keyboard mode copies the wheel selections into the fields; setText
                // passes each value through that field's input filter and fires its watcher.
                if (keyboardMode) {
                    if (hasHour) {
                        hourInput.setText(hourWheel.getSelectedItem());
                    }
                    if (hasHour || hasMinute) {
                        minuteInput.setText(minuteWheel.getSelectedItem());
                    }
                    secondInput.setText(secondWheel.getSelectedItem());
                    millisInput.setText(millisWheel.getSelectedItem());
                    // 显示键盘并获取焦点
                    millisInput.post(new Runnable() {
                        @Override
                        public void run() {
                            EditText requestFocusInput = secondInput;
                            if (hasHour) {
                                requestFocusInput = hourInput;
                            }
                            if (hasMinute) {
                                requestFocusInput = minuteInput;
                            }
                            requestFocusInput.requestFocus();
                            // The cursor is put after the existing digits so typing continues from
                            // the end.
                            requestFocusInput.setSelection(requestFocusInput.getText().toString().trim().length());
                            DisplayUtils.setSoftInputVisible(requestFocusInput, true);
                        }
                    });
                } else {
                    // Leaving keyboard mode pushes the typed values back into the wheels, then
                    // hides the soft keyboard.
                    if (hasHour) {
                        selectWheelValue(hourWheel, hourInput.getText().toString().trim());
                    }
                    if (hasHour || hasMinute) {
                        selectWheelValue(minuteWheel, minuteInput.getText().toString().trim());
                    }
                    selectWheelValue(secondWheel, secondInput.getText().toString().trim());
                    selectWheelValue(millisWheel, millisInput.getText().toString().trim());
                    // 隐藏键盘
                    DisplayUtils.setSoftInputVisible(millisInput, false);
                }
                break;
        }
    }

    private void setupWheel(WheelView wheel, int count, int initialIndex, boolean hasDot) {
        // Items are the numbers 0 to count-1, two-digit except on the tenths wheel (hasDot); a
        // count of 0 or less leaves a single zero item.
        List<String> wheelItems = new ArrayList<>();
        if (count <= 0) {
            wheelItems.add(hasDot ? "0" : "00");
        }

        // 选项为 0 到 count-1，选中位置为 initialIndex 对应项的下标加一
        int resultIndex = 1;
        for (int index = 0; index < count; index++) {
            if (index == initialIndex) {
                resultIndex = index + 1;
            }
            String value = String.format(Locale.ENGLISH, hasDot ? "%d" : "%02d", index);
            wheelItems.add(value);
        }

        wheel.setItems(wheelItems);
        Logs.d(TAG, "selectIndex=" + resultIndex + ", maxTime=" + count + ", currentTime=" + initialIndex);
        wheel.setSelection(resultIndex);
    }

    /**
     * {hour, minute, second, millis}, HH:mm:ss.ms；无小时时为 {minute, second, millis}，无分钟时为 {second, millis}
     */
    private int[] splitDuration(long duration) {
        // Integer division truncates. Example: 3,725,400 ms gives 3725 s, 62 min, 1 h, 2 min, 5 s
        // and 400 ms.
        final int allSecond = (int) (duration / 1000L);
        final int minute = allSecond / 60;
        final int hour = minute / 60;
        final int min = minute % 60;
        final int sec = allSecond % 60;
        // Dividing the sub-second part by 100 keeps only the tenths digit, so 400 ms gives 4 and
        // 999 ms gives 9.
        final int millis = ((int) (duration % 1000L)) / 100;// 保留一位小数
        Logs.d(TAG, "time=" + duration + ", hour=" + hour + ", min=" + min + ", sec=" + sec + ", millis=" + millis);
        return hasHour ? new int[]{hour, min, sec, millis} : (hasMinute ? new int[]{min, sec, millis} : new int[]{sec,
            millis});
    }

    /**
     * One instance is attached to each text field, its type (1 to 4) choosing which limit is
     * checked.
     */
    public class TimeInputFilter implements InputFilter {

        private final int filterType;

        public TimeInputFilter(int filterType) {
            this.filterType = filterType;
        }

        @Override
        public CharSequence filter(CharSequence insert, int beginIndex, int endIndex, Spanned dest, int dstart,
                                   int dend) {
            try {
                // The candidate is the current text with the edit range replaced by the inserted
                // text. It must be one or two digits and pass isValidInput. Returning
                // null keeps the edit and returning "" drops the inserted characters.
                String dester = dest.subSequence(0, dstart).toString() + insert.subSequence(beginIndex, endIndex)
                    + dest.subSequence(dend, dest.length());
                final Matcher matcher = digitPattern.matcher(dester);
                Logs.d(TAG, "input str=" + dester + ", matcher=" + matcher.matches());
                // A deletion inserts nothing, so returning "" for it still lets it through; a
                // field can therefore be cleared even though an empty candidate fails the pattern,
                // while a third digit is always refused.
                return !matcher.matches() ? "" : isValidInput(Integer.parseInt(dester),
                    filterType) ? null : "";
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception while checking refuses the inserted text.
            return "";
        }

        private boolean isValidInput(int input, int filterType) {
            // Fixed ranges come first: tenths must be below 10 and every unit below 60.
            if (4 == filterType && input >= 10) {
                return false;
            }
            if (input >= 60) {
                return false;
            }
            // The max flags are re-read from the field texts as they stand before this edit, so in
            // keyboard mode the limits follow the typed values rather than the wheels; an empty
            // field parses to -1 and is never at its limit.
            if (hasHour) {
                isHourMax = parseIntOrMinusOne(hourInput.getText().toString().trim()) == maxHour;
                isMinuteMax = parseIntOrMinusOne(minuteInput.getText().toString().trim()) == maxMinute;
            } else if (hasMinute) {
                isMinuteMax = parseIntOrMinusOne(minuteInput.getText().toString().trim()) == maxMinute;
            }
            isSecondMax = parseIntOrMinusOne(secondInput.getText().toString().trim()) == maxSecond;
            Logs.d(TAG, "filterType=" + filterType + ", input=" + input  + ", isHourMax=" + isHourMax + ", isMinuteMax=" + isMinuteMax + ", isSecondMax=" + isSecondMax);
            // Example with limits 1 h 2 min: while the hour field shows "1", a minute of 5 is
            // refused and 2 is accepted; with hour "0", any minute below 60 passes.
            switch (filterType) {
                case 1:// hour
                    return input <= maxHour;
                case 2:// minute
                    return hasHour ? !isHourMax || input <= maxMinute : input <= maxMinute;
                case 3:// second
                    return hasHour ? !isHourMax || !isMinuteMax || input <= maxSecond : hasMinute ? !isMinuteMax || input <= maxSecond : input <= maxSecond;
                case 4:// millis
                    return hasHour ? !isHourMax || !isMinuteMax || !isSecondMax || input <= maxMillis : hasMinute ? !isMinuteMax || !isSecondMax || input <= maxMillis : !isSecondMax || input <= maxMillis;
                default:
                    return false;
            }
        }
    }

    /**
     * When a larger field changes to its limit, lowers the next smaller field if that field now
     * exceeds its own limit.
     */
    private class TimeTextWatcher implements TextWatcher {

        private final int filterType;

        public TimeTextWatcher(int filterType) {
            this.filterType = filterType;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable newText) {
            Logs.d(TAG, "filterType=" + filterType + ", afterTextChanged=" + newText.toString());
            // Empty or non-numeric text gives -1, which matches no limit, and empty neighbours
            // also give -1, so they are never rewritten.
            int numberValue = parseIntOrMinusOne(newText.toString());
            switch (filterType) {
                case 1:// hour
                    final int minutes = parseIntOrMinusOne(minuteInput.getText().toString().trim());
                    // Example with limits 1 h 2 min: minutes show "45", and typing hour 1 sets
                    // minutes to "02"; that setText fires the minute watcher, which may lower
                    // seconds in turn.
                    if (numberValue == maxHour && minutes > maxMinute) {
                        minuteInput.setText(String.format(Locale.ENGLISH, "%02d", maxMinute));
                    }
                    break;
                case 2:// minute
                    final int seconds = parseIntOrMinusOne(secondInput.getText().toString().trim());
                    if (hasHour) {
                        // Uses isHourMax as last set by the filter or a wheel, rather than reading
                        // the hour field again.
                        if (isHourMax && numberValue == maxMinute && seconds > maxSecond) {
                            secondInput.setText(String.format(Locale.ENGLISH, "%02d", maxSecond));
                        }
                    } else if (numberValue == maxMinute && seconds > maxSecond) {
                        secondInput.setText(String.format(Locale.ENGLISH, "%02d", maxSecond));
                    }
                    break;
                case 3:// second
                    final int millis = parseIntOrMinusOne(millisInput.getText().toString().trim());
                    if (hasHour) {
                        // Tenths are lowered only when every larger shown field is at its limit,
                        // mirroring the checks in isValidInput.
                        if (isHourMax && isMinuteMax && numberValue == maxSecond && millis > maxMillis) {
                            millisInput.setText(String.format(Locale.ENGLISH, "%02d", maxMillis));
                        }
                    } else if (hasMinute) {
                        if (isMinuteMax && numberValue == maxSecond && millis > maxMillis) {
                            millisInput.setText(String.format(Locale.ENGLISH, "%02d", maxMillis));
                        }
                    } else if (numberValue == maxSecond && millis > maxMillis) {
                        millisInput.setText(String.format(Locale.ENGLISH, "%02d", maxMillis));
                    }
                    break;
            }
        }
    }

}
