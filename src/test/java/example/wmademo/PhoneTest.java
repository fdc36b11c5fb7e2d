package example.wmademo;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts WmaMsgTest as MicroEmulator's headless host does and acts on its screens as a user does.
 * Each test class runs in a JVM of its own (see pom.xml), so each starts the MIDlet once.
 */
public abstract class PhoneTest implements WmaMsgData {

    /**
     * Milliseconds each await allows before failing the test.
     */
    static final long TIME_LIMIT = 10000;

    static WmaMsgTest midlet;
    /** Each screen as it became current: its title (Alert for an alert), a newline, its text. */
    static final Vector shown = new Vector();
    /**
     * Guarded by its own lock, as the MIDlet's threads write it while tests read it.
     */
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Sizes of shown and printed when the last command was posted; screen, alert and printed look
     * only past them.
     */
    static int shownMark, printedMark;

    @BeforeClass
    public static void startMidlet() throws Exception {
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                synchronized (printed) {
                    printed.write(b);
                }
                console.write(b);
            }
        }, true));
        // The system class loader makes the MIDlet the same WmaMsgTest class that the cast below
        // and the tests use.
        Headless.main(new String[] { "--usesystemclassloader", WmaMsgTest.class.getName() });
        midlet = (WmaMsgTest) MIDletBridge.getCurrentMIDlet();
        // Polls every 2 ms, as a screen may be up only briefly; a screen repeated back to back is
        // recorded once.
        Thread watcher = new Thread() {
            public void run() {
                // Ends once the MIDlet is destroyed and its context is gone.
                while (MIDletBridge.getMIDletContext(midlet) != null) {
                    String screen = describe(Display.getDisplay(midlet).getCurrent());
                    if (screen != null && (shown.isEmpty() || !screen.equals(shown.lastElement()))) {
                        shown.addElement(screen);
                    }
                    try {
                        Thread.sleep(2);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        watcher.setDaemon(true);
        watcher.start();
    }

    static String describe(Displayable d) {
        if (d instanceof Alert) {
            return "Alert\n" + ((Alert) d).getString();
        }
        // Null for any other displayable, which the watcher skips.
        return (d instanceof TextBox) ? d.getTitle() + "\n" + ((TextBox) d).getString() : null;
    }

    interface Condition {
        boolean holds();
    }

    static void await(String what, Condition condition) {
        long end = System.currentTimeMillis() + TIME_LIMIT;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                // Lists what came up instead, to show where the MIDlet went.
                fail("Timed out waiting for " + what + "; shown since the last command: "
                     + shown.subList(Math.min(shownMark, shown.size()), shown.size()));
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                fail("Interrupted");
            }
        }
    }

    /**
     * True only when the first thread found in WmaMsgTest.run is WAITING in Object.wait, i.e. idle
     * for a command; a timed wait does not count.
     */
    static boolean workerWaiting() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            StackTraceElement[] stack = t.getStackTrace();
            for (int i = 0; i < stack.length; i++) {
                if (stack[i].getClassName().equals(WmaMsgTest.class.getName())
                    && stack[i].getMethodName().equals("run")) {
                    return t.getState() == Thread.State.WAITING && i > 0
                        && stack[i - 1].getClassName().equals("java.lang.Object");
                }
            }
        }
        return false;
    }

    /**
     * Waits, as a user waits, until a box is up, the worker waits for a command and the screen
     * has been seen, then gives that box.
     */
    static TextBox box() {
        await("a box and an idle worker", new Condition() {
            public boolean holds() {
                Displayable d = Display.getDisplay(midlet).getCurrent();
                // The box must already be recorded so it stays before the mark that press sets,
                // and screen() cannot take it for one shown after the command.
                return d instanceof TextBox && workerWaiting()
                    && !shown.isEmpty() && describe(d).equals(shown.lastElement());
            }
        });
        return (TextBox) Display.getDisplay(midlet).getCurrent();
    }

    static void type(String text) {
        box().setString(text);
    }

    /**
     * Posts the command on the box that is up and, but for Exit, which the MIDlet handles on the
     * caller's thread, waits until the worker has acted on it.
     */
    static void press(Command command) {
        TextBox box = box();
        shownMark = shown.size();
        synchronized (printed) {
            printedMark = printed.toString().length();
        }
        // One more "Waiting for command" means the worker has acted on this command and waits
        // again.
        final int taken = commandsTaken();
        midlet.commandAction(command, box);
        if (command != exitCommand) {
            await("the worker to act on " + command.getLabel(), new Condition() {
                public boolean holds() {
                    return commandsTaken() > taken;
                }
            });
        }
    }

    static int commandsTaken() {
        synchronized (printed) {
            // The -1 limit keeps trailing empty strings, so the count is occurrences plus one even
            // when the text ends with one: "a Waiting for command" gives 2.
            return printed.toString().split("Waiting for command", -1).length;
        }
    }

    /** Waits until a screen with this title has been shown since the last command; gives its text. */
    static String screen(final String title) {
        final String[] text = new String[1];
        await("screen " + title, new Condition() {
            public boolean holds() {
                for (int i = shownMark; i < shown.size(); i++) {
                    String screen = (String) shown.elementAt(i);
                    // The newline stops a title matching a longer one, as "New conn 1" against
                    // "New conn 10".
                    if (screen.startsWith(title + "\n")) {
                        text[0] = screen.substring(title.length() + 1);
                        return true;
                    }
                }
                return false;
            }
        });
        return text[0];
    }

    static void alert(String text) {
        final String screen = "Alert\n" + text;
        await("alert " + text, new Condition() {
            public boolean holds() {
                // Exact match on the whole alert text, only past the mark.
                return shown.indexOf(screen, shownMark) >= 0;
            }
        });
    }

    /** Waits until the MIDlet has printed this since the last command. */
    static void printed(final String text) {
        await("output " + text, new Condition() {
            public boolean holds() {
                return printedSince().indexOf(text) >= 0;
            }
        });
    }

    static String printedSince() {
        synchronized (printed) {
            return printed.toString().substring(printedMark);
        }
    }

    /** Opens the first connection on the default addresses, ending on its message box. */
    static void openDefaultConnection() {
        press(acceptCommand);
        screen("New send 1");
        press(acceptCommand);
        alert("Connection 1 Created");
        screen("Conn 1 Msg - short");
    }

    /** Opens the first connection Receive Only from the server box and waits on it. */
    static void waitOnReceiveOnlyConnection() {
        press(receiveOnlyCommand);
        alert("Receive Only");
        press(acceptCommand);
        alert("Connection 1 Created");
        press(acceptCommand);
        screen("Waiting for Receive");
    }
}
