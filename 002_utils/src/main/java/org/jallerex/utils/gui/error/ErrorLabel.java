/*
 * Read-only styled text pane that shows one message, preceded by an icon for its severity. With a
 * positive delay, messages wait on a timer, and only the most recent pending one is shown when it
 * fires. Repeated identical messages are ignored, and a null message or NONE clears the text at
 * once.
 */
package org.jallerex.utils.gui.error;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTextPane;
import javax.swing.Timer;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import org.jallerex.utils.algorithms.DefaultComparator;
import org.jallerex.utils.lang.ResourceManager;

@SuppressWarnings("serial")
public class ErrorLabel extends JTextPane {

    private int delay;

    /**
     * Indexed by Severity ordinal; the NONE slot stays null, and so does its style name.
     */
    private static final Icon[] icons = new Icon[4]; 
    private static final String[] styleNames = new String[4];

    private Timer timer;

    private String lastMessage;

    private static class DelayedValue {
        private Severity severity;
        private String message;

        public DelayedValue(String message, Severity severity) {
            this.severity = severity;
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        public Severity getSeverity() {
            return severity;
        }

    }

    /**
     * The pending message; each new one replaces it, so intermediate messages are never shown.
     */
    DelayedValue delayedValue;

    static {
        icons[Severity.INFO.ordinal()] = ResourceManager.getIcon("info.png", ErrorLabel.class);
        icons[Severity.WARNING.ordinal()] = ResourceManager.getIcon("warning.png", ErrorLabel.class);
        icons[Severity.ERROR.ordinal()] = ResourceManager.getIcon("error.png", ErrorLabel.class);
        styleNames[Severity.INFO.ordinal()] = "error";
        styleNames[Severity.WARNING.ordinal()] = "warning";
        styleNames[Severity.ERROR.ordinal()] = "info";
    }

    public ErrorLabel() {
        super();
        setDoubleBuffered(true);
        setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        setEditable(false);
        addStylesToDocument(getStyledDocument());
        // Sets lastMessage to a non-null value, so a later null message is not treated as a
        // repeat.
        setErrorText(" ", Severity.NONE);
        setFocusable(false);
        setOpaque(false);
    }

    /**
     * Must be called before messages are sent with a positive delay, because it creates the timer
     * that setErrorText starts; the timer repeats until it finds a pending value.
     */
    public void setDelay(int value) {
        delay = value;
        if (timer != null)
            timer.stop();
        timer = new Timer(value, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (delayedValue != null) {
                    setErrorTextImpl(delayedValue.getMessage(), delayedValue.getSeverity());
                    delayedValue = null;
                    timer.stop();
                }
            }
        });
    }
    
    @Override
    public void addNotify() {
        // Resumes a pending message that was cut off when the label was removed.
        if (delayedValue!=null && timer!=null)
            timer.start();
        super.addNotify();
    }
    
    @Override
    public void removeNotify() {
        if (timer!=null)
            timer.stop();
        super.removeNotify();
    }

    public static Icon getErrorIcon() {
        return icons[Severity.ERROR.ordinal()];
    }

    public static Icon getInfoIcon() {
        return icons[Severity.INFO.ordinal()];
    }

    public static Icon getIcon(Severity severity) {
        return icons[severity.ordinal()];
    }


    private void addStylesToDocument(StyledDocument doc) {
        //Initialize some styles.
        Style def = StyleContext.getDefaultStyleContext().
                getStyle(StyleContext.DEFAULT_STYLE);

        Style regular = doc.addStyle("regular", def);

        // Each severity style inherits "regular" and carries that severity's icon, so text
        // inserted in it is drawn as the icon.
        for (int i=0; i<styleNames.length; i++)
            if (styleNames[i]!=null) {
                Style s = doc.addStyle(styleNames[i], regular);
                StyleConstants.setIcon(s, icons[i]);
            }
    }

    public void resetErrorText() {
        reset();
    }
    
    public boolean setErrorText(String message) {
        return setErrorText(message, Severity.ERROR);
    }

    public boolean setErrorText(String message, Severity severity) {
        // Only the text is compared, so the same message sent with a different severity returns
        // false and leaves the display unchanged.
        if (DefaultComparator.equal(message, lastMessage))
            return false;
        lastMessage = message;
        // Clearing also discards any pending delayed message, so it cannot appear after the clear.
        if (message == null || severity == Severity.NONE) {
            delayedValue = null;
            reset();
        } else {
            if (delay >0) {
                delayedValue = new DelayedValue(message, severity);
                // The timer is not restarted when it is already running, so a steady stream of
                // messages still shows one every delay interval.
                if (!timer.isRunning())
                    timer.start();
            }
            else
                setErrorTextImpl(message, severity);
        }
        // True means the message differs from the previous one, whether it was shown now, queued,
        // or cleared.
        return true;
    }

    private void setErrorTextImpl(String message, Severity severity) {
        StyledDocument doc = getStyledDocument();
        try {
            doc.remove(0, doc.getLength());
            if (severity != Severity.NONE) {
                // A single space in the severity's style renders as its icon; the message then
                // follows after two spaces in the regular style.
                doc.insertString(doc.getLength(), " ", doc.getStyle(styleNames[severity.ordinal()]));
            }
            
            doc.insertString(doc.getLength(), "  " + message, doc.getStyle("regular"));
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }

    public void reset() {
        StyledDocument doc = getStyledDocument();
        try {
            doc.remove(0, doc.getLength());
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }

}
