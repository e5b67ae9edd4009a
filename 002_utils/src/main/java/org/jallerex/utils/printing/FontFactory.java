/*
 * Turns font requests into AWT Font objects. Fonts registered by name from files or streams win.
 * Otherwise the platform family is used, and a few common names are mapped to Lucida families when
 * they are not installed. Width scaling and slant are applied as affine transforms. The registered
 * fonts and the cached list of platform families are static and shared by all callers.
 */
package org.jallerex.utils.printing;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;

import org.jallerex.utils.lang.StringNC;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.logging.LoggerUtils;
import org.jallerex.utils.math.MathUtils;

public class FontFactory {

	private static HashSet<String> fontFamilies;
	/**
	 * Each stored font keeps the style it was registered with; only the size is derived later.
	 */
	private static Hashtable<StringNC,Font> registeredFonts=new Hashtable<StringNC,Font>();
	
	public static void registerFont(String name,int format,InputStream stream,int style) throws FontFormatException, IOException {
		registeredFonts.put(new StringNC(name),Font.createFont(format,stream).deriveFont(style));
	}
	
	/**
	 * Unlike the stream variant, failures are logged instead of thrown, so a bad file leaves the
	 * name unregistered.
	 */
	public static void registerFont(String name,int format,File file,int style) {
		try {
			registeredFonts.put(new StringNC(name),Font.createFont(format,file).deriveFont(style));
		} catch (Exception e) {
			LoggerUtils.severe(FontFactory.class,StringUtils.getStackTrace(e));
		}
	}
	
	public static Font createFont(String name,int style,float size,float fontAspect,float fontAngle) {
		// A registered font is returned without the aspect or angle transforms.
		Font registered=getRegisteredFont(name,style,size);
		if(registered!=null)
			return registered;
		int intSize=MathUtils.round(size);
		if(!isPlatformFont(name))
			name=substitute(name);
		// The constructor takes an int size, so the rounded size is used first and deriveFont then
		// restores the fractional size.
		Font font=new Font(name,style,intSize).deriveFont(size);
		// Scales x only: an aspect of 0.8 narrows glyphs to 80% of their width.
		if(fontAspect!=1)
			font=font.deriveFont(AffineTransform.getScaleInstance(fontAspect,1));
		if(fontAngle!=0)
			font=font.deriveFont(AffineTransform.getShearInstance(-fontAngle,0));
		return font;
	}
	
	private static String substitute(String name) {
		if(name.compareToIgnoreCase("Times new Roman")==0)
			return "Lucida Bright";
		else if(name.compareToIgnoreCase("Lucida Console")==0)
			return "Lucida Sans Typewriter";
		else if(name.compareToIgnoreCase("Arial")==0)
			return "Lucida Sans";
		return name;
	}

	private static Font getRegisteredFont(String name, int style,float size) {
		// Styled variants are looked up by name plus suffix first, so bold italic "Arial" tries
		// "Arialbi". Otherwise the plain registration is given the style.
		if(style!=Font.PLAIN) {
			String postfix=getStylePostfix(style);
			Font font=registeredFonts.get(new StringNC(name+postfix));
			if(font!=null)
				return font.deriveFont(size);
		}
		Font font=registeredFonts.get(new StringNC(name));
		if(font!=null)
			return font.deriveFont(style,size);
		return null;
	}

	private static String getStylePostfix(int style) {
		StringBuffer b=new StringBuffer();
		if((style&Font.BOLD)!=0)
			b.append('b');
		if((style&Font.ITALIC)!=0)
			b.append('i');
		return b.toString();
	}

	private static boolean isPlatformFont(String name) {
		if(fontFamilies==null) {
			// The family list is loaded once and lower-cased so that name matching ignores case.
			String[] families=GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
			for(int i=0;i<families.length;i++)
				families[i]=families[i].toLowerCase();
			
			fontFamilies=new HashSet<String>(Arrays.asList(families));
		}
		
		return fontFamilies.contains(name.toLowerCase());
	}

}
