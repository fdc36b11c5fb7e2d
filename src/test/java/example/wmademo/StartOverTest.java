/*
 * Start Over before the connection opens returns to the new connection box, where a changed server
 * address still takes effect. Once the connection is open, Start Over shows its fixed box with
 * that address.
 */
package example.wmademo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartOverTest extends PhoneTest {

    @Test
    public void startOverShowsTheCurrentConnectionsServerBox() {
        press(acceptCommand);
        screen("New send 1");
        press(startOverCommand);
        assertEquals("sms://:55", screen("New conn 1"));
        type("sms://:57");
        press(acceptCommand);
        screen("New send 1");
        press(acceptCommand);
        screen("Conn 1 Msg - short");
        press(startOverCommand);
        assertEquals("sms://:57", screen("Fixed conn 1"));
    }
}
