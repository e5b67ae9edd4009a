/*
 * Startup runs in a fixed order: it sets the Swing look and feel, builds an OptionsCache on
 * ".options.xml", runs Proxy.detectWinamp, then shows the main window. Any Throwable, errors
 * included, goes to ProgressDialog with no parent window.
 */
package jmgr;

import jmgr.gui.MainWindow;
import jmgr.winamp.Proxy;

import org.jallerex.utils.gui.progress.ProgressDialog;
import org.jallerex.utils.lang.OptionsCache;
import org.jallerex.utils.swing.MySwingUtils;

public class JingleManagerMain {
    public static void main(String[] args) {
        try {
            MySwingUtils.initLookAndFeel();
            new OptionsCache(".options.xml");
            Proxy.detectWinamp();
            new MainWindow().setVisible(true);
        } catch (Throwable e) {
            ProgressDialog.reportException(null, e);
        }
    }
}
