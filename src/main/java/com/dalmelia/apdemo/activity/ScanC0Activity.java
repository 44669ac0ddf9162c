/*
 * Keeps one fragment at a time in fragment_container. onCreate puts the scan page there, and every
 * later change goes through switchFragment, which builds the page for a code from the params map
 * and replaces whatever is shown. NoRobotFragment reaches back here by casting its host to this
 * class.
 */
package com.dalmelia.apdemo.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dalmelia.apdemo.R;
import com.dalmelia.apdemo.braind.OnFragmentInteractionListener;
import com.dalmelia.apdemo.braind.fragments.NoRobotFragment;
import com.dalmelia.apdemo.braind.fragments.RobotListFragment;
import com.dalmelia.apdemo.braind.fragments.ScanRobotFragment;

import java.util.Map;

/**
 * 扫描机器人：先扫描，再显示扫描到的机器人列表或没有机器人的页面
 */
public class ScanC0Activity extends FragmentActivity implements OnFragmentInteractionListener {

    /**
     * Page codes for switchFragment; any value other than the last two falls through to the scan
     * page.
     */
    public static final int FRAGMENT_SCAN = 1001;
    public static final int FRAGMENT_NO_ROBOT = 1002;
    public static final int FRAGMENT_ROBOT_LIST = 1003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_c0);
        // Only on a fresh start: after re-creation, the fragment manager restores the page that
        // was showing.
        if (savedInstanceState == null) {
            switchFragment(FRAGMENT_SCAN, null);
        }
    }

    /**
     * Puts the page for the code in the container.
     */
    public void switchFragment(int code, Map<String, Object> params) {
        Fragment fragment;
        switch (code) {
            case FRAGMENT_NO_ROBOT:
                fragment = NoRobotFragment.newInstance(params);
                break;
            // This page reads its list from params, so this code needs a non-null map. onCreate
            // and NoRobotFragment pass null only when they ask for the scan page.
            case FRAGMENT_ROBOT_LIST:
                fragment = RobotListFragment.newInstance(params);
                break;
            default:
                fragment = ScanRobotFragment.newInstance(params);
                break;
        }
        // The scan ends on a timer, which may fire after the activity saved its state.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
