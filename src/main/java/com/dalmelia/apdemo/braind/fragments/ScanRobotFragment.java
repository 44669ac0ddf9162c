/*
 * Runs a timed UDP broadcast scan for robots of the configured brain type and hands the result to
 * the hosting activity. onCreate registers a reply callback and starts a Handler loop. Once a
 * second for five rounds, the loop updates the countdown text and broadcasts a discovery request
 * whose type and instruction bytes follow GlobalConfig.BRAIN_TYPE. Replies reach the callback,
 * which filters them by port, validity, length and reply bytes, and collects matches in robotList,
 * which the handler also reads. On the round after the last broadcast, the handler switches the
 * activity to the no-robot or robot-list fragment.
 */
package com.dalmelia.apdemo.braind.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalmelia.apdemo.activity.ScanC0Activity;
import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.dalmelia.apdemo.braind.Beans.RobotBean;
import com.dalmelia.apdemo.braind.EspWifiAdminSimple;
import com.dalmelia.apdemo.braind.OnFragmentInteractionListener;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.enums.RobotEnum;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.RobotClass;
import com.dalmelia.apdemo.util.Utils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanRobotFragment extends Fragment implements View.OnClickListener {

    private ScanC0Activity mScanActivity;
    private OnFragmentInteractionListener mListener;
    private Button mBackButton;

    private TextView mTextTimer;
    /**
     * Rounds left to broadcast. Each tick shows the value and then decrements it, so the text
     * counts 5S down to 1S, and the sixth tick finds 0 and ends the scan.
     */
    private int sendTimes = 5;
    private View rootView;

    private EspWifiAdminSimple mWifiAdmin;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * ticks and fragment switches run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (sendTimes > 0) {
                    mTextTimer.setText(getString(Utils.getResourceIdByName("R.string.txt_c_scanning"), "(" + sendTimes + "S)")); // 正在扫描...(5S)
                    sendTimes--;
                    byte[] robotIp = Utils.getLocalIp();
                    // The broadcast address is derived from the local host IP, and robotIp is the
                    // phone's own address carried in the request.
                    String broadCastIp = Utils.getBroadCastIP(Utils.getLocalHostIp());
                    LogMgr.d("#### getLocalHostIp = " + Utils.getLocalHostIp());
                    LogMgr.d("#### getLocalHostIp = " + Utils.bytesToString(robotIp, robotIp.length));
                    // These defaults (0 and 0x05) are sent when BRAIN_TYPE matches none of the
                    // branches below.
                    int commandCode = 0;
                    int instructionType = 0x05;
                    if (RobotClass.isCBranDRobot(GlobalConfig.BRAIN_TYPE)) {
                        commandCode = 0x00;
                        instructionType = 0x05;
                    } else if (RobotClass.isMBranDRobot(GlobalConfig.BRAIN_TYPE)) {
                        commandCode = 0x00;
                        instructionType = 0x10;
                    } else if (RobotClass.isSBranDRobot(GlobalConfig.BRAIN_TYPE)) {
                        commandCode = 0x00;
                        instructionType = 0x20;
                    } else if (RobotClass.isCOMMBranDRobot(GlobalConfig.BRAIN_TYPE)) { //h0 h1 h2
                        commandCode = 0x00;
                        instructionType = 0x50;
                    }


                    RobotEnum sendRobotType = RobotClass.getSendRobotType(GlobalConfig.BRAIN_TYPE);
                    LogMgr.d(">>>> BRAIN_TYPE = " + sendRobotType.getValue());
                    UDPAsyncTask.getAsyncTask().sendMore(broadCastIp, 7777, 9999, robotIp, sendRobotType.getValue(), commandCode, instructionType);
                    // The tick reposts itself one second later, and this is all that keeps the
                    // loop going. Removing message 0 anywhere stops it.
                    handler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    // Drops any pending tick so the result switch happens once.
                    handler.removeMessages(0);
                    if (robotList.isEmpty()) { // 如果没有找到机器人，跳转到刷新页面
                        // FRAGMENT_NO_ROBOT is used when no robot replied. FRAGMENT_ROBOT_LIST is used
                        // otherwise, and the list goes under the key "key_robot_ip_list".
                        mScanActivity.switchFragment(ScanC0Activity.FRAGMENT_NO_ROBOT, null);
                    } else { // 如果增村到机器人，跳转到扫描到的列表页面
                        // The map holds the same robotList instance, not a copy.
                        Map<String, Object> resultMap = new HashMap<String, Object>();
                        resultMap.put("key_robot_ip_list", robotList);
                        mScanActivity.switchFragment(ScanC0Activity.FRAGMENT_ROBOT_LIST, resultMap);
                    }
                }
            }
        }
    };

    /**
     * Keeps only replies meant for this scan. The robot field is overwritten by each accepted
     * reply and holds only the latest RobotBean.
     */
    private UDPAsyncTask.UDPResultCallback udpResultCallback = new UDPAsyncTask.UDPResultCallback() {

        private RobotBean robot;

        @Override
        public void onSuccess(InetAddress inetAddress, int port, byte[] data) {
            // Replies from ports 40004 and 8686 are ignored entirely.
            if (port != 40004 && port != 8686) {
                if (Utils.isValidateData(data)) { // 有效的数据
                    LogMgr.d("#### udpResultCallback  onSuccess InetAddress = " + inetAddress.getHostAddress() + " data = " + Utils.bytesToString(data, data.length));

                    // Requiring at least 16 bytes makes indexes 5, 6, 12 and 15, read below,
                    // always present.
                    if (data.length < 16) { // 数据不足十六位
                        return;
                    }

                    int connRobot = 0 ;
                    boolean isAddToList = false;
                    if (data.length > 12) {
                        connRobot = Utils.byte2Int(data[12]);
                    }

                    // For each brain type, byte 5 must be 0xA0 and byte 6 must equal the
                    // instruction type sent for that type. For example, the M type sends 0x10 and
                    // accepts only 0x10.
                    if (RobotClass.isCBranDRobot(GlobalConfig.BRAIN_TYPE)) {
                        if (Utils.byte2Int(data[5]) == 0xA0 && Utils.byte2Int(data[6]) == 0x05) {
                            isAddToList = true;
                        }
                    } else if (RobotClass.isMBranDRobot(GlobalConfig.BRAIN_TYPE)) {
                        if (Utils.byte2Int(data[5]) == 0xA0 && Utils.byte2Int(data[6]) == 0x10) {
                            isAddToList = true;
                        }
                    } else if (RobotClass.isSBranDRobot(GlobalConfig.BRAIN_TYPE)) {
                        if (Utils.byte2Int(data[5]) == 0xA0 && Utils.byte2Int(data[6]) == 0x20) {
                            isAddToList = true;
                        }
                    } else if (RobotClass.isCOMMBranDRobot(GlobalConfig.BRAIN_TYPE)) {
                        if (Utils.byte2Int(data[5]) == 0xA0 && Utils.byte2Int(data[6]) == 0x50) {

                            // For the COMM type only H robots are accepted. If BRAIN_TYPE is H0,
                            // byte 12 must equal H0. Any other H type accepts byte 12 equal to H1
                            // or H2.
                            if(RobotClass.isHBranDRobot(GlobalConfig.BRAIN_TYPE)){
                                if (RobotEnum.H0.getValue() == GlobalConfig.BRAIN_TYPE) {
                                    if (RobotEnum.H0.getValue() == connRobot) {
                                        isAddToList = true;
                                    }
                                } else if (RobotEnum.H1.getValue() == connRobot || RobotEnum.H2.getValue() == connRobot) {
                                    isAddToList = true;
                                }
                            }
                        }
                    }

                    if (isAddToList) {
                        byte[] content = DataProcess.getData(data);
                        String version = "";
                        // The version needs more than four payload bytes. Otherwise it stays an
                        // empty string.
                        if (content != null&&content.length>4) {
                            byte[] bytes = new byte[]{content[0], content[1], content[2],content[3]};
                            version = DataProcess.byte4ToVersionFomart(bytes);
                        }
                        // data[15] is a signed byte widened to Integer, so a byte of 0x80 is
                        // stored as -128.
                        robot = new RobotBean(inetAddress.getHostAddress(), Integer.valueOf(data[15]), version, "", connRobot);
                        // Duplicate suppression relies on RobotBean's equals, so a repeated reply
                        // is dropped only if that method treats the two beans as equal.
                        if (!robotList.contains(robot))
                            robotList.add(robot);
                    }
                }
            }
        }

        @Override
        public void onFailure(String string) {
            LogMgr.d("#### udpResultCallback  onFailure string = " + string);
        }
    };

    /**
     * Written by the UDP callback and read by the handler when the countdown ends. It is never
     * cleared, so a repeated doSearchRobot would keep earlier results.
     */
    private List<RobotBean> robotList = new ArrayList<RobotBean>();

    public static ScanRobotFragment newInstance(Map<String, Object> params) {
        ScanRobotFragment fragment = new ScanRobotFragment();
        return fragment;
    }

    public ScanRobotFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogMgr.d("#### ScanRobotFragment onAttach");
        // mScanActivity stays null for any other host activity, yet the handler dereferences it
        // when the scan ends.
        if (activity instanceof ScanC0Activity) {
            mScanActivity = (ScanC0Activity) activity;
        }
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        } else {
            // Attaching to a host that lacks OnFragmentInteractionListener throws.
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogMgr.d("#### ScanRobotFragment onCreate");
        getArguments();
        mWifiAdmin = new EspWifiAdminSimple(getActivity());
        // The scan starts in onCreate, so it runs once per fragment creation, not once per view
        // creation.
        doSearchRobot();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogMgr.d("#### ScanRobotFragment onCreateView");
        // rootView is cached, so a later onCreateView returns the same hierarchy without inflating
        // it again or adding another listener.
        if (rootView == null) {
            rootView = inflater.inflate(Utils.getResourceIdByName("R.layout.fragment_scan"), container, false);
            mTextTimer = (TextView) rootView.findViewById(Utils.getResourceIdByName("R.id.id_scan_timer"));
            mBackButton = (Button) rootView.findViewById(Utils.getResourceIdByName("R.id.btn_back"));
            mBackButton.setOnClickListener(this);
        }
        return rootView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogMgr.d("#### ScanRobotFragment onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogMgr.d("#### ScanRobotFragment onDestroy");
        // Stopping the tick loop and unregistering the callback keeps late replies and ticks from
        // touching this fragment after destruction.
        handler.removeMessages(0);
        UDPAsyncTask.getAsyncTask().removeUDPResultCallback(udpResultCallback);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogMgr.d("#### ScanRobotFragment onDetach");
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Utils.getResourceIdByName("R.id.btn_back")) { // 返回按钮
            // Clears pending ticks before finishing, so no further broadcast or fragment switch is
            // queued. The callback stays registered until onDestroy.
            handler.removeMessages(0);
            getActivity().finish();
        }
    }

    /**
     * 搜索机器人
     */
    private void doSearchRobot() {
        // Resets the countdown, registers the callback before the first broadcast so early replies
        // are caught, and posts the first tick with no delay.
        sendTimes = 5;
        UDPAsyncTask.getAsyncTask().addUDPResultCallback(udpResultCallback);
        handler.sendEmptyMessage(0);
    }
}
