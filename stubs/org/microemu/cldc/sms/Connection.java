/*
 * Stand-in for the phone's SMS layer: the sms: scheme of MicroEmulator's Connector, which opens
 * org.microemu.cldc.<scheme>.Connection, and a small in-process network behind it. A message sent
 * to this phone's own number (the system property phone.number) reaches, after a short transit,
 * the server connection open on its port; a message to any other number, or to a port that no
 * connection holds, is accepted and goes nowhere.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

import com.sun.midp.io.j2me.sms.TextEncoder;

public class Connection implements MessageConnection, ConnectionImplementation {

    /**
     * Octets an SMS carries.
     */
    private static final int SMS_OCTETS = 140;

    /**
     * Time a message takes through the network.
     */
    private static final int TRANSIT_MILLIS = 500;

    /**
     * Server connections of this phone by port.
     */
    private static final Hashtable servers = new Hashtable();

    private String address;
    private String port;
    private boolean server;
    private boolean closed;
    private final Vector waiting = new Vector();
    private MessageListener listener;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException {
        String[] parts = parse(name);
        address = name;
        port = parts[1];
        server = parts[0].length() == 0;
        if (server) {
            synchronized (servers) {
                if (servers.containsKey(port)) {
                    throw new IOException("Port " + port + " is already open");
                }
                servers.put(port, this);
            }
        }
        return this;
    }

    /**
     * Splits sms://NUMBER:PORT into number ("" for a server address) and port (null if none).
     */
    private static String[] parse(String url) {
        if (url == null || !url.startsWith("sms://")) {
            throw new IllegalArgumentException("Not an sms:// address: " + url);
        }
        String rest = url.substring(6);
        int colon = rest.indexOf(':');
        String number = (colon < 0) ? rest : rest.substring(0, colon);
        String port = (colon < 0) ? null : rest.substring(colon + 1);
        for (int i = 0; i < number.length(); i++) {
            if (!Character.isDigit(number.charAt(i)) && !(i == 0 && number.charAt(i) == '+')) {
                throw new IllegalArgumentException("Bad number in " + url);
            }
        }
        if (port != null) {
            Integer.parseInt(port);
        } else if (number.length() == 0) {
            throw new IllegalArgumentException("No number or port in " + url);
        }
        return new String[] { number, port };
    }

    public Message newMessage(String type) {
        return newMessage(type, server ? null : address);
    }

    public Message newMessage(String type, String address) {
        Sms msg;
        if (TEXT_MESSAGE.equals(type)) {
            msg = new Text();
        } else if (BINARY_MESSAGE.equals(type)) {
            msg = new Binary();
        } else {
            throw new IllegalArgumentException("Unknown message type " + type);
        }
        msg.address = address;
        return msg;
    }

    /**
     * Text goes as GSM 7-bit when every character is in the default alphabet, else as UCS-2;
     * binary takes an octet a byte. The user data header takes room in each segment.
     */
    public int numberOfSegments(Message msg) {
        int length;
        int bits;
        if (msg instanceof Binary) {
            byte[] data = ((Binary) msg).data;
            length = (data == null) ? 0 : data.length;
            bits = 8;
        } else {
            String text = ((Text) msg).text;
            char[] chars = (text == null) ? new char[0] : text.toCharArray();
            byte[] codes = TextEncoder.toByteArray(chars);
            length = chars.length;
            bits = 7;
            for (int i = 0; i < length; i++) {
                if (codes[i] == '?' && chars[i] != '?') {
                    bits = 16;
                }
            }
        }
        String address = ((Sms) msg).address;
        boolean hasPort = address != null && address.indexOf(':', 6) >= 0;
        // Header: 1 length octet, 6 for the port, 5 for concatenation; none when empty.
        if (length <= capacity(bits, hasPort ? 7 : 0)) {
            return 1;
        }
        int perSegment = capacity(bits, hasPort ? 12 : 6);
        return (length + perSegment - 1) / perSegment;
    }

    /**
     * Characters of bits each that fit in one SMS beside a header of that many octets, the header
     * rounded up to whole characters.
     */
    private static int capacity(int bits, int headerOctets) {
        int headerUnits = (headerOctets * 8 + bits - 1) / bits;
        return SMS_OCTETS * 8 / bits - headerUnits;
    }

    /**
     * Hands the message to the network, which delivers it after TRANSIT_MILLIS, as a phone's own
     * screens change before its message comes back.
     */
    public void send(final Message msg) throws IOException {
        final String[] to = parse(((Sms) msg).address);
        if (to[1] == null || !to[0].equals(System.getProperty("phone.number"))) {
            return;
        }
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(TRANSIT_MILLIS);
                } catch (InterruptedException e) {
                    return;
                }
                Connection dest = (Connection) servers.get(to[1]);
                if (dest != null) {
                    dest.arrive(msg);
                }
            }
        }.start();
    }

    private void arrive(Message msg) {
        MessageListener l;
        synchronized (this) {
            waiting.addElement(msg);
            notifyAll();
            l = listener;
        }
        if (l != null) {
            notifyListener(l);
        }
    }

    private void notifyListener(final MessageListener l) {
        new Thread() {
            public void run() {
                l.notifyIncomingMessage(Connection.this);
            }
        }.start();
    }

    public synchronized Message receive() throws IOException {
        if (!server) {
            throw new IOException("A client connection cannot receive");
        }
        while (!closed && waiting.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
        if (closed) {
            throw new IOException("Connection closed");
        }
        Message msg = (Message) waiting.firstElement();
        waiting.removeElementAt(0);
        return msg;
    }

    /**
     * The listener is told once straight away for each message already waiting.
     */
    public void setMessageListener(MessageListener l) throws IOException {
        if (!server) {
            throw new IOException("A client connection cannot receive");
        }
        int count;
        synchronized (this) {
            listener = l;
            count = waiting.size();
        }
        for (int i = 0; l != null && i < count; i++) {
            notifyListener(l);
        }
    }

    public void close() {
        synchronized (servers) {
            if (server && servers.get(port) == this) {
                servers.remove(port);
            }
        }
        synchronized (this) {
            closed = true;
            notifyAll();
        }
    }

    private static class Sms implements Message {
        String address;
    }

    private static class Text extends Sms implements TextMessage {
        String text;

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String data) {
            text = data;
        }
    }

    private static class Binary extends Sms implements BinaryMessage {
        byte[] data;

        public void setPayloadData(byte[] data) {
            this.data = data;
        }
    }
}
