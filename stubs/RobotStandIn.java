// Stand-in for the robots on the Wi-Fi network, which are devices that can't be had here: it only
// answers the app's UDP search. Each robot is given as ADDRESS:TYPE:VERSION:STATE, for example
// 127.0.0.2:C:1.0.2.3:1 (TYPE is C, M, S, H0, H1 or H2).
// Run: java stubs/RobotStandIn.java 127.0.0.2:C:1.0.2.3:1 127.0.0.3:C:2.1.0.0:0
// It listens on UDP port 7777. A robot answers a valid request whose instruction type is its
// family's (C 0x05, M 0x10, S 0x20, H 0x50) with a reply sent from its own address to the
// request's source address and port.
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RobotStandIn {

    static final List<String> TYPES = Arrays.asList("C", "M", "S", "H0", "H1", "H2");
    static final int[] FAMILIES = {0x05, 0x10, 0x20, 0x50, 0x50, 0x50};

    public static void main(String[] args) throws Exception {
        List<String[]> robots = new ArrayList<>();
        List<DatagramSocket> sockets = new ArrayList<>();
        for (String arg : args) {
            String[] robot = arg.split(":");
            robots.add(robot);
            sockets.add(new DatagramSocket(new InetSocketAddress(InetAddress.getByName(robot[0]), 0)));
        }
        DatagramSocket server = new DatagramSocket(7777);
        System.out.println("robot stand-in ready: " + String.join(" ", args));
        byte[] buffer = new byte[1024];
        while (true) {
            DatagramPacket request = new DatagramPacket(buffer, buffer.length);
            server.receive(request);
            byte[] data = Arrays.copyOf(request.getData(), request.getLength());
            if (!valid(data)) {
                continue;
            }
            for (int i = 0; i < robots.size(); i++) {
                String[] robot = robots.get(i);
                int type = TYPES.indexOf(robot[1]);
                if (FAMILIES[type] == (data[6] & 0xFF)) {
                    byte[] reply = reply(type + 1, data[6], robot[2].split("\\."), Integer.parseInt(robot[3]));
                    sockets.get(i).send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
                }
            }
        }
    }

    static boolean valid(byte[] data) {
        return data.length >= 8 && (data[0] & 0xFF) == 0xAA && (data[1] & 0xFF) == 0x55
                && ((data[2] & 0xFF) << 8 | (data[3] & 0xFF)) == data.length - 4
                && data[data.length - 1] == checkSum(data);
    }

    static byte checkSum(byte[] data) {
        int sum = 0;
        for (int i = 4; i < data.length - 1; i++) {
            sum += data[i] & 0xFF;
        }
        return (byte) sum;
    }

    // Content: version in bytes 7-10, 0, the robot's type in byte 12, 0, 0, its state in byte 15.
    static byte[] reply(int type, byte instruction, String[] version, int state) {
        byte[] data = new byte[17];
        data[0] = (byte) 0xAA;
        data[1] = (byte) 0x55;
        data[3] = (byte) (data.length - 4);
        data[4] = (byte) type;
        data[5] = (byte) 0xA0;
        data[6] = instruction;
        for (int i = 0; i < 4; i++) {
            data[7 + i] = (byte) Integer.parseInt(version[i]);
        }
        data[12] = (byte) type;
        data[15] = (byte) state;
        data[16] = checkSum(data);
        return data;
    }
}
