/*
 * Accepts the default server and send addresses to open connection 1, then asks for a second
 * connection on the same default server port and expects it to fail and return to the new
 * connection box.
 */
package example.wmademo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OpenConnectionTest extends PhoneTest {

    @Test
    public void opensOnDefaultAddressesAndRefusesAPortAlreadyOpen() {
        press(acceptCommand);
        assertEquals("sms://5550100:55", screen("New send 1"));
        press(acceptCommand);
        alert("Connection 1 Created");
        assertEquals(msg150, screen("Conn 1 Msg - short"));

        press(startOverCommand);
        screen("Fixed conn 1");
        press(newConnCommand);
        assertEquals("sms://:55", screen("New conn 2"));
        press(acceptCommand);
        screen("New send 2");
        press(acceptCommand);
        // The messaging layer keeps one server connection per port, so opening port 55 a second
        // time throws.
        alert("New Connection Failed");
        press(startOverCommand);
        screen("New conn 2");
    }
}
