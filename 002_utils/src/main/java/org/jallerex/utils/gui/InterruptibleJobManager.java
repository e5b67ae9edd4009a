/*
 * Runs one registered job at a time on a low-priority background thread, disabling the start
 * buttons and enabling the stop button while it runs. Starting a job first asks any running job to
 * stop and waits for its thread to finish, so two jobs never overlap. The stop button only sets a
 * flag; jobs poll isInterruptReq and may throw Interrupt to end early.
 */
package org.jallerex.utils.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;

import org.jallerex.utils.lang.ArrayUtils;
import org.jallerex.utils.lang.LowPriorityThread;

public class InterruptibleJobManager {
    /**
     * volatile so the job thread sees a request set from the stop button's handler without taking
     * the lock.
     */
    private volatile boolean interruptReq;
    private LowPriorityThread thread;
    private AbstractButton stopButton;
    private AbstractButton[] startButtons;
    private Runnable[] jobs;
    
    private synchronized void interrupt() {
        interruptReq = true;
    }

    public static class Interrupt extends RuntimeException {
    }
    
    private synchronized void interruptSync() {
        interrupt();
        if (thread != null)
            try {
                // wait releases the monitor, so searchTerminated on the job thread can take it,
                // clear thread and notify this waiter.
                wait();
            } catch (InterruptedException e) {
            }
        interruptReq = false;
    }
    
    public boolean isInterruptReq() {
        return interruptReq;
    }

    /**
     * Buttons and jobs are kept in parallel arrays, so the index passed to start(int) is a job's
     * registration order; a null button also drops its job, which keeps the arrays aligned.
     */
    public void addJob(JButton button, Runnable job) {
        if (button == null)
            return;
        startButtons = ArrayUtils.addValue(startButtons, button, AbstractButton.class);
        jobs = ArrayUtils.addValue(jobs, job, Runnable.class);
    }
    
    public void start() {
        start(0);
    }
    
    public synchronized void start(final int index) {
        interruptSync();
        thread = new LowPriorityThread("Job") {
            @Override
            public void run() {
                try {
                    // An Interrupt thrown by the job is swallowed, and the finally block restores
                    // the buttons and wakes any waiting starter on every exit path.
                    jobs[index].run();
                } catch (Interrupt interrupt) {
                } finally {
                    searchTerminated();
                }
            }
        };
        enableButtons(false);
        thread.start();
    }

    private void enableButtons(boolean start) {
        stopButton.setEnabled(!start);
        for (AbstractButton button: startButtons)
            button.setEnabled(start);
    }

    private synchronized void searchTerminated() {
        thread = null;
        interruptReq = false;
        enableButtons(true);
        notifyAll();
    }

    public AbstractButton createStopButton() {
        stopButton = new JButton(new AbstractAction("Stop") {
            public void actionPerformed(ActionEvent e) {
                interrupt();
            };
        });
        stopButton.setEnabled(false);
        return stopButton;
    }
    
}
