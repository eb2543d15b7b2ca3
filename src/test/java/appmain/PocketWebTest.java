package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import phone.Phone;

class PocketWebTest {
    private HttpServer server;

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    private static MIDlet startWithModules() {
        MIDlet midlet = Phone.start(MidletBeta.class);
        Phone.waitForTitle("PocketWeb");
        Phone.waitFor("the modules", () -> ((List) Phone.current()).size() == 3);
        return midlet;
    }

    private static void waitForLoaded(String title) {
        Phone.waitForTitle(title);
        Phone.waitFor("the loaded " + title, () -> Phone.labels(Phone.current()).contains("Back"));
    }

    private static Map<String, String> texts(Form form) {
        Map<String, String> texts = new HashMap<>();
        for (int i = 0; i < form.size(); i++) {
            texts.put(form.get(i).getLabel().trim(), ((StringItem) form.get(i)).getText());
        }
        return texts;
    }

    @Test
    void listsTheModulesOfTheServerThenTheTestEntry() throws Exception {
        server = Phone.standIn(0);
        MIDlet midlet = startWithModules();
        List list = (List) Phone.current();
        assertEquals("Lunch order", list.getString(0));
        assertEquals("Gallery", list.getString(1));
        assertEquals("XML Test", list.getString(2));
        Phone.press("Exit");
        Phone.waitForEnd(midlet);
    }

    @Test
    void showsTheTestScreenThroughTheProxySettings() throws Exception {
        server = Phone.standIn(0);
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "8480");
        try {
            startWithModules();
            Phone.select(2);
            waitForLoaded("XML Test");
            Form form = (Form) Phone.current();
            assertEquals("This screen comes from the stand-in server.", ((StringItem) form.get(0)).getText());
            assertEquals("hello", ((TextField) form.get(1)).getString());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    void buildsTheScreensOfAModule() throws Exception {
        server = Phone.standIn(300);
        startWithModules();
        Phone.select(0);
        Phone.waitFor("loading", () -> Phone.labels(Phone.current()).equals(java.util.List.of("Cancel")));
        waitForLoaded("Lunch order");
        Form form = (Form) Phone.current();
        assertEquals("Order a pizza for lunch.", ((StringItem) form.get(0)).getText());
        assertEquals("Guest", ((TextField) form.get(1)).getString());
        assertEquals(3, ((ChoiceGroup) form.get(2)).size());
        assertTrue(form.get(3) instanceof DateField);
        assertEquals("Lunch orders close at noon", form.getTicker().getString());
        assertEquals(3, Phone.labels(form).size());
        assertTrue(Phone.labels(form).containsAll(java.util.List.of("Back", "Continue", "Order")));
        Phone.press("Back");
        Phone.waitForTitle("PocketWeb");

        Phone.select(1);
        waitForLoaded("Gallery");
        form = (Form) Phone.current();
        assertTrue(form.get(0) instanceof ImageItem);
        assertEquals("No picture here", ((StringItem) form.get(1)).getText());
        assertEquals("<Menu>\n", ((StringItem) form.get(2)).getText());
    }

    @Test
    void sendsTheInputAndShowsWhatWasSent() throws Exception {
        server = Phone.standIn(300);
        startWithModules();
        Phone.select(0);
        waitForLoaded("Lunch order");
        Form form = (Form) Phone.current();
        ((TextField) form.get(1)).setString("Bob");
        ((ChoiceGroup) form.get(2)).setSelectedIndex(2, true);
        Phone.press("Order");
        waitForLoaded("You sent");
        assertEquals(Map.of("name", "Bob", "size", "large", "day", ""), texts((Form) Phone.current()));

        Phone.press("Continue");
        Phone.waitForTitle("Loading");
        Phone.press("Cancel");
        waitForLoaded("You sent");
        assertEquals(java.util.List.of("Back", "Continue"), Phone.labels(Phone.current()));
        Phone.press("Back");
        Phone.waitForTitle("PocketWeb");
    }
}
