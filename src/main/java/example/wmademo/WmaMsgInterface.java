/*
 * Builds the text-entry screens of a messaging demo MIDlet. Each prompt method creates a new
 * TextBox, stores it in a fixed slot of textBoxes, attaches commands whose listener is the MIDlet,
 * and makes it current. The MIDlet reads entered text back by slot through boxString and boxSize,
 * and checks which screen is up with isBoxUp. A single Alert is reused for every message shown.
 */
package example.wmademo;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class WmaMsgInterface implements WmaMsgData {

    private WmaMsgTest app;
    private Display display;
    private Displayable currentDisplayable;

    private TextBox portBox, urlBox, msgBox, waitBox, receiveBox;
    private Alert currentAlert;
    /**
     * One slot per screen, indexed by the PORT, URL, MESSAGE, WAIT_PROMPT and REC_MSG constants
     * from WmaMsgData, so each of those must lie in 0 to 4.
     */
    private Vector textBoxes;

    private WmaMsgData data;

    public WmaMsgInterface(WmaMsgTest app) {
        display = Display.getDisplay(app);
        this.app = app;
        textBoxes = new Vector(5);
        // Fills all five slots with null so that setElementAt works on any slot before its box
        // exists; without it, setElementAt would throw ArrayIndexOutOfBoundsException.
        textBoxes.setSize(5);
        currentAlert = new Alert("");
        currentAlert.setTimeout(ALERT_TIMEOUT);
    }

    public void setDisplayable(Displayable d) {
        // The prompt methods call display.setCurrent directly and do not change
        // currentDisplayable, so isBoxUp and currentBoxString see only what was passed here.
        currentDisplayable = d;
        display.setCurrent(currentDisplayable);
    }

    public boolean isBoxUp(int number) {
        // Compares by reference. An unfilled slot holds null, so this is also true when neither
        // setDisplayable nor that slot's prompt has run yet.
        return (currentDisplayable == textBoxes.elementAt(number));
    }

    public String boxString(int number) {
        // Throws NullPointerException if the prompt for this slot has not run yet.
        TextBox box = ((TextBox)(textBoxes.elementAt(number)));
        return box.getString();
    }

    public int boxSize(int number) {
        TextBox box = ((TextBox)(textBoxes.elementAt(number)));
        return box.size();
    }

    public String currentBoxString() {
        // Returns the object's toString, not the text typed into a box. Throws
        // NullPointerException until setDisplayable has been called.
        return currentDisplayable.toString();
    }

    public void showAlert(String message) {
        currentAlert.setString(message);
        // When the alert times out or is dismissed, the display returns to the screen that was
        // current before it.
        display.setCurrent(currentAlert);
    }

    public void promptForSmsServer(String message,
                                     String deflt,
                                     boolean sendReceive,
                                     boolean longMsg,
                                     boolean msgList) {
        // A default longer than 30 characters makes the TextBox constructor throw
        // IllegalArgumentException.
        portBox = new TextBox(message, deflt, 30, TextField.ANY);
        textBoxes.setElementAt(portBox, PORT);
        portBox.addCommand(exitCommand);
        portBox.addCommand(acceptCommand);

        portBox.addCommand(sendToggleCommand);
        portBox.addCommand(receiveOnlyCommand);
        portBox.addCommand(startOverCommand);
        portBox.addCommand(msgListCommand);
        portBox.addCommand(newConnCommand);
        portBox.addCommand(nextConnCommand);

        // Commands from this box go to the MIDlet passed to the constructor.
        portBox.setCommandListener(app);
        display.setCurrent(portBox);
    }

    public void promptForSmsUrl(String message,
                                  String deflt,
                                  boolean sendReceive,
                                  boolean longMsg) {
        urlBox = new TextBox(message, deflt, 30, TextField.ANY);
        textBoxes.setElementAt(urlBox, URL);
        urlBox.addCommand(exitCommand);
        urlBox.addCommand(acceptCommand);

        urlBox.addCommand(sendToggleCommand);
        urlBox.addCommand(receiveOnlyCommand);
        urlBox.addCommand(startOverCommand);
        urlBox.addCommand(dataTypeCommand);

        // Offers the length opposite to longMsg, so the command always switches mode.
        if (longMsg) {
            urlBox.addCommand(shortMsgCommand);
        } else {
            urlBox.addCommand(longMsgCommand);
        }

        urlBox.setCommandListener(app);
        display.setCurrent(urlBox);
    }

    public void promptForSmsMessage(String message,
                                       boolean sendReceive,
                                       boolean longMsg,
                                       boolean ucs2Msg,
                                       boolean binary) {
        // Default text: longMsg gives an empty box; otherwise ucs2Msg gives msgUCS66; otherwise
        // msg150, unless binary, which leaves the box empty. longMsg is checked first, so it wins
        // over ucs2Msg.
        String temp = new String();
        if (longMsg) {
            temp = new String();
        } else if (ucs2Msg) {
            temp = msgUCS66;
        } else if (!binary) {
            temp = msg150;
        }
        // Adds the length mode to the title, e.g. "Enter text - short".
        if (longMsg) {
            message = message + " - long";
        } else {
            message = message + " - short";
        }
        // A default longer than 500 characters makes this constructor throw
        // IllegalArgumentException.
        msgBox = new TextBox(message, temp, 500, TextField.ANY);
        textBoxes.setElementAt(msgBox, MESSAGE);
        msgBox.addCommand(exitCommand);
        msgBox.addCommand(acceptCommand);

        // Offers sendOnlyCommand when sendReceive is true and sendReceiveCommand otherwise. The
        // length command below offers the length opposite to longMsg.
        if (sendReceive) {
            msgBox.addCommand(sendOnlyCommand);
        } else {
            msgBox.addCommand(sendReceiveCommand);
        }
        msgBox.addCommand(receiveOnlyCommand);
        msgBox.addCommand(startOverCommand);

        if (longMsg) {
            msgBox.addCommand(shortMsgCommand);
        } else {
            msgBox.addCommand(longMsgCommand);
        }

        msgBox.setCommandListener(app);
        display.setCurrent(msgBox);
    }

    public void waitPrompt(String message, String body) {
        // A body longer than 200 characters makes this constructor throw IllegalArgumentException.
        waitBox = new TextBox(message, body, 200, TextField.ANY);
        textBoxes.setElementAt(waitBox, WAIT_PROMPT);
        waitBox.addCommand(exitCommand);
        waitBox.addCommand(acceptCommand);
        waitBox.addCommand(startOverCommand);
        waitBox.setCommandListener(app);
        display.setCurrent(waitBox);
    }

    public void showReceivedMessage(String message,
                                      boolean longMsg) {
        // Room for 500 characters, or for the whole message when it is longer.
        receiveBox = new TextBox("Received Message!", message, Math.max(500, message.length()), TextField.ANY);
        textBoxes.setElementAt(receiveBox, REC_MSG);
        receiveBox.addCommand(exitCommand);
        receiveBox.addCommand(acceptCommand);
        receiveBox.addCommand(startOverCommand);

        // As in the other prompts, the command offered switches to the length opposite to longMsg.
        if (longMsg) {
            receiveBox.addCommand(shortMsgCommand);
        } else {
            receiveBox.addCommand(longMsgCommand);
        }

        receiveBox.setCommandListener(app);
        display.setCurrent(receiveBox);
    }

    private void printDbgOutput(String message) {
        System.out.println("** WMATEST:  " + message);
        System.out.flush();
    }
}
