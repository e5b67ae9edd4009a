/*
 * Extends JDialog so it remembers its own size and the sizes of chosen child components through
 * OptionsCache, and builds the common button rows and modal launch flows. Construction adds a
 * one-pixel empty border and an Escape listener, restores the saved size, and saves the size on
 * resize while the dialog is showing. pack restores child sizes before packing. dispose saves
 * those child sizes, releases tree and table editors and sends a dispose notification, once per
 * showing. endDialog records OK or CANCEL and disposes, and launchModal reads that code after the
 * modal setVisible returns. The static factories give the new dialog the nearest enclosing Dialog,
 * or else Frame, of a component as its owner.
 */
package org.jallerex.utils.swing;

import java.awt.AWTKeyStroke;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicOptionPaneUI;

import org.jallerex.utils.concurrent.Concurrents;
import org.jallerex.utils.i18n.MyLocalizable;
import org.jallerex.utils.lang.BooleanGauge;
import org.jallerex.utils.lang.OptionsCache;

@SuppressWarnings("serial")
public class MyDialog extends JDialog {

	/** When dialog is closed, this value holds OK or CANCEL */
	private int returnCode = CANCEL;
	public static final int OK = 0;
	public static final int CANCEL = 1;

	/**
	 * Stays null for the ownerless constructors, and center then uses setLocationRelativeTo(null),
	 * which centres the dialog on the screen.
	 */
	Window owner;

	/**
	 * When null, saveSize and restoreSize use the OptionsCache overloads that take no key.
	 */
	private String sizeKey;

	public MyDialog(Frame owner) {
		this(owner, null);
	}

	public MyDialog(Frame owner, String sizeKey) {
		super(owner);
		this.owner = owner;
		this.sizeKey = sizeKey;
		// _init must run after sizeKey is assigned, because restoreSize reads it.
		_init();
	}

	public MyDialog(Dialog owner) {
		this(owner, null);
	}

	public MyDialog(Dialog owner, String sizeKey) {
		super(owner);
		this.owner = owner;
		this.sizeKey = sizeKey;
		_init();
	}

	public MyDialog() {
		this((String) null);
	}

	public MyDialog(String sizeKey) {
		this.sizeKey = sizeKey;
		_init();
	}

	private boolean center = true;

	private boolean disposed;

	/**
	 * Every constructor calls this once, so each listener below is added once per dialog.
	 */
	private void _init() {
		((JPanel) getContentPane()).setBorder(
						BorderFactory.createEmptyBorder(BORDER, BORDER, BORDER, BORDER));
		// The listener sits on the window itself. installKeyboardActions adds a root-pane binding
		// that also fires while a child component has focus.
		this.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				switch (e.getKeyCode()) {
				case KeyEvent.VK_ESCAPE:
					endDialog(CANCEL);
					break;
				}
			}
		});

		restoreSize();
		// Sizes set before the dialog shows, such as the restore above or pack, are not written
		// back, because saveSize runs only while isShowing is true.
		this.addComponentListener(new ComponentAdapter() {

			@Override
			public void componentResized(ComponentEvent e) {
				if (MyDialog.this.isShowing())
					saveSize();
			}

		});

		// Calls dispose directly and leaves returnCode as it was.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
	}

	private void saveSize() {
		if (sizeKey != null)
			OptionsCache.saveSize(this, sizeKey);
		else
			OptionsCache.saveSize(this);
	}

	private void restoreSize() {
		if (sizeKey != null)
			OptionsCache.restoreSize(this, sizeKey, null);
		else
			OptionsCache.restoreSize(this);
	}

	@Override
	public void pack() {
		if (infos != null) {
			for (LayoutInfo info : infos)
				OptionsCache.restoreSize(info.comp, layoutClass, info.key,
								info.dimension);
		}
		super.pack();
		restoreSize();
	}

	/**
	 * Stays null until setLayoutInfo is called, and then pack and dispose skip the child sizes.
	 */
	private LayoutInfo[] infos;
	/**
	 * Passed with each key to OptionsCache, for both the restore and the save.
	 */
	private Class layoutClass;

	public void setLayoutInfo(Class clazz, LayoutInfo... infos) {
		this.infos = infos;
		this.layoutClass = clazz;
	}

	/**
	 * Uses the runtime class, so for a subclass the entries are stored under the subclass rather
	 * than MyDialog.
	 */
	public void setLayoutInfo(LayoutInfo... infos) {
		this.infos = infos;
		this.layoutClass = getClass();
	}

	/**
	 * Pairs a child component with its storage key and a fallback size, which is handed to
	 * OptionsCache.restoreSize. The two-argument constructor uses a fallback of 100 by 100.
	 */
	public static class LayoutInfo {
		private Component comp;
		private String key;
		private Dimension dimension;

		public LayoutInfo(Component comp, String key, Dimension dimension) {
			super();
			this.comp = comp;
			this.key = key;
			this.dimension = dimension;
		}

		public LayoutInfo(Component comp, String key, int w, int h) {
			this(comp, key, new Dimension(w, h));
		}

		public LayoutInfo(Component comp, String key) {
			this(comp, key, new Dimension(100, 100));
		}

		public Component getComp() {
			return comp;
		}

		public String getKey() {
			return key;
		}

		public Dimension getDimension() {
			return dimension;
		}

	}

	public void center() {
		setLocationRelativeTo(owner);
	}

	@Override
	public void setVisible(boolean b) {
		if (b) {
			// Clearing the flag on each show lets the next dispose save and notify again.
			disposed = false;
			if (shouldCenter())
				center();
		}
		super.setVisible(b);
	}

	private boolean shouldCenter() {
		return center;
	}

	/**
	 * Returns this so the call can be chained.
	 */
	public MyDialog setCenter(boolean value) {
		center = value;
		return this;
	}

	/**
	 * Minimum height 2, preferred height 10, maximum Short.MAX_VALUE, so it grows in a vertical
	 * BoxLayout. The larger variant prefers the maximum, and the pad prefers 0.
	 */
	public static Component createVerticalGlue() {
		return new Box.Filler(new Dimension(0, 2), new Dimension(0, 10),
						new Dimension(0, Short.MAX_VALUE));
	}

	public static Component createLargerVerticalGlue() {
		return new Box.Filler(new Dimension(0, 2),
						new Dimension(0, Short.MAX_VALUE), new Dimension(0,
										Short.MAX_VALUE));
	}

	public static Component createVerticalPad() {
		return new Box.Filler(new Dimension(0, 0), new Dimension(0, 0),
						new Dimension(0, Short.MAX_VALUE));
	}

	public static Component createHorizontalGlue() {
		return new Box.Filler(new Dimension(2, 0), new Dimension(10, 0),
						new Dimension(Short.MAX_VALUE, 0));
	}

	/**
	 * Minimum, preferred and maximum are all the same width, so the filler never stretches. The
	 * vertical strut does the same for height.
	 */
	public static Component createHorizontalStrut(int width) {
		return new Box.Filler(new Dimension(width, 0), new Dimension(width, 0),
						new Dimension(width, 0));
	}

	public static Component createVerticalStrut(int height) {
		return new Box.Filler(new Dimension(0, height), new Dimension(0,
						height), new Dimension(0, height));
	}

	/**
	 * Null buttons are skipped, and the gauge decides which buttons get a 20-pixel strut in front
	 * of them.
	 */
	public static JPanel createButtonPanel(AbstractButton... buttons) {
		JPanel outerPanel = new JPanel();
		JPanel innerPanel = new JPanel();

		outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));
		// The order gives strut, inner row, strut, so the row sits at child index 1, which insert
		// relies on.
		outerPanel.add(Box.createVerticalStrut(10));
		outerPanel.add(innerPanel);
		innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.X_AXIS));
		BooleanGauge first = new BooleanGauge(true);
		for (AbstractButton b : buttons) {
			if (b != null) {
				if (!first.reset())	
				innerPanel.add(Box.createHorizontalStrut(20));
				innerPanel.add(b);
			}
		}
		outerPanel.add(Box.createVerticalStrut(10));
		return outerPanel;
	}

	/**
	 * The panel must come from createButtonPanel. With [OK, strut, Cancel] in the row, the result
	 * is [component, strut, OK, strut, Cancel].
	 */
	public static void insert(JPanel panel, JComponent component) {
		JPanel innerPanel = (JPanel) panel.getComponent(1);
		innerPanel.add(component, 0);
		innerPanel.add(Box.createHorizontalStrut(20), 1);
	}

	public void endDialog(int returnCode) {
		// The code is set before dispose, which closes a modal dialog and lets launchModal return.
		// When the dialog is already disposed, the code still changes even though dispose does
		// nothing.
		this.returnCode = returnCode;
		dispose();
	}

	public JPanel createOkCancelPanel() {
		return createButtonPanel(createOkCancelButtons());
	}

	/**
	 * OK, Cancel
	 */
	public JButton[] createOkCancelButtons() {
		return createOkCancelButtons("OK", "Cancel");
	}

	/**
	 * Because OK becomes the root pane's default button, Enter triggers it. The Cancel button
	 * shares its action with the Escape binding.
	 */
	public JButton[] createOkCancelButtons(String ok, String cancel) {
		JButton okButton = new JButton(new AbstractAction(ok) {
			public void actionPerformed(ActionEvent e) {
				endDialog(OK);
			}

		});
		getRootPane().setDefaultButton(okButton);
		AbstractAction cAction = installKeyboardActions(cancel);
		JButton cancelButton = new JButton(cAction);
		return new JButton[] { okButton, cancelButton };
	}

	protected AbstractAction installKeyboardActions() {
		return installKeyboardActions("Cancel");
	}

	/**
	 * Binds Escape on the root pane under the action key "cancel". The condition makes it fire
	 * while focus is anywhere inside the dialog. The action is returned so it can also back a
	 * button, and a null name gives an action with no label.
	 */
	protected AbstractAction installKeyboardActions(String cancel) {
		AbstractAction cancelAction = new AbstractAction(cancel) {
			public void actionPerformed(ActionEvent e) {
				endDialog(CANCEL);
			}
		};
		JRootPane rp = getRootPane();
		KeyStroke cancelKeyStroke = (KeyStroke) AWTKeyStroke.getAWTKeyStroke(
						KeyEvent.VK_ESCAPE, 0, false);

		InputMap inputMap = rp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		ActionMap actionMap = rp.getActionMap();

		if (inputMap != null && actionMap != null) {
			inputMap.put(cancelKeyStroke, "cancel");
			actionMap.put("cancel", cancelAction);
		}
		return cancelAction;
	}

	protected void installKeyboardActions2() {
		// Takes the window bindings from the look and feel and installs them on the content pane,
		// together with BasicOptionPaneUI's lazily loaded action map.
		InputMap focusDialogInputMap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		SwingUtilities.replaceUIInputMap((JComponent) getContentPane(),
						JComponent.WHEN_IN_FOCUSED_WINDOW, focusDialogInputMap);
		LazyActionMap.installLazyActionMap((JComponent) getContentPane(),
						BasicOptionPaneUI.class, "OptionPane.actionMap");
	}

	/**
	 * Returns a map only for WHEN_IN_FOCUSED_WINDOW when the look and feel defines
	 * "OptionPane.windowBindings". Any other case returns null.
	 */
	InputMap getInputMap(int condition) {
		if (condition == JComponent.WHEN_IN_FOCUSED_WINDOW) {
			Object[] bindings = (Object[]) UIManager.get("OptionPane.windowBindings");
			if (bindings != null) {
				return LookAndFeel.makeComponentInputMap(
								(JComponent) getContentPane(), bindings);
			}
		}
		return null;
	}

	public Component createOkPanel() {
		JButton okButton = new JButton(new AbstractAction("OK") {
			public void actionPerformed(ActionEvent e) {
				endDialog(OK);
			}

		});
		// The Escape binding ends the dialog with CANCEL, so launchOkDialog returns false when
		// Escape is pressed.
		installKeyboardActions(null);
		return createButtonPanel(okButton);
	}

	/**
	 * The Close button ends the dialog with OK. No root-pane Escape binding is added here, so
	 * Escape only works through the listener in _init.
	 */
	public Component createCloseButtonPanel() {
		JButton okButton = new JButton(new AbstractAction("Close") {
			public void actionPerformed(ActionEvent e) {
				endDialog(OK);
			}

		});
		return createButtonPanel(okButton);
	}

	/**
	 * @return Returns the returnCode.
	 */
	public int getReturnCode() {
		doPostActions();
		return returnCode;
	}

	private void doPostActions() {
		if (!postActionsDone) {
			postActionsDone = true;
			doPostActionsImpl();
		}
	}

	private void doPostActionsImpl() {
		TableUtils.releaseEditors(this);
	}

	/**
	 * The disposed flag makes saving and notification happen once, although endDialog,
	 * windowClosing and DISPOSE_ON_CLOSE can all reach dispose. The flag is reset only when the
	 * dialog is shown again, so later dispose calls do nothing until then.
	 */
	@Override
	public void dispose() {
		if (disposed)
			return;
		disposed = true;
		// Child sizes are saved before super.dispose, while the components still exist with their
		// current sizes.
		if (infos != null) {
			for (LayoutInfo info : infos)
				OptionsCache.saveSize(info.comp, layoutClass, info.key);
		}
		TreeUtils.releaseEditors(this);
		TableUtils.releaseEditors(this);
		MySwingUtils.notifyDispose(this);
		super.dispose();
	}

	/**
	 * Closing disposes the dialog, and the windowClosed event then ends the JVM with status 0.
	 */
	public void makeMainWindow() {
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				System.exit(0);
			}
		});
	}

	/**
	 * Create a dialog owned by the enclosing Dialog or Frame of the component
	 * 
	 * @param comp
	 */
	public static MyDialog createDialog(Component comp) {
		return createDialog(comp, null);
	}

	/**
	 * Create a dialog owned by the enclosing Dialog or Frame of the component
	 * 
	 * @param comp
	 */
	public static MyDialog createDialog(Component comp, String sizeKey) {
		Dialog d = (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class,
						comp);
		if (d != null)
			return new MyDialog(d, sizeKey);
		{
			Frame f = (Frame) SwingUtilities.getAncestorOfClass(Frame.class,
							comp);
			if (f != null)
				return new MyDialog(f, sizeKey);
		}
		return new MyDialog(sizeKey);
	}

	/**
	 * Each argument becomes a pair of its runtime class and its value, and a null becomes
	 * Object.class. For example, ("x", 5) gives [String.class, "x", Integer.class, 5].
	 * getConstructor matches types exactly, so a constructor taking an int is not found;
	 * createDialogTypes lets the caller name the types.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends MyDialog> T createDialog(Component comp,
					Class<? extends T> clazz, Object... args) {
		ArrayList<Object> list = new ArrayList<Object>(args.length * 2);
		for (Object o : args) {
			list.add(o != null ? o.getClass() : Object.class);
			list.add(o);
		}
		return createDialogTypes(comp, clazz, list.toArray());
	}

	/**
	 * Create a dialog of the given class owned by the enclosing Dialog or Frame
	 * of the component; args are pairs of parameter type and value
	 * 
	 * @param comp
	 */
	@SuppressWarnings("unchecked")
	public static <T extends MyDialog> T createDialogTypes(Component comp,
					Class<? extends T> clazz, Object... args)
	{
		ArrayList<Class> types = new ArrayList<Class>();
		ArrayList<Object> parms = new ArrayList<Object>();
		Dialog d = (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class,
						comp);
		if (d != null)
		{
			parms.add(d);
			types.add(Dialog.class);
		}
		else
		{
			Frame f = (Frame) SwingUtilities.getAncestorOfClass(Frame.class,
							comp);
			parms.add(f);
			types.add(Frame.class);
		}
		for (int i = 0; i < args.length; i += 2) {
			types.add((Class) args[i]);
			parms.add(args[i + 1]);
		}
		try {
			Constructor<? extends T> c = clazz.getConstructor(types.toArray(new Class[types
						.size()]));
			return c.newInstance(parms.toArray());
		}
		catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Looks the text up by the runtime class and this dialog's locale.
	 */
	protected String s(String key) {
		return MyLocalizable.s(getClass(), getLocale(), key);
	}

	protected String s(String key, Object... args) {
		return MyLocalizable.s(getClass(), getLocale(), key, args);
	}

	/**
	 * @return true = OK
	 */
	public boolean launchModal() {
		// The dialog is made modal before setVisible, so setVisible blocks until the dialog is
		// hidden or disposed. pack runs again here, so the launch helpers pack twice.
		setModal(true);
		pack();
		setVisible(true);
		if (getReturnCode() == OK) {
			return true;
		} else
			return false;
	}

	/**
	 * Run Ok cancel dialog.
	 * 
	 * @param parent
	 * @param title
	 * @param content
	 * @see #launchOkCancelDialog(Component, String, JComponent, LayoutInfo...)
	 */
	public static boolean launchOkCancelDialog(Component parent, String title,
					JComponent content)
	{
		return launchOkCancelDialog(parent, title, content, null);
	}

	/**
	 * Run Ok cancel dialog.
	 * 
	 * <ul>
	 * <li>Starts with a dialog of the title.
	 * <li>Add <code>content</code> as the center component and append OK and
	 * Cancel button panel as last component.
	 * <li>Pack the window and make it modal and center.
	 * </ul>
	 * 
	 * If <code>layoutInfos</code> is specified, the sizes of those components
	 * are restored and saved together with the dialog.
	 * 
	 * 
	 * @param parent
	 * @param title
	 * @param content
	 * @return if OK is selected, true. if Cancel is selected, false.
	 */
	public static boolean launchOkCancelDialog(Component parent, String title,
					JComponent content, LayoutInfo... layoutInfos)
	{
		// The size key joins the content class name and the title, for example
		// "javax.swing.JPanel-Settings". Each title therefore keeps its own saved size. The layout
		// entries are stored under the content's class.
		MyDialog dialog = createDialog(parent, content.getClass().getName()
						+ "-" + title);
		dialog.setTitle(title);
		Container pane = dialog.getContentPane();
		pane.setLayout(new BorderLayout());
		pane.add(content, BorderLayout.CENTER);
		pane.add(dialog.createOkCancelPanel(), BorderLayout.PAGE_END);
		if (layoutInfos != null)
			dialog.setLayoutInfo(content.getClass(), layoutInfos);
		dialog.pack();
		return dialog.launchModal();
	}
	
	public boolean launchOkCancelDialog(Component parent, String title)
	{
		setTitle(title);
		Container pane = getContentPane();
		// Relies on the content pane's default BorderLayout. Whatever the subclass has already put
		// in the pane stays in place.
		pane.add(createOkCancelPanel(), BorderLayout.PAGE_END);
		pack();
		return launchModal();
	}

	public static boolean launchOkDialog(Component parent, String title,
					JComponent content)
	{
		MyDialog dialog = createDialog(parent, content.getClass().getName()
						+ "-" + title);
		dialog.setTitle(title);
		Container pane = dialog.getContentPane();
		pane.setLayout(new BorderLayout());
		pane.add(content, BorderLayout.CENTER);
		pane.add(dialog.createOkPanel(), BorderLayout.PAGE_END);
		dialog.pack();
		return dialog.launchModal();
	}

	public static boolean launchModalDialog(Component parent, String title,
					JComponent content)
	{
		MyDialog dialog = createDialog(parent, content.getClass().getName()
						+ "-" + title);
		dialog.setTitle(title);
		Container pane = dialog.getContentPane();
		// The dialog adds no buttons, so it returns true only when the content itself calls
		// endDialog(OK).
		pane.add(content);
		dialog.pack();
		return dialog.launchModal();
	}

	public static MyDialog launchModelLessDialog(Component parent, String title,
					JComponent content)
	{
		MyDialog dialog = createDialog(parent, content.getClass().getName()
						+ "-" + title);
		dialog.setTitle(title);
		Container pane = dialog.getContentPane();
		pane.setLayout(new BorderLayout());
		pane.add(content, BorderLayout.CENTER);
		pane.add(dialog.createCloseButtonPanel(), BorderLayout.PAGE_END);
		dialog.pack();
		// The dialog is not made modal, so setVisible returns at once and the caller gets back the
		// open dialog.
		dialog.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		dialog.setVisible(true);
		return dialog;
	}

	public void waitForVisible() {
		// Polls every 10 ms and does not return until the dialog is visible.
		while (!isVisible())
			Concurrents.sleep(10);
	}

	private boolean postActionsDone;

	/**
	 * Width in pixels of the empty border on each side of the content pane.
	 */
	private static final int BORDER = 1;
}
