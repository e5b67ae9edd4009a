/*
 * Prints a two-page Book through FilePrinterJob into a zip archive, then checks the archive's
 * image entries. The pages are played back with FilePlaybackPageable onto a white image, and
 * pixels are sampled where each shape was drawn. Finally the binary playback parser reads its
 * version and action queues from the file and from a stream.
 */
package org.jallerex.utils.printing;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.zip.ZipFile;

import org.jallerex.utils.io.MyByteArrayInputStream;
import org.jallerex.utils.io.ZipOutputStreamFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class FilePrinterJobTest {

	/**
	 * Page 1: a red square, a clipped blue square, a rotated text and the same image twice; page 2
	 * draws the image again.
	 */
	static File printArchive(File dir) throws Exception {
		final BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D ig = image.createGraphics();
		ig.setColor(Color.green);
		ig.fillRect(0, 0, 20, 20);
		ig.dispose();
		// Page index 0 draws all the shapes; every page then draws the image scaled to 40 x 40 at
		// (300, 200).
		Printable printable = (graphics, format, pageIndex) -> {
			Graphics2D g = (Graphics2D) graphics;
			if (pageIndex == 0) {
				g.setColor(Color.red);
				g.fillRect(100, 100, 50, 50);
				Graphics2D child = (Graphics2D) g.create();
				// The clip keeps the blue fill to x 200 to 225, leaving x 240 unpainted.
				child.clipRect(200, 100, 25, 50);
				child.setColor(Color.blue);
				child.fillRect(200, 100, 50, 50);
				child.dispose();
				g.setStroke(new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10, new float[] { 4, 2 }, 0));
				g.drawLine(100, 300, 300, 300);
				g.setFont(new Font(Font.SERIF, Font.BOLD, 14));
				// A quarter turn about (400, 400) makes the text run downward; it is turned back
				// before the image is drawn.
				g.rotate(Math.PI / 2, 400, 400);
				g.drawString("Hello", 400, 400);
				g.setFont(g.getFont().deriveFont(Font.PLAIN, 10f));
				g.drawString("world", 400f, 420f);
				g.rotate(-Math.PI / 2, 400, 400);
				g.drawImage(image, 300, 100, null);
			}
			g.drawImage(image, 300, 200, 40, 40, null);
			return Printable.PAGE_EXISTS;
		};
		Book book = new Book();
		// A4 portrait is about 595 x 842 points, the size of the playback image below.
		PageFormat format = PaperSize.A4.getPortrait();
		book.append(printable, format, 2);
		File file = new File(dir, "job.kprn.zip");
		ZipOutputStreamFactory factory = new ZipOutputStreamFactory(file);
		// "job1" prefixes the archive's entry names, as in "job1_img0.png".
		FilePrinterJob job = new FilePrinterJob(null, factory, 0, "job1", "My job");
		job.setPageable(book);
		job.print();
		factory.close();
		assertEquals(2, job.getPage());
		return file;
	}

	@Test
	public void printsToArchiveAndPlaysBack(@TempDir Path dir) throws Exception {
		File file = printArchive(dir.toFile());
		try (ZipFile zip = new ZipFile(file)) {
			// the image is stored once for both pages
			assertNotNull(zip.getEntry("job1_img0.png"));
			assertNull(zip.getEntry("job1_img1.png"));
		}
		FilePlaybackPageable book = new FilePlaybackPageable(file);
		assertEquals(2, book.getNumberOfPages());
		assertEquals("My job", book.getTitle(null));
		assertEquals(595, book.getPageFormat(0).getWidth(), 1);

		BufferedImage page = new BufferedImage(595, 842, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = page.createGraphics();
		g.setColor(Color.white);
		// Untouched pixels therefore read as white.
		g.fillRect(0, 0, 595, 842);
		assertEquals(Printable.PAGE_EXISTS, book.getPrintable(0).print(g, book.getPageFormat(0), 0));
		g.dispose();
		// (125, 125) lies in the red square, (210, 125) in the unclipped blue, (310, 110) in the
		// image at 300,100, and (335, 235) in the scaled image covering 300 to 340.
		assertEquals(Color.red.getRGB(), page.getRGB(125, 125));
		assertEquals(Color.blue.getRGB(), page.getRGB(210, 125));
		assertEquals(Color.white.getRGB(), page.getRGB(240, 125), "clipped away");
		assertEquals(Color.green.getRGB(), page.getRGB(310, 110));
		assertEquals(Color.green.getRGB(), page.getRGB(335, 235));
		assertEquals(Color.white.getRGB(), page.getRGB(500, 500));
		boolean text = false;
		// After the quarter turn, the glyphs above the baseline fall to the left of x 400, below y
		// 400.
		for (int x = 380; x < 400; x++)
			for (int y = 400; y < 450; y++)
				text |= page.getRGB(x, y) != Color.white.getRGB();
		assertTrue(text, "the rotated text is drawn down from 400,400");

		// Reads page index 1, whose only drawing is the scaled image.
		BinaryFilePlaybackParser parser = new BinaryFilePlaybackParser(file, 1);
		assertArrayEquals(new short[] { 1, 0 }, parser.getVersion());
		PlaybackAction[] actions = parser.getActionQueue();
		// 20 x 20 drawn as 40 x 40 gives a scale of 2 with a translation of (300, 200).
		assertEquals("drawTransformedImage 20x20 [2.0 0.0 0.0 2.0 300.0 200.0]", actions[actions.length - 1].toString());
		// ZERO_FORMAT still has width 0 after parsing.
		assertEquals(0, BinaryFileGraphics.ZERO_FORMAT.getWidth(), "each parser has its own format");
		// an archive handed over as a stream plays its first page
		actions = new BinaryFilePlaybackParser(new MyByteArrayInputStream(Files.readAllBytes(file.toPath()))).getActionQueue();
		assertTrue(Arrays.stream(actions).anyMatch(a -> a.toString().equals("drawImage 20x20 @ 300 100")));
	}
}
