package phone;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import pref.PreferencesMIDlet;
import standin.StandInServer;

/** Starts MIDlets of the suite in MicroEmulator and acts on their screens as the user's keys would. */
public class Phone {
    /** Starts the MIDlet with the suite's JAD; its record stores stay on disk from one start to the next. */
    public static MIDlet start(Class<? extends MIDlet> midlet) {
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", midlet.getName(),
            "--propertiesjad", "src/main/jad/MidletSuite.jad"});
        return MIDletBridge.getCurrentMIDlet();
    }

    /** Removes the record stores that MIDlets started here kept. */
    public static void clearRecordStores() {
        File[] files = new File(System.getProperty("user.home"), ".microemulator/suite-null").listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    /** Ticks these rows in the Preferences MIDlet, steps its timeframe row, and saves. */
    public static void savePreferences(int timeframeSteps, int... rows) {
        clearRecordStores();
        MIDlet prefs = start(PreferencesMIDlet.class);
        waitFor("the preferences", () -> current() instanceof List);
        for (int row : rows) {
            select(row);
        }
        for (int i = 0; i < timeframeSteps; i++) {
            select(9);
        }
        press("Save");
        waitForEnd(prefs);
    }

    /** The stand-in server on the JAD's port, answering after the delay. */
    public static HttpServer standIn(long delayMillis) throws IOException {
        HttpHandler handler = StandInServer.handler(new File("stubs/data"));
        return serve(exchange -> {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            handler.handle(exchange);
        });
    }

    /**
     * Answers one request on the JAD's port with a server error, on a connection that the server
     * keeps open; the result tells whether the phone closed that connection within two seconds.
     */
    public static Future<Boolean> failOnce() throws IOException {
        ServerSocket server = new ServerSocket();
        server.bind(new InetSocketAddress("localhost", 8480));
        return CompletableFuture.supplyAsync(() -> {
            try (server; Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                while (!in.readLine().isEmpty()) {
                    // the request's headers
                }
                socket.getOutputStream().write("HTTP/1.1 500 Server error\r\nContent-Length: 4\r\n\r\nDown".getBytes(StandardCharsets.UTF_8));
                socket.setSoTimeout(2000);
                return in.read() == -1;
            } catch (SocketTimeoutException e) {
                return false;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    public static HttpServer serve(HttpHandler handler) throws IOException {
        return StandInServer.start(8480, handler);
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Waits up to ten seconds for the condition; fails when it never holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void waitForEnd(MIDlet midlet) {
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    public static void waitForTitle(String title) {
        waitFor("the screen " + title, () -> current() != null && title.equals(current().getTitle()));
    }

    /** Presses the command with this label on the current screen. */
    public static void press(String label) {
        Displayable d = current();
        int i = labels(d).indexOf(label);
        if (i < 0) {
            throw new AssertionError("no command " + label + " on " + d.getTitle() + ": " + labels(d));
        }
        display().commandAction((Command) commands(d).elementAt(i), d);
    }

    /** Selects the row of the current List. */
    public static void select(int index) {
        List list = (List) current();
        list.setSelectedIndex(index, true);
        display().commandAction(List.SELECT_COMMAND, list);
    }

    /** The labels of the commands that the screen shows. */
    public static java.util.List<String> labels(Displayable d) {
        java.util.List<String> labels = new ArrayList<>();
        for (Object c : commands(d)) {
            labels.add(((Command) c).getLabel());
        }
        return labels;
    }

    private static Vector<?> commands(Displayable d) {
        try {
            Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
            getCommands.setAccessible(true);
            return (Vector<?>) getCommands.invoke(d);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
