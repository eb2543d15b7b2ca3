package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.jupiter.api.Test;

import phone.Phone;

class TestCGTest {
    @Test
    void showsTheExclusiveChoiceOfFourAnswers() {
        Phone.start(TestCG.class);
        Phone.waitForTitle("Testing CG");
        ChoiceGroup choice = (ChoiceGroup) ((Form) Phone.current()).get(0);
        // only an exclusive group answers with the one selected index
        choice.setSelectedIndex(2, true);
        assertEquals(2, choice.getSelectedIndex());
        assertEquals(4, choice.size());
        assertEquals("Yes", choice.getString(0));
        assertEquals("Bite me", choice.getString(3));
    }
}
