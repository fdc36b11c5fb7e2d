/*
 * Checks the start-up alert and server box, then calls startApp a second time and expects the
 * MIDlet to print a refusal and leave the same box up.
 */
package example.wmademo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest extends PhoneTest {

    @Test
    public void startShowsServerBoxAndRefusesASecondStart() throws Exception {
        alert("SMS Test V2.5");
        assertEquals("sms://:55", screen("New conn 1"));
        box();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        printed("Pause/resume not supported!");
        assertEquals("New conn 1", box().getTitle());
    }
}
