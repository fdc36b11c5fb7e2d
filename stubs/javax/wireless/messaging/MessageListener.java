/*
 * Stand-in for the phone's Wireless Messaging API (javax.wireless.messaging), which no registry
 * serves. It holds only the members the MIDlet calls; org.microemu.cldc.sms implements it.
 */
package javax.wireless.messaging;

/**
 * Told of each message that arrives on the connection it is set on, on a thread of the messaging
 * layer's, not the sender's.
 */
public interface MessageListener {

    public void notifyIncomingMessage(MessageConnection conn);
}
