/*
 * A static toolbox for Swing code: it walks component trees to assign mnemonics, enable, notify,
 * reconfigure or focus components, and it builds small layouts, radio groups and modal prompts.
 * Many prompts and file choosers keep the user's last answer in OptionsCache, keyed by a class and
 * a string, so the next call starts from it. Dialogs go through unpackScrollable, so they are
 * placed over an enclosing scroll pane rather than the inner component. Font helpers measure text
 * with a throwaway graphics when a component has none, and keep a per-character cache of the fonts
 * that can display it.
 */
package org.jallerex.utils.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

import org.jallerex.utils.concurrent.Concurrents;
import org.jallerex.utils.geom.geom2d.Size;
import org.jallerex.utils.gui.hintList.HintListComponent;
import org.jallerex.utils.gui.hintList.HintTextField;
import org.jallerex.utils.gui.progress.InterruptException;
import org.jallerex.utils.jnlpSafe.JnlpManager;
import org.jallerex.utils.lang.ArrayUtils;
import org.jallerex.utils.lang.CollectionUtils;
import org.jallerex.utils.lang.IntRange;
import org.jallerex.utils.lang.OptionsCache;
import org.jallerex.utils.math.MathUtils;
import org.jallerex.utils.paragraph.Paragraph;

public class MySwingUtils {

	/**
	 * Icon that paints nothing but reports a square size, so it can reserve space, for example to
	 * keep menu or list labels aligned.
	 */
	public static class EmptyIcon implements Icon {
		private int size;
		
		public EmptyIcon(int size){
			this.size = size;
		}
		
		public void paintIcon(Component c, Graphics g, int x, int y) {		
		}

		public int getIconWidth() {
			return size;
		}
		public int getIconHeight() {
			return size;
		}
	}

	/**
	 * Shared square blank icons of 16 and 12 pixels; EmptyIcon holds no mutable state, so one
	 * instance can be reused anywhere.
	 */
	public static final Icon EMPTY_ICON = new EmptyIcon(16);
	public static final Icon EMPTY_ICON_12 = new EmptyIcon(12);

	/**
	 * Starts a walk of the whole tree with one empty set, so no two buttons anywhere under
	 * container get the same mnemonic character.
	 */
	public static void assignMnemonics(Container container){
		assignMnemonics(new HashSet<Character>(), container);
	}

	/**
	 * Recurses into a child container before treating the child as a button, so nested panels are
	 * covered in order; the occupied set is shared by every level.
	 */
	private static void assignMnemonics(HashSet<Character> occupied, Container container){
		for (int i=0;i<container.getComponentCount();i++){
			Component component = container.getComponent(i);
			// ba "component instanceof Container" ce je component
			// Panel, Window ali Frame
			if (component instanceof Container)
				assignMnemonics(occupied, (Container) component);
			if (component instanceof AbstractButton)
				assignMnemonics(occupied, (AbstractButton) component);
			
		}
	}
	
	/**
	 * A button with null text, or whose text has no free character, keeps its current mnemonic.
	 */
	private static void assignMnemonics(HashSet<Character> occupied, AbstractButton button) {
		int mnemonic = button.getText()!=null ? getMnemonic(occupied, button.getText()) : -1;
		if (mnemonic != -1)
			button.setMnemonic((char) mnemonic);
	}


	/**
	 * Takes the first character that is below 128 after lowercasing and not yet used, and marks it
	 * used. For example, "Open" then "Options" gives 'o' to the first and 'p' to the second,
	 * because 'o' is already taken; -1 means nothing was free.
	 */
	private static int getMnemonic(HashSet<Character> occupied, String title) {
		for (int i=0;i<title.length();i++){
			char c = Character.toLowerCase(title.charAt(i));
			if (c<128 && !occupied.contains(c)){
				occupied.add(c);
				return c;
			}
		}
		return -1;
	}
	
	public static Frame getFrameAncestor(Component c) {
		return (Frame) SwingUtilities.getAncestorOfClass(Frame.class, c);
	}

	/**
	 * Unlike SwingUtilities.getAncestorOfClass, returns c itself when it already has the wanted
	 * class, and only then searches the parents.
	 */
	public static <T extends Component> T getAncestorOfClass(Component c, Class<T> clazz) {
		if (clazz.isInstance(c))
			return (T) c;
		else
			return (T) SwingUtilities.getAncestorOfClass(clazz, c);
	}

	/**
	 * Allows on/off settings for antialiasing.
	 * 
	 * @param g Graphics
	 * @param enable Enables or disables the antialiasing mode
	 * @return returns the state before calling the method.
	 */
	public static boolean setTextAntialiasing(Graphics g, boolean enable) {
		// Any Graphics that is not a Graphics2D is left untouched, and false is reported.
		if (g instanceof Graphics2D){
			Graphics2D g2 = (Graphics2D) g;
			// Reads the current state first, so the caller can restore it later with the returned
			// value.
			boolean on = g2.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING) == RenderingHints.VALUE_TEXT_ANTIALIAS_ON;
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					enable ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : 
						RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
			return on;
		}
		else
			return false;	
	}

	/**
	 * Allows on/off settings for antialiasing.
	 * 
	 * @param g Graphics
	 * @param enable Enables or disables the antialiasing mode
	 * @return returns the state before calling the method.
	 */
	public static boolean setAntialiasing(Graphics g, boolean enable) {
		// Same pattern as setTextAntialiasing, but for shape antialiasing.
		if (g instanceof Graphics2D){
			Graphics2D g2 = (Graphics2D) g;
			boolean on = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING) == RenderingHints.VALUE_ANTIALIAS_ON;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					enable?RenderingHints.VALUE_ANTIALIAS_ON:RenderingHints.VALUE_ANTIALIAS_OFF);
			return on;
		}
		else
			return false;	
	}

	/**
	 * Creates a compatible graphics.
	 * 
	 * Do NOT build e.g. buffered image from this graphics for offscreen
	 * rendering!
	 * 
	 * Use this method only for building canvas, creating
	 * FontMetrics for estimating component size.
	 */
	public static Graphics2D createCompatibleGraphics() {
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		// A 1x1 ARGB image gives a real Graphics2D without needing a visible component.
		return env.createGraphics(
				new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
	}

	/**
	 * Uses the component's own graphics when it has one; otherwise uses a compatible graphics.
	 * Either one is disposed in the finally block once measuring is done.
	 */
	public static Dimension physicalDimension(JComponent comp,Dimension logical){
		Graphics g = comp.getGraphics();
		if (g==null)
			g = MySwingUtils.createCompatibleGraphics();			
		try {
			return physicalDimension(g,comp.getFont(),logical);
		} finally {
			g.dispose();
		}
	}

	/** calculates the dimension in pixels from a logical dimension given in character units
	 * 
	 * @param logical dimension in multiples of the width and height of "W" in the given font
	 * @return physical dimension in the resolution of graphics
	 * 
	 */
	public static Dimension physicalDimension(Graphics g,Font f, Dimension logical){
		// Scales the bounds of "W" in font f. For example, if "W" measures 10x15 pixels, a logical
		// size of 40x3 becomes 400x45.
		FontMetrics fm = g.getFontMetrics(f);
		Rectangle2D bounds = fm.getStringBounds("W", g);
		return new Dimension((int)Math.round(bounds.getWidth()*logical.width),
				             (int)Math.round(bounds.getHeight()*logical.height));
	}
	
	/**
	 * Cached Font(String, int, int) constructor, found lazily by getFontCtor.
	 */
	private static Constructor<Font> fontCtor;
	
	/**
	 * Looks the constructor up once. If the lookup fails, the field stays null and the next call
	 * tries again.
	 */
	private static Constructor<Font> getFontCtor() {
		if (fontCtor==null){
			try {
				fontCtor = Font.class.getConstructor(String.class,int.class,int.class);
			} catch (Exception e) {}
		}
		return fontCtor;
	}

	/**
	 * Adjust the font until it is able to display the entire string.
	 * 
	 * @param text
	 *            The intended text
	 * @return Returns the current copy of the font or its substitution which
	 *         is capable of displaying all the characters in text argument.
	 */
	public static Font adjustFont(String text, Font font) {
		// With null text the given font is returned unchanged.
		if (text == null)
			return font;

		// Stays null until a character of 128 or above is seen; then it holds the fonts able to
		// display every such character so far.
		Set<Font> displayableInt = null;
		for(int i=0;i<text.length();i++){
			char c = text.charAt(i);
			// Characters below 128 are skipped, so plain ASCII text always keeps the given font.
			if (c>=128){
				HashSet<Font> displayable = getDisplayableFonts(c);
				// The given font joins the candidates for c when it can show c, so it survives the
				// intersection if it can display every checked character.
				if (font.canDisplay(c))
					displayable.add(font);
				if (displayableInt==null)
					displayableInt = displayable;
				else
					displayableInt = CollectionUtils.intersect(displayable, displayableInt);
			}
		}
		// The font is only replaced when it fails some character and at least one other font can
		// display them all. An empty intersection keeps the original font.
		if (displayableInt!=null && !displayableInt.contains(font) && !(displayableInt.isEmpty())){
			// Picks whichever candidate the set's iterator yields first. The replacement keeps the
			// original style and size, and any failure while building it falls back to the
			// original font.
			Font altFont = displayableInt.iterator().next();
			try {				
				return (Font)getFontCtor().newInstance(altFont.getName(),new Integer(font.getStyle()),new Integer(font.getSize()));
			} catch (Exception e) {
				return font;
			}
		} else
			return font;
	}
	
	/**
	 * Per-character result of scanning all installed fonts. Entries are added and never removed,
	 * so each character pays the full scan once.
	 */
	private static Hashtable<Character,HashSet<Font>> displayableFontsCache = new Hashtable<Character,HashSet<Font>>();

	/**
	 * The first call for a character checks every font from the local graphics environment; later
	 * calls return the same cached set object.
	 */
	private static HashSet<Font> getDisplayableFonts(char c){
		if (displayableFontsCache.containsKey(c))
			return displayableFontsCache.get(c);
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		Font fonts[] = ge.getAllFonts();
		HashSet<Font> set = new HashSet<Font>();
		for (int i = 0; i < fonts.length; i++) {
			if (fonts[i].canDisplay(c))
				set.add(fonts[i]);
		}
		displayableFontsCache.put(c, set);
		return set;
	}


	/** Recursively enable all components in the given context */
	public static void enableHierarchy(Component component, boolean enable){
		// Changes the given component as well as everything below it.
		enableHierarchy(component, enable,true);
	}	
	
	/** Recursively enable all components in the given context */
	public static void enableHierarchy(Component component, boolean enable,boolean reflexive){
		// A null component is ignored.
		if (component==null)
			return;
		// With reflexive false only the descendants change. The recursion calls the two-argument
		// form, so every level below is switched.
		if (reflexive)
			component.setEnabled(enable);
		if (component instanceof Container){
			Container container = (Container) component;
			for (int i=0;i<container.getComponentCount();i++){
				enableHierarchy(container.getComponent(i),enable);
			}
		}		
	}
	
	/** Returns whether this component is enabled including all components in the given context */
	public static boolean isHierarchyEnabled(Component component) {
		// Walks up the parents: a single disabled ancestor makes the result false, and reaching a
		// parentless root while all were enabled makes it true.
		if (component.isEnabled()){
			if (component.getParent()==null)
				return true;
			else
				return isHierarchyEnabled(component.getParent());
		} else
			return false;
	}

	/** Recursively notify the given context */
	public static void notifyDispose(Component component){
		// Notifies the parent before its children, depth first.
		if (component instanceof DisposeListener)
			((DisposeListener) component).disposed();
		if (component instanceof Container){
			Container container = (Container) component;
			for (int i=0;i<container.getComponentCount();i++){
				notifyDispose(container.getComponent(i));
			}
		}		
	}

	public static void initLookAndFeel(){
		// When the "defaultLaf" property is set, both the look and feel and the graphics warm-up
		// are skipped.
		if (JnlpManager.safeGetProperty("defaultLaf")!=null)
			return;
		// A failure to install the system look and feel is ignored, and the default one stays.
		try {
			String lafName = UIManager.getSystemLookAndFeelClassName();
			UIManager.setLookAndFeel(lafName);
		} catch (Exception e) {
		}
		initializeGraphicsEnv();		
	}

	/**
	 * Initializes the graphics environment, especially the font
	 * metrics, by creating a compatible graphics.
	 */
	public static void initializeGraphicsEnv() {
		// Creating font metrics once makes the later first measurement cheaper; the result itself
		// is discarded.
		createCompatibleGraphics().getFontMetrics();		
	}

	public static ButtonGroup createGroup(AbstractButton... buttons){
		ButtonGroup group = new ButtonGroup();
		for (int i=0;i<buttons.length;i++){
			group.add(buttons[i]);
		}
		return group;
	}

	/**
	 * Creates radio buttons to the {@code container}.
	 * 
	 * If the container has layout manager, it must be created before calling
	 * this method.
	 */
	public static void createRadios(Container container,Class clazz,final String key,String ... titles){
		// Adds the buttons in title order, so the container's layout decides where they go.
		for (final JRadioButton r:createRadios( clazz, key, titles))
			container.add(r);
	}

	public static JPanel createRadiosLeft(Class clazz,final String key,String ... titles){
		JPanel panel=new LeftPanel();
		createRadios(panel, clazz, key, titles);
		return panel;
	}
	
	/**
	 * Creates radio buttons in one group; the selected index is stored
	 * in the options cache under {@code key}.
	 */
	public static JRadioButton[] createRadios(final Class clazz,final String key,String ... titles){
		// The listener below captures this array, so a click stores the position of its source in
		// it as the selected index.
		JRadioButton[] buttons = new JRadioButton[titles.length];
		ButtonGroup g = new ButtonGroup();
		// Index chosen last time for this class and key, or 0 if nothing has been stored yet.
		int current = OptionsCache.getInt(clazz,key,0);
		int i0 = 0;
		final ActionListener lis = new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				OptionsCache.put(clazz,key,Integer.valueOf(ArrayUtils.indexOf(e.getSource(), buttons)));
			}
		};
		for(String title:titles){
			JRadioButton b = new JRadioButton(title);
			// Caps the maximum size at the preferred size, so box-style layouts do not stretch the
			// buttons.
			b.setMaximumSize(b.getPreferredSize());
			g.add(b);			
			b.addActionListener(lis);
			buttons[i0++] = b;
		}
		// set selected state
		if (new IntRange(0,buttons.length).contains(current))
			buttons[current].setSelected(true);
		return buttons;
	}


	public static JPanel createGroupPanel(AbstractButton ... buttons){
		return createGroupPanel(null,buttons);
	}

	public static JPanel createGroupPanel(String title,AbstractButton ... buttons){
		JPanel panel = new JPanel();
		// Buttons sit in one row and exclusive selection comes from the group; the optional title
		// label goes first.
		panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));

		ButtonGroup group = new ButtonGroup();
		if (title!=null)
			panel.add(new MyLabel(title));
		for (int i=0;i<buttons.length;i++){
			group.add(buttons[i]);
			panel.add(buttons[i]);
		}
		return panel;
	}

	public static BorderLayout createGapBorderLayout(){
		// The 5-pixel gap here matches createGapBorder and createHorizontalGap, keeping spacing
		// uniform.
		return new BorderLayout(5,5);
	}

	public static JPanel createGapBorderPanel(){
		return new JPanel(createGapBorderLayout());
	}

	public static Border createGapBorder(){
		int g = 5;
		return BorderFactory.createEmptyBorder(g,g,g,g);
	}

	public static Component createHorizontalGap(){
		return Box.createHorizontalStrut(5);
	}

	public static java.awt.Dimension getUpperSize(Size size){
		// Each float side is passed through MathUtils.ceil, so the result can hold the whole size.
		return new java.awt.Dimension(MathUtils.ceil(size.getWidth()),MathUtils.ceil(size.getHeight()));
	}

	
	/**
	 * Returns a new rectangle moved by location with the same width and height; the argument is
	 * not changed.
	 */
	public static Rectangle2D.Float offset(Rectangle2D.Float bounds,Point2D.Float location){
		return new Rectangle2D.Float(	bounds.x+location.x,
				bounds.y+location.y,
				bounds.width,bounds.height
		);
	}
	
	public static Point2D.Float getPosition(Rectangle2D.Float bounds){
		return new Point2D.Float(bounds.x,bounds.y);
	}

	public static Point2D.Float negative(Point2D.Float p) {
		return new Point2D.Float(-p.x, -p.y);
	}

	public static Size getSize(Rectangle2D bounds) {		
		return new Size((float)bounds.getWidth(),(float)bounds.getHeight());
	}

	/** true, if string is drawn using complex rendering or antialiasing */
	public static boolean isDecorative(String text){
		for (int i=0;i<text.length();i++)
			if (isDecorative(text.charAt(i)))
				return true;
		return false;
	}
	/** true, if string is drawn using complex rendering or antialiasing */
	private static boolean isDecorative(char c){
		// Any character above 0x4000 counts as decorative, and one such character marks the whole
		// string.
		if (c>0x4000)
			return true;
		return false;
	}
	public static boolean isAwtRunning() {		
		// Only the current thread's group and its subgroups are searched, since enumerate is
		// called with recursion on.
		ThreadGroup group = Thread.currentThread().getThreadGroup();
		// activeCount is only an estimate, so twice that many slots leave room for threads started
		// meanwhile; unused slots stay null and are skipped.
		Thread threads[] = new Thread[group.activeCount()*2];
		group.enumerate(threads,true);
		for (int i=0;i<threads.length;i++){
			// Event dispatch threads are recognised purely by the "AWT-EventQueue-" name prefix.
			if (threads[i]!=null && threads[i].getName().startsWith("AWT-EventQueue-"))
				return true;
		}
		return false;    	
	}

	public static void centerComponent(JComponent comp) {
		Container parent = comp.getParent();
		// Does nothing until the parent has a width, that is until it has been laid out. For
		// example, a 100x50 component in a 400x300 parent moves to (150,125).
		if (parent!=null && parent.getWidth()>0)
			comp.setLocation((parent.getWidth()-comp.getWidth())/2, (parent.getHeight()-comp.getHeight())/2);		
	}

	/**
	 * Returns the topmost layered pane starting from the argument
	 * component and going up in the hierarchy.
	 * 
	 * In case there is not a single layered pane in the parent
	 * hierarchy, this method returns {@code null}
	 */
	public static JLayeredPane getLayeredPane(Component component){
		// Keeps climbing after a match, so the last match found, the outermost pane, is the one
		// returned.
		JLayeredPane pane = null;
		while (component!=null){
			if (component instanceof JLayeredPane)
				pane = (JLayeredPane)component;
			component = component.getParent();
		}
		return pane;
	}

	/**
	 * Returns the first layered pane starting from the argument
	 * component and going up in the hierarchy.
	 * 
	 * In case there is not a single layered pane in the parent
	 * hierarchy, this method returns {@code null}
	 */
	public static JLayeredPane getFirstLayeredPane(Component component){
		// Stops at the nearest match, unlike getLayeredPane, which returns the outermost one.
		while (component!=null){
			if (component instanceof JLayeredPane)
				return (JLayeredPane)component;
			component = component.getParent();
		}
		return null;
	}

	/**
	 * Computes the {@code component} location acording to the 
	 * {@code LayeredPane} (the topmost one) as the base of coordinates.
	 * 
	 * In case there is not a single layered pane in the parent
	 * hierarchy, the location is relative to the root of the hierarchy.
	 */
	public static Point getLocationOnLPane(Component component) {		
		Point p = component.getLocation();
		Container cnt = component.getParent();
		JLayeredPane pane = getLayeredPane(component);		
		// Adds the offset of each container between the component and the pane, but not the pane's
		// own location. For example, component at (5,5) in a panel at (10,20) directly inside the
		// pane gives (15,25). With no pane, pane is null and the loop runs up to and including the
		// root.
		while (cnt!=pane){
			Point pp = cnt.getLocation();
			p.x+=pp.x;
			p.y+=pp.y;
			cnt = cnt.getParent();
		}
		return p;
	}

	public static Box horizontalBox(Component ... comps){
		Box box = new Box(BoxLayout.X_AXIS);
		for (int i=0;i<comps.length;i++){
			// Puts a 10-pixel strut between neighbours, never before the first component or after
			// the last.
			if (i!=0)
				box.add(Box.createHorizontalStrut(10));
			box.add(comps[i]);
		}
		// Validates first so the preferred height reflects the children; the box may then stretch
		// in width only, and its minimum is a height-by-height square.
		box.validate();
		int height = box.getPreferredSize().height;
		box.setMaximumSize(new java.awt.Dimension(Short.MAX_VALUE,height));
		box.setMinimumSize(new java.awt.Dimension(height,height));
		return box;
	}

	/** 
	 * Waits a short while until AWT is not running.
	 */
	public static void waitForAWTShutdown(){
		// Polls at most five times with 100 ms sleeps, so the wait is capped at about half a
		// second. An interrupt is printed and the polling goes on.
		for(int i=0;i<5 && isAwtRunning();i++){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public static void reconfigure(Component component){
		if (component==null)
			return;
		// Like notifyDispose, the parent reconfigures before its children; null is ignored.
		if (component instanceof IReconfigurable)
			((IReconfigurable) component).reconfigure();
		if (component instanceof Container){
			Container container = (Container) component;
			for (int i=0;i<container.getComponentCount();i++){
				reconfigure(container.getComponent(i));
			}
		}	
	}

	public static void invokeInAwt(Runnable runnable){
		// On the event thread the runnable runs at once, before this method returns; from any
		// other thread it is queued and this method returns at once.
		if (EventQueue.isDispatchThread())
			runnable.run();
		else
			SwingUtilities.invokeLater(runnable);
	}

	public static void invokeWithDelay(final int delay,final Runnable runnable){
		// Each call starts its own thread that sleeps for delay and then queues the runnable on
		// the event thread.
		new Thread(){
			public void run() {
				Concurrents.sleep(delay);
				SwingUtilities.invokeLater(runnable);
			}
		}.start();
	}

	/** Shows confirm modal dialog, returns true, if user selects YES */
	public static boolean askYesNo(Component comp,String message,Object... params){
		// The message goes through MessageFormat and is wrapped at 75 characters. Only YES (0)
		// returns true; NO or closing the dialog (-1) returns false.
		if (JOptionPane.showConfirmDialog(
				unpackScrollable(comp),
				createMultilineLabel(
						MessageFormat.format(message,params),75),
						"Confirm",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE)
						==0)
			return true;
		else
			return false;
	}

	public static boolean askYesNoCancel(Component comp,String message,Object... params){
		int value = JOptionPane.showConfirmDialog(
				unpackScrollable(comp),
				createMultilineLabel(
						MessageFormat.format(message,params),75),
						"Confirm",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
		// Cancel and closing the window both end the caller's operation with InterruptException
		// instead of returning a value.
		if (value==JOptionPane.CANCEL_OPTION ||  value==JOptionPane.CLOSED_OPTION)
			throw new InterruptException();
		else if (value== JOptionPane.YES_OPTION)
			return true;
		else
			return false;
	}

	public static String askForString(Component comp,String message,String value){
		return JOptionPane.showInputDialog(unpackScrollable(comp), message, value);
	}

	public static String askForString(Component comp,String message,String key,String value){
		return askForString(comp,message, comp.getClass(), key, value);
	}

	public static String askForString(Component comp,String message,Class clazz,String key,String value){
		// Starts from the answer stored for clazz and key, or value if none. Only a confirmed
		// answer (non-null) is stored; cancelling keeps the old one.
		String ret = JOptionPane.showInputDialog(unpackScrollable(comp), message, OptionsCache.get(clazz,key,value));
		if (ret!=null)
			OptionsCache.put(clazz,key, ret);
		return ret;
	}

	public static Integer askForInteger(Component comp,String message,int value){
		String answer = JOptionPane.showInputDialog(unpackScrollable(comp), message, String.valueOf(value));
		// Integer.valueOf throws NumberFormatException for text that is not an integer; cancel
		// returns null.
		return answer!=null?Integer.valueOf(answer):null;
	}

	public static Integer askForInteger(Component comp,String message,String key,int value){
		// The default comes from OptionsCache under the component's own class, so askForInteger
		// calls share a stored value only when comp has the same class.
		String answer = JOptionPane.showInputDialog(unpackScrollable(comp), message, OptionsCache.getInt(comp.getClass(),key,value));
		// The answer is parsed before it is stored, so text that fails parsing throws and is never
		// saved.
		Integer result = answer!=null?Integer.valueOf(answer):null;
		if (answer!=null)
			OptionsCache.put(comp.getClass(),key,answer);
		return result;
	}

	public static Double askForDouble(Component comp,String message,double value){
		String answer = JOptionPane.showInputDialog(unpackScrollable(comp), message, String.valueOf(value));
		// Same as askForInteger, with Double.valueOf parsing the answer.
		return answer!=null?Double.valueOf(answer):null;
	}

	public static File askForFileSave(Component comp,String key){
		return askForFileSave(comp,comp.getClass(),key);
	}

	public static File askForFileSave(Component comp,Class clazz,String key){
		// The chooser comes from OptionsCache for clazz and key, and its state is saved back only
		// when the user approves.
		JFileChooser chooser = OptionsCache.createFileChooser(clazz,key);
		if (chooser.showSaveDialog(comp) == JFileChooser.APPROVE_OPTION){
			OptionsCache.saveChooser(clazz,key,chooser);
			return chooser.getSelectedFile();
		} else
			return null;
	}
	
	public static File askForFileSave(Component comp,File file){
		JFileChooser chooser = new JFileChooser();
		// Without a cached key, only the given file preselects the chooser, and nothing is
		// remembered afterwards.
		if (file!=null)
			chooser.setSelectedFile(file);
		if (chooser.showSaveDialog(comp) == JFileChooser.APPROVE_OPTION)
			return chooser.getSelectedFile();
		else
			return null;
	}

	public static File askForFileOpen(Component comp,String key){
		return askForFileOpen(comp,comp.getClass(),key);
	}
	
	public static File askForFileOpen(Component comp,Class clazz,String key){
		JFileChooser chooser = OptionsCache.createFileChooser(clazz,key);
		if (chooser.showOpenDialog(comp) == JFileChooser.APPROVE_OPTION){
			OptionsCache.saveChooser(clazz,key,chooser);
			return chooser.getSelectedFile();
		}else
			return null;
	}

	public static File[] askForFilesOpen(Component comp,String key){
		return askForFilesOpen(comp,comp.getClass(),key);
	}

	public static File[] askForFilesOpen(Component comp,Class clazz,String key){
		JFileChooser chooser = OptionsCache.createFileChooser(clazz,key);
		// Returns the whole selection from getSelectedFiles, or null on cancel.
		chooser.setMultiSelectionEnabled(true);
		if (chooser.showOpenDialog(comp) == JFileChooser.APPROVE_OPTION){
			OptionsCache.saveChooser(clazz,key,chooser);
			return chooser.getSelectedFiles();
		}else
			return null;
	}
	
	public static File askForFolder(Component comp,String key){
		return askForFolder(comp,comp.getClass(),key);
	}

	public static File askForFolder(Component comp,Class clazz,String key){
		JFileChooser chooser = OptionsCache.createFileChooser(clazz,key);
		// Limits the chooser to directories; the chosen folder is remembered like the file
		// choosers do.
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showOpenDialog(comp) == JFileChooser.APPROVE_OPTION){
			OptionsCache.saveChooser(clazz,key,chooser);
			return chooser.getSelectedFile();
		}else
			return null;
	}
	
	public static <T> T askForValue(Component comp,String message,Collection<T>values, T value) {
		return askForValue(comp,message,values,value,false,true);
	}

	public static <T> T askForValue(Component comp,String message,T values[], T value) {
		// Wraps the array as a list for the collection form, with substring matching off and
		// case-sensitive matching on.
		return (T) askForValue(comp,message,Arrays.asList(values),value,false,true);
	}
	
	public static <T> T askForValue(Component comp,String message,Collection<T>values, T value,boolean contains) {
		return askForValue(comp,message,values,value,contains,true);
	}

	public static <T> T askForValue(Component comp,String message,Collection<T>values,T value,boolean contains,boolean caseSensitive){
		final MyDialog dialog = MyDialog.createDialog(comp,"askForValue");
		dialog.setModal(true);
		dialog.setTitle(message);
		Container content = dialog.getContentPane();
		content.setLayout(new BorderLayout());
		// One-element array so the anonymous hint list can hand its pick back to this method after
		// the modal dialog returns.
		final Object selected[] = new Object[]{value};
		HintTextField field = new HintTextField(new HintListComponent() {
			@Override
			protected ListModel getModel(String prefix) {
				// Builds the hint list for the typed prefix from values, with the contains and
				// caseSensitive flags passed through.
				return getModel(values, prefix,contains,caseSensitive);
			}
			@Override
			protected void onObjectSelected(Object object) {
				// Picking a hint stores it and closes the dialog as OK.
				selected[0] = object;
				dialog.endDialog(JOptionPane.OK_OPTION);
			}
		});
		// Prefills the field with value's text; OK without picking a hint returns value itself,
		// since selected starts with it.
		if (value!=null)
			field.setText(value.toString());
		content.add(field,BorderLayout.PAGE_START);
		content.add(dialog.createOkCancelPanel(),BorderLayout.PAGE_END);
		dialog.pack();
		// The dialog is modal, so this call blocks until the dialog ends and the return code below
		// is ready.
		dialog.setVisible(true);
		if (dialog.getReturnCode()==JOptionPane.OK_OPTION)
			return (T) selected[0];
		else
			return null;
	}

	

	public static <T> T askForValueList(Component comp,String message,Collection<T>values){
		final MyDialog dialog = MyDialog.createDialog(comp,"askForValueList");
		dialog.setModal(true);
		dialog.setTitle(message);
		Container content = dialog.getContentPane();
		content.setLayout(new BorderLayout());
		final JList list = new JList(new ListListModel(values));
		list.addMouseListener(new DoubleClickTrigger(){
			@Override
			protected void doubleClicked(MouseEvent e) {
				// A double click only confirms when a row is selected; OK with nothing selected
				// returns null.
				if (list.getSelectedValue()!=null)
					dialog.endDialog(JOptionPane.OK_OPTION);
			}
		});
		content.add(new JScrollPane(list),BorderLayout.CENTER);
		content.add(dialog.createOkCancelPanel(),BorderLayout.PAGE_END);
		dialog.pack();
		dialog.setVisible(true);
		if (dialog.getReturnCode()==JOptionPane.OK_OPTION)
			return (T) list.getSelectedValue();
		else
			return null;
	}

	public static void showError(Component comp,String message,Object... params){
		JOptionPane.showConfirmDialog(unpackScrollable(comp), MessageFormat.format(message, params), "Error",JOptionPane.DEFAULT_OPTION,  JOptionPane.ERROR_MESSAGE);
	}
	
	public static void showError(Component comp, String message) {
		JOptionPane.showConfirmDialog(unpackScrollable(comp), message, "Error",JOptionPane.DEFAULT_OPTION,  JOptionPane.ERROR_MESSAGE);
	}
	
	public static void showError(Component comp, JComponent component) {
		JOptionPane.showConfirmDialog(unpackScrollable(comp), component, "Error",JOptionPane.DEFAULT_OPTION,  JOptionPane.ERROR_MESSAGE);
	}


	public static void showErrorLong(Component comp, String message) {
		final JTextArea pane = new JTextArea(message);
		// A text area is used instead of a plain label so long text can be scrolled and selected.
		pane.setFont(UIManager.getFont("label"));
		pane.setEditable(true);
		pane.setOpaque(false);
		pane.setCaretPosition(0);
		pane.setLineWrap(false);
		JScrollPane scrollPane = new JScrollPane(pane);
		Dimension pref = pane.getPreferredSize();
		// Adds 20 pixels of margin to the text's preferred size and caps it at 500x400. For
		// example, text of 300x100 gives 320x120, and text of 800x600 gives 500x400 with scroll
		// bars.
		scrollPane.setPreferredSize(new Dimension(Math.min(pref.width + 20, 500), Math.min(pref.height + 20, 400)));
		JOptionPane.showConfirmDialog(unpackScrollable(comp), scrollPane, "Error",JOptionPane.DEFAULT_OPTION,  JOptionPane.ERROR_MESSAGE);
	}


	public static void showMessage(Component comp,String message,Object... params){
		JOptionPane.showConfirmDialog(unpackScrollable(comp), MessageFormat.format(message, params), "Information",JOptionPane.DEFAULT_OPTION,  JOptionPane.INFORMATION_MESSAGE);
	}
	
	public static void showMessage(Component comp,String title, String message,Object... params){
		JOptionPane.showConfirmDialog(unpackScrollable(comp), MessageFormat.format(message, params), title,JOptionPane.DEFAULT_OPTION,  JOptionPane.INFORMATION_MESSAGE);
	}

	@Deprecated
	public static JTextPane createLink(String text,final Runnable action){
		JTextPane area = new JTextPane();
		area.setEditable(false);
		area.setFocusable(false);
		area.setOpaque(false);
		area.setEditorKit(new HTMLEditorKit());
		try {
			// Builds an HTML body using the pane's own font name and size, so the link matches the
			// surrounding text; the text goes between the anchor tags as is.
			area.read(new StringReader(new StringBuilder()
					.append("<body style=\"font-family: ").append(area.getFont().getName())
					.append("; font-size: ").append(area.getFont().getSize()).append("\"><a href=\"\">")
					.append(text).append("</a></body>").toString()), null);
		} catch (IOException e) {
			e.printStackTrace();
		}

		area.addHyperlinkListener(new HyperlinkListener(){
			public void hyperlinkUpdate(HyperlinkEvent e) {
				// Only ACTIVATED events run the action; entering or leaving the link does nothing.
				if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED))
					action.run();
			}
		});
		return area;
	}
	
	public static JTextPane createMultilineLabel(String text,int lineLength){
		JTextPane area = new JTextPane();
		area.setEditable(false);
		area.setFocusable(false);
		area.setOpaque(false);
		// The text is formatted by Paragraph.format with lineLength before display, and the pane
		// can be neither edited nor focused.
		area.setText(Paragraph.format(text, lineLength));
		return area;
	}
	
	public static void onDblClkEnter(JComponent comp,final Runnable action){
		comp.addMouseListener(new java.awt.event.MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent e) {
				// Any left-button event with a click count above 1 runs the action, and the event
				// is consumed.
				if (e.getButton()==MouseEvent.BUTTON1 && e.getClickCount()>1){
					action.run();
					e.consume();
				}

			}
		});
		comp.addKeyListener(new KeyAdapter(){
			@Override
			public void keyPressed(KeyEvent e) {
				// Enter runs the same action, so keyboard users can trigger it the way a double
				// click does.
				if (e.getKeyCode()==KeyEvent.VK_ENTER){
					action.run();
					e.consume();
				}
			}
		});		
	}

	public static Component focusFirst(final Component c){
		// Panels, labels, scroll panes and viewports are never focus targets themselves, even when
		// focusable; their children are searched instead.
		if ((c.isFocusable() && !(c instanceof JPanel) && !(c instanceof JLabel) 
				&& !(c instanceof JScrollPane)
				&& !(c instanceof JViewport)) ){
			c.requestFocusInWindow();
			return c;
		}
		if (c instanceof Container){
			Container cont = (Container)c;
			// Depth first in child order; returns the first component asked to take focus, or null
			// when the subtree has none.
			for (int i=0;i<cont.getComponentCount();i++){
				Component focused = focusFirst(cont.getComponent(i));
				if (focused!=null)
						return focused;
			}
			return null;
		} else
			return null;
	}

	public static Component unpackScrollable(Component c){
		// Because getAncestorOfClass includes c itself, a scroll pane passed in is returned as is.
		javax.swing.JScrollPane scroll = getAncestorOfClass(c,javax.swing.JScrollPane.class);
		return scroll!=null?scroll:c;	
	}

	public static <T extends JTextField> T setFixedFieldSize(T field,String text){
		// Measures a throwaway plain text field holding text, so the field's width fits that
		// sample string whatever its current content.
		java.awt.Dimension size = new JTextField(text).getPreferredSize();
		field.setPreferredSize(size);
		field.setMinimumSize(size);
		return field;
	}

	public static void focusLater(final Component c){
		// Queued on the event thread so the request runs after pending events, such as a window
		// still being shown.
		javax.swing.SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				c.requestFocusInWindow();				
			}			
		});
	}
	
	public static boolean isAncestor(Container cont,Component component){
		// Only strict ancestors count: a component is not its own ancestor. A null cont matches
		// the missing parent above the root and yields true.
		Container parent = component.getParent();
		if (cont==parent)
			return true;
		else if (parent==null)
			return false;
		else
			return isAncestor(cont,parent);
	}

}
