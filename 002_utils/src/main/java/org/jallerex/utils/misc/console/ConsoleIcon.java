/*
 * Shows a status label whose icon reflects recent console traffic: an error icon for 10 seconds
 * after error output, a message icon for 5 seconds after ordinary output, and the plain icon
 * otherwise. It registers a ConsoleListener only if ConsoleDialog was initialized before this
 * label is built. A left double-click opens that dialog. A one-second one-shot timer keeps
 * re-running updateIcon until the icon falls back to plain.
 */
package org.jallerex.utils.misc.console;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.Timer;

import org.jallerex.utils.lang.BooleanGauge;
import org.jallerex.utils.lang.ResourceManager;

public class ConsoleIcon extends JLabel{
    private static final long ERROR_DURATION = 10 * 1000L;
    private static final long MESSAGE_DURATION = 5 * 1000L;
    private static enum Icon {
        console, consoleOut, consoleError;
        private javax.swing.Icon icon;
        public javax.swing.Icon getIcon() {
            if(icon == null)
                icon = ResourceManager.getIcon(toString() + ".png", getClass());
            return icon;
        }
    }
    private Icon icon;
    protected long lastError;
    protected long lastMessage;
    private Timer timer = new Timer(1000, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            updateIcon();
        }
    });
    public ConsoleIcon() {
        timer.setRepeats(false);
        setIcon(Icon.console);
        setToolTipText("System Console");
        ConsoleDialog cview = ConsoleDialog.getInstance();
        if(cview != null) {
            cview.addConsoleListener(new ConsoleListener() {
                // Runs on whichever thread printed the line, because the component's addLine calls
                // it.
                public void messageAdded(String text, boolean error) {
                    if(error)
                        lastError = System.currentTimeMillis();
                    else
                        lastMessage = System.currentTimeMillis();
                    updateIcon();
                    timer.start();
                }
            });
        }
        addMouseListener(new MouseAdapter() {
            @Override public void mouseClicked(MouseEvent e) {
                if(e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() > 1) {
                    if(ConsoleDialog.getInstance() != null)
                        ConsoleDialog.getInstance().setVisible(true);
                }
            }
        });
    }
    private BooleanGauge updateLock = new BooleanGauge();
    protected synchronized void updateIcon() {
        if(updateLock.set())
            return;
        long now = System.currentTimeMillis();
        // Errors win over messages. Example: an error at t=0 and a message at t=7 s show the error
        // icon at 8 s, the message icon at 11 s (11-7 < 5) and the plain icon from 12 s on.
        if(now - lastError < ERROR_DURATION)
            setIcon(Icon.consoleError);
        else if(now - lastMessage < MESSAGE_DURATION)
            setIcon(Icon.consoleOut);
        else
            setIcon(Icon.console);
        // setIcon has just updated the field, so while a non-plain icon shows, the timer is
        // rearmed to check again.
        if(icon != Icon.console)
            timer.start();
        updateLock.reset();
    }
    private void setIcon(Icon icon) {
        // Avoids fetching and resetting the Swing icon when the state is unchanged.
        if(this.icon == icon)
            return;
        this.icon = icon;
        super.setIcon(icon.getIcon());
    }
}
