package org.jallerex.utils.gui.error;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Holds a validated component with an icon beside it that shows the component's severity, and the
 * message as its tooltip.
 */
@SuppressWarnings("serial")
public class ErrorPanel extends JPanel {

    private ErrorManageable component;
    private JLabel iconLabel = new JLabel();
    private String message;
    private Severity severity = Severity.NONE;

    public ErrorPanel(ErrorManageable component) {
        super(new BorderLayout(4, 0));
        this.component = component;
        add((Component) component, BorderLayout.CENTER);
        add(iconLabel, BorderLayout.LINE_END);
    }

    /**
     * Reads the component's message and severity again and shows them. Returns the message.
     */
    public String updateMessage() {
        message = component.getMessage();
        severity = message == null ? Severity.NONE : component.getSeverity();
        if (severity == null)
            severity = Severity.NONE;
        iconLabel.setIcon(ErrorLabel.getIcon(severity));
        iconLabel.setToolTipText(message);
        return message;
    }

    public String getMessage() {
        return message;
    }

    public Severity getSeverity() {
        return severity;
    }
}
