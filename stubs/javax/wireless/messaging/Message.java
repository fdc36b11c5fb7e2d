/*
 * Stand-in for the phone's Wireless Messaging API (javax.wireless.messaging), which no registry
 * serves. It holds only the members the MIDlet calls; org.microemu.cldc.sms implements it.
 */
package javax.wireless.messaging;

/**
 * A message sent or received on a MessageConnection.
 */
public interface Message {
}
