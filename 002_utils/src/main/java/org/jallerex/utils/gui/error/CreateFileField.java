/*
 * Text field for a file path that the program will create. It rechecks the path 100 ms after
 * typing stops and tells its ErrorManager to refresh.
 */
package org.jallerex.utils.gui.error;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Timer;
import javax.swing.event.DocumentEvent;

import org.jallerex.utils.swing.MySwingUtils;
import org.jallerex.utils.swing.MyTextField;
import org.jallerex.utils.swing.SimpleDocumentAdapter;

@SuppressWarnings("serial")
public class CreateFileField extends MyTextField implements ErrorManageable {

    private String message;
    private Timer timer;
    private ErrorManager manager;
    private Severity severity;
    
    /**
     * Leaves manager and timer null, so no validation runs; removeNotify checks for this.
     */
    public CreateFileField() {
    }
    
    public CreateFileField(ErrorManager manager) {
        this(manager, null);
    }

    public CreateFileField(ErrorManager manager, String value) {
        super(value);
        this.manager = manager;
        this.timer = new Timer(100, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                update();
            }
        });
        // One-shot timer that every edit restarts, so a burst of keystrokes yields a single check
        // after the last one.
        timer.setRepeats(false);
        getDocument().addDocumentListener(new SimpleDocumentAdapter() {
            @Override
            public void update(DocumentEvent e) {
                timer.restart();
            }
        });
        // Validates the initial value once, even if the user never edits it.
        timer.start();
    }
    
    @Override
    public void removeNotify() {
        super.removeNotify();
        if (timer != null)
            timer.stop();
    }
    
    protected void update() {
        File f = new File(getText());
        // Whitespace-only text counts as empty; a path naming an existing directory is an error,
        // while an existing file only warns that it will be replaced.
        if (getText().trim().length() == 0) {
            message ="No file specified";
            severity = Severity.ERROR;
        }
        else if (f.isFile()) {
            message = "File already exists";
            severity = Severity.WARNING;
        }
        else if (f.isDirectory()) {
            message = "Directory already exists";
            severity = Severity.ERROR;
        }
        else {
            message = null;
            severity = Severity.NONE;
        }
        // The manager re-reads every panel, so it is told only after message and severity are both
        // set.
        MySwingUtils.invokeInAwt(new Runnable() {
            public void run() {
                manager.updateComponents();
            }
        });
    }
    
    /**
     * Null until the first timed check has run.
     */
    public Severity getSeverity() {
        return severity;
    }

    public String getMessage() {
        return message;
    }
}
