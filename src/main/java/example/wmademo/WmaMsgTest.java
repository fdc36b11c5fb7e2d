/*
 * Runs an SMS test MIDlet on the Wireless Messaging API: it opens up to ten message connections,
 * sends text or binary messages on the active one, and waits for replies through a registered
 * listener or a WmaMsgListener helper. commandAction runs on the UI thread and queues commands.
 * run, on a worker thread started by startApp, takes them one at a time and moves the ui between
 * its server, URL, message, wait and received-message boxes. The active connection's settings live
 * in plain fields. saveConnection copies them into parallel Vectors at the connection's index and
 * getConnection copies them back, so switching connections must save before loading. When curConn
 * equals numConns, the settings being entered belong to a connection that is not yet open.
 */
package example.wmademo;

import com.sun.midp.io.j2me.sms.TextEncoder;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * One instance is the MIDlet, its command listener, the worker Runnable and the receiver of
 * incoming messages. The ui is built with this instance.
 */
public class WmaMsgTest extends MIDlet implements CommandListener,Runnable,WmaMsgReceiver,WmaMsgData {

    private final String    MIDLET_VERSION = "SMS Test V2.5";
    /**
     * newConnCommand refuses to start a connection once this many are open. It is also the initial
     * capacity of every per-connection Vector.
     */
    private final int		MAX_CONNECTIONS = 10;
    /**
     * With no host before the colon, Connector.open gives a server-mode connection that listens on
     * port 55.
     */
    private final String    OPEN_DEFAULT = "sms://:55";
    private final String    SEND_DEFAULT = "sms://5550100:55";
    private WmaMsgInterface ui;
    /**
     * Open connections in the order they were opened. Because openConnection appends only when
     * curConn equals numConns, index i holds connection number i + 1.
     */
    Vector	msgConns;
    /**
     * Each of these Vectors holds one setting per connection, all at the same index.
     * initConnection appends to all of them, and saveConnection and getConnection read or write
     * one index across all of them.
     */
    Vector	_connOpenAddr;
    Vector	_connSendAddr;
    Vector	_receiveOnly;
    Vector	_sendReceive;
    Vector	_longMsg;
    Vector	_msgList;
    Vector	_gsmText;
    Vector	_ucsText;
    Vector	_binary;
    /**
     * The active connection. Sends, receives and listener registration all go through it, and
     * getConnection replaces it when switching.
     */
    MessageConnection	conn;
    String	connOpenAddr;
    String	connSendAddr;
    
    /**
     * Settings of the active connection. They are copied to and from the Vectors above by
     * saveConnection and getConnection.
     */
    boolean	receiveOnly = false;
    boolean	sendReceive = true;
    boolean	longMsg = false;
    boolean	msgList = false;
   
    /**
     * Exactly one of these three is true. The defaults, the dataTypeCommand cycle and the stored
     * Vector entries all keep one set.
     */
    boolean gsmText = true;
    boolean ucsText = false;
    boolean binary = false;
    
    /**
     * Index of the active connection, from 0 up to numConns. numConns counts successfully opened
     * connections and never passes MAX_CONNECTIONS.
     */
    int curConn = 0;
    int numConns = 0;
    Command currentCommand;
    /**
     * Commands posted by commandAction that run() has not taken yet, oldest first.
     */
    Vector pendingCommands = new Vector();
    
    /**
     * Static, so a second startApp on the same class (a resume after pauseApp) returns early
     * instead of starting another worker thread.
     */
    static boolean running = false;

    /**
     * initConnection seeds index 0 of every settings Vector. getConnection(0, ...) and
     * saveConnection(0, ...) then have a slot before any connection is open.
     */
    public WmaMsgTest() {

        ui = new WmaMsgInterface(this);
        msgConns = new Vector(MAX_CONNECTIONS);
        _connOpenAddr = new Vector(MAX_CONNECTIONS); 
        _connSendAddr = new Vector(MAX_CONNECTIONS);
        _receiveOnly = new Vector(MAX_CONNECTIONS);
        _sendReceive = new Vector(MAX_CONNECTIONS);
        _longMsg = new Vector(MAX_CONNECTIONS);
        _msgList = new Vector(MAX_CONNECTIONS);
        _gsmText = new Vector(MAX_CONNECTIONS);
        _ucsText = new Vector(MAX_CONNECTIONS);
        _binary = new Vector(MAX_CONNECTIONS);
        
        initConnection();
    }

    /**
     * Closes every connection whatever the value of unconditional.
     */
    protected void destroyApp(boolean unconditional) {
			
        closeConnections();
    }

    protected void pauseApp() {
    	printDbgOutput("Pause/resume not supported!");
    }

    /**
     * The first call prompts for the server address of connection 1 and starts the single worker
     * thread that runs run(). Later calls only log.
     */
    protected void startApp() {
    	if (running) {
    		printDbgOutput("Pause/resume not supported!");
    		return;
    	}
    	running = true;
        ui.promptForSmsServer("New conn " + (curConn+1), OPEN_DEFAULT, sendReceive, longMsg, msgList);
        ui.showAlert(MIDLET_VERSION);
        Thread mysmsthread = new Thread(this);
        mysmsthread.start();
    }

    /**
     * Runs on the UI thread. Exit is handled here directly. Every other command is queued for run()
     * and handed on through wait/notify, so blocking sends and receives don't stall the display.
     */
    public void commandAction(Command command, Displayable item) {

        if (command == exitCommand) {
            printDbgOutput("Exiting Midlet");
            // Connections are closed before the AMS is told the MIDlet is done.
            destroyApp(true);               // Close Connection
            this.notifyDestroyed();         // Tell AMS to exit
        }
        else {
            synchronized(this){
                    pendingCommands.addElement(command);
                    // Done under the same lock run() uses, so the queued command and the
                    // displayable handed to ui change together.
                    ui.setDisplayable(item);
		    // Wakes the worker thread if it is waiting in run(). The only thread that waits on
		    // this object is the worker.
		    this.notify();
        	}
        }
    }
   
    
    /**
     * Worker loop. It sleeps until commandAction posts a command, then takes the oldest one into
     * currentCommand and acts on it against the active connection's settings.
     */
    public void run(){
    	while(true){
    		printDbgOutput("Waiting for command");
    		synchronized(this){
    			// Looping on the queue instead of waiting once guards against wakeups with nothing
    			// queued. Commands posted while run() is busy stay queued and are not lost.
    			while (pendingCommands.isEmpty()) {
    				try{
    					this.wait();
    				}
    				catch(InterruptedException e) {
                        		e.printStackTrace();
				}
    			}
    			// Takes the oldest command first, so commands are handled in the order they
    			// arrived.
    			currentCommand = (Command)pendingCommands.elementAt(0);
    			pendingCommands.removeElementAt(0);
		}
		// The send toggle alternates between "Send Only" and "Send/Receive", and the message box's
		// own commands set one of them. Receive-only is set only by its own command. The others
		// always clear it, so at most one of sendReceive and receiveOnly is true.
		if (currentCommand == sendToggleCommand ||
                     currentCommand == sendOnlyCommand ||
                     currentCommand == sendReceiveCommand ||
                     currentCommand == receiveOnlyCommand) {
                        String msgType;
                        if (currentCommand != receiveOnlyCommand) {
                            if (currentCommand == sendOnlyCommand ||
                                currentCommand == sendToggleCommand && sendReceive) {
                                sendReceive = false;
                                receiveOnly = false;
                                msgType = new String("Send Only");
                            }
                            else {
                                sendReceive = true;
                                receiveOnly = false;
                                msgType = new String("Send/Receive");
                            }
                        }
                        else {
                            sendReceive = false;
                            receiveOnly = true;
                            msgType = new String("Receive Only");
                        }

                        printDbgOutput(msgType);
                        ui.showAlert(msgType);
                    }
                    else if (currentCommand == longMsgCommand) {
                        printDbgOutput("Using long message");
                        longMsg = true;
                    }
                    else if (currentCommand == shortMsgCommand) {
                        printDbgOutput("Using short message");
                        longMsg = false;
                    }
                    else if (currentCommand == dataTypeCommand) {
                        // Cycles 7-bit, then UCS-2, then Binary, then back to 7-bit. Each step
                        // clears the old flag as it sets the next one.
                        if (gsmText) {
                        	ucsText = true;
                        	gsmText = false;
                        	ui.showAlert("UCS-2");
                        }
                        else if (ucsText) {
                        	binary = true;
                        	ucsText = false;
                        	ui.showAlert("Binary");
                        }
                        else {
                        	gsmText = true;
                        	binary = false;
                        	ui.showAlert("7-Bit");
                        }
                    }
                    else if (currentCommand == msgListCommand) {
                        if (msgList) {
                            msgList = false;
                            printDbgOutput("Turning off message listener");
                            ui.showAlert("Message Listener Off");
                        }
                        else {
                            msgList = true;
                            printDbgOutput("Turning on message listener");
                            ui.showAlert("Message Listener On");
                        }
                        
                    }
                    else if (currentCommand == startOverCommand) {
                        printDbgOutput("Starting over");
                        displayServerBox();
                    }
                    else if (currentCommand == newConnCommand) {
                        // Starting a new connection stores the current one's settings first, then
                        // points curConn at the slot past the last open connection.
                        if (numConns < MAX_CONNECTIONS) {
                            
                            // With no open connection there is nothing to store yet, so the save
                            // is skipped.
                            if (numConns > 0) {
                                saveConnection(curConn, false);
                            }
                            
                            printDbgOutput("New connection: " + (numConns+1));
                                
                            curConn = numConns;
                            
                            // Create temporary new connection info for URL box
                            initConnection();
                                
                            // fromScratch is true, so conn still refers to the previous connection
                            // until openConnection replaces it. Only the settings at index curConn
                            // are loaded.
                            getConnection(curConn, true);
                                
                            ui.promptForSmsServer("New conn " + (numConns+1), OPEN_DEFAULT, sendReceive, longMsg, msgList);
                        }
                        else {
                            ui.showAlert("Only " + MAX_CONNECTIONS + " Allowed");
                        }
                    }
                    else if (currentCommand == nextConnCommand) {
                        if (numConns == 0) {
                            ui.showAlert("No existing connections");
                        }
                        else {
                            
                            saveConnection(curConn, false);
                            
                            // Wraps through the open connections. Example: numConns 3, curConn 2
                            // gives (2 + 1) % 3 = 0, connection 1.
                            curConn = (curConn + 1) % numConns;
                            
                            getConnection(curConn, false);
                                
                            printDbgOutput("Next connection: " + (curConn + 1));
                                
                            ui.promptForSmsServer("Fixed conn " + (curConn+1), connOpenAddr, sendReceive, longMsg, msgList);
                        }
                    }
                    else if (ui.isBoxUp(PORT) && currentCommand == acceptCommand) {
                        printDbgOutput("Entered SMS Server: " + ui.boxString(PORT) +
                                       " (" + Integer.toString(ui.boxSize(PORT)) + 
                                       " chars)");
                        if (!receiveOnly) {
                            displayURLBox();
                        }
                        else {
                            // A new receive-only connection is only opened and announced. It does
                            // not wait for a message until the user moves on.
                            if (numConns == curConn) { // Implies using new connection
                                if (openConnection(ui.boxString(PORT))) {
                                    ui.showAlert("Connection " + numConns + " Created");
                                }
                                else {
                                    ui.showAlert("New Connection Failed");
                                }
                            }
                            else {
                                enterReceiveMode();
                            }
                        }
                    }
                    else if (ui.isBoxUp(URL) && currentCommand == acceptCommand) {
                        printDbgOutput("Entered SMS URL: " + ui.boxString(URL) + 
                                       " (" + Integer.toString(ui.boxSize(URL)) + 
                                       " chars)");
                        // Kept in the active settings field. It reaches the Vectors at the next
                        // saveConnection for this index.
                        connSendAddr = ui.boxString(URL);
                        if (numConns == curConn) {      // Implies using new connection
                            // The PORT box still holds the server address entered on the last screen.
                            if (openConnection(ui.boxString(PORT))) {
                                ui.promptForSmsMessage("Conn " + (curConn+1) + " Msg", sendReceive, longMsg, ucsText, binary);
                                ui.showAlert("Connection " + numConns + " Created");
                            }
                            else {
                                ui.showAlert("New Connection Failed");
                            }
                        }
                        else {
                            ui.promptForSmsMessage("Conn " + (curConn + 1) + " Msg", sendReceive, longMsg, ucsText, binary);
                        }
                    }
                    else if (ui.isBoxUp(MESSAGE) && currentCommand == acceptCommand) {
                        printDbgOutput("Entered SMS message: " + ui.boxString(MESSAGE) + 
                                       " (" + Integer.toString(ui.boxSize(MESSAGE)) + 
                                       " chars)");
                        // The send below blocks this worker thread, not the UI thread, so the
                        // prompt can stay on screen meanwhile.
                        ui.waitPrompt("Sending...", "Blocking call - please wait...");
                        
                        // boxString(URL) becomes the destination. An empty value makes
                        // sendSmsMessage address the message from the open URL instead.
                        if (sendSmsMessage(ui.boxString(PORT), ui.boxString(URL), ui.boxString(MESSAGE))) {
                            // After a successful send, send/receive and receive-only modes go
                            // straight to waiting for a reply. Send-only just reports success.
                            if (sendReceive || receiveOnly)
                                enterReceiveMode();
                            else
                                ui.waitPrompt("Send Successful", "");
                        } else {
                            ui.waitPrompt("Send FAILED", "");
                        }
                    }
                    else if (ui.isBoxUp(WAIT_PROMPT) && currentCommand == acceptCommand) {

                        // Accepting the wait prompt returns to message entry. In receive-only mode
                        // it changes nothing.
                        if (!receiveOnly) {
                            ui.promptForSmsMessage("Conn " + (curConn + 1) + " Msg", sendReceive, longMsg, ucsText, binary);
                        }

                    }
                    else if (ui.isBoxUp(REC_MSG) && currentCommand == acceptCommand) {
                        // Accepting a received message either returns to message entry or, in
                        // receive-only mode, waits for the next message.
                        if (!receiveOnly) {
                            ui.promptForSmsMessage("Conn " + (curConn + 1) + " Msg", sendReceive, longMsg, ucsText, binary);
                        }
                        else {
                            
                            enterReceiveMode();
                        }
                    }
                    else {
                        // Reached for any command with no branch above, such as accept on a box
                        // not listed.
                        printDbgOutput("Unexpected command " + currentCommand.toString() + " received on displayable " + ui.currentBoxString());
                    }
    	}
    }
    
    
    /**
     * Callers call this only when curConn equals numConns, so the appended connection lands at
     * index curConn and its settings are saved there. Returns false if Connector.open or the cast
     * throws.
     */
    private boolean openConnection(String str) {
        boolean ok = false;
        
        try {
            printDbgOutput("Opening connection: " + (curConn + 1));
            conn = (MessageConnection)Connector.open(str);
            msgConns.addElement(conn);
            numConns++;
            connOpenAddr = str;
            // true so the address just opened replaces the stored open address. This is the only
            // caller that does so.
            saveConnection(curConn, true);
            ok = true;
        }
        catch (Exception e) {
            printDbgOutput("Unable to connect");
            e.printStackTrace();
        }
        
        return ok;
    }
    
 
    /**
     * Closes the open connections in order, using conn as the loop variable. A non-null conn is
     * set back to null after its close.
     */
    private void closeConnections() {

	    try {
	        printDbgOutput("Closing connections");
	        for(int i = 0; i < msgConns.size(); i++) {
	            conn = (MessageConnection)msgConns.elementAt(i);
	            if (conn != null) {
	                printDbgOutput("  - connection: " + (i + 1));
	                conn.close();
	                conn = null;
	            }
	        }
	    }
	    catch (Exception e) {
	        printDbgOutput("Unable to close");
	        e.printStackTrace();
	    }
    }
    
    /**
     * Builds the payload from the active data type and long/short setting, then sends on conn.
     * Returns true on success and false if anything throws.
     */
    private boolean sendSmsMessage(String header, String destAddr, String tosend) {

		boolean ok = true;
        byte payload[] = new byte[1];
        String mySend = tosend;
        char payloadChar[] = new char[1];
                
        // Long messages add fixed filler in front of the user's text.
        if (longMsg) {
            // Create long message
            if (binary) {
                // The char array is sized at 635 plus the user's text length, and getChars copies
                // that many chars from the start of filler + text. Example: text "hi" gives 637
                // chars.
                int length = 635 + tosend.length();
                payloadChar = new char[length];
                new StringBuffer().append("1450 chars123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890").append(tosend).toString().getChars(0, length, payloadChar, 0);

                // Turns the chars into the byte payload used by the BinaryMessage branches below.
                payload = TextEncoder.toByteArray(payloadChar);
            }
            else if (gsmText) {
                mySend = new StringBuffer().append("1450 chars123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890").append(tosend).toString();
            }
            else {
                // UCS-2 long messages use msgUCS568 as their filler instead.
                mySend = new StringBuffer().append(msgUCS568).append(tosend).toString();
            }
        }
        else {
            // Short text messages are sent as typed (mySend is still tosend). Only short binary
            // messages get a built payload.
            if (binary) {
                // Same scheme with a 65-char base. Example: text "abc" gives a 68-char array.
                int length = 65 + tosend.length();
                payloadChar = new char[length];
                new StringBuffer().append("450 chars.12345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890").append(tosend).toString().getChars(0, length, payloadChar, 0);

                payload = TextEncoder.toByteArray(payloadChar);
            }
        }

               
        try {
            if (destAddr == null || destAddr.length() == 0) {
                
                printDbgOutput("Send address empty - using open info");
                
                // Both text encodings go out as a TextMessage carrying mySend. Binary goes out as
                // a BinaryMessage carrying payload.
                if (gsmText || ucsText) {
                   TextMessage tMsg = (TextMessage)conn.newMessage(MessageConnection.TEXT_MESSAGE);
                   tMsg.setPayloadText(mySend);
                   // numberOfSegments reports how many SMS segments the message needs. It is shown
                   // before the blocking send.
                   int segments = conn.numberOfSegments(tMsg);
                    ui.showAlert("Sending " + segments + " segments");
                    printDbgOutput("Sending " + segments + " segments");
                   conn.send(tMsg);
                }
                else {
                    BinaryMessage bMsg = (BinaryMessage)conn.newMessage(MessageConnection.BINARY_MESSAGE);
                    bMsg.setPayloadData(payload);
                    int segments = conn.numberOfSegments(bMsg);
                    ui.showAlert("Sending " + segments + " segments");
                    printDbgOutput("Sending " + segments + " segments");
                    conn.send(bMsg);
                    
                }
            }
            else {
                
                printDbgOutput("Overriding open with send address");
                
                if (gsmText || ucsText) {
                    // The two-argument newMessage sets destAddr as this message's address,
                    // whatever URL the connection was opened with.
                    TextMessage tMsg = (TextMessage)conn.newMessage(MessageConnection.TEXT_MESSAGE, destAddr);
                    tMsg.setPayloadText(mySend);
                    int segments = conn.numberOfSegments(tMsg);
                    ui.showAlert("Sending " + segments + " segments");
                    printDbgOutput("Sending " + segments + " segments");
                    conn.send(tMsg);
                }
                else {
                    BinaryMessage bMsg = (BinaryMessage)conn.newMessage(MessageConnection.BINARY_MESSAGE, destAddr);
                    bMsg.setPayloadData(payload);
                    int segments = conn.numberOfSegments(bMsg);
                    ui.showAlert("Sending " + segments + " segments");
                    printDbgOutput("Sending " + segments + " segments");
                    conn.send(bMsg);
                }

                printDbgOutput("Sent SMS message: " + tosend + " (" + tosend.length() + " chars)");
            }
        } catch (Exception e) {
            ok = false;
            printDbgOutput("Unable to connect or send SMS message");
            e.printStackTrace();
        }
        
        return ok;
    }
    
    
    private void prepareData(String origMsg, byte data[], String origAddr) {
    }


    /**
     * msgList chooses between registering a listener on conn and handing conn to a WmaMsgListener
     * helper. Either way the result comes back to messageReceived or messageError.
     */
    private void enterReceiveMode() {
        if (msgList) {
            ui.waitPrompt("Waiting for Receive", "Listener");
            registerListener();
        }
        else {
            ui.waitPrompt("Waiting for Receive", "Spawned receive thread");
            receiveSmsMessage();
        }
    }
    
    
    /**
     * WmaMsgListener is built with false here and true in registerListener. messageReceived and
     * messageError branch on a flag of the same meaning when logging.
     */
    private void receiveSmsMessage() {			// Non-blocking receive
        
        printDbgOutput("Thread receive call");
       
        try {
            (new WmaMsgListener(this, false)).notifyIncomingMessage(conn);
        } catch (Exception e) {
            printDbgOutput("Unable to spawn receive thread");
            e.printStackTrace();
        }
    }
    
    
    /**
     * conn.receive blocks the calling thread until a message arrives on the active connection.
     */
    private void blockReceiveSmsMessage() {

	    printDbgOutput("Blocking receive call");
	    
	    try {
	        Message msg;
	        
	        msg = conn.receive();
	        
	        // Any message that is not a BinaryMessage is cast to TextMessage, and its text is
	        // shown at the current long/short setting.
	        if (msg instanceof BinaryMessage) {
	            printDbgOutput("Received binary message - not currently handled");
	        }
	        else {
	            printDbgOutput("Displaying textbox with received message");
                    ui.showReceivedMessage(((TextMessage)msg).getPayloadText(), longMsg);
	        }
	    }
	    catch (Exception e) {
	        printDbgOutput("Unable to receive message");
	        e.printStackTrace();
	    }
    }
    
    
    /**
     * Registers a listener on the active connection only. Switching connections does not move it.
     */
    private void registerListener() {
    	
        printDbgOutput("Registering listener");
        
        try {
            WmaMsgListener listener = new WmaMsgListener(this, true);
            conn.setMessageListener(listener);
        } catch (Exception e) {
            printDbgOutput("Unable to register listener");
            e.printStackTrace();
        }
    }
    
    
    /**
     * The conn parameter shadows the field. Only msg is used to show the received text.
     */
    public void messageReceived(MessageConnection conn, Message msg, boolean listener) {
    	
        if (listener) {
            printDbgOutput("Received message on listener");
        }
        else {
            printDbgOutput("Received message on spawned thread");
        }
        
	  if (msg instanceof BinaryMessage) {
            printDbgOutput("Received binary message - not currently handled");
        }
        else {
            printDbgOutput("Displaying textbox with received message");
        	ui.showReceivedMessage(((TextMessage)msg).getPayloadText(), longMsg);
        }
    }
    
    
    /**
     * Both paths end on the same failure prompt. The Throwable is not logged here.
     */
    public void messageError(MessageConnection conn, Throwable e, boolean listener) {
        
        if (listener) {
            printDbgOutput("Error receiving message on listener");
        }
        else {
            printDbgOutput("Error receiving message on spawned thread");
        }
        ui.waitPrompt("Receive FAILED", "");
    }
    
    
    /**
     * Appends one entry with default settings to every per-connection Vector. This is the slot
     * that getConnection and saveConnection use for a connection that is not yet open.
     */
    private void initConnection() {       
        _connOpenAddr.addElement(new String(OPEN_DEFAULT));
        _connSendAddr.addElement(new String(SEND_DEFAULT));   
        _receiveOnly.addElement(new Boolean(false));
        _sendReceive.addElement(new Boolean(true));
        _longMsg.addElement(new Boolean(false));
        _msgList.addElement(new Boolean(false));
        _gsmText.addElement(new Boolean(true));
        _ucsText.addElement(new Boolean(false));
        _binary.addElement(new Boolean(false));
    }
    
    
    /**
     * Loads the settings stored at connNum into the active fields. With fromScratch the connection
     * itself is left alone, since a pending connection has no entry in msgConns yet.
     */
    private void getConnection(int connNum, boolean fromScratch) {
	    
	    if (!fromScratch) {
            conn = (MessageConnection)msgConns.elementAt(connNum);
        }
        connOpenAddr = (String)_connOpenAddr.elementAt(connNum);
        connSendAddr = (String)_connSendAddr.elementAt(connNum);
        receiveOnly = ((Boolean)_receiveOnly.elementAt(connNum)).booleanValue();
        sendReceive = ((Boolean)_sendReceive.elementAt(connNum)).booleanValue();
        longMsg = ((Boolean)_longMsg.elementAt(connNum)).booleanValue();
        msgList = ((Boolean)_msgList.elementAt(connNum)).booleanValue();
        gsmText = ((Boolean)_gsmText.elementAt(connNum)).booleanValue();
        ucsText = ((Boolean)_ucsText.elementAt(connNum)).booleanValue();
        binary = ((Boolean)_binary.elementAt(connNum)).booleanValue();
    }
    
   
    /**
     * Stores the active settings at connNum. The open address is written only when setOpenVal is
     * true, so later saves keep the address the connection was opened with.
     */
    private void saveConnection(int connNum, boolean setOpenVal) {
	    if (setOpenVal) {
            _connOpenAddr.setElementAt(connOpenAddr, connNum);
	    }
        _connSendAddr.setElementAt(connSendAddr, connNum);
        _receiveOnly.setElementAt(new Boolean(receiveOnly), connNum);
        _sendReceive.setElementAt(new Boolean(sendReceive), connNum);
        _longMsg.setElementAt(new Boolean(longMsg), connNum);
        _msgList.setElementAt(new Boolean(msgList), connNum);
        _gsmText.setElementAt(new Boolean(gsmText), connNum);
        _ucsText.setElementAt(new Boolean(ucsText), connNum);
        _binary.setElementAt(new Boolean(binary), connNum);
    }
    
    
    /**
     * A pending connection is offered the default server address. An open one shows its stored
     * address, after its settings are saved.
     */
    private void displayServerBox() {
	    if (numConns == curConn) {
            ui.promptForSmsServer("New conn " + (curConn+1), OPEN_DEFAULT, sendReceive, longMsg, msgList);
        }
        else {
            if (numConns > 0) {
                saveConnection(curConn, false);
            }
            
            printDbgOutput("Fixed connection " + (curConn + 1) + " active");
                
            ui.promptForSmsServer("Fixed conn " + (curConn+1), connOpenAddr, sendReceive, longMsg, msgList);
        }
    }
    
    
    /**
     * A pending connection gets the default destination. An open one gets its current send
     * address.
     */
    private void displayURLBox() {
	    if (numConns == curConn) {
            ui.promptForSmsUrl("New send " + (curConn+1), SEND_DEFAULT, sendReceive, longMsg);
        }
        else {
            ui.promptForSmsUrl("Existing send " + (curConn+1), connSendAddr, sendReceive, longMsg);
        }
    }
    
    
    /**
     * Pauses the calling thread. An interrupt just ends the pause early.
     */
    private void Sleep(int timeMS) {
	    try {
            Thread.currentThread().sleep(timeMS);
	    }
	    catch(InterruptedException e) {
	    }
    }
    
  /**
   * Every log line gets the same prefix and is flushed at once.
   */
  private void printDbgOutput(String mess) {
	  
	    System.out.println("** WMATEST:  " + mess);
        System.out.flush();

    }
}
