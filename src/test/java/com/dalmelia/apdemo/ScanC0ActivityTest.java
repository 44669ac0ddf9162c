/*
 * Drives ScanC0Activity under Robolectric with its search on the loopback interface and checks
 * which robots end up in the list after a scan. Robots are played either by a RobotStandIn.java
 * process given one spec per robot or, in the last test, by single UDP packets sent from 127.0.0.x
 * addresses. Each test sets the brain type, builds the activity, runs the countdown with
 * finishScan and reads the sorted list. The After method tears down whichever activity was built
 * last.
 */
package com.dalmelia.apdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalmelia.StandIn;
import com.dalmelia.apdemo.activity.ScanC0Activity;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.enums.RobotEnum;
import com.dalmelia.apdemo.util.GlobalConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanC0ActivityTest {

    private ActivityController<ScanC0Activity> controller;

    @Before
    public void searchOnLoopback() {
        // The robots sit at 127.0.0.x addresses, which are reachable only on loopback, so the
        // search must use lo.
        GlobalConfig.WIFI_INTERFACE = "lo";
    }

    @After
    public void closeApp() {
        // Closes the controller stored by the latest startScan. A test that calls closeApp itself
        // has rebuilt the controller by then, so this closes the second activity, not the first
        // one again.
        controller.pause().stop().destroy();
    }

    private void startScan(int brainType) {
        // Set before setup() creates, starts and resumes the activity, so the brain type is in
        // place from its first lifecycle call.
        GlobalConfig.BRAIN_TYPE = brainType;
        controller = Robolectric.buildActivity(ScanC0Activity.class).setup();
    }

    // The six ticks of the countdown, with time for the answers to come in.
    private void finishScan() throws InterruptedException {
        for (int tick = 0; tick < 6; tick++) {
            // The sleep is wall time for packets to arrive, while idleFor moves only Robolectric's
            // clock, so each pass needs both. The last idle drains the tasks the final tick
            // posted.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> listedRobots() {
        ListView list = controller.get().findViewById(R.id.list_robot);
        assertNotNull("the list page shows", list);
        ListAdapter adapter = list.getAdapter();
        List<String> robots = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            robots.add((String) adapter.getItem(i));
        }
        // Sorted because robots answer in whatever order their packets arrive, so the expected
        // lists are written alphabetically.
        Collections.sort(robots);
        return robots;
    }

    @Test
    public void answeringRobotsAreListedOnceAndNoAnswerShowsTheNoRobotPage() throws Exception {
        try (StandIn robots = new StandIn("RobotStandIn.java", "127.0.0.2:C:1.0.2.3:1", "127.0.0.3:C:2.1.0.0:0")) {
            startScan(RobotEnum.C.getValue());
            finishScan();
            // each robot answers all five requests and stands once
            assertEquals(List.of("127.0.0.2 v1.0.2.3", "127.0.0.3 v2.1.0.0"), listedRobots());
        }
        // With the robot process closed, nothing answers this second scan, so it ends on the page
        // with btn_scan_again. Clicking that button must bring back the scan timer.
        closeApp();
        startScan(RobotEnum.C.getValue());
        finishScan();
        controller.get().findViewById(R.id.btn_scan_again).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the scan starts again", controller.get().findViewById(R.id.id_scan_timer));
    }

    @Test
    public void anHSearchKeepsOnlyItsBrains() throws Exception {
        try (StandIn robots = new StandIn("RobotStandIn.java", "127.0.0.2:H0:1.0.0.0:1", "127.0.0.3:H1:1.1.0.0:1", "127.0.0.4:H2:1.2.0.0:1")) {
            startScan(RobotEnum.H0.getValue());
            finishScan();
            // An H0 search keeps only the H0 robot, while the H1 search below keeps both the H1
            // and H2 robots from the same process.
            assertEquals(List.of("127.0.0.2 v1.0.0.0"), listedRobots());
            closeApp();
            startScan(RobotEnum.H1.getValue());
            finishScan();
            assertEquals(List.of("127.0.0.3 v1.1.0.0", "127.0.0.4 v1.2.0.0"), listedRobots());
        }
    }

    @Test
    public void repliesWithAWrongCommandInstructionChecksumOrLengthAreLeftOut() throws Exception {
        startScan(RobotEnum.C.getValue());
        // Waits in real time before sending, so the replies arrive after the scan has begun.
        Thread.sleep(300);
        // The first four content bytes reappear as the listed version, v1.2.3.4.
        byte[] content = {1, 2, 3, 4, 0, (byte) RobotEnum.C.getValue(), 0, 0, 1};
        byte[] brokenChecksum = DataProcess.packData(RobotEnum.C.getValue(), 0xA0, 0x05, content);
        brokenChecksum[brokenChecksum.length - 1]++;
        // Only this first reply is well formed. Each later one changes a single thing: the second
        // packData argument, the third, the last byte, or the content cut from nine bytes to
        // seven.
        reply("127.0.0.5", DataProcess.packData(RobotEnum.C.getValue(), 0xA0, 0x05, content));
        reply("127.0.0.6", DataProcess.packData(RobotEnum.C.getValue(), 0xA1, 0x05, content));
        reply("127.0.0.7", DataProcess.packData(RobotEnum.C.getValue(), 0xA0, 0x10, content));
        reply("127.0.0.8", brokenChecksum);
        reply("127.0.0.9", DataProcess.packData(RobotEnum.C.getValue(), 0xA0, 0x05, Arrays.copyOf(content, 7)));
        finishScan();
        assertEquals(List.of("127.0.0.5 v1.2.3.4"), listedRobots());
    }

    // A reply from a robot at the address, to the app's search socket.
    private static void reply(String robot, byte[] data) throws Exception {
        // Binding to the robot's address makes it the packet's source, which is the address the
        // list shows; port 0 lets the system choose a free local port.
        try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(robot, 0))) {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 9999));
        }
    }
}
