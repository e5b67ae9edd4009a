/*
 * Builds the application's main window, which has a vertical stack of sections (player, tracks,
 * schedule, clips) above a status bar, plus a file menu. One JingleDocument is current at a time.
 * New, Open and startup all go through setDocument, which stores the document and passes it to the
 * three sections that implement DocumentView. On start an empty document is installed, then the
 * file remembered in OptionsCache under "lastFile" is reopened if it still exists. dispose records
 * the current document's file there, and closing the window offers to save when the document has a
 * file.
 */
package jmgr.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

import jmgr.doc.JingleDocument;
import jmgr.gui.clip.ClipFrame;
import jmgr.gui.schedule.ScheduleFrame;
import jmgr.gui.track.TracksFrame;

import org.jallerex.utils.lang.OptionsCache;
import org.jallerex.utils.misc.console.ConsoleDialog;
import org.jallerex.utils.misc.console.ConsoleIcon;
import org.jallerex.utils.swing.MyAbstractAction;
import org.jallerex.utils.swing.MyFrame;
import org.jallerex.utils.swing.MySwingUtils;
import org.jallerex.utils.swing.StatusBar;
import org.jallerex.utils.swing.TableUtils;

public class MainWindow extends MyFrame {
	private JMenu file;
	private JingleDocument document;
	/**
	 * Views that receive each new document; ClipFrame is not among them.
	 */
	private DocumentView[] documentViews;
	private ScheduleFrame scheduleFrame;
	private StatusBar status;

	public MainWindow() {
		makeMainWindow(true);

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Saving is offered only for a document already tied to a file; a new, never-saved
				// document closes without a prompt.
				if (document != null && document.getFile() != null)
					if (MySwingUtils.askYesNoCancel(MainWindow.this, "Uložit nastavení?"))
				        onFileSave();
			}
		});
		setTitle("Jingle Manager");
		getContentPane().setLayout(new BorderLayout());
		JPanel center = new JPanel();
		center.setLayout(new BoxLayout(center, BoxLayout.Y_AXIS));
		center.setBorder(new EmptyBorder(3, 3, 3, 3));
		getContentPane().add(center);
		status = new StatusBar();
		getContentPane().add(status, BorderLayout.PAGE_END);
		// The console must exist before the icon, which listens only to a console present when
		// it is made.
		ConsoleDialog.initialize();
		status.addField(new ConsoleIcon());

		WinampFrame winampFrame = new WinampFrame();
		center.add(winampFrame);
		TracksFrame tracksFrame = new TracksFrame();
		center.add(tracksFrame);
		center.add(scheduleFrame = new ScheduleFrame());
		center.add(new ClipFrame());
		setJMenuBar(createMenu());
		restoreOrPack();
		
		// Built before onFileNew because setDocument walks this array; calling it any earlier
		// would fail on a null array.
		documentViews = new DocumentView[]{
				winampFrame,
				tracksFrame,
				scheduleFrame
		};
		
		onFileNew();
		
		// A remembered path whose file was deleted or is a directory is skipped, leaving the empty
		// document in place.
		String lastFile = OptionsCache.get(getClass(), "lastFile");
		if(lastFile != null && new File(lastFile).isFile()) open(new File(lastFile));
	}
	
	@Override
    public void dispose() {
		if(document != null)
			OptionsCache.put(getClass(), "lastFile", document.getFile());
	    super.dispose();
    }

	private JMenuBar createMenu() {
		JMenuBar bar = new JMenuBar();
		bar.add(file = new JMenu("Soubor"));
		file.add(new MyAbstractAction("Nový", KeyStroke.getKeyStroke("control N")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				onFileNew();
			}
		});
		file.add(new MyAbstractAction("Otevřít", KeyStroke.getKeyStroke("control O")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				onFileOpen();
			}
		});
		file.add(new MyAbstractAction("Uložit", KeyStroke.getKeyStroke("control S")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				onFileSave();
			}
		});
		file.add(new AbstractAction("Uložit Jako") {
			@Override
			public void actionPerformed(ActionEvent e) {
				onFileSaveAs();
			}
		});
		return bar;
	}

	protected void onFileOpen() {
		File file = MySwingUtils.askForFileOpen(null, JingleDocument.class, "open");
		if (file != null)
			open(file);
	}

	private void open(File file) {
		try {
			JingleDocument document = JingleDocument.open(file);
			// A null result leaves the current document unchanged, as does any exception, which is
			// only printed.
			if (document == null)
				return;
			
			setDocument(document);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	protected void onFileSave() {
		try {
			// Table editors are released before the save so that a cell still being edited is
			// handled before the document is written.
			TableUtils.releaseEditors(this);
			document.save();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void onFileSaveAs() {
		try {
			TableUtils.releaseEditors(this);
			document.saveAs();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void onFileNew() {
		setDocument(new JingleDocument());
	}
	
	private void setDocument(JingleDocument document) {
		this.document = document;
		for(int i = 0; i < documentViews.length; i++) {
			documentViews[i].setDocument(document);
		}
	}

}
