/*
 * Started service that opens a UDP socket on a fixed port in a new thread. Each received datagram
 * goes, as text with its sender address, to a callback held in a static field. Every start command
 * sets the listening flag and launches another listener thread. onDestroy closes the socket, which
 * makes a blocked receive throw and ends the thread, then clears the flag and the shared instance.
 */
package com.solmelin.f45powerandroid.helper.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solmelin.f45powerandroid.helper.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class UDPListener extends Service {
    public boolean        doListenUDP;
    public static volatile UDPListener  udpListener;
    /**
     * Static, so it is shared by all instances and survives onDestroy until set again.
     */
    public static          UDPMessaging udpMessagingCallback;
    private DatagramSocket stateSocket;
    private Thread         listeningThread;

    public UDPListener() {
        doListenUDP = false;
    }

    public static UDPListener getInstance() {
        if (udpListener == null) {
            synchronized (UDPListener.class) {
                if (udpListener == null) {
                    udpListener = new UDPListener();
                }
            }
        }
        return udpListener;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        doListenUDP = true;
        listeningTimerStateUDP();
        return super.onStartCommand(intent, flags, startId);
    }

    private void listeningTimerStateUDP() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                DatagramSocket ds;
                try {
                    // If the port is already bound, for example by a thread from an earlier start
                    // command, this throws and the thread ends after printing the trace.
                    ds = new DatagramSocket(9877);
                    // One 1024-byte buffer serves every packet; longer datagrams are cut, and
                    // getLength() bounds the text decoded below.
                    byte[] receiveBuffer   = new byte[1024];
                    stateSocket = ds;
                    while (doListenUDP) {
                        DatagramPacket receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
                        stateSocket.receive(receivePacket);
                        // Decodes with the platform default charset, only the bytes this packet
                        // filled.
                        String incomingMessage = new String(receiveBuffer, 0, receivePacket.getLength());
                        // With no callback set, packets are still read but dropped.
                        if (udpMessagingCallback != null) {
                            Log.d(getClass().getSimpleName(), "RECEIVED UDP PACKET FROM " + receivePacket.getAddress());
                            udpMessagingCallback.onMessageReceived(incomingMessage, receivePacket.getAddress().toString());
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        };
        listeningThread = new Thread(task);
        listeningThread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.w(getClass().getSimpleName(), "destroying service " + getClass().getSimpleName());
        // the socket is opened on the listening thread and may not exist yet
        if (stateSocket != null) {
            stateSocket.close();
        }
        doListenUDP = false;
        if (listeningThread != null) {
            listeningThread.interrupt();
        }
        // Clearing the singleton lets getInstance create a new object next time.
        udpListener = null;
        super.onDestroy();
    }

    public void setUdpMessagingCallback(UDPMessaging callback) {
        udpMessagingCallback = callback;
    }

    public interface UDPMessaging {
        void onMessageReceived(String message, String sdevId);
    }
}
