/*
 * Builds the player section. It has a status label that a Swing timer refreshes each second
 * through Proxy, a 0–255 volume slider, a progress bar mirroring the level actually sent, and the
 * mixing-timing table. Slider changes are also written into the current document's MixingInfo, and
 * setDocument loads the master volume and timings from a new document. The static fade methods act
 * on the most recently constructed instance through a shared decreased flag. increaseMasterVolume
 * runs only after a fade-out and clears the flag, which stops a fade-out still in progress.
 */
package jmgr.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jmgr.doc.JingleDocument;
import jmgr.winamp.Proxy;

import org.jallerex.utils.lang.ResourceManager;
import org.jallerex.utils.swing.LeftPanel;

public class WinampFrame extends Frame implements DocumentView {

	private JLabel winamp;
	private final String winampNotFound = "Winamp nenalezen";
	private final String winampFound = "Nalezen Winamp verze ";
	private JSlider slider;
	private JProgressBar progress;

	/**
	 * Set by the constructor; the static methods below need a WinampFrame to have been built
	 * first.
	 */
	private static WinampFrame instance;
	
	private JingleDocument document;
	private PropsTable propsTable;

	public WinampFrame() {
		super("Hudba");
		instance = this;
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		add(p);
		p.add(createDetectFrame());
		p.add(Box.createVerticalStrut(10));
		p.add(new LeftPanel(new Component[] { new JLabel("Hlasitost Hudby:") }));
		slider = new JSlider(JSlider.HORIZONTAL);
		slider.setMinimum(0);
		slider.setMaximum(255);
		slider.setValue(255);
		// Added after setValue(255), so the initial value fires no event; any later change needs a
		// document to be set.
		slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				setVolume(slider.getValue());
				document.getMixingInfo().setMasterVolume(slider.getValue());
			}
		});
		Box progressPanel = new Box(BoxLayout.X_AXIS);
		progress = new JProgressBar();
		progressPanel.add(Box.createHorizontalStrut(8));
		progressPanel.add(progress);
		progressPanel.add(Box.createHorizontalStrut(2));
		progress.setMinimum(0);
		progress.setMaximum(255);
		p.add(progressPanel);
		p.add(slider);
		
		p.add(createPropsTableFrame());
		
		Timer timer = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) { onDetect(); }
		});
		timer.start();
	    
	    // Pushes the initial 255 to the player, since no change event fired for it.
	    setVolume(slider.getValue());
	}

	private Component createPropsTableFrame() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(propsTable = new PropsTable(new PropsModel()), BorderLayout.CENTER);
		
		panel.add(new JLabel(ResourceManager.getIcon("hint.png", getClass())), BorderLayout.LINE_END);
		
	    return panel;
    }

	private void setVolume(int volume) {
		Proxy.setVolume(volume);
		progress.setValue(volume);
    }

	private Component createDetectFrame() {
		JPanel panel = new JPanel(new BorderLayout(10, 10));
		panel.add(winamp = new JLabel(winampNotFound), BorderLayout.CENTER);
		return panel;
	}

	protected void onDetect() {
		Proxy.detectWinamp();
		String version = Proxy.getVersion();
		winamp.setText(version != null ? winampFound + " " + version : winampNotFound);
	}

	private static volatile boolean decreased = false;
 	
	/**
	 * Number of fade-out steps, one per millisecond, giving roughly three seconds.
	 */
	private static final int DELAY_LENGTH = 3000;

	public static void decreaseMasterVolume() {
		decreased = true;
		new Thread() {
			public void run() {
				long millis = new Date().getTime();
				int length = DELAY_LENGTH;
				for (int i = 0; i <= length; i++) {
					// Step i scales the slider value by (length - i) / length; with the slider at
					// 255 and i = 1500, this gives 127.
					instance.setVolume(instance.slider.getValue() * (length - i) / length);
					
					if(!decreased) return;

					long ms;
					// Each step is held until i ms have passed since the fade began, so
					// oversleeping shortens later waits instead of stretching the fade.
					while ((ms = (new Date().getTime() - millis)) < i)
						try {
							Thread.sleep(i - ms);
						} catch (InterruptedException e) {
						}
				}
			}
		}.start();
		
	}

	public static void increaseMasterVolume() {
		if(!decreased) return;
		decreased = false;
		new Thread() {
			public void run() {
				long millis = new Date().getTime();
				int length = 1000;
				// The fade-in starts from the current level's share of 1000; a progress value of
				// 51 gives a start of 200.
				int start = length * instance.progress.getValue() / 255;
				for (int i = start; i <= length; i++) {
					instance.setVolume(instance.slider.getValue() * i / length);
					long ms;
					while ((ms = (new Date().getTime() - millis)) < i)
						try {
							Thread.sleep(i - ms);
						} catch (InterruptedException e) {
						}
				}
			}
		}.start();
		
	}

	/**
	 * Blocks the calling thread for a fixed 500 ms.
	 */
	public static void delayJingle() {
		try {
	        Thread.sleep(500);
        } catch (InterruptedException e) {
        }
		
	}

	public void setDocument(JingleDocument document) {
		this.document = document;
		// document is assigned first because setting the slider fires the listener, which writes
		// back into document; an unchanged value fires nothing.
		slider.setValue(document.getMixingInfo().getMasterVolume());
		propsTable.setMixingInfo(document.getMixingInfo());
	}

}
