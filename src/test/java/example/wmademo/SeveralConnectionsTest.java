/*
 * Opens two connections with different ports and settings, then steps between them with Next Conn.
 * Each must keep its own server and send addresses, message length and send mode. Connection 1 is
 * long and send-only, so its send ends in success. Connection 2 keeps the defaults, so its message
 * comes back.
 */
package example.wmademo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SeveralConnectionsTest extends PhoneTest {

    @Test
    public void eachConnectionKeepsItsAddressesAndSettings() {
        press(nextConnCommand);
        // Next Conn with no connection open is refused by an alert.
        alert("No existing connections");
        openDefaultConnection();
        press(longMsgCommand);
        press(sendOnlyCommand);
        alert("Send Only");

        press(startOverCommand);
        screen("Fixed conn 1");
        press(newConnCommand);
        // The new connection box offers the default server address again, not the one already in
        // use.
        assertEquals("sms://:55", screen("New conn 2"));
        type("sms://:56");
        press(acceptCommand);
        assertEquals("sms://5550100:55", screen("New send 2"));
        type("sms://5550100:56");
        press(acceptCommand);
        alert("Connection 2 Created");
        assertEquals(msg150, screen("Conn 2 Msg - short"));

        press(startOverCommand);
        screen("Fixed conn 2");
        press(nextConnCommand);
        // Next Conn from connection 2 brings back connection 1 with its own server address.
        assertEquals("sms://:55", screen("Fixed conn 1"));
        press(acceptCommand);
        assertEquals("sms://5550100:55", screen("Existing send 1"));
        press(acceptCommand);
        screen("Conn 1 Msg - long");
        press(acceptCommand);
        screen("Send Successful");

        press(startOverCommand);
        screen("Fixed conn 1");
        press(nextConnCommand);
        assertEquals("sms://:56", screen("Fixed conn 2"));
        press(acceptCommand);
        assertEquals("sms://5550100:56", screen("Existing send 2"));
        // Connection 2 is still send/receive, so the second accept sends and the message comes
        // back on port 56.
        press(acceptCommand);
        press(acceptCommand);
        assertEquals(msg150, screen("Received Message!"));
    }
}
