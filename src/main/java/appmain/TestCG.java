package appmain;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * DEBUG
 *
 * Test MIDlet that shows a Form with an exclusive ChoiceGroup.
 *
 */

public class TestCG extends MIDlet {

    /**
     * A standalone MIDlet that shows a fixed four-option exclusive ChoiceGroup. It uses none of
     * the module classes.
     */
    Display display = null;

    protected void startApp() throws MIDletStateChangeException
    {

	// startApp can run again after a pause. Each time, a new Form replaces the current screen.
	display = Display.getDisplay(this);


	Form newForm = new Form("Testing CG");
	ChoiceGroup choice = new ChoiceGroup("Ack. Choose something", ChoiceGroup.EXCLUSIVE);
	choice.append("Yes", null);
	choice.append("No", null);
	choice.append("Maybe so", null);
	choice.append("Bite me", null);
	newForm.append(choice);
	display.setCurrent(newForm);

    }



    /**
     * Holds no resources, so pause and destroy have nothing to release.
     */
    protected void pauseApp()
    {
    }

    /**
    * Called to cleanup, release resources and notify
    * destruction.
    *
    * @param unconditional When true, the MIDLet must cleanup and release all
    * resources. If false the MIDlet may throw MIDletStateChangeException
    * to indicate it does not want to be destroyed at this time.
    */
    protected void destroyApp(boolean unconditional)
	    throws MIDletStateChangeException
    {
    }
}
