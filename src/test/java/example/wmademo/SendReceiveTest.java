/*
 * Sends the default message on connection 1 and expects it to go as one segment and come back
 * through a spawned receive thread; accept then returns to the message box.
 */
package example.wmademo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SendReceiveTest extends PhoneTest {

    @Test
    public void sentMessageComesBackToThisPhone() {
        openDefaultConnection();
        press(acceptCommand);
        printed("Sending 1 segments");
        assertEquals("Spawned receive thread", screen("Waiting for Receive"));
        assertEquals(msg150, screen("Received Message!"));
        press(acceptCommand);
        assertEquals(msg150, screen("Conn 1 Msg - short"));
    }
}
