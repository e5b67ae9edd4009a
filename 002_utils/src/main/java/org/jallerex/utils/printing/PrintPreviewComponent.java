/*
 * Paints one page of a Pageable scaled to fit the component, with the collapsed margins cut off,
 * and turns clicks on the link sources of an ElementPageMap into page changes for the listeners.
 * paintComponent rebuilds pageTransform on every paint, and followLink inverts it to map a click
 * back into page units. Links therefore work only after a page has been painted with a usable
 * scale. setPageable, setPageIndex and setCollapseBorders only store their value and repaint.
 */
package org.jallerex.utils.printing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;

import javax.swing.JComponent;

import org.jallerex.utils.geom.geom2d.Insets;

/**
 * Shows one page of a book scaled to fit, with the collapsed margins cut away. A click on a link
 * of the page map tells the listeners to go to the link's target page.
 */
@SuppressWarnings("serial")
public class PrintPreviewComponent extends JComponent {

	/**
	 * Pixels kept free around the page on each side when the scale is chosen.
	 */
	private static final int GAP=8;

	private Pageable pageable;
	private ElementPageMap pageMap;
	private int pageIndex;
	/**
	 * Zero margins by default, so the whole page is shown.
	 */
	private Insets collapseBorders=new Insets(0,0,0,0);
	/**
	 * Page space to component space, as last painted.
	 */
	private AffineTransform pageTransform;
	private ArrayList<PrintPreviewListener> listeners=new ArrayList<PrintPreviewListener>();

	public PrintPreviewComponent(int pageIndex) {
		this.pageIndex=pageIndex;
		setOpaque(true);
		setFocusable(true);
		setBackground(Color.gray);
		setPreferredSize(new Dimension(360,500));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				requestFocusInWindow();
				followLink(e.getPoint());
			}
		});
	}

	public void addPrintPreviewListener(PrintPreviewListener l) {
		listeners.add(l);
	}

	public void setPageable(Pageable pageable,ElementPageMap pageMap) {
		this.pageable=pageable;
		this.pageMap=pageMap;
		repaint();
	}

	/**
	 * Tells no listener: the caller is the one that changes pages.
	 */
	public void setPageIndex(int pageIndex) {
		this.pageIndex=pageIndex;
		repaint();
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getNumberOfPages() {
		return pageable!=null?pageable.getNumberOfPages():0;
	}

	/**
	 * The margins, in page units, that are not shown.
	 */
	public void setCollapseBorders(Insets collapseBorders) {
		this.collapseBorders=collapseBorders;
		repaint();
	}

	private void followLink(java.awt.Point point) {
		// Without a map, or when the last paint drew no page and cleared the transform, no click
		// can hit a link.
		if(pageMap==null||pageTransform==null)
			return;
		try {
			Point2D p=pageTransform.inverseTransform(point,null);
			for(ElementPageMap.LinkSource s:pageMap.getLinkSources(pageIndex)) {
				ElementPageMap.LinkTarget target=pageMap.getLinkTarget(s.getId());
				// Sources with no target are skipped. The first source containing the point wins,
				// and every listener gets its target page. The component's own page index stays as
				// it was.
				if(target!=null&&s.getRect().toAwt().contains(p)) {
					for(PrintPreviewListener l:listeners)
						l.pageChanged(target.getPageNo());
					return;
				}
			}
		} catch (NoninvertibleTransformException e) {
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0,0,getWidth(),getHeight());
		// Cleared before any early return, so a click never uses the mapping of a page that is no
		// longer drawn.
		pageTransform=null;
		if(pageable==null||pageIndex<0||pageIndex>=pageable.getNumberOfPages())
			return;
		PageFormat format=pageable.getPageFormat(pageIndex);
		Rectangle2D.Double shown=new Rectangle2D.Double(collapseBorders.getLeft(),collapseBorders.getTop(),
				format.getWidth()-collapseBorders.getWidth(),format.getHeight()-collapseBorders.getHeight());
		if(shown.width<=0||shown.height<=0)
			return;
		// The smaller of the two ratios keeps the whole page visible, e.g. a 360x500 component and
		// a 612x792 shown area give min(344/612, 484/792) = 0.562.
		double scale=Math.min((getWidth()-2*GAP)/shown.width,(getHeight()-2*GAP)/shown.height);
		if(scale<=0)
			return;
		pageTransform=new AffineTransform();
		// Read bottom up: the shown area's corner moves to the origin, the page is scaled, then it
		// is centred in the component.
		pageTransform.translate((getWidth()-shown.width*scale)/2,(getHeight()-shown.height*scale)/2);
		pageTransform.scale(scale,scale);
		pageTransform.translate(-shown.x,-shown.y);

		Graphics2D g2=(Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.transform(pageTransform);
		// The clip cuts away anything the Printable draws in the collapsed margins.
		g2.clip(shown);
		g2.setColor(Color.white);
		g2.fill(shown);
		g2.setColor(Color.black);
		try {
			Printable printable=pageable.getPrintable(pageIndex);
			if(printable!=null)
				printable.print(g2,format,pageIndex);
		} catch (PrinterException e) {
			// The error is only printed, so the page stays white.
			e.printStackTrace();
		} finally {
			g2.dispose();
		}
	}
}
