/*
 * Every Graphics call ends in one of six abstract primitives: draw, fill, two drawString overloads
 * and two drawImage overloads. Lines, rectangles, ovals, arcs, polygons, glyph vectors and
 * attributed text become shapes passed to draw or fill, and the other image calls become a
 * BufferedImage placed by a transform. The setters keep the state in fields for subclasses to read
 * when they record a primitive. The clip is held in page space, so it stays put when the transform
 * changes later. Graphics made through the copy constructor start with the same state but write
 * their images into the same pendingWrites map.
 */
package org.jallerex.utils.printing;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.io.IOException;
import java.io.OutputStream;
import java.text.AttributedCharacterIterator;
import java.util.Hashtable;
import java.util.Map;

import org.jallerex.utils.swing.GrUtils;

/**
 * A Graphics2D that records into a file instead of painting. It keeps the graphics state and turns
 * every call into a few primitives (shapes, strings, images) that subclasses write. Coordinates are
 * page coordinates, 1/72 inch. Images that the page uses wait in getPendingWrites until the page
 * is finished.
 */
public abstract class AbstractFileGraphics extends Graphics2D {

	/**
	 * Image data to be written to its own file once the page is closed.
	 */
	public static class PendingWrite {
		/**
		 * The array is kept as passed, so changes the caller makes to it later reach writeFile.
		 */
		private byte[] data;

		public PendingWrite(byte[] data) {
			this.data=data;
		}

		public void writeFile(OutputStream stream) throws IOException {
			stream.write(data);
		}
	}

	/**
	 * One 1x1 ARGB image graphics, shared by all instances and created lazily under the class
	 * lock, that answers device and font-metric questions a file cannot.
	 */
	private static Graphics2D scratch;

	protected AffineTransform transform=new AffineTransform();
	/**
	 * In page space; null when nothing is clipped.
	 */
	protected Shape clip;
	protected Color color=Color.black;
	protected Paint paint=Color.black;
	protected Font font=new Font(Font.DIALOG,Font.PLAIN,12);
	protected Stroke stroke=new BasicStroke();
	protected Color background=Color.white;
	protected Composite composite=AlphaComposite.SrcOver;
	protected RenderingHints hints=new RenderingHints(null);
	/**
	 * Shared by the graphics and all graphics created from it.
	 */
	protected Map<String,PendingWrite> pendingWrites;

	protected AbstractFileGraphics() {
		// Hashtable is synchronized, so graphics that share this map may add to it from different
		// threads.
		pendingWrites=new Hashtable<String,PendingWrite>();
	}

	/**
	 * A copy for create(): same state, same pending writes.
	 */
	protected AbstractFileGraphics(AbstractFileGraphics parent) {
		// The transform is copied because translate, scale and the others change it in place; the
		// other state objects are only ever replaced, never changed, so sharing them is enough.
		transform=new AffineTransform(parent.transform);
		clip=parent.clip;
		color=parent.color;
		paint=parent.paint;
		font=parent.font;
		stroke=parent.stroke;
		background=parent.background;
		composite=parent.composite;
		// Hints are cloned because setRenderingHint and addRenderingHints change the map in place,
		// and a child's hints would otherwise leak into its parent.
		hints=(RenderingHints) parent.hints.clone();
		pendingWrites=parent.pendingWrites;
	}

	public Map<String,PendingWrite> getPendingWrites() {
		// Returns the live shared map, not a copy.
		return pendingWrites;
	}

	// the primitives the file holds

	public abstract void draw(Shape s);

	public abstract void fill(Shape s);

	public abstract void drawString(String str,int x,int y);

	public abstract void drawString(String str,float x,float y);

	public abstract boolean drawImage(Image img,int x,int y,ImageObserver observer);

	public abstract boolean drawImage(Image img,AffineTransform xform,ImageObserver obs);

	// everything else is made of them

	protected static synchronized Graphics2D getScratch() {
		if(scratch==null) {
			scratch=new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB).createGraphics();
			// Fractional metrics are turned on so these metrics agree with getFontRenderContext,
			// which also uses fractional metrics.
			scratch.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		}
		return scratch;
	}

	protected static BufferedImage toBufferedImage(Image img) {
		if(img instanceof BufferedImage)
			return (BufferedImage) img;
		GrUtils.waitForImage(img);
		// getWidth and getHeight return -1 while the size is unknown, and BufferedImage rejects
		// sizes below 1, so both are kept at least 1.
		BufferedImage image=new BufferedImage(Math.max(1,img.getWidth(null)),Math.max(1,img.getHeight(null)),BufferedImage.TYPE_INT_ARGB);
		Graphics2D g=image.createGraphics();
		g.drawImage(img,0,0,null);
		g.dispose();
		return image;
	}

	public void drawLine(int x1,int y1,int x2,int y2) {
		draw(new Line2D.Float(x1,y1,x2,y2));
	}

	public void fillRect(int x,int y,int width,int height) {
		fill(new Rectangle(x,y,width,height));
	}

	public void drawRect(int x,int y,int width,int height) {
		draw(new Rectangle(x,y,width,height));
	}

	public void clearRect(int x,int y,int width,int height) {
		Paint p=paint;
		// The background is painted through the current paint, which is put back afterwards.
		setPaint(background);
		fillRect(x,y,width,height);
		setPaint(p);
	}

	public void drawRoundRect(int x,int y,int width,int height,int arcWidth,int arcHeight) {
		draw(new RoundRectangle2D.Float(x,y,width,height,arcWidth,arcHeight));
	}

	public void fillRoundRect(int x,int y,int width,int height,int arcWidth,int arcHeight) {
		fill(new RoundRectangle2D.Float(x,y,width,height,arcWidth,arcHeight));
	}

	public void drawOval(int x,int y,int width,int height) {
		draw(new Ellipse2D.Float(x,y,width,height));
	}

	public void fillOval(int x,int y,int width,int height) {
		fill(new Ellipse2D.Float(x,y,width,height));
	}

	public void drawArc(int x,int y,int width,int height,int startAngle,int arcAngle) {
		draw(new Arc2D.Float(x,y,width,height,startAngle,arcAngle,Arc2D.OPEN));
	}

	public void fillArc(int x,int y,int width,int height,int startAngle,int arcAngle) {
		// PIE closes the arc through the centre, so the filled area is a wedge as Graphics.fillArc
		// requires; drawArc uses OPEN and strokes only the curve.
		fill(new Arc2D.Float(x,y,width,height,startAngle,arcAngle,Arc2D.PIE));
	}

	public void drawPolyline(int[] xPoints,int[] yPoints,int nPoints) {
		// With fewer than two points there is no segment, so nothing is drawn.
		if(nPoints<2)
			return;
		Path2D.Float path=new Path2D.Float();
		path.moveTo(xPoints[0],yPoints[0]);
		for(int i=1;i<nPoints;i++)
			path.lineTo(xPoints[i],yPoints[i]);
		draw(path);
	}

	public void drawPolygon(int[] xPoints,int[] yPoints,int nPoints) {
		draw(new Polygon(xPoints,yPoints,nPoints));
	}

	public void fillPolygon(int[] xPoints,int[] yPoints,int nPoints) {
		fill(new Polygon(xPoints,yPoints,nPoints));
	}

	public void drawString(AttributedCharacterIterator iterator,int x,int y) {
		drawString(iterator,(float) x,(float) y);
	}

	public void drawString(AttributedCharacterIterator iterator,float x,float y) {
		// Text is turned into its outline using the current transform's render context and moved
		// to (x,y), so subclasses see only a fill.
		fill(new TextLayout(iterator,getFontRenderContext()).getOutline(AffineTransform.getTranslateInstance(x,y)));
	}

	public void drawGlyphVector(GlyphVector g,float x,float y) {
		fill(g.getOutline(x,y));
	}

	public boolean drawImage(Image img,int x,int y,Color bgcolor,ImageObserver observer) {
		BufferedImage image=toBufferedImage(img);
		// Without a size, the image is drawn at its natural pixel size.
		return drawImage(image,x,y,image.getWidth(),image.getHeight(),bgcolor,observer);
	}

	public boolean drawImage(Image img,int x,int y,int width,int height,ImageObserver observer) {
		return drawImage(img,x,y,width,height,null,observer);
	}

	public boolean drawImage(Image img,int x,int y,int width,int height,Color bgcolor,ImageObserver observer) {
		BufferedImage image=toBufferedImage(img);
		if(bgcolor!=null) {
			Paint p=paint;
			setPaint(bgcolor);
			fillRect(x,y,width,height);
			setPaint(p);
		}
		AffineTransform tx=AffineTransform.getTranslateInstance(x,y);
		// Scales the image's pixel size to the requested box; a 100x50 image drawn into 200x25
		// gets scale factors 2 and 0.5.
		tx.scale(width/(double) image.getWidth(),height/(double) image.getHeight());
		return drawImage(image,tx,observer);
	}

	public boolean drawImage(Image img,int dx1,int dy1,int dx2,int dy2,int sx1,int sy1,int sx2,int sy2,ImageObserver observer) {
		return drawImage(img,dx1,dy1,dx2,dy2,sx1,sy1,sx2,sy2,null,observer);
	}

	/**
	 * The source rectangle is cut out and mapped onto the destination, flips included.
	 */
	public boolean drawImage(Image img,int dx1,int dy1,int dx2,int dy2,int sx1,int sy1,int sx2,int sy2,Color bgcolor,ImageObserver observer) {
		// An empty source rectangle draws nothing and reports the drawing as finished.
		if(sx1==sx2||sy1==sy2)
			return true;
		BufferedImage image=toBufferedImage(img);
		// getSubimage needs a top-left corner and a positive size, so min and abs are used here,
		// and any flip is carried by the signed scale.
		BufferedImage part=image.getSubimage(Math.min(sx1,sx2),Math.min(sy1,sy2),Math.abs(sx2-sx1),Math.abs(sy2-sy1));
		double scaleX=(dx2-dx1)/(double) (sx2-sx1);
		double scaleY=(dy2-dy1)/(double) (sy2-sy1);
		if(bgcolor!=null) {
			Paint p=paint;
			setPaint(bgcolor);
			fillRect(Math.min(dx1,dx2),Math.min(dy1,dy2),Math.abs(dx2-dx1),Math.abs(dy2-dy1));
			setPaint(p);
		}
		// Maps source corner sx1 onto dx1. With sx1=10, sx2=0, dx1=0 and dx2=20, scaleX is
		// 20/-10=-2 and the x offset is 0-(10-0)*(-2)=20. The sub-image's column 0 (source x 0)
		// lands at 20 (dx2), and column 10 lands at 0 (dx1), which mirrors the image.
		AffineTransform tx=new AffineTransform(scaleX,0,0,scaleY,dx1-(sx1-Math.min(sx1,sx2))*scaleX,dy1-(sy1-Math.min(sy1,sy2))*scaleY);
		return drawImage(part,tx,observer);
	}

	public void drawImage(BufferedImage img,BufferedImageOp op,int x,int y) {
		// A null destination makes the filter create a new image for the result.
		drawImage(op!=null?op.filter(img,null):img,x,y,null);
	}

	public void drawRenderedImage(RenderedImage img,AffineTransform xform) {
		// Other rendered images are copied into a BufferedImage with the same color model, so the
		// primitive only ever receives BufferedImages.
		BufferedImage image=img instanceof BufferedImage?(BufferedImage) img:new BufferedImage(img.getColorModel(),img.copyData(null),img.getColorModel().isAlphaPremultiplied(),null);
		drawImage(image,xform,null);
	}

	public void drawRenderableImage(RenderableImage img,AffineTransform xform) {
		drawRenderedImage(img.createDefaultRendering(),xform);
	}

	public void copyArea(int x,int y,int width,int height,int dx,int dy) {
		throw new UnsupportedOperationException("a recorded page cannot be read back");
	}

	public boolean hit(Rectangle rect,Shape s,boolean onStroke) {
		// The stroke is applied in user space before transforming, as it is when drawing. The
		// result is tested against rect in page coordinates.
		if(onStroke)
			s=stroke.createStrokedShape(s);
		return transform.createTransformedShape(s).intersects(rect);
	}

	public GraphicsConfiguration getDeviceConfiguration() {
		return getScratch().getDeviceConfiguration();
	}

	public FontRenderContext getFontRenderContext() {
		// Built fresh on each call from a copy of the transform, with anti-aliasing and fractional
		// metrics on.
		return new FontRenderContext(new AffineTransform(transform),true,true);
	}

	public FontMetrics getFontMetrics(Font f) {
		// Measured on the scratch graphics, so the current transform has no effect on the metrics.
		return getScratch().getFontMetrics(f);
	}

	// state

	public void setColor(Color c) {
		// A null color is ignored. Setting a color also replaces the paint, so a gradient is
		// dropped.
		if(c!=null) {
			color=c;
			paint=c;
		}
	}

	public Color getColor() {
		return color;
	}

	public void setPaint(Paint paint) {
		// Colors go through setColor so color and paint stay in step; a null paint is ignored.
		if(paint instanceof Color)
			setColor((Color) paint);
		else if(paint!=null)
			this.paint=paint;
	}

	public Paint getPaint() {
		return paint;
	}

	public void setPaintMode() {
		// Only resets the composite.
		composite=AlphaComposite.SrcOver;
	}

	/**
	 * Paper knows no XOR; the request is ignored.
	 */
	public void setXORMode(Color c1) {
	}

	public void setFont(Font font) {
		if(font!=null)
			this.font=font;
	}

	public Font getFont() {
		return font;
	}

	public void setStroke(Stroke s) {
		stroke=s;
	}

	public Stroke getStroke() {
		return stroke;
	}

	public void setComposite(Composite comp) {
		composite=comp;
	}

	public Composite getComposite() {
		return composite;
	}

	public void setBackground(Color color) {
		background=color;
	}

	public Color getBackground() {
		return background;
	}

	public void setRenderingHint(RenderingHints.Key hintKey,Object hintValue) {
		hints.put(hintKey,hintValue);
	}

	public Object getRenderingHint(RenderingHints.Key hintKey) {
		return hints.get(hintKey);
	}

	public void setRenderingHints(Map<?,?> hints) {
		// Replaces all the hints, unlike addRenderingHints, which merges them.
		this.hints=new RenderingHints(null);
		this.hints.putAll(hints);
	}

	public void addRenderingHints(Map<?,?> hints) {
		this.hints.putAll(hints);
	}

	public RenderingHints getRenderingHints() {
		// A clone, so callers cannot change the hints without going through the setters.
		return (RenderingHints) hints.clone();
	}

	public void translate(int x,int y) {
		// AffineTransform.translate and the methods below concatenate on the right, so each new
		// step applies to user coordinates before the existing transform.
		transform.translate(x,y);
	}

	public void translate(double tx,double ty) {
		transform.translate(tx,ty);
	}

	public void rotate(double theta) {
		transform.rotate(theta);
	}

	public void rotate(double theta,double x,double y) {
		transform.rotate(theta,x,y);
	}

	public void scale(double sx,double sy) {
		transform.scale(sx,sy);
	}

	public void shear(double shx,double shy) {
		transform.shear(shx,shy);
	}

	public void transform(AffineTransform tx) {
		transform.concatenate(tx);
	}

	public void setTransform(AffineTransform tx) {
		// Copied, so later changes to the caller's transform do not reach this graphics.
		transform=new AffineTransform(tx);
	}

	public AffineTransform getTransform() {
		return new AffineTransform(transform);
	}

	public Shape getClip() {
		if(clip==null)
			return null;
		try {
			// The page-space clip is mapped back into the current user space. A singular
			// transform, such as a scale of 0, cannot be inverted and reports no clip.
			return transform.createInverse().createTransformedShape(clip);
		} catch (NoninvertibleTransformException e) {
			return null;
		}
	}

	public Rectangle getClipBounds() {
		Shape c=getClip();
		return c!=null?c.getBounds():null;
	}

	public void clipRect(int x,int y,int width,int height) {
		clip(new Rectangle(x,y,width,height));
	}

	public void setClip(int x,int y,int width,int height) {
		setClip(new Rectangle(x,y,width,height));
	}

	public void setClip(Shape clip) {
		// The clip is fixed in page space now, so transforms changed later do not move it.
		this.clip=clip!=null?transform.createTransformedShape(clip):null;
	}

	public void clip(Shape s) {
		if(s==null) {
			// A null shape clears the clip, as Graphics2D.clip requires.
			clip=null;
			return;
		}
		Shape c=transform.createTransformedShape(s);
		if(clip!=null) {
			// Intersects in page space through Area, which yields a new shape; the old clip object
			// itself is not changed.
			Area area=new Area(clip);
			area.intersect(new Area(c));
			c=area;
		}
		clip=c;
	}

	public abstract Graphics create();
}
