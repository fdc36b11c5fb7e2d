/*
 * Callback interface that receives either an incoming message or the error from reading it,
 * together with its connection.
 */
package example.wmademo;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;

public interface WmaMsgReceiver {

    public abstract void messageReceived(MessageConnection mc, Message msg,
            boolean listener);

    public abstract void messageError(MessageConnection mc, Throwable t,
            boolean listener);
}
