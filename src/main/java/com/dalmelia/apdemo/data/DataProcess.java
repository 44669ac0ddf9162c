package com.dalmelia.apdemo.data;

import com.dalmelia.apdemo.util.Utils;

import java.util.Arrays;

/**
 * The packet, both ways: 0xAA 0x55, the count of the bytes from byte 4 to the end (two bytes,
 * big-endian), robot type, command, instruction type, content, and a checksum: the low 8 bits of
 * the sum of byte 4 up to the byte before it.
 */
public class DataProcess {

    public static byte[] packData(int robotType, int commandCode, int instructionType, byte[] content) {
        byte[] data = new byte[8 + content.length];
        data[0] = (byte) 0xAA;
        data[1] = (byte) 0x55;
        data[2] = (byte) ((data.length - 4) >> 8);
        data[3] = (byte) (data.length - 4);
        data[4] = (byte) robotType;
        data[5] = (byte) commandCode;
        data[6] = (byte) instructionType;
        System.arraycopy(content, 0, data, 7, content.length);
        data[data.length - 1] = checkSum(data);
        return data;
    }

    public static boolean isValidData(byte[] data) {
        return data != null && data.length >= 8
                && Utils.byte2Int(data[0]) == 0xAA && Utils.byte2Int(data[1]) == 0x55
                && (Utils.byte2Int(data[2]) << 8 | Utils.byte2Int(data[3])) == data.length - 4
                && data[data.length - 1] == checkSum(data);
    }

    private static byte checkSum(byte[] data) {
        int sum = 0;
        for (int i = 4; i < data.length - 1; i++) {
            sum += Utils.byte2Int(data[i]);
        }
        return (byte) sum;
    }

    /**
     * @return the content of a valid packet: byte 7 up to the checksum
     */
    public static byte[] getData(byte[] data) {
        return Arrays.copyOfRange(data, 7, data.length - 1);
    }

    public static String byte4ToVersionFomart(byte[] bytes) {
        return Utils.byte2Int(bytes[0]) + "." + Utils.byte2Int(bytes[1]) + "." + Utils.byte2Int(bytes[2]) + "." + Utils.byte2Int(bytes[3]);
    }
}
