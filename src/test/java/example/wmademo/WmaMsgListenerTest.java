/*
 * Tests WmaMsgListener on its own, on a server connection that sends to its own port 58. Receiver
 * records each message's text, and the instance that took it, in shared vectors that the test
 * reads after polling. Two messages must reach two different Receiver instances. After stop, a
 * message must stay on the connection for an ordinary receive.
 */
package example.wmademo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;

public class WmaMsgListenerTest {

    static final Vector receivers = new Vector();
    static final Vector texts = new Vector();

    public static class Receiver implements WmaMsgReceiver {
        public void messageReceived(MessageConnection mc, Message msg, boolean listener) {
            texts.addElement(((TextMessage) msg).getPayloadText());
            receivers.addElement(this);
        }

        public void messageError(MessageConnection mc, Throwable t, boolean listener) {
        }
    }

    static void send(MessageConnection conn, String text) throws Exception {
        // Addressed to port 58, where conn itself is the server connection, so each message loops
        // back to it.
        TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE, "sms://5550100:58");
        msg.setPayloadText(text);
        conn.send(msg);
    }

    @Test(timeout = 20000)
    public void eachMessageGetsANewReceiverUntilStopped() throws Exception {
        MessageConnection conn = (MessageConnection) Connector.open("sms://:58");
        WmaMsgListener listener = new WmaMsgListener(Receiver.class);
        conn.setMessageListener(listener);
        send(conn, "one");
        send(conn, "two");
        // Polls instead of waiting, and relies on the test timeout to end a run where the messages
        // never arrive.
        while (receivers.size() < 2) {
            Thread.sleep(5);
        }
        assertNotSame(receivers.elementAt(0), receivers.elementAt(1));
        assertEquals(2, texts.size());

        listener.stop();
        send(conn, "three");
        // The pause outlasts the network's 500 ms transit, so a listener still active would have
        // had time to record the third message.
        Thread.sleep(1000);
        // The stopped listener must leave the message queued for receive to return it.
        assertEquals("three", ((TextMessage) conn.receive()).getPayloadText());
        assertEquals(2, receivers.size());
    }
}
