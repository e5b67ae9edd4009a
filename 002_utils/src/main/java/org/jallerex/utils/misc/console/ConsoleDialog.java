/*
 * Builds one dialog that takes over System.out and System.err and shows everything written to them
 * in a scrolling StreamEchoComponent, with Clear and Close buttons. initialize() must run before
 * getInstance() returns anything but null. From construction on, both standard streams are decoded
 * as UTF-8 into the component instead of reaching their previous targets. Listener registration
 * passes through to the component, and main shows the expected order: initialize, show, then
 * print.
 */
package org.jallerex.utils.misc.console;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JScrollPane;

import org.jallerex.utils.lang.Exceptions;
import org.jallerex.utils.lang.RuntimeUtils;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.swing.LowButton;
import org.jallerex.utils.swing.MyDialog;

/**
 * A dialog that redirects standard output and displays it on the screen.
 */
public class ConsoleDialog extends JDialog {
    /**
     * Initialization is also skipped when the "org.jallerex.utils.guiConsole" property is "false".
     */
    private static final boolean ENABLED = true;
    /**
     * Method to retrieve the singleton instance of this dialog.
     * @return The singleton instance or null if the console was not
     * initialized.
     */
    public static ConsoleDialog getInstance() {
        // Stays null until initialize() has run without being switched off by the flag or the
        // property.
        return instance;
    }
    /**
     * Method to initialize the singleton instance.
     */
    public static void initialize() {
        if(!ENABLED)
            return;
        if("false".equals(RuntimeUtils.getProperty("org.jallerex.utils.guiConsole")))
            return;
        // Each call builds a new dialog, and since the constructor redirects the standard streams,
        // the newest dialog is the one that receives output.
        instance = new ConsoleDialog();
    }
    private static ConsoleDialog instance;
    private StreamEchoComponent linesDisplay;
    /**
     * Constructor. Use {@link ConsoleDialog#getInstance()} to retrieve the instance.
     * @see #getInstance()
     * @see #initialize()
     */
    public ConsoleDialog() {
        setTitle("Console");
        // Disposing only releases the window; the instance stays registered and keeps capturing
        // output, so setVisible(true) can show it again.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(800, 600);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(linesDisplay = new StreamEchoComponent()),
                "Center");
        // The button row goes into the "Last" (page end) region of the BorderLayout, below the
        // scrolling list.
        getContentPane().add(MyDialog.createButtonPanel(
                new LowButton(new AbstractAction("Clear") {
                    public void actionPerformed(ActionEvent e) {
                       clear();
                    }
                }),
                new LowButton(new AbstractAction("Close") {
                    public void actionPerformed(ActionEvent e) {
                        dispose();
                    }
                })), "Last");
    try {
    // Both streams autoflush and encode as UTF-8, matching the UTF-8 decoder inside ConsoleStream;
    // only the error stream is flagged, so its lines paint red.
    System.setOut(new PrintStream(linesDisplay.new ConsoleStream(false), true,
            StringUtils.UTF8.toString()));
    System.setErr(new PrintStream(linesDisplay.new ConsoleStream(true), true,
            StringUtils.UTF8.toString()));
    } catch(UnsupportedEncodingException e1) {
        throw Exceptions.wrap(e1);
    }
    }

    protected void clear() {
        linesDisplay.clear();
    }

    public void setVisible(boolean b) {
        // Scrolling first makes the dialog open on the newest lines.
        linesDisplay.scrollToBottom();
        super.setVisible(b);
    }
    public void addConsoleListener(ConsoleListener listener) {
        linesDisplay.addConsoleListener(listener);
    }
    public void removeConsoleListener(ConsoleListener listener) {
        linesDisplay.removeConsoleListener(listener);
    }
    public static void main(String[] args) {
        initialize();
        getInstance().setVisible(true);
        System.out.println("message");
        System.out.println("message");
        try {
            throw new IOException("IOException");
        } catch(IOException e) {
        // The stack trace goes through the redirected System.err, so it appears in red.
        e.printStackTrace();
        System.err.println("error");
        }
    }
}
