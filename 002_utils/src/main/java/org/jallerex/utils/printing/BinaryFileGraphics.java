package org.jallerex.utils.printing;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import org.jallerex.utils.io.IOUtils;

/**
 * Records a page as the binary records that BinaryFilePlaybackParser reads: a zero-terminated
 * action code, then big-endian arguments. The page starts with version and format and ends with
 * endOfFile when the graphics is disposed. Before each drawing, the state the drawing needs
 * (clip, transform, paint, stroke, font) is written where it differs from what the file already
 * holds, so graphics created from this one share the stream.
 */
public class BinaryFileGraphics extends AbstractFileGraphics {

	/**
	 * The format of a page whose file holds no format record.
	 */
	public static final PageFormat ZERO_FORMAT=createZeroFormat();

	private static PageFormat createZeroFormat() {
		Paper paper=new Paper();
		paper.setSize(0,0);
		paper.setImageableArea(0,0,0,0);
		PageFormat format=new PageFormat();
		format.setPaper(paper);
		return format;
	}

	/**
	 * What the file holds so far, shared by all graphics of the page.
	 */
	private static class PageState {
		private DataOutputStream out;
		private Hashtable<Integer,ArrayList<FilePrinterJobImpl.ImageInfo>> images;
		private String jobId;
		private int[] imageCount;
		private AffineTransform transform=new AffineTransform();
		private int transformDepth;
		private Shape clip;
		private Paint paint;
		private Stroke stroke;
		private Font font;
		private boolean finished;
	}

	private PageState page;
	private boolean root;

	/**
	 * @param images images of the whole job by hash of their data, so each is stored once
	 * @param imageCount a counter shared by the job's pages, for image ids
	 */
	public BinaryFileGraphics(OutputStream stream,Hashtable<Integer,ArrayList<FilePrinterJobImpl.ImageInfo>> images,String jobId,int[] imageCount,PageFormat format) throws IOException {
		page=new PageState();
		page.out=new DataOutputStream(stream);
		page.images=images;
		page.jobId=jobId;
		page.imageCount=imageCount;
		root=true;
		writeType(ActionType.version);
		page.out.writeShort(1);
		page.out.writeShort(0);
		writeType(ActionType.format);
		page.out.writeByte(format.getOrientation());
		Paper paper=format.getPaper();
		page.out.writeDouble(paper.getWidth());
		page.out.writeDouble(paper.getHeight());
		page.out.writeDouble(paper.getImageableX());
		page.out.writeDouble(paper.getImageableY());
		page.out.writeDouble(paper.getImageableWidth());
		page.out.writeDouble(paper.getImageableHeight());
	}

	private BinaryFileGraphics(BinaryFileGraphics parent) {
		super(parent);
		page=parent.page;
	}

	public Graphics create() {
		return new BinaryFileGraphics(this);
	}

	/**
	 * Disposing the page's own graphics ends the file; graphics created from it end nothing.
	 */
	public void dispose() {
		if(root&&!page.finished) {
			try {
				writeType(ActionType.endOfFile);
				page.out.flush();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			page.finished=true;
		}
	}

	private void writeType(ActionType type) throws IOException {
		page.out.write(IOUtils.toUtfZeroPad(type.getCode()));
	}

	private void writeShape(Shape shape) throws IOException {
		PathIterator it=shape.getPathIterator(null);
		page.out.writeByte(it.getWindingRule());
		float[] coords=new float[6];
		while(!it.isDone()) {
			int type=it.currentSegment(coords);
			page.out.writeByte(type);
			int count=type==PathIterator.SEG_CLOSE?0:type==PathIterator.SEG_QUADTO?4:type==PathIterator.SEG_CUBICTO?6:2;
			for(int i=0;i<count;i++)
				page.out.writeFloat(coords[i]);
			it.next();
		}
		page.out.writeByte(-1);
	}

	private void writeTransform(AffineTransform tx) throws IOException {
		double[] matrix=new double[6];
		tx.getMatrix(matrix);
		for(double d:matrix)
			page.out.writeDouble(d);
	}

	private void resetTransform() throws IOException {
		for(;page.transformDepth>0;page.transformDepth--)
			writeType(ActionType.restoreTransform);
		page.transform=new AffineTransform();
	}

	/**
	 * Writes the state that differs from the file's. Clips are written in page space, so with
	 * the transform reset.
	 */
	private void sync(boolean withStroke,boolean withFont) throws IOException {
		if(page.clip!=clip) {
			resetTransform();
			if(page.clip!=null)
				writeType(ActionType.restoreClip);
			if(clip!=null) {
				writeType(ActionType.saveClip);
				writeType(ActionType.clip);
				writeShape(clip);
			}
			page.clip=clip;
		}
		if(!page.transform.equals(transform)) {
			resetTransform();
			if(!transform.isIdentity()) {
				writeType(ActionType.transform);
				writeTransform(transform);
				page.transformDepth=1;
				page.transform=new AffineTransform(transform);
			}
		}
		if(!paint.equals(page.paint)) {
			if(paint instanceof GradientPaint) {
				GradientPaint gp=(GradientPaint) paint;
				writeType(ActionType.setGradientPaint);
				page.out.writeFloat((float) gp.getPoint1().getX());
				page.out.writeFloat((float) gp.getPoint1().getY());
				page.out.writeInt(gp.getColor1().getRGB());
				page.out.writeFloat((float) gp.getPoint2().getX());
				page.out.writeFloat((float) gp.getPoint2().getY());
				page.out.writeInt(gp.getColor2().getRGB());
			} else {
				// other paints are kept as their plain color
				writeType(ActionType.setColor);
				page.out.writeInt(color.getRGB());
			}
			page.paint=paint;
		}
		if(withStroke&&!stroke.equals(page.stroke)) {
			BasicStroke s=(BasicStroke) stroke;
			writeType(ActionType.setStroke);
			page.out.writeFloat(s.getLineWidth());
			page.out.writeByte(s.getEndCap());
			page.out.writeByte(s.getLineJoin());
			page.out.writeFloat(s.getMiterLimit());
			float[] dash=s.getDashArray();
			page.out.writeShort(dash!=null?dash.length:0);
			if(dash!=null) {
				for(float d:dash)
					page.out.writeFloat(d);
				page.out.writeFloat(s.getDashPhase());
			}
			page.stroke=stroke;
		}
		if(withFont&&!font.equals(page.font)) {
			if(font.isTransformed()) {
				writeType(ActionType.setFontTransformed);
				page.out.writeUTF(font.getName());
				page.out.writeByte(font.getStyle());
				page.out.writeFloat(font.getSize2D());
				writeTransform(font.getTransform());
			} else if(page.font!=null&&!page.font.isTransformed()&&page.font.getName().equals(font.getName())) {
				writeType(ActionType.setFontVariant);
				page.out.writeByte(font.getStyle());
				page.out.writeFloat(font.getSize2D());
			} else {
				writeType(ActionType.setFont);
				page.out.writeUTF(font.getName());
				page.out.writeByte(font.getStyle());
				page.out.writeFloat(font.getSize2D());
			}
			page.font=font;
		}
	}

	public void draw(Shape s) {
		if(!(stroke instanceof BasicStroke)) {
			fill(stroke.createStrokedShape(s));
			return;
		}
		try {
			sync(true,false);
			writeType(ActionType.drawShape);
			writeShape(s);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void fill(Shape s) {
		try {
			sync(false,false);
			writeType(ActionType.fillShape);
			writeShape(s);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void drawString(String str,int x,int y) {
		try {
			sync(false,true);
			writeType(ActionType.drawStringInt);
			page.out.writeUTF(str);
			page.out.writeInt(x);
			page.out.writeInt(y);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void drawString(String str,float x,float y) {
		try {
			sync(false,true);
			writeType(ActionType.drawStringFloat);
			page.out.writeUTF(str);
			page.out.writeFloat(x);
			page.out.writeFloat(y);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean drawImage(Image img,int x,int y,ImageObserver observer) {
		try {
			String id=storeImage(img);
			sync(false,false);
			writeType(ActionType.drawImage);
			page.out.writeUTF(id);
			page.out.writeInt(x);
			page.out.writeInt(y);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return true;
	}

	public boolean drawImage(Image img,AffineTransform xform,ImageObserver obs) {
		try {
			String id=storeImage(img);
			sync(false,false);
			writeType(ActionType.drawTransformedImage);
			page.out.writeUTF(id);
			writeTransform(xform!=null?xform:new AffineTransform());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return true;
	}

	/**
	 * Returns the id of the image's PNG, which the job stores once: an image already used on any
	 * page of the job keeps its id, a new one waits in the pending writes of this page.
	 */
	private String storeImage(Image img) throws IOException {
		BufferedImage image=toBufferedImage(img);
		ByteArrayOutputStream bytes=new ByteArrayOutputStream();
		ImageIO.write(image,"png",bytes);
		byte[] data=bytes.toByteArray();
		int hash=Arrays.hashCode(data);
		ArrayList<FilePrinterJobImpl.ImageInfo> list=page.images.get(hash);
		if(list==null)
			page.images.put(hash,list=new ArrayList<FilePrinterJobImpl.ImageInfo>());
		for(FilePrinterJobImpl.ImageInfo info:list)
			if(Arrays.equals(info.getData(),data))
				return info.getId();
		String id=(page.jobId!=null?page.jobId+"_":"")+"img"+(page.imageCount[0]++);
		list.add(new FilePrinterJobImpl.ImageInfo(data,id,new Dimension(image.getWidth(),image.getHeight())));
		pendingWrites.put(id,new PendingWrite(data));
		return id;
	}
}
