package pref;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import javax.microedition.lcdui.List;

import org.junit.jupiter.api.Test;

import phone.Phone;

class PreferencesMIDletTest {
    private static PreferencesMIDlet startPreferences() {
        PreferencesMIDlet prefs = (PreferencesMIDlet) Phone.start(PreferencesMIDlet.class);
        Phone.waitFor("the preferences", () -> Phone.current() instanceof List);
        return prefs;
    }

    @Test
    void savedFiltersAndTimeframeComeBackAndCancelSavesNothing() {
        Phone.clearRecordStores();
        PreferencesMIDlet prefs = startPreferences();
        List list = (List) Phone.current();
        assertEquals(10, list.size());
        assertEquals("work", list.getString(0));
        assertEquals("bills", list.getString(8));
        assertEquals("Timeframe", list.getString(9));
        assertSame(prefs.times[3], list.getImage(9));

        Phone.select(0);
        Phone.select(2);
        Phone.select(2);
        Phone.select(4);
        assertSame(prefs.check, list.getImage(0));
        assertSame(prefs.uncheck, list.getImage(2));
        // 36, 48, 72, 96, 168, then back to 8 and on to 16
        for (int i = 0; i < 6; i++) {
            Phone.select(9);
        }
        assertSame(prefs.times[1], list.getImage(9));
        Phone.press("Save");
        Phone.waitForEnd(prefs);

        prefs = startPreferences();
        list = (List) Phone.current();
        for (int i = 0; i < 9; i++) {
            assertSame(i == 0 || i == 4 ? prefs.check : prefs.uncheck, list.getImage(i), list.getString(i));
        }
        assertSame(prefs.times[1], list.getImage(9));
        Phone.select(1);
        Phone.press("Cancel");
        Phone.waitForEnd(prefs);

        prefs = startPreferences();
        list = (List) Phone.current();
        assertSame(prefs.uncheck, list.getImage(1));
        assertSame(prefs.check, list.getImage(4));
    }
}
