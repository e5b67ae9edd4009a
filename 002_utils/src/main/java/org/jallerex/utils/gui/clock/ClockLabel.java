/*
 * Label that animates a clock by cycling through twelve icons, in a 16- or 32-pixel set, every 500
 * ms. The icons are loaded once for all instances, and the timer runs only while the label is
 * shown.
 */
package org.jallerex.utils.gui.clock;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.Timer;

import org.jallerex.utils.lang.ResourceManager;

public class ClockLabel extends JLabel {
    private static Icon[] smallIcons = new Icon[12];
    private static Icon[] largeIcons = new Icon[12];
    /**
     * Indexed by the SMALL or LARGE constant, so size must be 0 or 1, or icon lookups throw.
     */
    private static Icon[][] icons = {smallIcons, largeIcons};
    private Timer timer;
    private int phase = 0;
    
    public static final int SMALL = 0;
    public static final int LARGE = 1;
    private int size;
    
    static {
        loadImages();
    }

    public ClockLabel(int size) {
        timer = new Timer(500, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tick();
            }
        });
        this.size = size;
        setIcon();
    }

    protected void tick() {
        // Wraps after the last frame, so twelve 500 ms ticks make one full turn of six seconds.
        phase = (phase + 1) % icons[size].length;
        setIcon();
        repaint();
    }

    private void setIcon() {
        setIcon(icons[size][phase]);
    }

    @Override
    public void addNotify() {
        // The timer starts when the label is added to a displayable parent and stops when it is
        // removed.
        timer.start();
        super.addNotify();
    }
    
    @Override
    public void removeNotify() {
        timer.stop();
        super.removeNotify();
    }
    
    private static void loadImages() {
        for (int i = 0; i < smallIcons.length; i++) {
            // Frame names are zero-padded to two digits, giving "clock16_00.png" through
            // "clock16_11.png".
            smallIcons[i] = ResourceManager.getIcon("clock16_" + new DecimalFormat("00").format(i) + ".png", ClockLabel.class);
            largeIcons[i] = ResourceManager.getIcon("clock32_" + new DecimalFormat("00").format(i) + ".png", ClockLabel.class);
        }
    }

    public static int getSmallIconCount() {
        return smallIcons.length;
    }

    public static Icon getSmallIcon(int index) {
        return smallIcons[index];
    }

    /**
     * Sizes the label to exactly fit the current frame's icon.
     */
    public void setSize() {
        final Icon icon = icons[size][phase];
        setSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
    }
    

}
