/*
 * Stand-in for the phone's Wireless Messaging API (javax.wireless.messaging), which no registry
 * serves. It holds only the members the MIDlet calls; org.microemu.cldc.sms implements it.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * An sms: connection. A server connection (sms://:PORT) sends and receives; a client connection
 * (sms://NUMBER:PORT) only sends, by default to the address it was opened with.
 */
public interface MessageConnection extends Connection {

    public static final String TEXT_MESSAGE = "text";
    public static final String BINARY_MESSAGE = "binary";

    public Message newMessage(String type);

    public Message newMessage(String type, String address);

    public int numberOfSegments(Message msg);

    public void send(Message msg) throws IOException;

    public Message receive() throws IOException;

    public void setMessageListener(MessageListener l) throws IOException;
}
