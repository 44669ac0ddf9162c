/*
 * Shares one UDP socket for the whole process through a lazily created singleton. sendMore queues
 * each send on a single worker thread. The first send opens the socket on the given local port,
 * enables broadcast and starts a daemon reader thread on it. Each received datagram or I/O error
 * is posted to the main thread and delivered to every callback registered at that moment, so a
 * callback sees only the replies that arrive while it is registered.
 */
package com.dalmelia.apdemo.async;

import android.os.Handler;
import android.os.Looper;

import com.dalmelia.apdemo.data.DataProcess;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the search requests off the main thread and hands every datagram that comes back to the
 * callbacks on the main thread.
 */
public class UDPAsyncTask {

    /**
     * Created on the first getAsyncTask call and kept for the life of the process.
     */
    private static UDPAsyncTask sAsyncTask;

    /**
     * Copy-on-write, so the delivery loop in postResult iterates over a snapshot, and a callback
     * may add or remove callbacks during delivery without disturbing the loop.
     */
    private final List<UDPResultCallback> mCallbacks = new CopyOnWriteArrayList<UDPResultCallback>();
    /**
     * One worker thread runs the sends in the order they were queued, and only that thread creates
     * mSocket.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Null until the first send succeeds in binding. After that it is never replaced, so the
     * localPort of later calls has no effect.
     */
    private DatagramSocket mSocket;

    public interface UDPResultCallback {
        void onSuccess(InetAddress inetAddress, int port, byte[] data);

        void onFailure(String string);
    }

    /**
     * Synchronized, so two first calls on different threads cannot create two instances.
     */
    public static synchronized UDPAsyncTask getAsyncTask() {
        if (sAsyncTask == null) {
            sAsyncTask = new UDPAsyncTask();
        }
        return sAsyncTask;
    }

    /**
     * A callback already registered, by equals, is not added again, so it gets each result once.
     */
    public void addUDPResultCallback(UDPResultCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeUDPResultCallback(UDPResultCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Sends one request, whose content is localIp, from the socket bound to localPort to ip:port.
     */
    public void sendMore(final String ip, final int port, final int localPort, final byte[] localIp,
                         final int robotType, final int commandCode, final int instructionType) {
        // The bind and the send run on the worker thread because Android throws when network I/O
        // runs on the main thread.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The reader starts before the first send goes out, so it is already waiting
                    // when replies come back.
                    if (mSocket == null) {
                        mSocket = new DatagramSocket(localPort);
                        mSocket.setBroadcast(true);
                        receive(mSocket);
                    }
                    // The local address becomes the packet content; with a 4-byte IPv4 address,
                    // the framed datagram is 8 + 4 = 12 bytes.
                    byte[] data = DataProcess.packData(robotType, commandCode, instructionType, localIp);
                    mSocket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), port));
                } catch (IOException e) {
                    // A failed bind, an unknown host or a failed send reaches the callbacks as
                    // onFailure with the exception text. If the bind fails, mSocket stays null,
                    // and the next call tries to bind again.
                    postResult(null, 0, null, e.toString());
                }
            }
        });
    }

    private void receive(final DatagramSocket socket) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The buffer is reused for every packet. Copying getLength bytes before posting
                // keeps each delivered array apart from later reads, and datagrams over 1024 bytes
                // arrive cut to 1024.
                byte[] buffer = new byte[1024];
                // Loops until receive throws, which posts one onFailure and ends the thread.
                while (true) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                    } catch (IOException e) {
                        postResult(null, 0, null, e.toString());
                        return;
                    }
                    postResult(packet.getAddress(), packet.getPort(), Arrays.copyOf(packet.getData(), packet.getLength()), null);
                }
            }
        });
        // Daemon, so the reader blocked in receive does not keep the process from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    private void postResult(final InetAddress address, final int port, final byte[] data, final String error) {
        // Posted to the main looper so callbacks can touch views. A null error marks a success; a
        // non-null one marks a failure, with null address and data.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (UDPResultCallback callback : mCallbacks) {
                    if (error == null) {
                        callback.onSuccess(address, port, data);
                    } else {
                        callback.onFailure(error);
                    }
                }
            }
        });
    }
}
