package menu;

import org.junit.Test;
import base.Phone;
import common.GameManager;

public class TmpDbgTest {
    @Test
    public void dbg() throws Exception {
        Menus.toMainMenu();
        MainMenu menu = (MainMenu) Phone.current();
        while (menu.selected != 5) Phone.press(50);
        Phone.press(53);
        System.out.println("DBG after help " + Phone.currentId());
        Phone.press(35);
        System.out.println("DBG after back " + Phone.currentId());
        Phone.press(35);
        Thread.sleep(500);
        System.out.println("DBG after back2 " + Phone.currentId());
        Phone.press(35);
        Thread.sleep(500);
        System.out.println("DBG after back3 " + Phone.currentId());
    }
}
