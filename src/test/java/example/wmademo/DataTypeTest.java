/*
 * Drives one connection through three presses of the data type command and checks each message box
 * and what comes back: UCS-2 text returns whole, a binary message is only reported on the console,
 * and 7-bit brings back the default text.
 */
package example.wmademo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DataTypeTest extends PhoneTest {

    @Test
    public void dataTypeCyclesThroughUcs2BinaryAnd7Bit() {
        press(acceptCommand);
        screen("New send 1");
        press(dataTypeCommand);
        alert("UCS-2");
        press(acceptCommand);
        assertEquals(msgUCS66, screen("Conn 1 Msg - short"));
        press(acceptCommand);
        assertEquals(msgUCS66, screen("Received Message!"));

        press(startOverCommand);
        screen("Fixed conn 1");
        press(acceptCommand);
        screen("Existing send 1");
        press(dataTypeCommand);
        alert("Binary");
        press(acceptCommand);
        // Switching to binary empties the message box, so the test types its own payload.
        assertEquals("", screen("Conn 1 Msg - short"));
        type("hi");
        press(acceptCommand);
        // The binary message arrives but only a console line marks it, so the test waits on output
        // rather than on a screen.
        printed("Received binary message - not currently handled");

        press(startOverCommand);
        screen("Fixed conn 1");
        press(acceptCommand);
        screen("Existing send 1");
        press(dataTypeCommand);
        alert("7-Bit");
        press(acceptCommand);
        assertEquals(msg150, screen("Conn 1 Msg - short"));
    }
}
