package br.com.valtetec.game.hungry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void firstRunCreatesRecordsAndShowsSetupThenRestartSkipsIt() throws Exception {
        String phone = Phone.newPhone();
        Phone.boot(phone);
        Phone.waitState(0, 5000);
        Phone.waitShown(Phone.canvas(), 3000);
        RecordStorage store = (RecordStorage) Phone.get(Phone.game(), "recordDb");
        assertEquals("0", store.getRecord(1));
        assertEquals("0", store.getRecord(2));
        assertEquals("11000000", store.getRecord(4));
        // An empty string is not stored, so the record still reads back.
        store.setRecord(4, "");
        assertEquals("11000000", store.getRecord(4));
        // The platform calls startApp again on resume: the same game goes on.
        GameScreen game = Phone.game();
        HNMIDlet.instance.startApp();
        assertTrue(Phone.game() == game);

        Phone.boot(phone);
        Thread.sleep(500);
        int state = Phone.game().getCurrent();
        assertTrue("state " + state, state == 2 || state == 12);
        assertEquals(Boolean.FALSE, Phone.get(Phone.game(), "firstLaunch"));
    }
}
