/*
 * Opens ten connections through the MIDlet's screens, one after another, and expects an eleventh
 * New Conn command to be refused with an alert.
 */
package example.wmademo;

import org.junit.Test;

public class ConnectionLimitTest extends PhoneTest {

    @Test
    public void onlyTenConnectionsAreAllowed() {
        for (int n = 1; n <= 10; n++) {
            if (n > 1) {
                press(newConnCommand);
                screen("New conn " + n);
                // For n = 2 to 10 this gives ports 56 to 64, none of which is the default port 55
                // that connection 1 takes.
                type("sms://:" + (54 + n));
            }
            press(acceptCommand);
            screen("New send " + n);
            press(acceptCommand);
            alert("Connection " + n + " Created");
            press(startOverCommand);
            screen("Fixed conn " + n);
        }
        press(newConnCommand);
        alert("Only 10 Allowed");
    }
}
