/*
 * Standalone console program that joins a multicast group on a fixed port and prints each datagram
 * it receives. It runs through main, outside Android.
 */
package com.solmelin.f45powerandroid.helper.services.multicast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;

public class MulticastSocketClient {

    static final String INET_ADDR = "224.0.0.3";
    static final int PORT = 8888;

    public static void main(String[] args) throws UnknownHostException {

        InetAddress group = InetAddress.getByName(INET_ADDR);
        // The 538-byte buffer is reused by every packet; a longer datagram is cut to fit.
        byte[] buf = new byte[538];

        // Receive the information and print it.
        MulticastSocket socket = null;
        try {
            socket = new MulticastSocket(PORT); // must bind receive side
            socket.joinGroup(group);
            // Only an IOException leaves this loop, ending main after the stack trace prints.
            while (true) {
                DatagramPacket msgPacket = new DatagramPacket(buf, buf.length);
                socket.receive(msgPacket);

                String message = new String(buf, 0, buf.length);
                System.out.println("Socket 1 received msg: " + message);
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
