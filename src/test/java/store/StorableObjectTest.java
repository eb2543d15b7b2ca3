package store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.Test;

import appmain.TestCG;
import phone.Phone;

class StorableObjectTest {
    static class Score implements Storable {
        String name;
        int points;

        public void writeFields(DataOutputStream os) throws IOException {
            os.writeUTF(name);
            os.writeInt(points);
        }

        public void readFields(DataInputStream is) throws IOException {
            name = is.readUTF();
            points = is.readInt();
        }
    }

    @Test
    void writesOneRecordAndReadsItBack() throws Exception {
        Phone.clearRecordStores();
        Phone.start(TestCG.class);
        Score score = new Score();
        score.name = "ann";
        score.points = 3;
        StorableObject stored = new StorableObject("scores", 0, score);
        stored.writeUserDataObject();
        int id = stored.getRecordID();
        assertTrue(id > 0);
        score.points = 7;
        stored.writeUserDataObject();
        assertEquals(id, stored.getRecordID());
        RecordStore rs = RecordStore.openRecordStore("scores", false);
        assertEquals(1, rs.getNumRecords());
        rs.closeRecordStore();

        Score fresh = new Score();
        new StorableObject("scores", id, fresh).readUserDataObject();
        assertEquals("ann", fresh.name);
        assertEquals(7, fresh.points);
    }
}
