package active;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class MIDletXMLParserTest {
    @Test
    void readsEveryEmailInOrderSkippingTextBetweenTags() {
        MIDletXMLParser parser = new MIDletXMLParser("<?xml?><response> list\n<email subject=\"One\">\"first body\"</email>"
            + " and <email subject=\"Two\">\"second \"body\"\"\n</email>\n</response>");
        assertEquals("One", parser.curSubject());
        assertEquals("first body", parser.curText());
        parser.next();
        assertEquals("Two", parser.curSubject());
        assertEquals("second \"body\"", parser.curText());
        parser.next();
        assertFalse(parser.hasNext());
        parser.restart();
        assertEquals("One", parser.curSubject());
    }

    @Test
    void aResponseWithoutItsTagThrows() {
        assertThrows(StringIndexOutOfBoundsException.class, () -> new MIDletXMLParser("Service unavailable"));
    }

    @Test
    void anUnknownTagStopsParsingAndKeepsWhatCameBefore() {
        MIDletXMLParser parser = new MIDletXMLParser(
            "<response><email subject=\"One\">\"body\"</email><note/><email subject=\"Two\">\"x\"</email></response>");
        assertEquals("One", parser.curSubject());
        parser.next();
        assertFalse(parser.hasNext());
    }
}
