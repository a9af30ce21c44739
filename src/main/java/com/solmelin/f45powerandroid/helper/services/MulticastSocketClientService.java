/*
 * Android service that, once created, listens on a background thread for datagrams sent to a fixed
 * multicast group and port, and logs the start of each as hex. onCreate starts the thread, and
 * onDestroy clears the shared active flag that both loops test. Failure to resolve the group, or
 * to open, join or read the socket, is logged and followed by a 5-second pause and a retry. onBind
 * returns null, so clients cannot bind to it.
 */
package com.solmelin.f45powerandroid.helper.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solmelin.f45powerandroid.helper.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class MulticastSocketClientService extends Service {
    private static String TAG                = "MulticastService";
    public static volatile MulticastSocketClientService _instance;
    /**
     * Volatile so the listener thread sees the write made by onDestroy on another thread.
     */
    public volatile boolean                            active = true;

    /**
     * Lazy creation with double-checked locking on the class; the volatile field publishes the
     * finished reference to other threads.
     */
    public static MulticastSocketClientService getInstance() {
        if (_instance == null) {
            synchronized (MulticastSocketClientService.class) {
                if (_instance == null) {
                    _instance = new MulticastSocketClientService();
                }
            }
        }
        return _instance;
    }

    @Override
    public void onCreate() {
        // listening() only starts a thread and returns, so onCreate does not block.
        listening();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Stops both loops once the current blocking receive returns.
        active = false;
        super.onDestroy();
    }

    public void listening() {
        Log.e(TAG, "listening");
        final Runnable r = new Runnable() {
            public void run() {
                // The outer loop rebuilds the group address and socket after each failure, for as
                // long as active stays true.
                while (active) {
                    try {

                        InetAddress group = InetAddress.getByName(
                                INET_ADDR);
                        Log.e(TAG, "starting");

                        // One 256-byte buffer serves every packet; a longer datagram is cut to 256
                        // bytes.
                        byte[] inBuf = new byte[256];
                        DatagramPacket inPacket = null;

                        MulticastSocket _socket = null;
                        try {
                            _socket = new MulticastSocket(PORT);
                            _socket.joinGroup(group);
                            while (active) {

                                inPacket = new DatagramPacket(inBuf, inBuf.length);
                                _socket.receive(inPacket);

                                String msg2 = "";
                                // Formats buffer bytes 0 to 19 as lowercase two-digit hex with a
                                // trailing space, e.g. byte -1 becomes "ff ".
                                for (int i = 0; i < 20; i++) {
                                    msg2 += String.format("%02x ", inBuf[i]);
                                }

                                Log.e(TAG, "SOCKET2 - " + msg2);
                            }
                        } catch (IOException ex) {
                            Log.e(TAG, "failed");
                            ex.printStackTrace();

                            // An interrupt here escapes to the outer catch for
                            // InterruptedException after the finally closes the socket, and the
                            // outer loop then carries on.
                            Thread.sleep(5000);
                        } finally {
                            // Each try opens its own socket, so each closes it.
                            if (_socket != null) {
                                _socket.close();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "fail " + e.getMessage());

                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        };

        Thread t = new Thread(r);
        t.setPriority(Thread.NORM_PRIORITY);
        t.start();


    }

    public static final String INET_ADDR = "224.0.0.251";
    public static final int    PORT      = 8888;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Reads b[0] to b[3] as a big-endian int, e.g. {0, 0, 1, 2} gives 258; fewer than four bytes
     * throws ArrayIndexOutOfBoundsException.
     */
    public static int byteArrayToInt(byte[] b) {
        return b[3] & 0xFF |
                (b[2] & 0xFF) << 8 |
                (b[1] & 0xFF) << 16 |
                (b[0] & 0xFF) << 24;
    }
}
