/*
 * Puts connection 1 in receive-only mode and sends it two messages from a separate client
 * connection, checking that each is shown and that accept returns to waiting for the next.
 */
package example.wmademo;

import static org.junit.Assert.assertEquals;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;

public class ReceiveOnlyTest extends PhoneTest {

    @Test
    public void receivesFromAnotherConnectionAndWaitsAgain() throws Exception {
        waitOnReceiveOnlyConnection();

        // Addressed to port 55, where the MIDlet's receive-only connection waits.
        MessageConnection other = (MessageConnection) Connector.open("sms://5550100:55");
        for (int i = 1; i <= 2; i++) {
            TextMessage msg = (TextMessage) other.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setPayloadText("hello " + i);
            other.send(msg);
            assertEquals("hello " + i, screen("Received Message!"));
            press(acceptCommand);
            screen("Waiting for Receive");
        }
    }
}
