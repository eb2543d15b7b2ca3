package menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.Test;

import appmain.MidletBeta;
import phone.Phone;

class PageMgrTest {
    @Test
    void linksToAChildGoesBackAndExits() {
        QuitableMIDlet midlet = (QuitableMIDlet) Phone.start(MidletBeta.class);
        Phone.waitForTitle("PocketWeb");
        MenuPage root = new MenuPage("Root", true);
        MenuPage child = new MenuPage("Child");
        root.addChild(child);
        new PageMgr(midlet).showRoot(root);
        Phone.waitForTitle("Root");
        assertEquals(List.of("Exit"), Phone.labels(Phone.current()));

        Phone.select(0);
        Phone.waitForTitle("Child");
        assertSame(root, child.getPrevious());
        assertEquals(List.of("Back"), Phone.labels(Phone.current()));
        Phone.press("Back");
        Phone.waitForTitle("Root");
        Phone.press("Exit");
        Phone.waitForEnd(midlet);
    }
}
