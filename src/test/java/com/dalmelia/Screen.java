package com.dalmelia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

/** What a screen shows, as text, for the start commands. */
public class Screen {

    /** The texts of the shown views (an empty field's hint), and the lines of a list. */
    public static String text(View view) {
        StringBuilder shown = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            return text == null ? "" : "[" + text + "] ";
        } else if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                shown.append("[").append(adapter.getItem(i)).append("] ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return shown.toString();
    }
}
