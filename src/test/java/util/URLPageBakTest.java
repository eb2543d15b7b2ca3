package util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import appmain.MidletBeta;
import menu.MenuPage;
import menu.PageMgr;
import menu.QuitableMIDlet;
import phone.Phone;

class URLPageBakTest {
    @Test
    void showsTheFetchedTextAndCancelWhileLoadingGoesBack() throws Exception {
        HttpServer server = Phone.standIn(300);
        try {
            QuitableMIDlet midlet = (QuitableMIDlet) Phone.start(MidletBeta.class);
            Phone.waitForTitle("PocketWeb");
            MenuPage root = new MenuPage("Root");
            root.addChild(new URLPageBak("Text", "http://localhost:8480/hello.txt"));
            new PageMgr(midlet).showRoot(root);
            Phone.waitForTitle("Root");

            Phone.select(0);
            Phone.waitForTitle("Text");
            assertEquals(List.of("Cancel"), Phone.labels(Phone.current()));
            StringItem text = (StringItem) ((Form) Phone.current()).get(0);
            Phone.waitFor("the text", () -> text.getText().startsWith("Plain text served"));
            Phone.waitFor("Back", () -> Phone.labels(Phone.current()).equals(List.of("Back")));
            Phone.press("Back");
            Phone.waitForTitle("Root");

            Phone.select(0);
            Phone.waitForTitle("Text");
            Phone.press("Cancel");
            Phone.waitForTitle("Root");
        } finally {
            server.stop(0);
        }
    }
}
