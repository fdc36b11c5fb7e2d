/*
 * Checks the three ways to set the send mode: the toggle before a connection exists, and the
 * send-only and send/receive commands on the message box. Each mode is told apart by whether a
 * sent message comes back. At the end it posts a toggle and an accept back to back without waiting
 * and expects both to be taken in order.
 */
package example.wmademo;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class SendOnlyTest extends PhoneTest {

    @Test
    public void toggleAndMessageBoxCommandsSetTheSendMode() {
        press(sendToggleCommand);
        alert("Send Only");
        openDefaultConnection();
        press(acceptCommand);
        // In send-only mode no receive follows, so the success screen appears instead of a
        // received message.
        screen("Send Successful");
        press(acceptCommand);
        screen("Conn 1 Msg - short");

        press(sendReceiveCommand);
        alert("Send/Receive");
        press(acceptCommand);
        assertEquals(msg150, screen("Received Message!"));
        press(acceptCommand);
        screen("Conn 1 Msg - short");

        press(sendOnlyCommand);
        alert("Send Only");
        press(acceptCommand);
        screen("Send Successful");
        press(startOverCommand);
        screen("Fixed conn 1");
        press(sendToggleCommand);
        alert("Send/Receive");

        // A command posted before the worker has acted on the one before it is acted on next.
        TextBox box = box();
        // Calling commandAction directly skips press, which would wait for the worker between the
        // two commands.
        midlet.commandAction(sendToggleCommand, box);
        midlet.commandAction(acceptCommand, box);
        screen("Existing send 1");
        // The toggle switched back to send-only, so this send ends on the success screen.
        press(acceptCommand);
        press(acceptCommand);
        screen("Send Successful");
    }
}
