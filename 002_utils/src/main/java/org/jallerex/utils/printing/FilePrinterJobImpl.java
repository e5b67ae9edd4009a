/*
 * Creates one file per page through the factory and returns a BinaryFileGraphics that records
 * drawing into it. After each page, it writes that page's pending images as "<id>.png" files. The
 * calls go newPage, drawing, finishPage for each page, then close. The images table and the
 * one-element imageCount array are passed to every page's graphics, so image records and the
 * counter are shared across all pages of the job.
 */
package org.jallerex.utils.printing;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import org.jallerex.utils.io.IOUtils;
import org.jallerex.utils.io.IOutputStreamFactory;

class FilePrinterJobImpl {

	/**
	 * Encoded image bytes with their id. The size is decoded from the bytes only when first asked
	 * for.
	 */
	public static class ImageInfo {
		
		private String id;
		private byte[] data;
		private Dimension dimension;
		
		public ImageInfo(byte[] data,String id) {
			this(data,id,null);
		}
		
		public ImageInfo(byte[] data,String id,Dimension dimension) {
			this.id=id;
			this.data=data;
			this.dimension=dimension;
		}
		
		public Dimension getDimension() {
			// If decoding fails, the size stays null and is decoded again on the next call.
			if(dimension==null) {
				try {
					BufferedImage img=ImageIO.read(new ByteArrayInputStream(data));
					dimension=new Dimension(img.getWidth(),img.getHeight());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return dimension;
		}
		
		public byte[] getData() {
			return data;
		}
		
		public String getId() {
			return id;
		}
		
	}
	
	int pageIndex;
	private IOutputStreamFactory factory;
	public Hashtable<Integer,ArrayList<ImageInfo>> images=new Hashtable<Integer,ArrayList<ImageInfo>>();
	private OutputStream pageStream;
	private String jobId;
	/**
	 * A one-element array acts as a mutable counter holder that every page graphics shares with
	 * this job.
	 */
	private int[] imageCount=new int[1];
	
	public FilePrinterJobImpl(IOutputStreamFactory factory) throws IOException {
		this(factory,0,null);
	}
	
	public FilePrinterJobImpl(IOutputStreamFactory factory,int firstPage,String jobId) throws IOException {
		this.pageIndex=firstPage;
		this.factory=factory;
		this.jobId=jobId;
	}
	
	public Graphics2D newPage(PageFormat format) throws IOException {
		// Pre-increment: with firstPage 0, the first file is "1".
		pageStream=IOUtils.buffer(factory.createFile(String.valueOf(++pageIndex)));
		return new BinaryFileGraphics(pageStream,images,jobId,imageCount,format);
	}
	
	public int getPageIndex() {
		return pageIndex;
	}

	public void finishPage(Graphics2D page) throws IOException {
		// The graphics must be the one newPage returned. It is disposed before the page stream
		// closes, and its pending images are written afterwards.
		AbstractFileGraphics gr=(AbstractFileGraphics)page;
		gr.dispose();
		factory.closeStream(pageStream);
		for(String id:gr.getPendingWrites().keySet()) {
			OutputStream stream=factory.createFile(id+".png");
			try {
				gr.getPendingWrites().get(id).writeFile(stream);
			} finally {
				factory.closeStream(stream);
			}
		}
	}

	public void close() {
		close(true);
	}
	
	/**
	 * Closes the current page stream. Passing false keeps the factory open.
	 */
	public void close(boolean closeFactory) {
		try {
			factory.closeStream(pageStream);
			if(closeFactory)
				factory.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

}
