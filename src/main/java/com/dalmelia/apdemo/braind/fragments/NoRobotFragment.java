/*
 * Shows the empty-result page, whose one button sends the host activity back to a fresh scan page.
 */
package com.dalmelia.apdemo.braind.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalmelia.apdemo.R;
import com.dalmelia.apdemo.activity.ScanC0Activity;

import java.util.Map;

/**
 * 没有扫描到机器人的页面，可以重新扫描
 */
public class NoRobotFragment extends Fragment implements View.OnClickListener {

    /**
     * params is ignored, so any map, or null, gives the same empty page.
     */
    public static NoRobotFragment newInstance(Map<String, Object> params) {
        return new NoRobotFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_no_robot, container, false);
        rootView.findViewById(R.id.btn_scan_again).setOnClickListener(this);
        return rootView;
    }

    /**
     * The cast means this page works only inside ScanC0Activity. The switch replaces this page
     * with a new scan page.
     */
    @Override
    public void onClick(View v) {
        ((ScanC0Activity) getActivity()).switchFragment(ScanC0Activity.FRAGMENT_SCAN, null);
    }
}
