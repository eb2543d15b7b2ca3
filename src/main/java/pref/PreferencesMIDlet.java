/*
 * Shows a settings list whose checkbox items and hours item are loaded from a record store and
 * written back to it on Save. The constructor loads the images. startApp opens the store, checks
 * each ARG-1 to ARG-9 item that has a matching record, and appends the ARG-0 hours item.
 * commandAction toggles items when they are selected, and on Save updates one record per item
 * before quitting.
 */
package pref;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStoreException;

/**
 * Main Preferences Class
 */
public class PreferencesMIDlet extends MIDlet implements CommandListener {
    Display display = null;

    List menu = null;
    Ticker ticker = new Ticker("Please select your preferences and then save");

    final static Command saveCommand = new Command("Save", Command.OK, 2);
    final static Command cancelCommand = new Command("Cancel", Command.STOP, 3);

    Image check;
    Image uncheck;
    Image times[] = new Image[8];
    /**
     * Hour labels, index-aligned with times; curTimeFrame indexes both, so it stays within 0 to 7.
     */
    final static String timeNames[] = {"8", "16", "24", "36", "48", "72", "96", "168"};
    int curTimeFrame;

    PreferencesDB db = null;

    public PreferencesMIDlet() {
        String lastKey = null;

        // lastKey holds the last property read so the error message names the image that failed; a
        // failure leaves that image and every later one null.
        try {
            check = Image.createImage(lastKey = getAppProperty("Image-Check"));
            uncheck = Image.createImage(lastKey = getAppProperty("Image-Uncheck"));
            times[0] = Image.createImage(lastKey = getAppProperty("Image-8"));
            times[1] = Image.createImage(lastKey = getAppProperty("Image-16"));
            times[2] = Image.createImage(lastKey = getAppProperty("Image-24"));
            times[3] = Image.createImage(lastKey = getAppProperty("Image-36"));
            times[4] = Image.createImage(lastKey = getAppProperty("Image-48"));
            times[5] = Image.createImage(lastKey = getAppProperty("Image-72"));
            times[6] = Image.createImage(lastKey = getAppProperty("Image-96"));
            times[7] = Image.createImage(lastKey = getAppProperty("Image-168"));
        } catch (IOException ioe) {
            System.out.println("error opening images on arg = " + lastKey);
        }
    }

    /**
     * Main Part of Program
     */
    public void startApp() throws MIDletStateChangeException {
        display = Display.getDisplay(this);

        try {
            // true creates the store when it does not exist yet.
            db = new PreferencesDB(getAppProperty("ARG-PREF-DB"), true);
        } catch (RecordStoreException rse) {
            // Without the store nothing can be shown or saved, so the MIDlet does not start.
            throw new MIDletStateChangeException("Cannot open the preferences: " + rse.getMessage());
        }

        menu = new List("Preferences", List.IMPLICIT);

        // turn the checkboxes
        try {
            for (int index = 1; index < 10; index++) {
                String arg = getAppProperty("ARG-" + index);
                Image image = uncheck;
                // findRecord matches by prefix, so a stored record only has to begin with this
                // item's text to mark it checked.
                if (db.findRecord(arg) != -1) {
                    image = check;
                }
                menu.append(arg, image);
            }
            int timeRecord = db.findRecord(getAppProperty("ARG-0"));
            if (timeRecord != -1) {
                // The hours record holds the ARG-0 text followed by an hour label, so cutting off
                // the ARG-0 length leaves e.g. "168", matching timeNames[7]; an unmatched label
                // keeps the previous curTimeFrame.
                String hours = db.getRecord(timeRecord).substring(
                    getAppProperty("ARG-0").length());
                for (int i = 0; i < times.length; i++) {
                    if (hours.equals(timeNames[i])) {
                        curTimeFrame = i;
                    }
                }
            } else {
                // With no hours record, index 3 ("36") is the default.
                curTimeFrame = 3;
            }
        } catch (Exception e) {
        }

        // The hours item must stay last: Save treats every item but the last as a checkbox.
        menu.append(getAppProperty("ARG-0"), times[curTimeFrame]);

        menu.addCommand(cancelCommand);
        menu.addCommand(saveCommand);

        menu.setCommandListener(this);
        menu.setTicker(ticker);
        mainMenu();
    }

    /**
     * when something pauses
     */
    public void pauseApp() {
        // startApp reopens the store and rebuilds the list when the MIDlet resumes.
        display = null;
        menu = null;
        ticker = null;
        try {
            db.close();
            db = null;
        } catch (Exception e) {
        }
    }

    /**
     * when something dies......
     */
    public void destroyApp(boolean unconditional) {
        try {
            // close also deletes the store when it holds no records.
            db.close();
        } catch (Exception e) {
        }
        notifyDestroyed();
    }

    /**
     * bring up the main menu
     */
    void mainMenu() {
        display.setCurrent(menu);
    }

    /**
     * when a command gets initiated.
     */
    public void commandAction(Command command, Displayable displayable) {
        String label = command.getLabel();

        // Commands are told apart by label; the implicit list's select command, sent when an item
        // is chosen, falls through to the toggle branch.
        if (label.equals("Cancel")) {
            destroyApp(true);
        } else if (label.equals("Save")) {
            try {
                List list = (List) display.getCurrent();
                for (int index = 0; index < list.size() - 1; index++) {
                    // Insert is requested when the item's image equals check; updatePreference
                    // only adds an absent record and only deletes a present one, so repeated saves
                    // make no duplicates.
                    db.updatePreference(list.getString(index), check.equals(list.getImage(index)));
                }
                // The old hours record must go first: findRecord matches ARG-0 as a prefix of any
                // stored hours value, so an insert alone would be skipped.
                db.updatePreference(getAppProperty("ARG-0"), false);
                String timeadd = getAppProperty("ARG-0") + timeNames[curTimeFrame];
                db.updatePreference(timeadd, true);
            } catch (NumberFormatException se) {
            } catch (RecordStoreException rse) {
                // Not saved: the list stays, and its ticker tells why.
                menu.setTicker(new Ticker("Not saved: " + rse.getMessage()));
                return;
            }
            // Reached only after every update succeeds; a store failure returns early and leaves
            // the list showing.
            destroyApp(true);
        } else { //Selection was changed, maybe change the picture
            List list = (List) display.getCurrent();
            int index = list.getSelectedIndex();
            Image cur = list.getImage(index);
            //Toggle the checkbox for now
            if (list.getString(index).equals(getAppProperty("ARG-0"))) {
                // Each selection steps to the next hour value, wrapping from 168 back to 8.
                curTimeFrame++;
                if (curTimeFrame > 7) {
                    curTimeFrame = 0;
                }
                list.set(index, list.getString(index), times[curTimeFrame]);
            } else {
                if (cur.equals(check)) {
                    list.set(index, list.getString(index), uncheck);
                } else {
                    list.set(index, list.getString(index), check);
                }
            }
        }
    }
}
