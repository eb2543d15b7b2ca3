package pref;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * like the name says, refills and empties the DB
 */
public class PreferencesDB {
    RecordStore recordStore = null;

    /**
     * constructor
     */
    public PreferencesDB(String fileName, boolean create) throws RecordStoreException {
        recordStore = RecordStore.openRecordStore(fileName, create);  // this will be our database
    }

    /**
     * takes the input datum and strips the text lying between "
     */
    public static String parse(String data) {
        // Skips everything up to the first quote, which drops the length prefix writeUTF puts in
        // front of the stored text. With no quote or only one, eptr is -1 and substring throws,
        // which the callers here catch.
        int bptr = data.indexOf('"') + 1;
        int eptr = data.indexOf('"', bptr);
        return data.substring(bptr, eptr);
    }

    /**
     * close the database, removing it when it holds no records
     */
    public void close() throws RecordStoreException {
        try {
            // An empty store is deleted rather than kept, and a later open with create set makes
            // it again. Closing a store that is not open is ignored.
            if (recordStore.getNumRecords() == 0) {
                String s = recordStore.getName();
                recordStore.closeRecordStore();
                RecordStore.deleteRecordStore(s);
            } else {
                recordStore.closeRecordStore();
            }
        } catch (RecordStoreNotOpenException rsnoe) {
        }
    }

    /**
     * add a record to the database, contruct a byte array out of the incoming
     * parameters and instruct the DB to add or remove this object. A failure to add or remove
     * is passed on to the caller.
     */
    public synchronized void updatePreference(String record, boolean insert) throws RecordStoreException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream outputStream = new DataOutputStream(baos);
        try {
            // The quotes are what parse looks for to recover the text.
            outputStream.writeUTF('"' + record + '"');
        } catch (IOException ioe) {
            System.out.println(ioe);
            ioe.printStackTrace();
        }
        byte[] bytes = baos.toByteArray();

        // Lookup is by prefix, so inserting a text already stored does nothing, and removing
        // deletes the first record that starts with the text.
        int id = findRecord(record);

        try {
            if ((id == -1) && (insert)) {
                recordStore.addRecord(bytes, 0, bytes.length);
            }
            if ((id != -1) && (!insert)) {
                recordStore.deleteRecord(id);
            }
        } catch (RecordStoreException rse) {
            System.out.println(rse);
            rse.printStackTrace();
            throw rse;
        }
    }

    /**
     * enumerate, return an Enumeration object containing the list of records
     */
    public synchronized RecordEnumeration enumerate() throws RecordStoreNotOpenException {
        RecordEnumeration recordEnum = recordStore.enumerateRecords(null, null, false);
        return recordEnum;
    }

    /**
     * search for a record
     */
    public int findRecord(String record) {
        RecordEnumeration recordEnum = null;

        try {
            recordEnum = enumerate();
        } catch (RecordStoreNotOpenException rsnoe) {
            System.out.println("problem reading record.");
        }

        try {
            while (recordEnum.hasNextElement()) {
                int recordId = recordEnum.nextRecordId();
                // Matches on prefix, not equality: searching for a key also finds a stored key
                // followed by a value, such as the key plus 24.
                if (parse(new String(recordStore.getRecord(recordId))).startsWith(record)) {
                    return recordId;
                }
            }
        } catch (Exception e) {
            // if we hit an exception, we assume we'll return -1
        } finally {
            if (recordEnum != null) {
                recordEnum.destroy();
            }
        }
        return -1;
    }

    /**
     * read the text of a record by its id
     */
    public String getRecord(int recordId) {
        String result = null;
        try {
            // Returns null for an unknown id or for a record parse cannot read.
            result = parse(new String(recordStore.getRecord(recordId)));
        } catch (Exception e) {
            // if we hit an exception, we assume we'll return null
        }
        return result;
    }

}
