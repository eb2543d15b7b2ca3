package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import phone.Phone;

class ModulePageScreenTest {
    @BeforeAll
    static void phone() {
        Phone.start(TestCG.class);
    }

    private static ModulePageScreen build(String children) {
        return rebuild(new ModulePageScreen(), children);
    }

    private static ModulePageScreen rebuild(ModulePageScreen screen, String children) {
        screen.setXML("<screen title=\"T\" id=\"7\">" + children + "</screen>");
        screen.buildScreen();
        return screen;
    }

    private static Set<String> fields(String url) {
        return new HashSet<>(Arrays.asList(url.split("&")));
    }

    @Test
    void submitSendsAttributesAndInputs() {
        ModulePageScreen screen = build("<input id=\"name\" label=\"Name\" size=\"10\">Bob</input><date id=\"day\" label=\"Day\"/>"
            + "<choicegroup id=\"size\" label=\"Size\"><choiceitem id=\"s\">Small</choiceitem><choiceitem id=\"l\">Large</choiceitem></choicegroup>");
        ((ChoiceGroup) screen.get(2)).setSelectedIndex(1, true);
        String url = screen.buildSubmitURL();
        assertFalse(url.endsWith("&"));
        assertEquals(Set.of("_title=T", "_id=7", "@name=Bob", "@day=", "@size=l"), fields(url));
    }

    @Test
    void typedTextIsSentEncoded() {
        ModulePageScreen screen = build("<input id=\"name\" label=\"Name\">Bob</input>");
        ((TextField) screen.get(0)).setString("Bob & Ann=1");
        assertEquals(Set.of("_title=T", "_id=7", "@name=Bob%20%26%20Ann%3D1"), fields(screen.buildSubmitURL()));
    }

    @Test
    void aRebuildForANewPageSendsOnlyItsOwnFields() {
        ModulePageScreen screen = build("<input id=\"name\" label=\"Name\">Bob</input>");
        rebuild(screen, "<input id=\"city\" label=\"City\">Rome</input>");
        assertEquals(Set.of("_title=T", "_id=7", "@city=Rome"), fields(screen.buildSubmitURL()));
    }

    @Test
    void aDefaultTextLongerThanItsSizeIsKept() {
        ModulePageScreen screen = build("<input id=\"name\" label=\"Name\" size=\"3\">Guest</input>");
        assertEquals("Guest", ((TextField) screen.get(0)).getString());
    }

    @Test
    void tagsMatchInAnyCaseAndUnknownTagsAddNothing() {
        ModulePageScreen screen = build("<STATIC label=\"a\">x</STATIC><marquee>z</marquee><Input id=\"i\" label=\"b\">y</Input><Ticker>t</Ticker>");
        assertEquals(2, screen.size());
        assertEquals("t", screen.getTicker().getString());
    }

    @Test
    void aButtonIsNamedByItsLabelElseItsIdElseContinueAndARebuildKeepsOneOfEach() {
        ModulePageScreen screen = build("<button label=\"Pay\" id=\"p\"/><button label=\"\" id=\"go\"/><button label=\"\" id=\"\"/>"
            + "<button id=\"add\"/><button/>");
        List<String> labels = Phone.labels(screen);
        labels.sort(null);
        assertEquals(List.of("Continue", "Continue", "Continue", "Pay", "add", "go"), labels);
        screen.buildScreen();
        assertEquals(6, Phone.labels(screen).size());
    }
}
