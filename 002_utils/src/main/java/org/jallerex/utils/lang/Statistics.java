/*
 * Accumulates count, sum, sum of squares, minimum and maximum of samples, from which mean, sample
 * variance and standard deviation are derived on demand without keeping the samples. The five
 * fields can be written to an XML file and read back, where a SAX handler bound to a fresh
 * instance writes the parsed attributes straight into its fields.
 */
package org.jallerex.utils.lang;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jallerex.utils.xml.XmlWriter;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * class holding simple statistical values: mean, variance
 * supports xml serialization
 */
public class Statistics {
	private int n;
	private double sum;
	private double sumSquare;
	/**
	 * Starting at the extreme doubles lets the first sample become both the minimum and the
	 * maximum.
	 */
	private double min = Double.MAX_VALUE;
	private double max = -Double.MAX_VALUE;
	
	public Statistics() {
	}
	
	private Statistics(int n, double sum, double sumSquare, double min, double max) {
		this.n = n;
		this.sum = sum;
		this.sumSquare=sumSquare;
		this.min = min;
		this.max = max;
	}

	public void addSample(double sample) {
		n++;
		sum += sample;
		sumSquare += (sample*sample);
		min = Math.min(min, sample);
		max = Math.max(max, sample);
	}
	
	public double mean() {
		return sum / n;
	}
	
	public double variance() {
		// One-pass formula with divisor n-1: samples 1, 2 and 3 give sum 6 and sumSquare 14, so
		// (14 - 36/3) / 2 = 1.
		return ( sumSquare - (sum * sum / n)) / (n - 1);
	}

	public double stdDeviation() {
		return Math.sqrt(variance());
	}
	
	public double getMin() {
		return min;
	}
	
	public double getMax() {
		return max;
	}
	
	public String toString() {
		if (n==0)
			return "N/A";
		if (n==1)
			return String.valueOf(mean());
		//approximately 95% confidence
		return mean()+" \u00b1 "+stdDeviation()*2;
	}
	
	/**
	 * return an unaffected copy of this object 
	 * measured values scaled by factor of x 
	 */
	 public Statistics scale(double x) {
		 // Sums scale by x and the square sum by x squared, so the mean scales by x and the
		 // variance by x squared.
		 return new Statistics(n, x*sum, x*x*sumSquare, min*x, max*x);
	 }
	 
	 class Handler extends DefaultHandler {
		   public void startElement(String uri,
					  		            String localName, 
							              String qName, 
							              Attributes attributes) {
		  	// Elements are matched by name alone, each reading its value attribute; the enclosing
		  	// benchmarkData element and any other name are ignored.
		  	if (qName.equals("n")) n = Integer.parseInt(attributes.getValue("value"));
		  	else if (qName.equals("sum")) sum = Double.parseDouble(attributes.getValue("value"));
		  	else if (qName.equals("sumSquare")) sumSquare = Double.parseDouble(attributes.getValue("value"));
		  	else if (qName.equals("min")) min = Double.parseDouble(attributes.getValue("value"));
		  	else if (qName.equals("max")) max = Double.parseDouble(attributes.getValue("value"));
		 }
	 };
	 
	 public void toXml(String fileName) throws IOException {
		 XmlWriter writer = null;
		 try {
			 // Writes one element per field, each carrying its number in a value attribute, inside
			 // a benchmarkData element, which is the layout fromXml reads back.
			 writer = new XmlWriter(new PrintWriter(new FileWriter(fileName)));
		   writer.writeStartElement("benchmarkData");
		   writer.writeElement("n","value",""+n);
		   writer.writeElement("sum","value",""+sum);
		   writer.writeElement("sumSquare","value",""+sumSquare);
		   writer.writeElement("min","value",""+min);
		   writer.writeElement("max","value",""+max);
		   writer.writeEndElement("benchmarkData");
		 } finally {
			 if (writer!=null) 
				 writer.close();
		 }
	 }
	 
	 /**
	  * read statistics from xml file
	  */
	 public static Statistics fromXml(String fileName) throws IOException {
			try {
				Statistics s = new Statistics();		
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// do not resolve external entities
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser parser = factory.newSAXParser();
				// s.new Handler() binds the handler to s, so parsing fills the fields of the
				// instance that is returned.
				parser.parse(new File(fileName),s.new Handler());
				return s;
			} catch (IOException e) {
				// IO failures pass through unchanged, while parser configuration and SAX errors
				// are wrapped in RuntimeException.
				throw e;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
	 }

	 public boolean isEmpty() {
	 	if (n==0)
	 		return true;
	 	return false;
	 }
	 
	 public void reset() {
		 // Restores the same starting values the fields receive on construction.
		 sum = 0.0;
		 sumSquare = 0.0;
		 min = Double.MAX_VALUE;
		 max = -Double.MAX_VALUE;
		 n = 0;
	 }
}
