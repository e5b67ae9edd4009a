/*
 * Reads one recorded page of 2D drawing commands from a binary stream and turns each record into a
 * PlaybackAction that can later be replayed onto a PlaybackContext or written out again. The input
 * is either a page entry of a zip file on disk, or an in-memory stream holding a zip or a
 * deflate-compressed record stream. parse(InputStream) stores the stream in a field that every
 * read helper pulls from, requires a version record first, then hands each type code to parseItem
 * until the end-of-file code. Each action class keeps the decoded values, applies them to the
 * context's graphics, and writes them back in the same big-endian layout the read helpers consume,
 * using the writeBuffer the reader also uses.
 */
package org.jallerex.utils.printing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Image;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.jallerex.utils.colors.ColorManager;
import org.jallerex.utils.geom.geom2d.Point;
import org.jallerex.utils.io.IOUtils;
import org.jallerex.utils.io.MyByteArrayInputStream;
import org.jallerex.utils.lang.ArrayUtils;
import org.jallerex.utils.lang.NotImplementedException;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.swing.GrUtils;

public class BinaryFilePlaybackParser {
	/**
	 * Zero-based page index; the zip entry read for it is named pageNo + 1, so page 0 lives in
	 * entry "1".
	 */
	protected int pageNo;
	/**
	 * Null when built from a stream, until parse assigns a temp file; loadImage opens this file as
	 * a zip to find image entries.
	 */
	protected File file;

	protected ArrayList<PlaybackAction> actions = new ArrayList<PlaybackAction>(); // set by parse
	/**
	 * A clone, so the setOrientation and setPaper calls in the format case change only this
	 * parser's copy and not the shared ZERO_FORMAT.
	 */
	protected PageFormat format = (PageFormat) BinaryFileGraphics.ZERO_FORMAT.clone();

	/**
	 * Set only by the stream constructor; parse uses a null file to choose the stream path.
	 */
	private InputStream mainStream;
	private ZipInputStream zipStream;

	/**
	 * Returns a new array each call, so callers can change it without touching the parsed list.
	 */
	public PlaybackAction[] getActionQueue() {
		return actions.toArray(new PlaybackAction[actions.size()]);
	}

	/**
	 * Two shorts read by parseVersion; null until a version record has been parsed.
	 */
	private short version[];

	public short[] getVersion() {
		return version;
	}

	public PageFormat getFormat() {
		return format;
	}

	/**
	 * Parsing runs inside the constructor, so I/O and format errors reach the caller from here and
	 * a built instance is always fully parsed.
	 */
	public BinaryFilePlaybackParser(File file, int pageNo) throws IOException {
		this.file = file;
		this.pageNo = pageNo;
		parse();
	}

	public BinaryFilePlaybackParser(InputStream mainStream) throws IOException {
		this.mainStream = mainStream;
		parse();
	}

	protected void parse() throws IOException {
		// No file means the stream constructor was used; the whole stream is loaded into memory so
		// its signature can be checked before choosing how to decode it.
		if (file == null) {
			// create temp file
			file = IOUtils.getTempFile();
			// A MyByteArrayInputStream hands over its backing buffer directly; any other stream is
			// read fully through IOUtils.loadBinaryFile.
			byte[] data = ((mainStream instanceof MyByteArrayInputStream)) ? ((MyByteArrayInputStream) mainStream).getBuf() : IOUtils.loadBinaryFile(mainStream);
			// if PK -> put to temp file for playback on paging possibility!
			if (IOUtils.hasSignature(new ByteArrayInputStream(data), 'P', 'K', 3, 4)) {
				IOUtils.saveBinaryFile(file, data);
				try {
					zipStream = new ZipInputStream(new ByteArrayInputStream(data));

					ZipEntry e;
					// Scans entries in order and parses only the one named "1", the first page;
					// the loop ends after that entry or when entries run out, leaving actions
					// empty if there is none.
					while ((e = zipStream.getNextEntry()) != null) {
						if (String.valueOf(1).equals(e.getName())) {
							parse(zipStream);
							break;
						}
					}

				} finally {
					// The temp file is deleted once this zip branch finishes, whether parsing
					// succeeded or threw.
					file.delete();
				}
			} else {
				parse(new InflaterInputStream(new ByteArrayInputStream(data)));
			}

		} else {
			ZipFile zipFile = null;
			try {
				zipFile = new ZipFile(file);
				// The entry is looked up by name only, so a ZipEntry built from the page number is
				// enough to locate it.
				InputStream stream = zipFile.getInputStream(new ZipEntry(String.valueOf(pageNo + 1)));
				// Reading ends inside this call, so closing the zip file in the finally block
				// afterwards does not cut off parsing.
				parse(new BufferedInputStream(stream));
			} finally {
				if (zipFile != null) {
					zipFile.close();
				}
			}
		}
	}

	/**
	 * Opens the backing zip file anew for each image and reads the entry named id + ".png", so
	 * image bytes are stored beside the page entries rather than inline in the record stream.
	 */
	protected Image loadImage(String id) throws IOException {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(file);
			ZipEntry entry = zipFile.getEntry(id + ".png");
			Image image = Toolkit.getDefaultToolkit().createImage(IOUtils.loadBinaryFile(zipFile.getInputStream(entry)));
			// Toolkit images are produced asynchronously; waiting here lets toString and drawing
			// see real width and height instead of -1.
			GrUtils.waitForImage(image);
			return image;
		} finally {
			if (zipFile != null) {
				zipFile.close();
			}
		}
	}

	/**
	 * The stream field must be set before any read helper runs, because they all read from it
	 * rather than taking a parameter.
	 */
	protected void parse(InputStream stream) throws IOException {
		this.stream = stream;
		parseVersion();
		ActionType type;
		// Records are read until the end-of-file type code; a stream that ends before that code
		// makes read throw EOFException.
		while ((type = parseType()) != ActionType.endOfFile) {
			parseItem(type);
		}
	}

	private InputStream stream;

	private void parseVersion() throws IOException {
		// The first record must be the version code; any other code stops parsing at once.
		ActionType type = parseType();
		if (type != ActionType.version) {
			throw new RuntimeException("invalid graphics file");
		}
		// Two big-endian shorts follow the version code, kept in the order read.
		version = new short[] { readShort(), readShort() };
	}

	/**
	 * Each case reads its fields in exactly the order the matching action's write method emits
	 * them; changing one side without the other shifts every following record.
	 */
	private void parseItem(ActionType type) throws IOException {
		switch (type) {
		case drawStringInt: {
			String text = readUTF();
			int ix = readInt();
			int iy = readInt();
			// DrawStringInt takes y before x; the values stay correctly placed because the
			// constructor stores them by name.
			actions.add(new DrawStringInt(text, iy, ix));
			break;
		}
		case drawStringFloat: {
			String text = readUTF();
			float fx = readFloat();
			float fy = readFloat();
			// DrawStringFloat's constructor also takes y first, with the text between the two
			// coordinates.
			actions.add(new DrawStringFloat(fy, text, fx));
			break;
		}
		case fillShape: {
			Shape shape = readShape();
			actions.add(new FillShape(shape));
			break;
		}
		case drawShape: {
			Shape shape = readShape();
			actions.add(new DrawShape(shape));
			break;
		}
		case setStroke: {
			BasicStroke stroke = readStroke();
			actions.add(new SetStroke(stroke));
			break;
		}
		case transform: {
			AffineTransform tx = readTransform();
			actions.add(new DoTransform(tx));
			break;
		}
		case restoreTransform: {
			actions.add(new RestoreTransform());
			break;
		}
		case clip: {
			Shape shape = readShape();
			actions.add(new Clip(shape));
			break;
		}
		case saveClip: {
			actions.add(new SaveClip());
			break;
		}
		case restoreClip: {
			actions.add(new RestoreClip());
			break;
		}
		case setColor: {
			// The int is ARGB as written by Color.getRGB; passing true keeps the alpha byte
			// instead of forcing it opaque.
			Color c = new Color(readInt(), true);
			actions.add(new SetColor(c));
			break;
		}
		case setFont: {
			String fontName = readUTF();
			// One byte holds the style, so only values from -128 to 127 survive the round trip
			// through SetFont.write.
			int style = readByte();
			float size = readFloat();
			actions.add(new SetFont(fontName, size, style));
			break;
		}
		case setFontVariant: {
			int style = readByte();
			float size = readFloat();
			actions.add(new SetFontVariant(style, size));
			break;
		}
		case setFontTransformed: {
			String fontName = readUTF();
			int style = readByte();
			float size = readFloat();
			AffineTransform tx = readTransform();
			actions.add(new SetFontTransformed(style, size, tx, fontName));
			break;
		}
		case drawTransformedImage: {
			String id = readUTF();
			// The image bytes come from the zip, not from the record stream; only the id is read
			// here, so the transform bytes follow directly after it.
			Image image = loadImage(id);
			AffineTransform tx = readTransform();
			actions.add(new DrawTransformedImage(id, image, tx));
			break;
		}
		case drawImage: {
			String id = readUTF();
			Image image = loadImage(id);
			int ix = readInt();
			int iy = readInt();
			actions.add(new DrawImage(id, ix, iy, image));
			break;
		}

		// Both codes share a header of id, x, y and mirror flag; saveUseShape decides from the
		// type whether a shape body follows.
		case saveShape:
			saveUseShape(type);
			break;
		case useShape:
			saveUseShape(type);
			break;
		case shapeScale: {
			double scale = readDouble();
			actions.add(new ShapeScale(scale));
			break;
		}
		case setGradientPaint: {
			// The wire order is point 1, color 1, point 2, color 2; the constructor takes the
			// colors swapped as (p1, c2, p2, c1), so this call passes them in that order.
			Point2D.Float p1 = new Point2D.Float(readFloat(), readFloat());
			Color c1 = new Color(readInt(), true);
			Point2D.Float p2 = new Point2D.Float(readFloat(), readFloat());
			Color c2 = new Color(readInt(), true);
			actions.add(new SetGradientPaint(p1, c2, p2, c1));
			break;
		}
		case setColorPaint: {
			Color color = new Color(readInt(), true);
			actions.add(new SetColorPaint(color));
			break;
		}
		case resetPaint:
			actions.add(new ResetPaint());
			break;
		// Page setup record: orientation byte, paper width and height, then imageable x, y, width
		// and height, all doubles; it changes format and adds no action.
		case format:
			format.setOrientation(readByte());
			Paper paper = new Paper();
			paper.setSize(readDouble(), readDouble());
			paper.setImageableArea(readDouble(), readDouble(), readDouble(), readDouble());
			format.setPaper(paper);
			break;

		default:
			// Reached for any code without a case here, including a second version record in the
			// middle of a page.
			throw new NotImplementedException("parseItem(" + type + ")");
		}
	}

	/**
	 * Text form used by SetStroke.toString: width, join, cap and miter limit, plus dash phase and
	 * dash list when a non-empty dash array is set.
	 */
	private String toString(BasicStroke stroke) {
		String s = stroke.getLineWidth() + " j" + stroke.getLineJoin() + " c" + stroke.getEndCap() + " m" + stroke.getMiterLimit();
		float[] dashes = stroke.getDashArray();
		if ((dashes != null) && (dashes.length > 0)) {
			s += " " + stroke.getDashPhase() + "[ " + StringUtils.join(ArrayUtils.asList(stroke.getDashArray()), " ") + " ]";
		}
		return s;
	}

	/**
	 * getMatrix fills m00, m10, m01, m11, m02, m12, printed as floats to keep the text short.
	 */
	private String toString(AffineTransform tx) {
		double[] flat = new double[6];
		tx.getMatrix(flat);
		return "[" + (float) flat[0] + " " + (float) flat[1] + " " + (float) flat[2] + " " + (float) flat[3] + " " + (float) flat[4] + " " + (float) flat[5] + "]";
	}

	/**
	 * A known name from ColorManager wins; otherwise opaque colors print as "r,g,b", and e.g.
	 * (10,20,30) with alpha 128 prints as "10,20,30/128".
	 */
	private String toString(Color color) {
		String name = ColorManager.getNameOfColor(color);
		if (name != null) {
			return name;
		}
		if (color.getAlpha() == 255) {
			return color.getRed() + "," + color.getGreen() + "," + color.getBlue();
		} else {
			return color.getRed() + "," + color.getGreen() + "," + color.getBlue() + "/" + color.getAlpha();
		}
	}

	/**
	 * Builds a compact path text: a move is "x,y", a line " -- x,y", a quad " .. ", a cubic " ...
	 * " and a close " /", e.g. a closed triangle gives "0.0,0.0 -- 1.0,0.0 -- 0.0,1.0 /".
	 */
	private String toString(GeneralPath shape) {
		StringBuilder b = new StringBuilder();
		PathIterator it = shape.getPathIterator(null);
		while (!it.isDone()) {
			// Six floats fit the largest segment, a cubic with three points.
			float[] coords = new float[6];
			int type = it.currentSegment(coords);
			switch (type) {
			case PathIterator.SEG_CUBICTO:
				b.append(" ... " + coords[0] + "," + coords[1] + ".." + coords[2] + "," + coords[3] + ".." + coords[4] + "," + coords[5]);
				break;
			case PathIterator.SEG_QUADTO:
				b.append(" .. " + coords[0] + "," + coords[1] + ".." + coords[2] + "," + coords[3]);
				break;
			case PathIterator.SEG_LINETO:
				b.append(" -- " + coords[0] + "," + coords[1]);
				break;
			case PathIterator.SEG_CLOSE:
				b.append(" /");
				break;
			case PathIterator.SEG_MOVETO:
				// A space is added before a move only when text already exists, so a second
				// subpath is set apart but the string does not start with a blank.
				if (b.length() > 0) {
					b.append(" ");
				}
				b.append(coords[0] + "," + coords[1]);
				break;
			}
			it.next();
		}
		return b.toString();
	}

	/**
	 * Reads the shared header of saveShape and useShape records; only saveShape carries a shape
	 * body after the mirror flag.
	 */
	private void saveUseShape(ActionType type) throws IOException {
		String id = readUTF();
		Point p = new Point(readDouble(), readDouble());
		boolean mirror = readBoolean();
		if (type == ActionType.saveShape) {
			Shape shape = readShape();
			actions.add(new SaveShape(shape, p, mirror, id));
		} else {
			actions.add(new UseShape(mirror, id, p));
		}
	}

	/**
	 * Field order is width, cap, join, miter limit, dash count, then dashes and phase only when
	 * the count is non-zero; SetStroke.write emits the same order.
	 */
	private BasicStroke readStroke() throws IOException {
		float width = readFloat();
		byte cap = readByte();
		byte join = readByte();
		float mitter = readFloat();
		short dashLength = readShort();
		// A zero count means no dash pattern and no phase value follows in the stream.
		if (dashLength == 0) {
			return new BasicStroke(width, cap, join, mitter);
		} else {
			float[] dash = new float[dashLength];
			for (int i = 0; i < dash.length; i++) {
				dash[i] = readFloat();
			}
			float dashPhase = readFloat();
			return new BasicStroke(width, cap, join, mitter, dash, dashPhase);
		}
	}

	// segments are terminated by a -1 type byte
	private Shape readShape() throws IOException {
		// The leading byte is the winding rule given straight to GeneralPath, as written by
		// writeShape (0 for shapes that are not a GeneralPath).
		GeneralPath path = new GeneralPath(readByte()); // winding rule
		byte type;
		// Segment codes 0 to 4 match the PathIterator constants SEG_MOVETO through SEG_CLOSE that
		// writeShape writes, and -1 ends the path.
		while ((type = readByte()) != -1) {
			switch (type) {
			case 0:
				path.moveTo(readFloat(), readFloat());
				break;
			case 1:
				path.lineTo(readFloat(), readFloat());
				break;
			case 2:
				path.quadTo(readFloat(), readFloat(), readFloat(), readFloat());
				break;
			case 3:
				path.curveTo(readFloat(), readFloat(), readFloat(), readFloat(), readFloat(), readFloat());
				break;
			case 4:
				path.closePath();
				break;
			default:
				// Any other code means the stream is out of step, so parsing stops here instead of
				// reading floats as codes.
				throw new IllegalArgumentException("PathIterator.type: " + type);
			}
		}
		return path;
	}

	/**
	 * Reads six doubles in getMatrix order (m00, m10, m01, m11, m02, m12), which the
	 * AffineTransform array constructor expects.
	 */
	protected AffineTransform readTransform() throws IOException {
		double[] matrix = new double[6];
		for (int i = 0; i < matrix.length; i++) {
			matrix[i] = readDouble();
		}
		return new AffineTransform(matrix);
	}

	/**
	 * Type codes are zero-terminated strings mapped to ActionType through ActionTypeCodes.
	 */
	private ActionType parseType() throws IOException {
		String code = readUtfZeroPad();
		return ActionTypeCodes.getActionForCode(code);
	}

	/**
	 * Base for every action: it holds the write helpers, which mirror the parser's read helpers
	 * byte for byte in big-endian order.
	 */
	private abstract class AbstractAction implements PlaybackAction {

		public void recolor(Map<Color, Color> colorMap) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Writes the type code as a zero-terminated string, the form readUtfZeroPad reads back.
		 */
		protected void writeType(OutputStream stream, ActionType type) throws IOException {
			writeUTFZeroPad(stream, type.getCode());
		}

		/**
		 * A null type writes only the six matrix values, for transforms embedded inside another
		 * record such as setFontTransformed or drawTransformedImage.
		 */
		protected void writeTransform(OutputStream stream, ActionType type, AffineTransform Tx) throws IOException {
			if (type != null) {
				writeType(stream, type);
			}
			double[] matrix = new double[6];
			Tx.getMatrix(matrix);
			for (int i = 0; i < matrix.length; i++) {
				writeDouble(stream, matrix[i]);
			}
		}

		/**
		 * These helpers use the outer parser's writeBuffer, the same array the read helpers use,
		 * so reading and writing through one parser must not overlap.
		 */
		public void writeByte(OutputStream stream, byte b) {
			writeBuffer[0] = b;
			write(stream, writeBuffer, 1);
		}

		public void writeBoolean(OutputStream stream, boolean b) {
			writeBuffer[0] = b ? (byte) 1 : 0;
			write(stream, writeBuffer, 1);
		}

		/**
		 * High byte first: 0x1234 is written as 0x12 then 0x34, which readShort joins back.
		 */
		public void writeShort(OutputStream stream, short v) {
			writeBuffer[0] = (byte) ((v >>> 8) & 0xFF);
			writeBuffer[1] = (byte) ((v >>> 0) & 0xFF);
			write(stream, writeBuffer, 2);
		}

		public void writeInt(OutputStream stream, int v) {
			writeBuffer[0] = (byte) ((v >>> 24) & 0xFF);
			writeBuffer[1] = (byte) ((v >>> 16) & 0xFF);
			writeBuffer[2] = (byte) ((v >>> 8) & 0xFF);
			writeBuffer[3] = (byte) ((v >>> 0) & 0xFF);
			write(stream, writeBuffer, 4);
		}

		/**
		 * A double goes out as its 64-bit IEEE pattern through writeLong and is read back by
		 * readDouble via readLong.
		 */
		public final void writeDouble(OutputStream stream, double v) {
			writeLong(stream, Double.doubleToLongBits(v));
		}

		public final void writeFloat(OutputStream stream, float v) {
			writeInt(stream, Float.floatToIntBits(v));
		}

		/**
		 * Writes only the first length entries, so one coordinate array can serve segments of
		 * different sizes.
		 */
		public final void writeFloats(OutputStream stream, float[] values, int length) {
			for (int i = 0; i < length; i++) {
				writeInt(stream, Float.floatToIntBits(values[i]));
			}
		}

		public void writeLong(OutputStream stream, long v) {
			writeBuffer[0] = (byte) ((v >>> 56) & 0xFF);
			writeBuffer[1] = (byte) ((v >>> 48) & 0xFF);
			writeBuffer[2] = (byte) ((v >>> 40) & 0xFF);
			writeBuffer[3] = (byte) ((v >>> 32) & 0xFF);
			writeBuffer[4] = (byte) ((v >>> 24) & 0xFF);
			writeBuffer[5] = (byte) ((v >>> 16) & 0xFF);
			writeBuffer[6] = (byte) ((v >>> 8) & 0xFF);
			writeBuffer[7] = (byte) ((v >>> 0) & 0xFF);
			write(stream, writeBuffer, 8);
		}

		/**
		 * I/O errors are rethrown unchecked so the write helpers need no throws clause.
		 */
		private void write(OutputStream stream, byte[] data, int length) {
			try {
				stream.write(data, 0, length);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		/**
		 * readUTF on the reading side expects a 16-bit length followed by that many bytes.
		 */
		public void writeUTF(OutputStream stream, String str) {
			try {
				stream.write(IOUtils.toUtfSmall(str));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		public void writeUTFZeroPad(OutputStream stream, String str) {
			try {
				stream.write(IOUtils.toUtfZeroPad(str));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		// segments are terminated by a -1 type byte
		protected void writeShape(OutputStream stream, ActionType type, Shape shape) throws IOException {
			if (type != null) {
				writeType(stream, type);
			}
			// The winding rule is taken from a GeneralPath; any other Shape writes 0 in its place.
			writeByte(stream, (shape instanceof GeneralPath) ? (byte) ((GeneralPath) shape).getWindingRule() : (byte) 0);
			PathIterator it = shape.getPathIterator(null);
			float[] coords = new float[6]; // 3*2 coords
			// Three points per cubic: a quad writes 2 * (3 - 1) = 4 floats and a cubic 2 * 3 = 6
			// floats.
			final int segTyps = 3;
			while (!it.isDone()) {
				int t = it.currentSegment(coords);
				// The PathIterator segment constant is written as the code byte that readShape
				// switches on.
				writeByte(stream, (byte) t);
				switch (t) {
				case PathIterator.SEG_MOVETO:
				case PathIterator.SEG_LINETO:
					writeFloats(stream, coords, 2);
					break;
				case PathIterator.SEG_QUADTO:
					writeFloats(stream, coords, 2 * (segTyps - 1));
					break;
				case PathIterator.SEG_CUBICTO:
					writeFloats(stream, coords, 2 * segTyps);
					break;
				case PathIterator.SEG_CLOSE:
				default:
					break;
				}
				it.next();
			}
			// The -1 byte closes the path so readShape knows where the next record starts.
			writeByte(stream, (byte) -1);
		}

	}

	/**
	 * Marks actions that draw, as required by PlaybackDrawingAction, which asks for a bounding
	 * shape.
	 */
	private abstract class AbstractDrawingAction extends AbstractAction implements PlaybackDrawingAction {
	}

	public class SaveClip extends AbstractAction {
		public void apply(PlaybackContext context) {
			context.saveClip();
		}

		@Override
		public String toString() {
			return "saveClip";
		}

		public void write(OutputStream stream) throws IOException {
			writeType(stream, ActionType.saveClip);
		}

		public Color[] getColors() {
			throw new Error("Unresolved compilation problem: \n\tThe type BinaryFilePlaybackParser.SaveClip must implement the inherited abstract method PlaybackAction.getColors()\n");
		}
	}

	public class RestoreClip extends AbstractAction {
		public void apply(PlaybackContext context) {
			context.restoreClip();
		}

		@Override
		public String toString() {
			return "restoreClip";
		}

		public void write(OutputStream stream) throws IOException {
			writeType(stream, ActionType.restoreClip);
		}

		public Color[] getColors() {
			throw new Error("Unresolved compilation problem: \n\tThe type BinaryFilePlaybackParser.RestoreClip must implement the inherited abstract method PlaybackAction.getColors()\n");
		}
	}

	public class Clip extends AbstractAction {
		private final Shape shape;

		private Clip(Shape shape) {
			this.shape = shape;
		}

		public void apply(PlaybackContext context) {
			context.clip(shape);
		}

		@Override
		public String toString() {
			// The cast holds for parsed clips because readShape always builds a GeneralPath.
			return "clip " + BinaryFilePlaybackParser.this.toString((GeneralPath) shape);
		}

		public void write(OutputStream stream) throws IOException {
			writeShape(stream, ActionType.clip, shape);
		}

		public Color[] getColors() {
			throw new Error("Unresolved compilation problem: \n\tThe type BinaryFilePlaybackParser.Clip must implement the inherited abstract method PlaybackAction.getColors()\n");
		}
	}

	/**
	 * Replays a shape saved earlier under id at point p, mirrored if the flag is set; it carries
	 * no geometry of its own.
	 */
	public class UseShape extends AbstractAction {

		private final boolean mirror;
		private final String id;
		private final Point p;

		public UseShape(boolean mirror, String id, Point p) {
			this.mirror = mirror;
			this.id = id;
			this.p = p;
		}

		public void apply(PlaybackContext context) {
			context.useShape(id, p, mirror);
		}

		@Override
		public String toString() {
			return "useShape " + id;
		}

		/**
		 * Field order matches saveUseShape: id, x, y, mirror.
		 */
		public void write(OutputStream stream) throws IOException {
			writeType(stream, ActionType.useShape);
			writeUTF(stream, id);
			writeDouble(stream, p.getX());
			writeDouble(stream, p.getY());
			writeBoolean(stream, mirror);
		}

		public Color[] getColors() {
			throw new Error("Unresolved compilation problem: \n\tThe type BinaryFilePlaybackParser.UseShape must implement the inherited abstract method PlaybackAction.getColors()\n");
		}

	}

	private final class SaveShape extends AbstractAction {
		private final Shape shape;
		private final Point p;
		private final boolean mirror;
		private final String id;

		private SaveShape(Shape shape, Point p, boolean mirror, String id) {
			this.shape = shape;
			this.p = p;
			this.mirror = mirror;
			this.id = id;
		}

		/**
		 * Saving also draws: the shape is registered under id and then used at once at p.
		 */
		public void apply(PlaybackContext context) {
			context.saveShape(id, shape);
			context.useShape(id, p, mirror);
		}

		@Override
		public String toString() {
			return "saveUseShape " + id + " " + BinaryFilePlaybackParser.this.toString((GeneralPath) shape);
		}

		/**
		 * Same header as useShape, then the shape without its own type code, which is why
		 * writeShape gets a null type.
		 */
		public void write(OutputStream stream) throws IOException {
			writeType(stream, ActionType.saveShape);
			writeUTF(stream, id);
			writeDouble(stream, p.getX());
			writeDouble(stream, p.getY());
			writeBoolean(stream, mirror);
			writeShape(stream, null, shape);
		}

		public Color[] getColors() {
			throw new Error("Unresolved compilation problem: \n\tThe type BinaryFilePlaybackParser.SaveShape must implement the inherited abstract method PlaybackAction.getColors()\n");
		}

	}

	private final class DoTransform extends AbstractAction {
		private final AffineTransform tx;

		private DoTransform(AffineTransform tx) {
			this.tx = tx;
		}

		public void apply(PlaybackContext context) {
			context.transform(tx);
		}

		@Override
		public String toString() {
			return "transform " + BinaryFilePlaybackParser.this.toString(tx);
		}

		public void write(OutputStream stream) throws IOException {
			writeTransform(stream, ActionType.transform, tx);
		}

		public Color[] getColors() {
			throw new Error("Unresolved compilation problem: \n\tThe type BinaryFilePlaybackParser.DoTransform must implement the inherited abstract method PlaybackAction.getColors()\n");
		}
	}

	private final class RestoreTransform extends AbstractAction {
		public void apply(PlaybackContext context) {
			context.restoreTransform();
		}

		@Override
		public String toString() {
			return "restoreTransform";
		}

		public void write(OutputStream stream) throws IOException {
			writeType(stream, ActionType.restoreTransform);
		}

		public Color[] getColors() {
			throw new Error("Unresolved compilation problem: \n\tThe type BinaryFilePlaybackParser.RestoreTransform must implement the inherited abstract method PlaybackAction.getColors()\n");
		}
	}

	private final class ShapeScale extends AbstractAction {
		private final double scale;

		private ShapeScale(double scale) {
			this.scale = scale;
		}

		public void apply(PlaybackContext context) {
			context.setShapeScale(scale);
		}

		@Override
		public String toString() {
			return "shapeScale " + scale;
		}

		public void write(OutputStream stream) throws IOException {
			writeType(stream, ActionType.shapeScale);
			writeDouble(stream, scale);
		}

		public Color[] getColors() {
			throw new Error("Unresolved compilation problem: \n\tThe type BinaryFilePlaybackParser.ShapeScale must implement the inherited abstract method PlaybackAction.getColors()\n");
		}
	}

	private final class SetStroke extends AbstractAction {
		private final BasicStroke stroke;

		private SetStroke(BasicStroke stroke) {
			this.stroke = stroke;
		}

		public void apply(PlaybackContext context) {
			context.getGraphics().setStroke(stroke);
		}

		@Override
		public String toString() {
			return "setStroke " + BinaryFilePlaybackParser.this.toString(stroke);
		}

		/**
		 * Cap is written before join, the order readStroke reads them.
		 */
		public void write(OutputStream stream) throws IOException {
			writeType(stream, ActionType.setStroke);
			writeFloat(stream, stroke.getLineWidth());
			writeByte(stream, (byte) stroke.getEndCap());
			writeByte(stream, (byte) stroke.getLineJoin());
			writeFloat(stream, stroke.getMiterLimit());
			float[] dash = stroke.getDashArray();
			// A null dash array is written as count 0, which tells readStroke to read no dashes
			// and no phase.
			if (dash == null) {
				writeShort(stream, (short) 0);
			} else {
				writeShort(stream, (short) dash.length);
				writeFloats(stream, dash, dash.length);
				writeFloat(stream, stroke.getDashPhase());
			}
		}

		public Color[] getColors() {
			throw new Error("Unresolved compilation problem: \n\tThe type BinaryFilePlaybackParser.SetStroke must implement the inherited abstract method PlaybackAction.getColors()\n");
		}
	}

	private final class DrawShape extends AbstractDrawingAction {
		private final Shape shape;

		private DrawShape(Shape shape) {
			this.shape = shape;
		}

		public void apply(PlaybackContext context) {
			context.getGraphics().draw(shape);
		}

		/**
		 * The outline of the shape under the current stroke, so the bounds include line width and
		 * caps.
		 */
		public Shape getBoundingShape(PlaybackContext context) {
			return context.getGraphics().getStroke().createStrokedShape(shape);
		}

		@Override
		public String toString() {
			return "draw " + BinaryFilePlaybackParser.this.toString((GeneralPath) shape);
		}

		public void write(OutputStream stream) throws IOException {
			writeShape(stream, ActionType.drawShape, shape);
		}

		public Color[] getColors() {
			throw new Error("Unresolved compilation problem: \n\tThe type BinaryFilePlaybackParser.DrawShape must implement the inherited abstract method PlaybackAction.getColors()\n");
		}

	}

	private final class FillShape extends AbstractDrawingAction {
		private final Shape shape;

		private FillShape(Shape shape) {
			this.shape = shape;
		}

		public void apply(PlaybackContext context) {
			context.getGraphics().fill(shape);
		}

		/**
		 * A fill covers exactly the shape, so no stroke outline is needed.
		 */
		public Shape getBoundingShape(PlaybackContext context) {
			return shape;
		}

		@Override
		public String toString() {
			return "fill " + BinaryFilePlaybackParser.this.toString((GeneralPath) shape);
		}

		public void write(OutputStream stream) throws IOException {
			writeShape(stream, ActionType.fillShape, shape);
		}

		public Color[] getColors() {
			throw new Error("Unresolved compilation problem: \n\tThe type BinaryFilePlaybackParser.FillShape must implement the inherited abstract method PlaybackAction.getColors()\n");
		}

	}

	private final class SetColor extends AbstractAction {
		private final Color c;

		private SetColor(Color c) {
			this.c = c;
		}

		public void apply(PlaybackContext context) {
			context.getGraphics().setColor(c);
		}

		@Override
		public String toString() {
			return "setColor " + BinaryFilePlaybackParser.this.toString(c);
		}

		public void write(OutputStream stream) throws IOException {
			writeType(stream, ActionType.setColor);
			// getRGB packs alpha with RGB, so transparency survives the round trip.
			writeInt(stream, c.getRGB());
		}

		public Color[] getColors() {
			throw new Error("Unresolved compilation problem: \n\tThe type BinaryFilePlaybackParser.SetColor must implement the inherited abstract method PlaybackAction.getColors()\n");
		}
	}

	private final class SetColorPaint extends AbstractAction {
		private final Color color;

		private SetColorPaint(Color color) {
			this.color = color;
		}

		/**
		 * Uses setPaint rather than setColor, so it replaces any gradient paint set before.
		 */
		public void apply(PlaybackContext context) {
			context.getGraphics().setPaint(color);
		}

		@Override
		public String toString() {
			return "setColorPaint " + BinaryFilePlaybackParser.this.toString(color);
		}

		public void write(OutputStream stream) throws IOException {
			writeType(stream, ActionType.setColorPaint);
			writeInt(stream, color.getRGB());
		}

		public Color[] getColors() {
			throw new Error("Unresolved compilation problem: \n\tThe type BinaryFilePlaybackParser.SetColorPaint must implement the inherited abstract method PlaybackAction.getColors()\n");
		}

	}

	private final class SetGradientPaint extends AbstractAction {
		private final Point2D.Float p1;
		private final Color c2;
		private final Point2D.Float p2;
		private final Color c1;

		private SetGradientPaint(Point2D.Float p1, Color c2, Point2D.Float p2, Color c1) {
			this.p1 = p1;
			this.c2 = c2;
			this.p2 = p2;
			this.c1 = c1;
		}

		/**
		 * A new GradientPaint is built on each apply from the stored points and colors.
		 */
		public void apply(PlaybackContext context) {
			context.getGraphics().setPaint(new GradientPaint(p1, c1, p2, c2));
		}

		@Override
		public String toString() {
			// Prints point and color pairs in wire order, point 1 with color 1 first.
			return "setGradientPaint " + p1 + "/" + BinaryFilePlaybackParser.this.toString(c1) + " " + p2 + "/" + BinaryFilePlaybackParser.this.toString(c2);
		}

		public void write(OutputStream stream) throws IOException {
			writeType(stream, ActionType.setGradientPaint);
			writeFloat(stream, p1.x);
			writeFloat(stream, p1.y);
			writeInt(stream, c1.getRGB());
			writeFloat(stream, p2.x);
			writeFloat(stream, p2.y);
			writeInt(stream, c2.getRGB());
		}

		public Color[] getColors() {
			throw new Error("Unresolved compilation problem: \n\tThe type BinaryFilePlaybackParser.SetGradientPaint must implement the inherited abstract method PlaybackAction.getColors()\n");
		}

	}

	private final class ResetPaint extends AbstractAction {
		public void apply(PlaybackContext context) {
			context.resetPaint();
		}

		@Override
		public String toString() {
			return "resetPaint";
		}

		public void write(OutputStream stream) throws IOException {
			writeType(stream, ActionType.resetPaint);
		}

		public Color[] getColors() {
			throw new Error("Unresolved compilation problem: \n\tThe type BinaryFilePlaybackParser.ResetPaint must implement the inherited abstract method PlaybackAction.getColors()\n");
		}

	}

	private final class SetFont extends AbstractAction {
		private final float size;
		private final String name;
		private final int style;

		/**
		 * The renderStyle argument becomes the style written as one byte and passed to
		 * FontFactory.
		 */
		private SetFont(String name, float size, int renderStyle) {
			this.name = name;
			this.size = size;
			this.style = renderStyle;
		}

		public void apply(PlaybackContext context) {
			context.getGraphics().setFont(FontFactory.createFont(name, style, size, 1f, 0f));
		}

		@Override
		public String toString() {
			return "setFont \"" + name + "\" " + style + " " + size;
		}

		public void write(OutputStream stream) throws IOException {
			writeType(stream, ActionType.setFont);
			writeUTF(stream, name);
			writeByte(stream, (byte) style);
			writeFloat(stream, size);
		}

		public Color[] getColors() {
			throw new Error("Unresolved compilation problem: \n\tThe type BinaryFilePlaybackParser.SetFont must implement the inherited abstract method PlaybackAction.getColors()\n");
		}

	}

	private final class SetFontVariant extends AbstractAction {
		private final int style;
		private final float size;

		private SetFontVariant(int renderStyle, float size) {
			this.style = renderStyle;
			this.size = size;
		}

		/**
		 * Keeps the name of the font currently on the graphics and changes only style and size, so
		 * a setFont must come earlier for the intended face.
		 */
		public void apply(PlaybackContext context) {
			context.getGraphics().setFont(FontFactory.createFont(context.getGraphics().getFont().getName(), style, size, 1f, 0f));
		}

		@Override
		public String toString() {
			return "setFontVariant " + style + " " + size;
		}

		public void write(OutputStream stream) throws IOException {
			writeType(stream, ActionType.setFontVariant);
			writeByte(stream, (byte) style);
			writeFloat(stream, size);
		}

		public Color[] getColors() {
			throw new Error("Unresolved compilation problem: \n\tThe type BinaryFilePlaybackParser.SetFontVariant must implement the inherited abstract method PlaybackAction.getColors()\n");
		}

	}

	private final class SetFontTransformed extends AbstractAction {
		private final int style;
		private final float size;
		private final AffineTransform tx;
		private final String name;

		private SetFontTransformed(int style, float size, AffineTransform tx, String name) {
			this.style = style;
			this.size = size;
			this.tx = tx;
			this.name = name;
		}

		public void apply(PlaybackContext context) {
			// The font is built plainly first, then deriveFont applies the stored transform to its
			// glyphs.
			context.getGraphics().setFont(FontFactory.createFont(name, style, size, 1f, 0f).deriveFont(tx));
		}

		@Override
		public String toString() {
			return "setFontTransformed \"" + name + "\" " + style + " " + size + " " + BinaryFilePlaybackParser.this.toString(tx);
		}

		public void write(OutputStream stream) throws IOException {
			writeType(stream, ActionType.setFontTransformed);
			writeUTF(stream, name);
			writeByte(stream, (byte) style);
			writeFloat(stream, size);
			// The matrix follows the size with no type code of its own, matching the readTransform
			// call in parseItem.
			writeTransform(stream, null, tx);
		}

		public Color[] getColors() {
			throw new Error("Unresolved compilation problem: \n\tThe type BinaryFilePlaybackParser.SetFontTransformed must implement the inherited abstract method PlaybackAction.getColors()\n");
		}

	}

	private final class DrawStringInt extends AbstractAction {
		private final String text;
		private final int iy;
		private final int ix;

		private DrawStringInt(String text, int iy, int ix) {
			this.text = text;
			this.iy = iy;
			this.ix = ix;
		}

		public void apply(PlaybackContext context) {
			context.getGraphics().drawString(text, ix, iy);
		}

		@Override
		public String toString() {
			// Prints x before y even though the constructor takes y first.
			return "drawStringInt \"" + text + "\" @ " + ix + " " + iy;
		}

		public void write(OutputStream stream) throws IOException {
			writeType(stream, ActionType.drawStringInt);
			writeUTF(stream, text);
			writeInt(stream, ix);
			writeInt(stream, iy);
		}

		public Color[] getColors() {
			throw new Error("Unresolved compilation problem: \n\tThe type BinaryFilePlaybackParser.DrawStringInt must implement the inherited abstract method PlaybackAction.getColors()\n");
		}

	}

	private final class DrawStringFloat extends AbstractAction {
		private final float fy;
		private final String text;
		private final float fx;

		private DrawStringFloat(float fy, String text, float fx) {
			this.fy = fy;
			this.text = text;
			this.fx = fx;
		}

		public void apply(PlaybackContext context) {
			context.getGraphics().drawString(text, fx, fy);
		}

		@Override
		public String toString() {
			return "drawStringFloat \"" + text + "\" @ " + fx + " " + fy;
		}

		public void write(OutputStream stream) throws IOException {
			writeType(stream, ActionType.drawStringFloat);
			writeUTF(stream, text);
			writeFloat(stream, fx);
			writeFloat(stream, fy);
		}

		public Color[] getColors() {
			throw new Error("Unresolved compilation problem: \n\tThe type BinaryFilePlaybackParser.DrawStringFloat must implement the inherited abstract method PlaybackAction.getColors()\n");
		}

	}

	private final class DrawTransformedImage extends AbstractAction {
		private final Image image;
		private final AffineTransform tx;
		private String id;

		private DrawTransformedImage(String id, Image image, AffineTransform tx) {
			this.id = id;
			this.image = image;
			this.tx = tx;
		}

		public void apply(PlaybackContext context) {
			context.getGraphics().drawImage(image, tx, null);
		}

		@Override
		public String toString() {
			return "drawTransformedImage " + image.getWidth(null) + "x" + image.getHeight(null) + " " + BinaryFilePlaybackParser.this.toString(tx);
		}

		/**
		 * Only the id is written; the pixels are expected as the zip entry id.png that loadImage
		 * reads.
		 */
		public void write(OutputStream stream) throws IOException {
			writeType(stream, ActionType.drawTransformedImage);
			writeUTF(stream, id);
			writeTransform(stream, null, tx);
		}

		public Color[] getColors() {
			throw new Error("Unresolved compilation problem: \n\tThe type BinaryFilePlaybackParser.DrawTransformedImage must implement the inherited abstract method PlaybackAction.getColors()\n");
		}

	}

	private final class DrawImage extends AbstractAction {
		private final int iy;
		private final Image image;
		private final int ix;
		private String id;

		private DrawImage(String id, int ix, int iy, Image image) {
			this.iy = iy;
			this.image = image;
			this.ix = ix;
			this.id = id;
		}

		public void apply(PlaybackContext context) {
			context.getGraphics().drawImage(image, ix, iy, null);
		}

		@Override
		public String toString() {
			return "drawImage " + image.getWidth(null) + "x" + image.getHeight(null) + " @ " + ix + " " + iy;
		}

		/**
		 * As with the transformed image, only the id and position go into the record.
		 */
		public void write(OutputStream stream) throws IOException {
			writeType(stream, ActionType.drawImage);
			writeUTF(stream, id);
			writeInt(stream, ix);
			writeInt(stream, iy);
		}

		public Color[] getColors() {
			throw new Error("Unresolved compilation problem: \n\tThe type BinaryFilePlaybackParser.DrawImage must implement the inherited abstract method PlaybackAction.getColors()\n");
		}

	}

	/**
	 * Holds the bytes of one zero-terminated type code; readUtfZeroPad rejects codes longer than
	 * its 100 bytes.
	 */
	byte operatorBuffer[] = new byte[100];

	/**
	 * Eight bytes fit the largest fixed-size value, a long or double; used by both the read
	 * helpers and the action write helpers.
	 */
	private byte[] writeBuffer = new byte[8];

	private String readUtfZeroPad() throws IOException {
		int x = 0;
		byte b;
		// Reads until a zero byte; the zero ends the code and is not stored.
		while ((b = readByte()) != 0) {
			// The check runs before storing, so 100 non-zero bytes fit and a 101st makes the file
			// invalid.
			if (x >= operatorBuffer.length) {
				throw new IOException("invalid graphics file");
			}
			operatorBuffer[x++] = b;
		}
		return IOUtils.decodeUtf(operatorBuffer, x);
	}

	/**
	 * Maps a signed byte to 0..255, e.g. -1 becomes 255 and -128 becomes 128, so shifting does not
	 * spread the sign bit.
	 */
	private int ubyte(byte b) {
		return b < 0 ? 256 + b : (int) b;
	}

	private short readShort() throws IOException {
		read(writeBuffer, 2);
		// The sum is cut to 16 bits, so bytes 0xFF 0xFE give 65534 and then the short -2.
		return (short) ((ubyte(writeBuffer[0]) << 8) + (ubyte(writeBuffer[1]) << 0));
	}

	private byte readByte() throws IOException {
		read(writeBuffer, 1);
		return (byte) writeBuffer[0];
	}

	private boolean readBoolean() throws IOException {
		read(writeBuffer, 1);
		// Only 0 and 1 are accepted, matching writeBoolean; any other byte means the stream is out
		// of step.
		if ((writeBuffer[0] != 0) && (writeBuffer[0] != 1)) {
			throw new IllegalArgumentException();
		}
		return (writeBuffer[0] != 0);
	}

	private int readInt() throws IOException {
		read(writeBuffer, 4);
		// Joins four bytes high first; int overflow yields the two's complement value, e.g. FF FF
		// FF FE gives -2.
		return (ubyte(writeBuffer[0]) << 24) + (ubyte(writeBuffer[1]) << 16) + (ubyte(writeBuffer[2]) << 8) + (ubyte(writeBuffer[3]) << 0);
	}

	/**
	 * Loops because InputStream.read may return fewer bytes than asked; a -1 before all bytes
	 * arrive throws EOFException.
	 */
	private void read(byte[] buffer, int length) throws IOException {
		int offset = 0;
		int r;
		while (length > 0) {
			if ((r = stream.read(buffer, offset, length)) == -1) {
				throw new EOFException();
			}
			offset += r;
			length -= r;
		}
	}

	public long readLong() throws IOException {
		read(writeBuffer, 8);
		int hi = (ubyte(writeBuffer[0]) << 24) + (ubyte(writeBuffer[1]) << 16) + (ubyte(writeBuffer[2]) << 8) + (ubyte(writeBuffer[3]) << 0);
		int lo = (ubyte(writeBuffer[4]) << 24) + (ubyte(writeBuffer[5]) << 16) + (ubyte(writeBuffer[6]) << 8) + (ubyte(writeBuffer[7]) << 0);
		// The low half is masked to 32 unsigned bits so a negative lo does not subtract from hi,
		// e.g. lo = -1 adds 4294967295.
		return (((long) hi) << 32) + (0xFFffFFffL & (long) lo);
	}

	private double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}

	private float readFloat() throws IOException {
		float f = Float.intBitsToFloat(readInt());
		// NaN values are reported on standard error but still returned, so parsing goes on.
		if (Float.isNaN(f)) {
			System.err.println("NaN float");
		}
		return f;
	}

	private String readUTF() throws IOException {
		// The 16-bit length prefix gives the number of bytes that follow, which IOUtils.decodeUtf
		// then decodes.
		int utflen = readShort();
		byte bytearr[] = new byte[utflen];
		read(bytearr, utflen);
		return IOUtils.decodeUtf(bytearr);
	}

}
