/*
 * Checks an error manager that collects checks from a required text field and a create-file field.
 * It is expected to show the worst problem in its label with a severity icon and to notify
 * listeners when the shown state changes. Everything runs on the event thread, since the fields
 * and the label are Swing components.
 */
package org.jallerex.utils.gui.error;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ErrorManagerTest {

	@Test
	public void validatesFormFields(@TempDir Path dir) throws Exception {
		File existing = new File(dir.toFile(), "existing.txt");
		existing.createNewFile();
		SwingUtilities.invokeAndWait(() -> {
			ErrorManager manager = new ErrorManager();
			ErrorLabel label = manager.createLabel();
			int[] changes = new int[1];
			manager.addStateChangedListener(() -> changes[0]++);
			RequiredTextField required = new RequiredTextField();
			CreateFileField file = new CreateFileField(manager, existing.getPath());
			manager.createPanel(required);
			manager.createPanel(file);

			// Only the file field is updated, yet the empty required field's error is the one
			// reported, and listeners fire once.
			file.update();
			assertEquals(Severity.ERROR, manager.getSeverity());
			assertEquals("This field is required", manager.getMessage());
			assertTrue(label.getText().endsWith("This field is required"));
			assertEquals(1, changes[0]);

			// Filling the required field and refreshing all components leaves the existing file's
			// warning as the top problem.
			required.setText("name");
			manager.updateComponents();
			assertEquals(Severity.WARNING, manager.getSeverity());
			assertTrue(label.getText().endsWith("File already exists"));
			StyledDocument doc = label.getStyledDocument();
			// The label's first character element carries the severity icon as an attribute.
			assertSame(ErrorLabel.getIcon(Severity.WARNING), StyleConstants.getIcon(doc.getCharacterElement(0).getAttributes()));
			assertNotNull(ErrorLabel.getIcon(Severity.WARNING));

			// The text is switched to a directory, then to a blank string, then to a new file
			// name. Each change is expected to give its own message, and the last clears the
			// label.
			file.setText(dir.toString());
			file.update();
			assertEquals("Directory already exists", manager.getMessage());
			file.setText(" ");
			file.update();
			assertEquals("No file specified", manager.getMessage());
			file.setText(new File(dir.toFile(), "new.txt").getPath());
			file.update();
			assertEquals(Severity.NONE, manager.getSeverity());
			assertNull(manager.getMessage());
			assertEquals("", label.getText());
			// Counts five notifications: error, warning, directory, no file, then none.
			assertEquals(5, changes[0]);
		});
	}

	@Test
	public void firesWhenOnlyTheSeverityChanges(@TempDir Path dir) throws Exception {
		File existing = new File(dir.toFile(), "existing.txt");
		existing.createNewFile();
		SwingUtilities.invokeAndWait(() -> {
			ErrorManager manager = new ErrorManager();
			int[] changes = new int[1];
			manager.addStateChangedListener(() -> changes[0]++);
			CreateFileField file = new CreateFileField(manager, existing.getPath());
			RequiredTextField required = new RequiredTextField();
			manager.createPanel(file);
			manager.createPanel(required);
			ErrorLabel label = manager.createLabel();

			file.update();
			assertEquals(1, changes[0]);
			required.setText("name");
			manager.updateComponents();
			assertEquals(Severity.WARNING, manager.getSeverity());
			assertTrue(label.getText().endsWith("File already exists"));
			assertEquals(2, changes[0]);
		});
	}
}
