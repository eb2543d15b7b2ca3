package pref;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import appmain.TestCG;
import phone.Phone;

class PreferencesDBTest {
    @BeforeAll
    static void phone() {
        Phone.clearRecordStores();
        Phone.start(TestCG.class);
    }

    private static boolean exists(String name) {
        String[] names = RecordStore.listRecordStores();
        return names != null && Arrays.asList(names).contains(name);
    }

    @Test
    void parseTakesTheTextBetweenTheFirstTwoQuotes() {
        assertEquals("work", PreferencesDB.parse("\u0000\u0006\"work\""));
        assertThrows(StringIndexOutOfBoundsException.class, () -> PreferencesDB.parse("\u0000\u0005\"work"));
    }

    @Test
    void findRecordMatchesByPrefixAndUpdateKeepsOneRecordPerText() throws Exception {
        PreferencesDB db = new PreferencesDB("lookup", true);
        db.updatePreference("Timeframe24", true);
        db.updatePreference("work", true);
        db.updatePreference("work", true);
        assertEquals(2, db.recordStore.getNumRecords());
        int id = db.findRecord("Timeframe");
        assertEquals("Timeframe24", db.getRecord(id));
        assertEquals(-1, db.findRecord("Timeframe48"));

        db.updatePreference("Timeframe", false);
        assertEquals(-1, db.findRecord("Timeframe"));
        assertTrue(db.findRecord("work") != -1);
        db.close();
        assertTrue(exists("lookup"));
    }

    @Test
    void closeDeletesAnEmptyStore() throws Exception {
        PreferencesDB db = new PreferencesDB("empty", true);
        db.updatePreference("news", true);
        db.updatePreference("news", false);
        db.close();
        assertFalse(exists("empty"));
    }
}
