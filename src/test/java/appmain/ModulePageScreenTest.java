package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import phone.Phone;

class ModulePageScreenTest {
    @BeforeAll
    static void phone() {
        Phone.start(TestCG.class);
    }

    private static ModulePageScreen build(String children) {
        ModulePageScreen screen = new ModulePageScreen();
        screen.setXML("<screen title=\"T\" id=\"7\">" + children + "</screen>");
        screen.buildScreen();
        return screen;
    }

    @Test
    void submitSendsAttributesAndInputs() {
        ModulePageScreen screen = build("<input id=\"name\" label=\"Name\" size=\"10\">Bob</input><date id=\"day\" label=\"Day\"/>"
            + "<choicegroup id=\"size\" label=\"Size\"><choiceitem id=\"s\">Small</choiceitem><choiceitem id=\"l\">Large</choiceitem></choicegroup>");
        ((ChoiceGroup) screen.get(2)).setSelectedIndex(1, true);
        String url = screen.buildSubmitURL();
        assertFalse(url.endsWith("&"));
        assertEquals(Set.of("_title=T", "_id=7", "@name=Bob", "@day=", "@size=l"), new HashSet<>(Arrays.asList(url.split("&"))));
    }

    @Test
    void tagsMatchInAnyCaseAndUnknownTagsAddNothing() {
        ModulePageScreen screen = build("<STATIC label=\"a\">x</STATIC><marquee>z</marquee><Input id=\"i\" label=\"b\">y</Input><Ticker>t</Ticker>");
        assertEquals(2, screen.size());
        assertEquals("t", screen.getTicker().getString());
    }

    @Test
    void aButtonIsNamedByItsLabelElseItsIdElseContinueAndARebuildKeepsOneOfEach() {
        ModulePageScreen screen = build("<button label=\"Pay\" id=\"p\"/><button label=\"\" id=\"go\"/><button label=\"\" id=\"\"/>");
        List<String> labels = Phone.labels(screen);
        labels.sort(null);
        assertEquals(List.of("Continue", "Continue", "Pay", "go"), labels);
        screen.buildScreen();
        assertEquals(4, Phone.labels(screen).size());
    }
}
