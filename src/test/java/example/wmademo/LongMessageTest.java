/*
 * Switches a connection to long messages, sends the long text with a typed ending, checks that it
 * goes as eleven segments and comes back whole, and then checks that the short command brings back
 * the short box.
 */
package example.wmademo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LongMessageTest extends PhoneTest {

    @Test
    public void longMessageGoesInSegmentsAndComesBackWhole() {
        press(acceptCommand);
        screen("New send 1");
        press(longMsgCommand);
        printed("Using long message");
        press(acceptCommand);
        // In long mode the message box starts empty.
        assertEquals("", screen("Conn 1 Msg - long"));
        type("the end");
        press(acceptCommand);
        // If the text is all in the default alphabet and the address has a port, each segment
        // holds 160 minus 14 header characters, which is 146. Ten segments then hold 1460, so
        // eleven cover 1461 to 1606 characters.
        printed("Sending 11 segments");
        String text = screen("Received Message!");
        assertTrue(text, text.length() > 1400 && text.startsWith("1450 chars") && text.endsWith("the end"));

        press(shortMsgCommand);
        printed("Using short message");
        press(acceptCommand);
        screen("Conn 1 Msg - short");
    }
}
