/*
 * Entry point of an internationalization tool. When the application runs from an archive, it
 * offers to extract every jar under the current directory, using a progress dialog and a worker
 * thread. Otherwise it opens an InterDialog. Subclasses supply the host class and the locales and
 * react to new languages. executeDefault ties these to locales stored in an options file.
 */
package org.jallerex.utils.i18n;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;

import org.jallerex.utils.gui.progress.InterruptException;
import org.jallerex.utils.gui.progress.ProgressDialog;
import org.jallerex.utils.io.DirectoryFilter;
import org.jallerex.utils.io.FileFilter;
import org.jallerex.utils.io.IOUtils;
import org.jallerex.utils.lang.LowPriorityThread;
import org.jallerex.utils.lang.OptionsCache;
import org.jallerex.utils.lang.PathUtils;
import org.jallerex.utils.lang.ResourceManager;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.paragraph.Paragraph;
import org.jallerex.utils.swing.MyDialog;
import org.jallerex.utils.swing.MySwingUtils;

public class I18NEngine {

	/**
	 * I assume that the application has already set its L&F by calling
	 * MySwingUtils.initLookAndFeel().
	 */
	public void execute(Frame parentFrame) {
		if (isBundled())
			maybeUnbundle(parentFrame);
		else
			(new InterDialog(parentFrame, this)).setVisible(true);
	}

	// unbundle

	private void maybeUnbundle(Frame parentFrame) {
		// The dialog is modal, so setVisible below blocks until a button ends it. Unbundle ends it
		// with 0 and Cancel with 1, and only 0 starts extraction.
		final MyDialog dialog = new MyDialog(parentFrame);
		dialog.setModal(true);
		dialog.setTitle("Note");
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(message(), BorderLayout.CENTER);
		dialog.getContentPane()
				.add(
						MyDialog
								.createButtonPanel(new JButton[]{
										new JButton(new AbstractAction(
												"Unbundle") {
											public void actionPerformed(
													ActionEvent e) {
												dialog.endDialog(0);
											}
										}),
										new JButton(new AbstractAction("Cancel") {
											public void actionPerformed(
													ActionEvent e) {
												dialog.endDialog(1);
											}
										})}),
						BorderLayout.PAGE_END);
		dialog.pack();
		dialog.setVisible(true);
		if (dialog.getReturnCode() == 0) {
			unbundle(parentFrame);
		}
	}

	private void unbundle(Frame parentFrame) {
		final ProgressDialog dialog = new ProgressDialog(parentFrame,
				"Unbundling application");
		dialog.setTitle("Unbundling application, please wait");
		// One-element array so the anonymous worker can report success; it is set only after every
		// jar and postUnbundle finish without an exception.
		final boolean[] done = new boolean[1];
		final LowPriorityThread worker = new LowPriorityThread(dialog) {
			public void run() {
				try {
					ArrayList jarFiles = new ArrayList();
					scanJarFiles(jarFiles, ".");
					for (Iterator i = jarFiles.iterator(); i.hasNext();) {
						unbundle(dialog, (String) i.next());
					}
					postUnbundle();
					done[0] = true;
				} catch (InterruptException ex) {
				} catch (IOException ex) {
					// An InterruptException ends quietly, while an I/O error is reported through
					// the dialog; in both cases done stays false.
					dialog.signalException(ex);
				} finally {
					dialog.dispose();
				}
			}
		};
		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				worker.start();
			}
		});
		// The worker starts once the dialog has opened, so the worker's dispose() is what closes it.
		dialog.setVisible(true);
		if (done[0]) {
			JOptionPane
					.showMessageDialog(
							parentFrame,
							Paragraph
									.format(
											"Application has been successfully unbundled. Please exit the application "
													+ "now and run it again using the script startUnbundled.bat or startUnbundled.sh.",
											60, "\r\n"), "Unbundling completed",
									JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Writes each file entry of one jar to the same relative path under the current directory,
	 * creating parent directories and overwriting existing files. Directory entries are skipped
	 * because directories are made when needed. An entry that resolves outside the current
	 * directory aborts the run with an IOException. signalInterrupt runs after each file, so an
	 * InterruptException it raises stops extraction between files.
	 */
	private void unbundle(ProgressDialog dialog, String jarFile)
			throws IOException, InterruptException {
		JarInputStream jis = null;
		try {
			jis = new JarInputStream(new FileInputStream(jarFile));
			JarEntry entry;
			while ((entry = jis.getNextJarEntry()) != null) {
				if (entry.getName().endsWith("/"))
					continue;
				String path = entry.getName();
				if (!isInsideDir(new File("."), new File(path)))
					throw new IOException("Invalid entry name: " + path);
				if (PathUtils.getDir(path) != null)
					(new File(PathUtils.getDir(path))).mkdirs();
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(path);
					IOUtils.copyStream(fos, jis);
				} finally {
					if (fos != null)
						fos.close();
				}
				dialog.signalInterrupt();
			}
		} finally {
			if (jis != null)
				jis.close();
		}
	}

	/**
	 * Canonical paths resolve ".." segments, and the trailing separator keeps a sibling such as
	 * /work/app2 from matching the base /work/app.
	 */
	private static boolean isInsideDir(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Depth-first: jars in subdirectories are added before those in dir itself, with paths such as
	 * ./lib/a.jar. A null listing is skipped.
	 */
	private void scanJarFiles(ArrayList jarFiles, String dir) {
		String[] dirs = (new File(dir)).list(new DirectoryFilter());
		for (int i = 0; dirs != null && i < dirs.length; i++) {
			scanJarFiles(jarFiles, dir + "/" + dirs[i]);
		}
		String[] files = (new File(dir)).list(new FileFilter("*.jar"));
		for (int i = 0; files != null && i < files.length; i++) {
			jarFiles.add(dir + "/" + files[i]);
		}
	}

	private Component message() {
		JTextPane textPane = new JTextPane();
		// use JTextPane to get multiline text
		textPane.setEditable(false);
		textPane.setOpaque(false);
		textPane.setText(Paragraph.format(
						"You are running the release (bundled) version of the application, which cannot be " +
								"internationalized directly. To internationalize the application, you must first unbundle " +
								"it and then run the unbundled version.\n\n" +
								"Do you want to unbundle the application now?",
						80, "\r\n"));
		return textPane;
	}

	// check bundled

	private boolean isBundled() {
		// A code base that is a regular file rather than a directory means the classes come from
		// an archive.
		String classFile = ResourceManager.getCodeBase(getClass());
		return (new File(classFile)).isFile();
	}

	// hooks

	protected void postUnbundle() throws IOException {
	}

	// overridable

	public void createNewLanguage(Locale selectedLocale) {
	}

	public Locale[] getLocales() {
		return new Locale[0];
	}

	/**
	 * The OptionsCache is constructed before any get or put. Locales are read from locale1,
	 * locale2 and so on until the first missing key. After execute returns, the list, including
	 * languages added through createNewLanguage, is written back as locale1 to localeN.
	 */
	public static void executeDefault(final Class hostClass) {
		new OptionsCache(".options.xml");
		MySwingUtils.initLookAndFeel();
		final ArrayList locales = new ArrayList();
		for (int i = 1;; i++) {
			String locale = OptionsCache.get(I18NEngine.class, "locale" + i);
			if (locale == null)
				break;
			locales.add(StringUtils.getLocale(locale));
		}
		final I18NEngine i18nEngine = new I18NEngine() {
			public Class getHostClass() {
				return hostClass;
			}

			public Locale[] getLocales() {
				return (Locale[]) locales.toArray(new Locale[locales.size()]);
			}

			public void createNewLanguage(Locale selectedLocale) {
				locales.add(selectedLocale);
			}
		};
		i18nEngine.execute(null);
		for (int i = 0; i < locales.size(); i++) {
			OptionsCache.put(I18NEngine.class, "locale" + (i + 1), locales.get(
					i).toString());
		}
	}

	/**
	 * Defaults to the engine's runtime class; executeDefault overrides it with the given host
	 * class.
	 */
	public Class getHostClass() {
		return getClass();
	}
}
