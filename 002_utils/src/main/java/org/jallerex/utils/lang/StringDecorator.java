/*
 * Maps characters to ASCII using a table read from the resource unicodeToAscii.txt, which is
 * loaded through the shared SoftCache under the class key and read again if the cache has dropped
 * it. Characters up to 128 pass unchanged, those from 129 to 511 are looked up, and higher ones
 * become a question mark.
 */
package org.jallerex.utils.lang;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class StringDecorator {
	 /*
  * Replaces characters above 128 and below 512 by their ASCII counterparts
  * from the lookup table unicodeToAscii.txt, other non-ASCII characters by '?'
  */
 public String convertToAscii(String s) {
   
   StringBuilder b = new StringBuilder(s.length());
   
   final String decorator = SoftCache.CACHE.getObjectFromCache(StringDecorator.class, new SoftCache.ObjectBuilder<String> () {
   	public String build() {
			BufferedReader reader = null;
			try {
			 try {
			  StringBuilder b = new StringBuilder(512);
			  reader = new BufferedReader(new InputStreamReader(ResourceManager.getInputStream("unicodeToAscii.txt",StringDecorator.class),StringUtils.UTF8));
			  String line;
			  // readLine drops the line breaks, so the joined string holds one character per code
			  // point starting at 128.
			  while ((line=reader.readLine())!=null) {
				  b.append(line);
			  }
			  return b.toString();
			 } finally {
				 if (reader!=null)
					 reader.close();
			 }
			} catch (IOException e) {
				throw Exceptions.wrap(e);
			}
   	}
   });

   for (int i=0; i<s.length(); i++) {
   	char c = s.charAt(i); 
   	
    if (c>128) {
    	if (c<512) {
    		// The table starts at character 128, so character 200 is read from position 72.
    		c = decorator.charAt(c - 128);
    	} else {
    		c='?';
    	}
    }
    b.append(c);
   }
   
   return b.toString();
  }
  
 public static void main(String[] args) throws IOException {
	 testDecorator();
 }
 
	private static void testDecorator() {
		System.out.println(new StringDecorator().convertToAscii("Štěstíčko"));
	}

	private void buildUnicodeToAsciiTemplate() throws IOException {
		 PrintWriter writer = null;
		 try {
			 writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream("src/"+ClassUtils.getLocalClassPath(getClass())+"/unicodeToAscii.txt"),StringUtils.UTF8));
			 // Writes characters 128 to 511 in rows of 32; the line breaks are dropped again when
			 // convertToAscii reads the file.
			 for (int i=128; i<512; i++) {
				 if (i%32==0)
					 writer.println();
				 writer.append((char)i);
			 }
		 } finally {
			 if (writer!=null) { 
				 writer.close();
			 }				 
		 }
	 }

}
