/*
 * A modal Swing dialog that shows how far a tree of weighted jobs has progressed, with elapsed and
 * estimated time, and collects error, warning and info messages, optionally copying them to a
 * timestamped log file. A worker thread reports work through setProgress or increment; the
 * JobModel then notifies the listener, and updateProgressAsync redraws the bars on the event
 * dispatch thread. A one-second Swing timer refreshes the time labels. Pressing Stop sets a flag
 * that makes the worker's next signalInterrupt, setProgress or increment call throw
 * InterruptException. dispose shows any pending exception and the collected messages, then closes
 * the log; static helpers run a job on a separate thread while a modal indicator is visible.
 */
package org.jallerex.utils.gui.progress;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import org.jallerex.utils.concurrent.GaugeTimer;
import org.jallerex.utils.gui.clock.ClockLabel;
import org.jallerex.utils.gui.error.ErrorLabel;
import org.jallerex.utils.gui.error.Severity;
import org.jallerex.utils.lang.Exceptions;
import org.jallerex.utils.lang.IErrorProcessor;
import org.jallerex.utils.lang.LowPriorityThread;
import org.jallerex.utils.lang.PathUtils;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.math.MathUtils;
import org.jallerex.utils.swing.CenterPanel;
import org.jallerex.utils.swing.LeftPanel;
import org.jallerex.utils.swing.ModalBlock;
import org.jallerex.utils.swing.MyDialog;
import org.jallerex.utils.swing.MySwingUtils;
import org.jallerex.utils.text.Format;

public class ProgressDialog extends MyDialog implements IErrorProcessor {

	private JButton button;
	private JLabel labelTitle;
	private JProgressBar progress;
	private JProgressBar subProgress;
	private JLabel subTitle;

	/**
	 * Set once in init and never reset, so elapsed time and all estimates count from construction
	 * rather than from when the dialog is shown.
	 */
	private long beginDate;

	private Timer timer;

	private JLabel elapsed;

	private JLabel remaining;

	private JLabel total;

	private PrintWriter logFile;

	private JobModel model;

	/**
	 * addLogItem flushes the log file only when this gauge reports expiry, so busy logging does
	 * not flush on every line.
	 */
	private GaugeTimer logGauge = new GaugeTimer(1000);
	
	/**
	 * Set only by setInterrupted and never cleared; signalInterrupt and increment turn it into an
	 * InterruptException on the worker thread.
	 */
	private boolean interrupted = false;

	private ErrorLabel errors;

	private ErrorLabel warnings;
	private ErrorLabel infoMessages;

	/**
	 * These counters drive the label texts and the summary in reportErrors, which resets them to
	 * zero after showing it.
	 */
	private int errorCount = 0;
	private int warningCount = 0;
	private int messageCount = 0;

	private ArrayList<Message> messages = new ArrayList<>();

	private Window frame;

	/**
	 * Registered with whichever model setModel installs; both callbacks lead to
	 * updateProgressAsync, which is the only path from model events to the bars.
	 */
	JobModelListener listener = new JobModelListener() {
		public void modelChanged(JobModel model) {
			ProgressDialog.this.modelChanged(model);
		}

		public void progressChanged(JobModel model) {
			ProgressDialog.this.progressChanged(model);
		}
	};

	/**
	 * Starting at -1 makes the first update always set the bar; after that setValue is called only
	 * when the rounded percentage changes.
	 */
	private int oldValue = -1;

	private int oldSubValue = -1;

	private Throwable exception;

	/**
	 * Maximum of the main bar once it becomes determinate, and the size of the single job
	 * installed by init.
	 */
	private static final int RESOLUTION = 100;

	/**
	 * Start of the current log group: log lines are stamped with the time since this moment, and
	 * closeLogGroup prints the group's total duration from it.
	 */
	private Date logDate;

	/**
	 * The sub bar is shown only while the current job has a parent, that is, while a nested job
	 * runs; with no model it is hidden, and the dialog is repacked only when visibility actually
	 * changes.
	 */
	private void checkSubprogressVisibility() {
		boolean structured = model != null && model.getCurrentJob().getParent() != null;
		if (subProgress.isVisible() != structured) {
			subProgress.setVisible(structured);
			packAndResize();
		}
	}

	public void nextJob() {
		model.nextJob();
	}

	/**
	 * Sums weight times size over the whole job tree, e.g. a root of size 0 with children (weight
	 * 1, size 50) and (weight 2, size 25) gives 0 + 50 + 50 = 100.
	 */
	private double getEffectiveMaximum(Job root) {
		double max = root.getWeight() * root.getSize();
		Job[] subJobs = root.getSubJobs();
		if (subJobs != null) {
			for (int i = 0; i < subJobs.length; i++) {
				max += getEffectiveMaximum(subJobs[i]);
			}
			return max;
		}
		return max;
	}

	/**
	 * Returns 1 with no model so that percentage and time estimates do not divide by zero.
	 */
	public double getEffectiveMaximum() {
		return model != null ? getEffectiveMaximum(model.getRootJob()) : 1;
	}

	/**
	 * Same recursion as the maximum but over work done; in the tree above, children at 50 and 10
	 * done give 50 + 2 * 10 = 70, shown as 70%.
	 */
	private double getEffectiveWorkDone(Job root) {
		double done = root.getWeight() * root.getWorkDone();
		Job[] subJobs = root.getSubJobs();
		if (subJobs != null) {
			for (int i = 0; i < subJobs.length; i++) {
				done += getEffectiveWorkDone(subJobs[i]);
			}
			return done;
		}
		return done;
	}

	public double getEffectiveWorkDone() {
		return model != null ? getEffectiveWorkDone(model.getRootJob()) : 0;
	}

	/**
	 * Changes the window title directly, bypassing the override below, which puts the text into
	 * the title label instead.
	 */
	public void setWindowTitle(String title) {
		super.setTitle(title);
	}
	
	/**
	 * Collapses whitespace before use. With a log open, a non-empty previous title has its group
	 * closed with its duration, the new title is written at offset zero, and a new group starts;
	 * the initial label text " " trims to empty, so the first title closes nothing.
	 */
	@Override
	public void setTitle(String title) {
		if (title != null) {
			title = StringUtils.consolidateWhitespaces(title);
		}
		if (logFile != null) {
			Date thisDate = new Date();
			if (logDate == null) {
				logDate = thisDate;
			}
			if (labelTitle.getText().trim().length() > 0) {
				closeLogGroup(thisDate);
			}
			logFile.println("    " + Format.formatTimeSpanHours(0) + " " + title); 
			logDate = thisDate;
		}
		labelTitle.setText(title);
	}

	private void closeLogGroup(Date thisDate) {
		logFile.println("    ========= " + Format.formatMillis(thisDate.getTime() - logDate.getTime()) + "s =========");
		logFile.println();
	}

	public void setSubTitle(String title) {
		subTitle.setText(title);
		addLogItem("   ", " " + title);
	}

	/**
	 * Formats with MessageFormat, e.g. ("File {0} of {1}", 3, 10) gives "File 3 of 10".
	 */
	public void setSubTitle(String title, Object... args) {
		setSubTitle(MessageFormat.format(title, args));
	}

	/**
	 * Writes the code, the time since the group start and the text; it relies on logDate, which
	 * setLogFile sets whenever logFile is non-null.
	 */
	private void addLogItem(String code, String title) {
		if (logFile != null) {
			logFile.println(code + " " + Format.formatTimeSpanHours(new Date().getTime() - logDate.getTime()) + " " + title);
			if (logGauge.expired()) {
				logFile.flush();
			}
		}
	}

	/**
	 * Polls every 10 ms and ignores interruption, so it returns only once the dialog is visible.
	 */
	@Override
	public void waitForVisible() {
		while (!isVisible()) {
			try {
				Thread.sleep(10);
			}
			catch (InterruptedException e) {
			}
		}
	}

	public ProgressDialog(Frame frame, String title) {
		super(frame);
		init(frame, title);
	}

	public ProgressDialog(String title) {
		init(null, title);
	}

	public ProgressDialog(Dialog dialog, String title) {
		super(dialog);
		init(dialog, title);
	}

	/**
	 * Prefers the nearest Dialog ancestor as owner, then the nearest Frame, and otherwise creates
	 * an ownerless dialog.
	 */
	public static ProgressDialog createDialog_2(Component component, String title) {
		Dialog dialog = MySwingUtils.getAncestorOfClass(component, Dialog.class);
		if (dialog != null) {
			return new ProgressDialog(dialog, title);
		}
		Frame frame = MySwingUtils.getAncestorOfClass(component, Frame.class);
		if (frame != null) {
			return new ProgressDialog(frame, title);
		}

		return new ProgressDialog(title);
	}

	/**
	 * Builds the layout top to bottom: labels, sub bar, main bar, time panel, Stop button. The
	 * main bar stays indeterminate until the first updateProgress, and the default one-job model
	 * is installed last, once every component exists.
	 */
	private void init(Window window, String title) {
		this.frame = window;
		setResizable(false);
		setModal(true);
		beginDate = System.currentTimeMillis();
		Container pane = this.getContentPane();
		pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));

		pane.add(createLabelPanel());
		pane.add(createVerticalGlue());

		pane.add(subProgress = new JProgressBar());
		pane.add(createVerticalGlue());

		pane.add(progress = new JProgressBar());

		subProgress.setVisible(false);
		subProgress.setStringPainted(true);
	    pane.add(createVerticalGlue());

		getContentPane().add(createTimePanel());
		pane.add(createVerticalGlue());

		pane.add(new CenterPanel(button = new JButton("Stop")));

		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setInterrupted();
			}
		});

		// Sets the window title; the overridden setTitle would write to the label and log instead.
		super.setTitle(title);
		progress.setIndeterminate(true);

		packAndResize();
		setModel(new OneJobModel(RESOLUTION));
	}

	private void modelChanged(JobModel model) {
		updateProgressAsync();
	}

	private void progressChanged(JobModel model) {
		updateProgressAsync();
	}

	/**
	 * Moves the listener from the old model to the new one; with null, model events no longer
	 * reach the bars.
	 */
	public void setModel(JobModel model) {
		if (this.model != null) {
			this.model.removeListener(listener);
		}
		this.model = model;
		if (this.model != null) {
			this.model.addListener(listener);
		}

		packAndResize();
	}

	public JobModel getModel() {
		return model;
	}

	/**
	 * The width is fixed at 300 and only the height follows the preferred size, so showing or
	 * hiding the sub bar changes only the height.
	 */
	private void packAndResize() {
		this.setSize(new Dimension(300, getPreferredSize().height));
		this.validate();
	}

	/**
	 * Stops the clock, returns the bar to indeterminate and detaches the model; the worker learns
	 * of the stop only at its next signalInterrupt check, which runs before setProgress touches
	 * the now null model.
	 */
	protected synchronized void setInterrupted() {
		timer.stop();
		interrupted = true;
		progress.setIndeterminate(true);
		setModel(null);
		checkSubprogressVisibility();
	}

	private Component createLabelPanel() {
		JPanel panel = new JPanel(new BorderLayout(20, 0));
		panel.add(new ClockLabel(1), BorderLayout.BEFORE_LINE_BEGINS);
		Box innerPanel = new Box(BoxLayout.Y_AXIS);
		panel.add(innerPanel, BorderLayout.CENTER);
		innerPanel.add(new LeftPanel(labelTitle = new JLabel(" ")));
		innerPanel.add(new LeftPanel(subTitle = new JLabel(" ")));
		Box errorPanel = new Box(BoxLayout.X_AXIS);
		innerPanel.add(errorPanel);
		errorPanel.add(errors = new ErrorLabel());
		errors.setDelay(500);
		errorPanel.add(warnings = new ErrorLabel());
		warnings.setDelay(500);
		errorPanel.add(infoMessages = new ErrorLabel());
		infoMessages.setDelay(500);
		return panel;
	}

	/**
	 * The timer is created once and restarted each time the dialog is realized; removeNotify stops
	 * it again.
	 */
	@Override
	public void addNotify() {
		super.addNotify();
		if (timer == null) {
			timer = new Timer(1000, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					onTimer();
				}
			});
		}
		timer.start();
	}

	/**
	 * Records the message for the final summary, updates the counter label and logs it with the
	 * "[!]" code; the warning and info variants below do the same with their own counters and
	 * codes.
	 */
	public void addError(String message) {
		messages.add(new Message(Severity.ERROR, message));
		errors.setErrorText(++errorCount + " error(s)", Severity.ERROR);
		addLogItem("[!]", message);
	}

	public void addWarning(String message) {
		messages.add(new Message(Severity.WARNING, message));
		warnings.setErrorText(++warningCount + " warning(s)", Severity.WARNING);
		addLogItem("[?]", message);
	}

	public void addMessage(String message) {
		messages.add(new Message(Severity.INFO, message));
		infoMessages.setErrorText(++messageCount + " info message(s)", Severity.INFO);
		addLogItem("[i]", message);
	}

	@Override
	public void removeNotify() {
		super.removeNotify();
		if (timer != null) {
			timer.stop();
		}
	}

	/**
	 * Runs on the event dispatch thread through the Swing timer. Total time is extrapolated
	 * linearly, e.g. 30 s elapsed with 25 of 100 done gives 120 s total and 90 s left; estimates
	 * appear only once the bar is determinate.
	 */
	protected synchronized void onTimer() {
		Date now = new Date();
		long elapsedMillis = now.getTime() - beginDate;

		elapsed.setText(formatTimeSpan(now));
		if (!progress.isIndeterminate()) {
			long totalMillis = MathUtils.lround(elapsedMillis * getEffectiveMaximum() / getEffectiveWorkDone());
			long remainingMillis = totalMillis - elapsedMillis;
			remaining.setText(Format.formatTimeSpanHours(remainingMillis));
			total.setText(Format.formatTimeSpanHours(totalMillis));

			updateProgressAsync();
		}
	}

	/**
	 * Same linear extrapolation as onTimer, usable from the worker thread.
	 */
	public synchronized long getRemainingMillis() {
		long elapsedMillis = System.currentTimeMillis() - beginDate;
		long totalMillis = MathUtils.lround(elapsedMillis * getEffectiveMaximum() / getEffectiveWorkDone());
		long remainingMillis = totalMillis - elapsedMillis;
		return remainingMillis;
	}

	public synchronized long getTotalMillis() {
		long elapsedMillis = System.currentTimeMillis() - beginDate;
		long totalMillis = MathUtils.lround(elapsedMillis * getEffectiveMaximum() / getEffectiveWorkDone());
		return totalMillis;
	}

	/**
	 * Captions go in the left column and values in the right; all values start near zero because
	 * beginDate was just set.
	 */
	private Component createTimePanel() {
		Box outerPanel = new Box(BoxLayout.X_AXIS);
		Box innerLeft = new Box(BoxLayout.Y_AXIS);
		Box innerRight = new Box(BoxLayout.Y_AXIS);

		outerPanel.add(innerLeft);
		outerPanel.add(Box.createHorizontalStrut(20));
		outerPanel.add(innerRight);

		Date now = new Date();

		innerLeft.add(new JLabel("Elapsed time: "));
		innerRight.add(elapsed = new JLabel(formatTimeSpan(now)));

		innerLeft.add(new JLabel("Estimated time left: "));
		innerRight.add(remaining = new JLabel(formatTimeSpan(now)));
		innerLeft.add(new JLabel("Estimated time total: "));
		innerRight.add(total = new JLabel(formatTimeSpan(now)));

		return outerPanel;
	}

	private String formatTimeSpan(Date date) {
		long span = date.getTime() - beginDate;
		return Format.formatTimeSpanHours(span);
	}

	/**
	 * Checks for a stop first, then stores an absolute amount of work done for the current job;
	 * the model's notification then redraws the bars.
	 */
	public synchronized void setProgress(long value) throws InterruptException {
		signalInterrupt();
		model.setWorkDone(model.getCurrentJob(), value);
	}

	/**
	 * Swing components are touched only on the event dispatch thread, so calls from the worker are
	 * queued with invokeLater.
	 */
	private void updateProgressAsync() {
		if (SwingUtilities.isEventDispatchThread()) {
			updateProgress();
		}
		else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					updateProgress();
				}
			});
		}
	}
	
	public void increment() throws InterruptException {
		increment(1);
	}
	
	/**
	 * Adds relative to the current job's work done, e.g. 40 done and increment(5) gives
	 * setProgress(45); with no model it does nothing.
	 */
	public void increment(int delta) throws InterruptException {
		if (interrupted) {
		    throw new InterruptException();
		}
		JobModel model = getModel();
		if (model != null) {
			setProgress(model.getCurrentJob().getWorkDone() + delta);
		}
	}

	/**
	 * The first call switches the bar to determinate with a painted percentage. The sub bar shows
	 * the current job alone, e.g. 3 of 12 done gives 25.
	 */
	private void updateProgress() {
		if (progress.isIndeterminate()) {
			progress.setIndeterminate(false);
			progress.setStringPainted(true);
			progress.setMaximum(RESOLUTION);
		}

		int value = MathUtils.round(getEffectiveWorkDone() * 100 / getEffectiveMaximum());
		if (value != oldValue) {
			progress.setValue(value);
			oldValue = value;
		}
		
		checkSubprogressVisibility();
		if (subProgress.isVisible()) {
			Job currentJob = model.getCurrentJob();
			value = MathUtils.round(currentJob.getWorkDone() * 100L / currentJob.getSize());
			if (value != oldSubValue) {
				subProgress.setValue(value);
				oldSubValue = value;
			}
		}
	}

	/**
	 * Worker code calls this at safe points to stop after the user pressed Stop.
	 */
	public void signalInterrupt() throws InterruptException {
		if (interrupted) {
			throw new InterruptException();
		}
	}

	/**
	 * Because the dialog is modal, setVisible blocks until it is hidden; the check afterwards
	 * reports a user stop to the caller.
	 */
	public void launch() throws InterruptException {
		setVisible(true);
		signalInterrupt();
	}

	/**
	 * The exception is shown by dispose, so one call both reports it and closes the dialog.
	 */
	public void signalException(Throwable e) {
		this.exception = e;
		dispose();
	}

	/**
	 * Shows the exception, then the message summary, then closes the window and the log with a
	 * final group duration; clearing the exception keeps a second dispose from showing it again.
	 */
	@Override
	public void dispose() {
		if (exception != null) {
			exception.printStackTrace();
			reportException();
			exception = null;
		}
		reportErrors();
		super.dispose();
		if (logFile != null) {
			closeLogGroup(new Date());
			logFile.close();
		}
	}

	/**
	 * Creates missing parent directories and writes UTF-8. On an I/O error the trace is printed
	 * and logFile stays null, so logging stays off. Call before setTitle for titles to reach the
	 * log.
	 */
	public void setLogFile(String fileName) {
		try {
			new File(PathUtils.getDir(fileName)).mkdirs();
			logDate = new Date();
			logFile = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileName), StringUtils.UTF8));
			logDate = new Date();
			logFile.println("Log file created " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(logDate));
			logFile.println();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void reportException() {
		reportException(frame, exception);
		if (logFile != null) {
			exception.printStackTrace(logFile);
		}
	}

	/**
	 * InterruptException, after unwrapping, is treated as a user stop and shown silently.
	 * Otherwise the stack trace is shown in a scroll pane capped at 750 by 600 pixels.
	 */
	public static void reportException(Component parent, Throwable exception) {
		exception = Exceptions.unwrap(exception);
		if (exception instanceof InterruptException) {
			return;
		}

		JTextArea pane = new JTextArea(StringUtils.getStackTrace(exception));
		pane.setFont(UIManager.getFont("Label.font"));
		pane.setEditable(true);
		pane.setOpaque(false);
		pane.setCaretPosition(0);
		pane.setLineWrap(false);
		exception.printStackTrace();
		JScrollPane scrollPane = new JScrollPane(pane);
		Dimension pref = pane.getPreferredSize();
		scrollPane.setPreferredSize(new Dimension(Math.min(pref.width + 20, 750), Math.min(pref.height + 20, 600)));
		JOptionPane.showMessageDialog(parent, new Object[] { "The following error occured:\n" + exception.getMessage() + "\nDetails:",
				scrollPane }, "Error", JOptionPane.ERROR_MESSAGE);
		exception = null;
	}

	/**
	 * The dialog title and icon follow the most severe kind present, e.g. 0 errors and 2 warnings
	 * give "Warnings".
	 */
	private void reportErrors() {
		if (errorCount + warningCount + messageCount > 0) {
			boolean errors = errorCount > 0;
			boolean warnings = warningCount > 0;
			JOptionPane.showMessageDialog(frame, new Object[] {
					MessageFormat.format("There were {0} error(s), {1} warning(s) and {2} information message(s) reported.", errorCount,
							warningCount, messageCount), createErrorsPane() }, errors ? "Errors" : warnings ? "Warnings" : "Information Messages",
					errors ? JOptionPane.ERROR_MESSAGE : warnings ? JOptionPane.WARNING_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
			messageCount = 0;
			warningCount = 0;
			errorCount = 0;
		}
	}

	/**
	 * Each message becomes an icon, attached through a style to a single space, followed by its
	 * text and a blank line.
	 */
	private Component createErrorsPane() {
		JTextPane pane = new JTextPane();
		pane.setOpaque(false);
		pane.setEditable(false);
		pane.setPreferredSize(new Dimension(400, 200));
		StyledDocument doc = pane.getStyledDocument();
		Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);

		try {
			for (Message message : messages) {
				Style s = doc.addStyle(null, def);
				StyleConstants.setIcon(s, ErrorLabel.getIcon(message.getSeverity()));
				doc.insertString(doc.getLength(), " ", s);
				doc.insertString(doc.getLength(), "  " + message.getMessage() + "\n\n", def);
			}
		}
		catch (BadLocationException e) {
		}
		return new JScrollPane(pane);
	}

	/**
	 * Shows an undecorated frame with the title and an indeterminate bar, runs the job on a
	 * minimum-priority thread, and disposes the frame once block.start() returns. The worker waits
	 * until the block is visible before running, so stop is not called before the block has
	 * appeared; any throwable is reported and the block is still stopped.
	 */
	public static void doLengthyOperation(Component parent, String title, Runnable job) {
		parent = MySwingUtils.unpackScrollable(parent);
		JFrame frame = new JFrame();
		frame.setTitle(title);
		frame.setUndecorated(true);
		frame.getContentPane().setLayout(new BorderLayout(5, 5));
		((JComponent) frame.getContentPane()).setBorder(
		        new CompoundBorder(UIManager.getBorder("TextField.border"), new EmptyBorder(5, 5, 5, 5)));
		frame.getContentPane().add(new JLabel(title), BorderLayout.CENTER);
		JProgressBar bar = new JProgressBar(); 
		bar.setIndeterminate(true);
		frame.getContentPane().add(bar, BorderLayout.PAGE_END);
		frame.pack();
		frame.setLocationRelativeTo(parent);
		frame.setVisible(true);
		final ModalBlock block = new ModalBlock(frame);
		Thread thread = new Thread(title) {
			@Override
			public void run() {
				try {
					while (!block.isVisible()) {
						try {
							Thread.sleep(1);
						}
						catch (InterruptedException e) {
						}
					}
					job.run();
				}
				catch (Throwable e) {
					ProgressDialog.reportException(null, e);
				}
				block.stop();
			}
		};
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
		block.start();
		frame.dispose();
	}
	
	
	/**
	 * Passes a null model, which replaces the dialog's default one-job model.
	 */
	public static <T extends Exception> void doLengthyOperationDlg(Component parent, String title, ProgressRunable<T> job) throws T {
		doLengthyOperationDlg(parent, title, job, (JobModel) null);
	}
	
	/**
	 * Wraps jobSize in a single-job model.
	 */
	public static <T extends Exception> void doLengthyOperationDlg(Component parent, String title, ProgressRunable<T> job, int jobSize) throws T {
		doLengthyOperationDlg(parent, title, job, new DefaultJobModel(new DefaultJob(jobSize)));
	}
		
	/**
	 * The worker thread is started before the modal dialog is shown; setVisible runs on the event
	 * dispatch thread, through invokeAndWait when called from elsewhere, and returns only after
	 * the dialog closes.
	 */
	public static <T extends Exception> void doLengthyOperationDlg(Component parent, String title, ProgressRunable<T> job, JobModel model) throws T {
		final ProgressDialog dialog = createDialog_2(parent, title);
		dialog.setModel(model);
		new LowPriorityThread(dialog) {
			@Override
			protected void innerRun() throws T {
				job.run(dialog);
			}
		}.start();

		try {
			if (EventQueue.isDispatchThread()) {
				dialog.setVisible(true);
			}
			else {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						dialog.setVisible(true);
					}
				});
			}
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static MyDialog createDialog(Component component, String s) {
		return createDialog_2(component, s);
	}
	
	public Window getFrame() {
		return frame;
	}

	/**
	 * Replaces the model with a single job of this size, discarding progress recorded in the
	 * previous model.
	 */
	public void setJobSize(long size) {
		setModel(new DefaultJobModel(new DefaultJob(size)));
	}
	
	public boolean isInterrupted() {
		return interrupted;
	}
	
	/**
	 * Pairs a severity with its text so createErrorsPane can show the matching icon.
	 */
	private static class Message {
		private String message;

		private Severity severity;

		public Message(Severity severity, String message) {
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
}
