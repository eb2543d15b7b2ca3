package passive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import phone.Phone;
import standin.StandInServer;

class PassivePizzletMIDletTest {
    @Test
    void showsThePizzaOnceWhenMailCameAndClearTakesItAway() throws Exception {
        // family, which has mail from the last minute
        Phone.savePreferences(0, 1);
        HttpServer server = Phone.standIn(0);
        try {
            PassivePizzletMIDlet passive = (PassivePizzletMIDlet) Phone.start(PassivePizzletMIDlet.class);
            Phone.waitForTitle("PassivePizlet");
            Form form = (Form) Phone.current();
            Phone.waitFor("the pizza", () -> form.size() == 1);
            assertEquals(passive.pizza, ((ImageItem) form.get(0)).getImage());
            // the next poll finds the same mail and adds no second pizza
            new PassivePizzletMIDlet.PingTimerTask(passive).run();
            assertEquals(1, form.size());
            Phone.press("Clear");
            assertEquals(0, form.size());
            Phone.press("Exit");
            Phone.waitForEnd(passive);
        } finally {
            server.stop(0);
        }
    }

    @Test
    void closesTheConnectionOfAFailedPoll() throws Exception {
        Phone.savePreferences(0, 1);
        Future<Boolean> closed = Phone.failOnce();
        PassivePizzletMIDlet passive = (PassivePizzletMIDlet) Phone.start(PassivePizzletMIDlet.class);
        assertTrue(closed.get(10, TimeUnit.SECONDS));
        Phone.press("Exit");
        Phone.waitForEnd(passive);
    }

    @Test
    void aFailedPollIsRetriedOnceWhenNoServerAnswers() throws Exception {
        Phone.savePreferences(0, 1);
        PassivePizzletMIDlet passive = (PassivePizzletMIDlet) Phone.start(PassivePizzletMIDlet.class);
        // 1 from the descriptor, plus 2 for the failed poll and 2 for its one retry
        Phone.waitFor("the retry", () -> passive.timeframe == 5);
        Thread.sleep(1500);
        assertEquals(5, passive.timeframe);
        Phone.press("Exit");
        Phone.waitForEnd(passive);
    }

    @Test
    void stopsPollingWhenTheAnswerIsNoResponse() throws Exception {
        Phone.savePreferences(0, 1);
        HttpServer server = Phone.serve(exchange ->
            StandInServer.reply(exchange, 200, "Service unavailable".getBytes(StandardCharsets.UTF_8)));
        try {
            PassivePizzletMIDlet passive = (PassivePizzletMIDlet) Phone.start(PassivePizzletMIDlet.class);
            Phone.waitForTitle("ERROR");
            assertEquals("The Pizzlet Server is currently down", ((StringItem) ((Form) Phone.current()).get(0)).getText());
            assertNull(passive.clock);
        } finally {
            server.stop(0);
        }
    }
}
