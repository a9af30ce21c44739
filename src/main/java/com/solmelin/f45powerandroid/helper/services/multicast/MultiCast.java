package com.solmelin.f45powerandroid.helper.services.multicast;

import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.helper.services.MulticastSocketClientService;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;

/**
 * Announces this controller to the TVs on the multicast group the app listens on
 * (MulticastSocketClientService): a request for the TVs to report, a reply with this phone's
 * address, and in offline mode the port this phone serves the offline timeline on.
 * Messages are "|"-separated: kind, the studio's access code, this phone's address, port.
 * The system property multicast.interface names the interface to send on (the device's default
 * network when unset).
 */
public class MultiCast {
    private static final String TAG = "MultiCast";
    /**
     * Sent as the fourth field of the offline message only.
     */
    static final int OFFLINE_PORT = 12345;
    private final String ownAddress;
    private MulticastSocket socket;

    public MultiCast(String ownAddress) {
        this.ownAddress = ownAddress;
    }

    /**
     * E.g. "request|<access code>|<this phone's address>"; the reply differs only in its first
     * field.
     */
    public void sendRequest() {
        send("request|" + Constants.ACCESS_CODE + "|" + ownAddress);
    }

    public void replyRequest() {
        send("reply|" + Constants.ACCESS_CODE + "|" + ownAddress);
    }

    public void replyOfflineRequest() {
        send("offline|" + Constants.ACCESS_CODE + "|" + ownAddress + "|" + OFFLINE_PORT);
    }

    /**
     * A send already running on its own thread fails with an IOException, which is only logged.
     * The next send opens a new socket.
     */
    public synchronized void stopMDNS() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /**
     * Each message gets its own thread, as Android forbids network I/O on the main thread. A
     * failure is logged and the message is not resent.
     */
    private void send(final String message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = message.getBytes(StandardCharsets.UTF_8);
                    socket().send(new DatagramPacket(data, data.length, InetAddress.getByName(MulticastSocketClientService.INET_ADDR), MulticastSocketClientService.PORT));
                } catch (IOException e) {
                    Log.d(TAG, "send failed: " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Synchronized with stopMDNS so a close cannot interleave with creating the socket. The
     * interface is chosen once, when the socket is created.
     */
    private synchronized MulticastSocket socket() throws IOException {
        if (socket == null) {
            socket = new MulticastSocket();
            String interfaceName = System.getProperty("multicast.interface");
            if (interfaceName != null) {
                socket.setNetworkInterface(NetworkInterface.getByName(interfaceName));
            }
        }
        return socket;
    }
}
