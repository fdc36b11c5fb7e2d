/*
 * Checks how the MIDlet handles an empty send address. On a client connection it falls back to the
 * address the connection was opened with, so the message reaches a second server connection on
 * port 55. On a server connection there is no such address, and the send fails.
 */
package example.wmademo;

import static org.junit.Assert.assertEquals;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;

public class EmptySendAddressTest extends PhoneTest {

    @Test(timeout = 20000)
    public void emptySendAddressTakesTheOpenAddress() throws Exception {
        // Opened here so that port 55 is held by the test; the MIDlet's connection is a client one
        // on that port and receives nothing itself.
        MessageConnection other = (MessageConnection) Connector.open("sms://:55");
        type("sms://5550100:55");
        press(acceptCommand);
        screen("New send 1");
        type("");
        press(acceptCommand);
        screen("Conn 1 Msg - short");
        press(acceptCommand);
        printed("Send address empty - using open info");
        // receive blocks until the message arrives after the network's transit delay; the test
        // timeout bounds the wait.
        assertEquals(msg150, ((TextMessage) other.receive()).getPayloadText());

        press(startOverCommand);
        screen("Fixed conn 1");
        press(newConnCommand);
        screen("New conn 2");
        type("sms://:56");
        press(acceptCommand);
        screen("New send 2");
        type("");
        press(acceptCommand);
        screen("Conn 2 Msg - short");
        press(acceptCommand);
        screen("Send FAILED");
    }
}
