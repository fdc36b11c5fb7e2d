package example.wmademo;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

/**
 * Passes WMA notifications to a WmaMsgReceiver. The receiver is either one fixed instance or a new
 * one created per message from a class.
 */
public class WmaMsgListener
    implements MessageListener {
    
    private WmaMsgReceiver singleton;
    private Class factory;
    private boolean listener;
    private boolean stop;
    
    public WmaMsgListener(WmaMsgReceiver handler, boolean type) {
        singleton = handler; listener = type;
    }
    
    /**
     * In this mode listener stays false, and each message gets a new instance, which needs a
     * public no-argument constructor.
     */
    public WmaMsgListener(Class handler) {
        factory = handler;
    }
    
    /**
     * Starts a thread to receive the incoming message, unless stopped.
     * @param mc connection from which messages are expected.
     */
    public void notifyIncomingMessage(MessageConnection mc) {
        
        // receive() blocks, so it runs on its own thread instead of the notification thread. stop
        // only prevents new threads; threads already started still deliver.
        if (!stop) {
            (new Runner(this, mc)).start();
        }
    }

    public void stop() {
        stop = true;
    }

    private static class Runner extends Thread {
        
        private MessageConnection msgConn;
        private final WmaMsgListener owner;
        
        Runner(WmaMsgListener owner, MessageConnection mc) {
            this.owner = owner;
            msgConn = mc;
        }
        
        public void run() {
            Message msg = null;
            Throwable err = null;
            
            // Any Throwable is captured here and passed to messageError.
            try {
                msg = msgConn.receive();
            } catch (Throwable t) {
                err = t;
            }
            
            // Retrieve a receiver for the incoming message, which might have
            // been previously allocated or will be on demand.
            WmaMsgReceiver recv = owner.singleton;
            if (recv == null) {
                try {
                    recv = (WmaMsgReceiver)owner.factory.newInstance();
                } catch (Exception e) {}
            }
            
            // Deliver incoming message or error to receiver.
            if (msg != null) {
                recv.messageReceived(msgConn, msg, owner.listener);
            } else {
                recv.messageError(msgConn, err, owner.listener);
            }
        }
    }
}
