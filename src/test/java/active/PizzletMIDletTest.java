package active;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import phone.Phone;

class PizzletMIDletTest {
    private static String firstText() {
        return ((StringItem) ((Form) Phone.current()).get(0)).getText();
    }

    @Test
    void listsTheMailThatMatchesThePreferences() throws Exception {
        // work and friends, over the last 8 hours
        Phone.savePreferences(5, 0, 2);
        HttpServer server = Phone.standIn(0);
        try {
            MIDlet pizzlet = Phone.start(PizzletMIDlet.class);
            Phone.waitForTitle("Pizlet Message Sys");
            List list = (List) Phone.current();
            assertEquals(2, list.size());
            assertEquals("Quarterly repo", list.getString(0));
            assertEquals("Standup moved", list.getString(1));

            Phone.select(0);
            Phone.waitForTitle("Quarterly repo");
            assertEquals("Please send your figures to the team by Friday noon.", firstText());
            Phone.press("Back");
            Phone.waitFor("the list", () -> Phone.current() == list);
            Phone.press("Exit");
            Phone.waitForEnd(pizzlet);
        } finally {
            server.stop(0);
        }
    }

    @Test
    void closesTheConnectionWhenTheServerFails() throws Exception {
        Phone.savePreferences(0, 0);
        Future<Boolean> closed = Phone.failOnce();
        MIDlet pizzlet = Phone.start(PizzletMIDlet.class);
        Phone.waitForTitle("ERROR");
        assertEquals("Unable to open input stream.", firstText());
        assertTrue(closed.get(10, TimeUnit.SECONDS));
        Phone.press("Exit");
        Phone.waitForEnd(pizzlet);
    }

    @Test
    void showsAnErrorWithoutPreferencesOrServer() {
        Phone.clearRecordStores();
        Phone.start(PizzletMIDlet.class);
        Phone.waitForTitle("ERROR");
        assertEquals("You must set your preferences first", firstText());

        Phone.savePreferences(0, 0);
        MIDlet pizzlet = Phone.start(PizzletMIDlet.class);
        Phone.waitForTitle("ERROR");
        assertEquals("Unable to open input stream.", firstText());
        Phone.press("Exit");
        Phone.waitForEnd(pizzlet);
    }
}
