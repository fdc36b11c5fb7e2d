/*
 * Toggles the message listener on, off and on again, then sends on the default connection and
 * expects the message to come back through the listener instead of a spawned receive thread.
 */
package example.wmademo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ListenerTest extends PhoneTest {

    @Test
    public void messageArrivesThroughListener() {
        press(msgListCommand);
        alert("Message Listener On");
        press(msgListCommand);
        alert("Message Listener Off");
        press(msgListCommand);
        alert("Message Listener On");
        openDefaultConnection();
        press(acceptCommand);
        // The waiting screen's text names the way the message will be received.
        assertEquals("Listener", screen("Waiting for Receive"));
        printed("Received message on listener");
        assertEquals(msg150, screen("Received Message!"));
    }
}
