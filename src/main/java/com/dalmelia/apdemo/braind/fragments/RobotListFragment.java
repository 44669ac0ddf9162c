/*
 * Lists the robots a scan found, one text row per robot with its IP and version, in a plain list
 * view. The list comes in through newInstance rather than through fragment arguments.
 */
package com.dalmelia.apdemo.braind.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalmelia.apdemo.R;
import com.dalmelia.apdemo.braind.Beans.RobotBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 扫描到的机器人列表
 */
public class RobotListFragment extends Fragment {

    /**
     * Set only by newInstance and held by reference.
     */
    private List<RobotBean> mRobotList;

    @SuppressWarnings("unchecked")
    public static RobotListFragment newInstance(Map<String, Object> params) {
        RobotListFragment fragment = new RobotListFragment();
        fragment.mRobotList = (List<RobotBean>) params.get("key_robot_ip_list");
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_robot_list, container, false);
        // Each row is the txt_robot_item string filled with the IP first and the version second.
        // An empty list gives an empty view.
        List<String> lines = new ArrayList<String>();
        for (RobotBean robot : mRobotList) {
            lines.add(getString(R.string.txt_robot_item, robot.getIp(), robot.getVersion()));
        }
        ListView listView = (ListView) rootView.findViewById(R.id.list_robot);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, lines));
        return rootView;
    }
}
