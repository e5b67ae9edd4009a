package org.jallerex.utils.gui.error;

import java.util.ArrayList;

import org.jallerex.utils.lang.BooleanGauge;

public class ErrorManager {

    ArrayList<ErrorPanel> panels = new ArrayList<ErrorPanel>();
    private ErrorLabel label;
    private Severity severity = Severity.NONE;
    private ArrayList<StateChangedListener> listeners = new ArrayList<StateChangedListener>();
    
    public ErrorPanel createPanel(ErrorManageable component) {
        ErrorPanel panel = new ErrorPanel(component);
        panels.add(panel);
        return panel;
    }
    
    public ErrorLabel createLabel() {
        return label = new ErrorLabel();
    }
    
    /**
     * updateMessage is called on every panel, but only the first panel with a message sets the
     * label, so earlier panels take precedence. Listeners fire when the label text or the worst
     * severity changed.
     */
    public void updateComponents() {
        BooleanGauge labelSet = new BooleanGauge(false);
        boolean changed = false;
        for (ErrorPanel panel: panels) {
            String message = panel.updateMessage();
            if (message != null && label != null && !labelSet.set())
                changed = label.setErrorText(message, panel.getSeverity());
        }
        // No panel had a message, so the label is cleared.
        if (!labelSet.getValue() && label != null)
            changed = label.setErrorText(null);
        // The severity is stored before firing, as listeners may call back into this method.
        Severity worst = getSeverity();
        if (worst != severity) {
            severity = worst;
            changed = true;
        }
        if (changed)
            fireStateChanged();
    }

    private void fireStateChanged() {
        for (StateChangedListener l: listeners)
            l.stateChanged();
    }
    
    public void addStateChangedListener(StateChangedListener l) {
        listeners.add(l);
    }

    public void removeStateChangedListener(StateChangedListener l) {
        listeners.remove(l);
    }

    /**
     * Returns the first panel's message in creation order, or null when none has one.
     */
    public String getMessage() {
        for (ErrorPanel panel: panels) {
            String message = panel.getMessage();
            if (message != null)
                return message;
        }
        return null;
    }
    
    /**
     * Relies on declaration order NONE < INFO < WARNING < ERROR. With no panels the result is
     * NONE.
     */
    public Severity getSeverity() {
        Severity worst = Severity.NONE;
        for (ErrorPanel panel: panels) {
            Severity sev = panel.getSeverity();
            if (sev.ordinal() > worst.ordinal())
                worst = sev;
        }
        return worst;
    }
}
