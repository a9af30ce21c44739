/*
 * Tests the app's HTTP service over real sockets on the loopback port 12345. Each test starts the
 * service from the intent the main screen issued at login, then sends GET requests whose queries
 * are written the way the TVs write them, and checks the status codes and bodies. The private get
 * helper returns a status and body pair, text decodes that body as UTF-8, and file writes fixture
 * files into the media folders. The offline timeline reply is set through a static field on the
 * broadcast receiver, and relayed messages reach a callback on the receiver's singleton. tearDown
 * destroys the service unless a test has already destroyed it and cleared the field, so the port
 * is released between tests.
 */
package com.solmelin.f45powerandroid.helper.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.helper.Utilities;
import com.solmelin.f45powerandroid.helper.broadcastreceivers.NanoHttpdBroadcastReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import newcomponents.BaseActivity;
import newcomponents.Hosting;
import newcomponents.StandInCase;
import standin.Tvs;

@RunWith(RobolectricTestRunner.class)
public class NanoHttpdServiceTest extends StandInCase {
    /**
     * Controller for the service under test. A test that destroys the service itself sets this to
     * null, so tearDown does not destroy it a second time.
     */
    private ServiceController<NanoHttpdService> service;

    @Before
    public void setUp() throws Exception {
        // The app's server runs beside the TVs, which hold port 12345 on their own addresses.
        tvs = Tvs.start(backend, "ADMIN01");
        main = Hosting.logInAndOpenMain("admin@studio.example", "studio-admin");
        // The service is built from the intent the main screen actually started rather than from a
        // fresh one, so it sees whatever extras the login flow put on that intent.
        Intent started = shadowOf(main.get()).getNextStartedService();
        // create followed by startCommand with flags 0 and start id 1 stands in for the system
        // starting the service. From this point the tests expect it to be listening on port 12345.
        service = Robolectric.buildService(NanoHttpdService.class, started).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    /** Status and body of a GET to the app's server, with the query as the TVs write it. */
    private static Object[] get(String query) throws IOException {
        // The query is appended after the root slash. For example, get("?m=request_timeline")
        // requests the root path with that query string.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:12345/" + query).openConnection();
        int status = connection.getResponseCode();
        // HttpURLConnection throws from getInputStream on 4xx and 5xx statuses, so those bodies
        // are read from the error stream instead. A 404 therefore comes back as a reply rather
        // than as an exception.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        // Index 0 holds the boxed int status and index 1 holds the raw body bytes.
        // assertEquals(404, reply[0]) works because both sides box to Integer.
        return new Object[]{status, out.toByteArray()};
    }

    private static String text(Object[] reply) {
        return new String((byte[]) reply[1], StandardCharsets.UTF_8);
    }

    private static File file(String dir, String name, String content) throws IOException {
        File file = new File(dir, name);
        // Missing parent folders are created first, so fixtures can go into media folders that do
        // not exist yet. The boolean result of mkdirs is ignored.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    @Test
    public void theServiceAnswersTheOfflineTimelineAndFreesItsPortWhenStopped() throws Exception {
        // The static response set here is what the service returns for the timeline request, apart
        // from surrounding whitespace, which the trim removes.
        NanoHttpdBroadcastReceiver.response = "{\"hash\":\"saved\",\"json\":{}}";

        assertEquals("{\"hash\":\"saved\",\"json\":{}}", text(get("?m=request_timeline")).trim());
        // A request with an empty query gets a page that includes the port in the form ':12345'.
        assertTrue(text(get("")).contains(":12345"));

        service.destroy();
        service = null;
        // Binding the same port on loopback succeeds only if the destroyed service closed its
        // socket. Otherwise the ServerSocket constructor throws and the test fails.
        try (ServerSocket port = new ServerSocket(12345, 50, InetAddress.getLoopbackAddress())) {
            assertTrue(port.isBound());
        }
    }

    @Test
    public void fileCheckGivesLengthAndMd5OfMediaAndRefusesMissingOrClimbingNames() throws Exception {
        File video = file(Environment.getExternalStorageDirectory() + "/F45Power/videos", "squat.mp4", "squat video bytes");

        // Message fields are separated by pipes: command, media type, file name. The reply's
        // extras field is length and MD5 joined by a pipe. For this 17-byte file it starts with
        // "17|".
        JSONObject found = new JSONObject(text(get("?message=file_check|video|squat.mp4")));
        assertTrue(found.getBoolean("result"));
        assertEquals(video.length() + "|" + Utilities.MD5.calculateMD5(video), found.getString("extras"));
        assertEquals(404, get("?message=file_check|video|lunge.mp4")[0]);
        file(Environment.getExternalStorageDirectory() + "/F45Power", "secret.mp4", "not media");
        // From the videos folder, "../secret.mp4" resolves to a file that really exists one level
        // up. The 404 shows that names climbing out of the media folder are refused rather than
        // served.
        assertEquals(404, get("?message=file_check|video|../secret.mp4")[0]);
    }

    @Test
    public void streamFileSendsTheBytesOrNotFound() throws Exception {
        file(Constants.DIR_IMAGE, "logo.png", "logo bytes");

        // The body is compared as raw bytes, so the file must be sent exactly as written, with no
        // added text.
        assertArrayEquals("logo bytes".getBytes(StandardCharsets.UTF_8), (byte[]) get("?message=stream_file|image|logo.png")[1]);
        assertEquals(404, get("?message=stream_file|image|other.png")[0]);
    }

    @Test
    public void theRenderListLinksEachRenderAndIsEmptyWithoutTheFolder() throws Exception {
        // When the renders folder does not exist, the reply is an empty list inside the page
        // skeleton rather than an error.
        assertEquals("<html><body><ul></ul></body></html>", text(get("?message=render_list")).trim());

        file(Constants.DIR_FFMPEG_RENDERS, "class.mp4", "render bytes");
        // Each render is linked back to the server as a stream_file request with the render type,
        // and the file name doubles as the link text.
        assertTrue(text(get("?message=render_list")).contains("stream_file|render|class.mp4'>class.mp4</a>"));
    }

    @Test
    public void otherMessagesAreEchoedAndRelayedToTheMainScreen() throws Exception {
        List<String> relayed = new ArrayList<>();
        // Relayed messages are collected through a method reference, so the list records each
        // message string in arrival order.
        NanoHttpdBroadcastReceiver.getInstance().setCallback(relayed::add);

        assertEquals("{\"message\":\"screen_ready\"}", text(get("?message=screen_ready")).trim());
        // The relay to the main screen is delivered on the main looper, so idle() must run before
        // the callback list can hold the message.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[screen_ready]", relayed.toString());
    }
}
