package com.cyronor.nationaldoors;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyronor.nationaldoors.model.entities.User;
import com.cyronor.nationaldoors.util.PreferenceHelper;
import com.cyronor.nationaldoors.view.activities.ECartHomeActivity;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** The tests' one helper: starts the backend stand-in (stubs/server.js), talks to it, and waits on the looper. */
public final class StandIn {
    private static final String PROPERTY = "nationaldoors.dev_url";
    private static int customers;

    /** Starts the stand-in once per run and points DEV_URL at it; call before the app's classes load. */
    public static synchronized String start() throws Exception {
        unreachable(false); // a test that failed while unreachable leaves none behind
        // The property is set only once the server has answered. It doubles as the started flag,
        // so the run gets one server.
        if (System.getProperty(PROPERTY) != null) return System.getProperty(PROPERTY);
        int port;
        // Port 0 asks the OS for a free port. The socket is closed so node can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process process = new ProcessBuilder("node", "stubs/server.js", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(new File("target/stand-in.log")).start();
        // The node process ends with the JVM.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        String url = "http://127.0.0.1:" + port;
        // This makes up to 100 tries, 100 ms apart, about 10 s in all.
        for (int i = 0; i < 100; i++) {
            try {
                // Any answer from /state means node is listening. An IOException means it is not
                // listening yet.
                new URL(url + "/state").openStream().close();
                System.setProperty(PROPERTY, url);
                return url;
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("the stand-in did not start; see target/stand-in.log");
    }

    public static JSONObject post(String path, JSONObject body) throws Exception {
        // After the first call, start() only returns the stored URL.
        HttpURLConnection connection = (HttpURLConnection) new URL(start() + "/ndoor/API_V01/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return read(connection.getInputStream());
    }

    public static JSONObject state() throws Exception {
        return read(new URL(start() + "/state").openStream());
    }

    private static JSONObject read(InputStream in) throws Exception {
        try (Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter reads the whole stream as one token. An empty body makes next()
            // throw.
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    /** Registers a new customer with the stand-in and stores it as the app's user. */
    public static User signIn(Context context) throws Exception {
        // The counter and nanoTime together keep emails distinct within a run and across runs.
        String email = "customer" + (++customers) + "." + System.nanoTime() + "@example.com";
        JSONObject data = post("User/customer_registration_api.php", new JSONObject().put("email", email)
                .put("password", "secret1").put("firstname", "Asha").put("lastname", "Rao").put("mobile", "9876543210"))
                .getJSONObject("customerData");
        User user = new User();
        user.setUserid(data.getString("entity_id"));
        user.setUserfname(data.getString("firstname"));
        user.setUserlname(data.getString("lastname"));
        user.setUseremail(data.getString("email"));
        user.setUsermobile(data.getString("mobile"));
        user.setBillingId("");
        user.setShippingId("");
        PreferenceHelper.getPrefernceHelperInstace().setUserDetail(context, user);
        return user;
    }

    /** Opens the launcher and waits until its grid shows the stand-in's three categories. */
    public static ECartHomeActivity openHome() throws Exception {
        ECartHomeActivity activity = Robolectric.setupActivity(ECartHomeActivity.class);
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.category_recycler);
        waitUntil(() -> grid.getChildCount() == 3);
        return activity;
    }

    /** Runs the main looper (clock included) until the condition holds, as Volley answers on its own threads. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // This allows up to 200 rounds: 10 s of looper time and at least 5 s of real sleep before
        // failing.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            // The real sleep gives Volley's threads time to deliver answers.
            Thread.sleep(25);
        }
        fail("timed out waiting");
    }

    /** The first view under root that shows the text, or null. */
    public static View findText(View root, String text) {
        // contentEquals compares styled text without converting it. The search is depth-first, so
        // the first match in tree order wins.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Sends requests to 127.0.0.1 through surefire's closed proxy port, so they fail as on a lost network. */
    public static void unreachable(boolean unreachable) {
        if (unreachable) System.setProperty("http.nonProxyHosts", ""); else System.clearProperty("http.nonProxyHosts");
    }

    /** Lets posted requests go out and their answers come back when nothing visible changes. */
    public static void settle() throws Exception {
        // This always runs 20 rounds, 1 s of looper time, because there is no condition to wait
        // on.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }
}
