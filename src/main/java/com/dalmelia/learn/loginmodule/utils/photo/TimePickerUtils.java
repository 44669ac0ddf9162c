/*
 * Drives a date-picker dialog through static state. initTimePicker stores the activity, the target
 * text view and the callback, setDefaultTime chooses the date the dialog opens on, and
 * showPickView opens it. A picked date is written to the text view as yyyy-MM-dd and then the
 * callback is told, so initTimePicker must run before showPickView, and a later init replaces the
 * earlier target. hintKeyBoard separately hides the soft keyboard for whichever view has focus.
 */
package com.dalmelia.learn.loginmodule.utils.photo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 生日选择：选中的日期以yyyy-MM-dd写入TextView
 */
public class TimePickerUtils {

    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private static Activity sActivity;
    private static TextView sTextView;
    private static CheckSubmitClickable sCheckSubmitClickable;
    private static Calendar sDefaultTime = Calendar.getInstance();

    public interface CheckSubmitClickable {
        void timePickerSelect();
    }

    public static void initTimePicker(Activity activity, TextView textView, CheckSubmitClickable checkSubmitClickable) {
        sActivity = activity;
        sTextView = textView;
        sCheckSubmitClickable = checkSubmitClickable;
    }

    /**
     * @param time "" 表示今天，否则为yyyy-MM-dd
     */
    public static void setDefaultTime(String time) {
        // A fresh Calendar on each call drops any earlier default. An unparsable string falls back
        // to today, and a null string throws.
        sDefaultTime = Calendar.getInstance();
        if (!time.equals("")) {
            try {
                sDefaultTime.setTime(FORMAT.parse(time));
            } catch (ParseException e) {
                sDefaultTime = Calendar.getInstance();
            }
        }
    }

    public static void showPickView() {
        new DatePickerDialog(sActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // DatePicker months are zero-based like Calendar's, so year 2018, month 4, day 6
                // formats as 2018-05-06.
                picked.set(year, month, dayOfMonth);
                sTextView.setText(FORMAT.format(picked.getTime()));
                sCheckSubmitClickable.timePickerSelect();
            }
        }, sDefaultTime.get(Calendar.YEAR), sDefaultTime.get(Calendar.MONTH), sDefaultTime.get(Calendar.DAY_OF_MONTH)).show();
    }

    public static void hintKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
