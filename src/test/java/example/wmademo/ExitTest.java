/*
 * Exits while the worker waits on a receive-only connection and expects the connections to close,
 * the pending receive to fail and the MIDlet context to go.
 */
package example.wmademo;

import static org.junit.Assert.assertNull;

import javax.microedition.io.Connector;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends PhoneTest {

    @Test
    public void exitClosesConnectionsAndEndsTheMidlet() throws Exception {
        waitOnReceiveOnlyConnection();

        press(exitCommand);
        printed("Closing connections");
        printed("  - connection: 1");
        printed("Error receiving message on spawned thread");
        assertNull(MIDletBridge.getMIDletContext(midlet));
        // Port 55 opens again only if exit closed the MIDlet's server connection; otherwise open
        // throws because the port is still held.
        Connector.open("sms://:55").close();
    }
}
