// Stand-in for a studio's TVs (devices): one small HTTP server on <ip>:12345 for each screen the
// studio's timeline names (0 timer, 1-3 screens, 4 player). Each answers the commands the app
// sends; the timer keeps a state the commands change and reports it, with its volume, in UDP
// datagrams to 127.0.0.1:9877. A listener joins the app's multicast group on the loopback
// interface and prints what it receives.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tvs {
    /** Timer states as the app reads them: 0 stopped, 1 running, 2 paused. */
    public static final int STOPPED = 0;
    public static final int RUNNING = 1;
    public static final int PAUSED = 2;

    private final Backend backend;
    private final String accessCode;
    private final Map<String, Tv> screens = new LinkedHashMap<>();
    private final List<String> multicast = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean running = true;
    private volatile int timerState = STOPPED;
    private volatile int volume = 50;
    private MulticastSocket multicastSocket;

    private Tvs(Backend backend, String accessCode) {
        this.backend = backend;
        this.accessCode = accessCode;
    }

    /** Starts a TV for each screen of the studio, the timer's UDP reports and the multicast listener. */
    public static Tvs start(Backend backend, String accessCode) throws IOException {
        Tvs tvs = new Tvs(backend, accessCode);
        for (Map.Entry<String, JsonElement> screen : backend.studio(accessCode).getAsJsonObject("screens").entrySet()) {
            Tv tv = tvs.new Tv(screen.getKey(), screen.getValue().getAsString());
            tv.open();
            tvs.screens.put(screen.getKey(), tv);
        }
        Thread reports = new Thread(tvs::report, "timer-udp");
        reports.setDaemon(true);
        reports.start();
        tvs.listenMulticast();
        return tvs;
    }

    public void stop() {
        running = false;
        for (Tv tv : screens.values()) {
            tv.close();
        }
        if (multicastSocket != null) {
            multicastSocket.close();
        }
    }

    public Tv screen(String id) {
        return screens.get(id);
    }

    public int timerState() {
        return timerState;
    }

    public int volume() {
        return volume;
    }

    public List<String> multicastReceived() {
        return multicast;
    }

    /** The datagram the app parses: fields 1 state, 6 screens online, 8 access code, 9 volume. */
    String stateDatagram() {
        StringBuilder online = new StringBuilder();
        for (Tv tv : screens.values()) {
            if (tv.server != null) {
                online.append(tv.id);
            }
        }
        long now = System.currentTimeMillis();
        return "F45|" + timerState + "|0.0|" + now + "|" + backend.hash(accessCode) + "|3.10.9|" + online
                + "|0|" + accessCode + "|" + volume + "|0|0|4";
    }

    private void report() {
        int port = Integer.getInteger("standin.udp.port", 9877);
        try (DatagramSocket socket = new DatagramSocket()) {
            while (running) {
                byte[] data = stateDatagram().getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
                Thread.sleep(500);
            }
        } catch (IOException | InterruptedException e) {
            if (running) {
                System.err.println("timer UDP reports stopped: " + e);
            }
        }
    }

    private void listenMulticast() throws IOException {
        multicastSocket = new MulticastSocket(8888);
        multicastSocket.joinGroup(new InetSocketAddress("224.0.0.251", 0), NetworkInterface.getByName("lo"));
        Thread listener = new Thread(() -> {
            byte[] buffer = new byte[512];
            while (running) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    multicastSocket.receive(packet);
                    String message = new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8);
                    multicast.add(message);
                    System.out.println("TV multicast received: " + message);
                } catch (IOException e) {
                    return;
                }
            }
        }, "tv-multicast");
        listener.setDaemon(true);
        listener.start();
    }

    /** One TV at ip:12345. */
    public class Tv {
        final String id;
        final String ip;
        final List<String> commands = Collections.synchronizedList(new ArrayList<>());
        volatile String auth;
        volatile String refresh;
        ServerSocket server;

        Tv(String id, String ip) {
            this.id = id;
            this.ip = ip;
        }

        public List<String> commands() {
            return commands;
        }

        public String auth() {
            return auth;
        }

        synchronized void open() throws IOException {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(ip, 12345));
            final ServerSocket listening = server;
            Thread accept = new Thread(() -> {
                while (!listening.isClosed()) {
                    try (Socket socket = listening.accept()) {
                        handle(socket);
                    } catch (IOException e) {
                        // closed, or the client went away
                    }
                }
            }, "tv-" + id);
            accept.setDaemon(true);
            accept.start();
            backend.screenUp(accessCode, id, true);
        }

        synchronized void close() {
            if (server != null) {
                try {
                    server.close();
                } catch (IOException e) {
                    // already closed
                }
                server = null;
            }
        }

        /** Reads one request as the TVs do: raw "|" in the query is kept as it is. */
        private void handle(Socket socket) throws IOException {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String[] requestLine = in.readLine().split(" ");
            int length = 0;
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            char[] body = new char[length];
            int read = 0;
            while (read < length) {
                int n = in.read(body, read, length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            String answer;
            if (requestLine[0].equals("POST")) {
                answer = authenticate(new String(body, 0, read));
            } else {
                String target = requestLine[1];
                String message = Backend.parseQuery(target.contains("?") ? target.substring(target.indexOf('?') + 1) : null).get("message");
                commands.add(message);
                answer = command(message == null ? "" : message);
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + bytes.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(bytes);
            out.flush();
        }

        private String authenticate(String body) {
            JsonObject tokens = JsonParser.parseString(body).getAsJsonObject();
            if (!tokens.has("auth") || !tokens.has("refresh")) {
                return "failed";
            }
            auth = tokens.get("auth").getAsString();
            refresh = tokens.get("refresh").getAsString();
            backend.reportAuth(accessCode, id, "authed");
            return "success";
        }

        private String command(String message) {
            String name = message.split("\\|")[0];
            switch (name) {
                case "controller":
                    return reply(backend.hash(accessCode));
                case "checkauth":
                    return backend.authStatus(accessCode, id);
                case "reboot":
                    reboot();
                    return reply(message);
                case "start":
                case "resume":
                case "ff":
                    timerState = RUNNING;
                    return reply(message);
                case "pause":
                    timerState = PAUSED;
                    return reply(message);
                case "stop":
                    timerState = STOPPED;
                    return reply(message);
                case "volumeup":
                    volume = Math.min(100, volume + 10);
                    return reply(message);
                case "volumedown":
                    volume = Math.max(0, volume - 10);
                    return reply(message);
                case "setvolume":
                    volume = Math.max(0, Math.min(100, Integer.parseInt(message.split("\\|")[1])));
                    return reply(message);
                default:
                    return reply(message);
            }
        }

        /** Goes offline for a moment, then comes back and reports again. */
        private void reboot() {
            new Thread(() -> {
                try {
                    Thread.sleep(200);
                    close();
                    backend.screenUp(accessCode, id, false);
                    Thread.sleep(Long.getLong("standin.reboot.ms", 2000));
                    if (running) {
                        open();
                    }
                } catch (InterruptedException | IOException e) {
                    System.err.println("TV " + id + " did not come back: " + e);
                }
            }, "tv-reboot").start();
        }

        private String reply(String message) {
            JsonObject reply = new JsonObject();
            reply.addProperty("message", message);
            reply.addProperty("result", true);
            return reply.toString();
        }
    }

    /** Runs the backend and the TVs of one studio (ADMIN01 unless named). */
    public static void main(String[] args) throws Exception {
        Backend backend = Backend.start();
        start(backend, args.length > 0 ? args[0] : "ADMIN01");
        System.out.println("backend and TV stand-ins running");
        Thread.currentThread().join();
    }
}
