/*
 * Reads an XML stream with SAX and builds a JToolBar holding one icon-only button for each
 * "button" element, in document order. Each element's "action" attribute is a fully qualified
 * IAction class name, resolved through the given ActionsBundle for the given component, so
 * repeated builds for one component reuse the same SwingAction objects. Any failure while parsing
 * or resolving an action is rethrown wrapped in the nested Exception.
 */
package org.jallerex.utils.actions;

import java.awt.Component;
import java.io.InputStream;

import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jallerex.utils.lang.Exceptions;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ToolbarBuilder
{
	
	private InputStream stream;
	private ActionsBundle actionsBundle;
	private Component component;

	/**
	 * Inside this class the name Exception means this nested type, which is why the constructor
	 * and catch clause spell out java.lang.Exception.
	 */
	public class Exception extends RuntimeException {

		public Exception(String message, java.lang.Exception e)
		{
			super(message, e);
		}

		public Exception(String message)
		{
			super(message);
		}
		
	}
	
	public ToolbarBuilder(InputStream stream, ActionsBundle bundle, Component component)
	{
		this.stream = stream;
		this.actionsBundle = bundle;
		this.component = component;
	}
	
	public JToolBar buildToolbar()
	{
		try 
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// external entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			final JToolBar toolbar = new JToolBar();

			parser.parse(stream, new DefaultHandler()
			{
				
				@Override
				public void startElement(String uri, String localName,
						String qName, Attributes attributes) {
					// Every other element is passed over, so only button elements produce toolbar
					// entries.
					if (qName.equals("button"))
					{
						String actionName = attributes.getValue("action");
						
						try 
						{
							SwingAction swingAction = actionsBundle.getSwingActionByName((Class<IAction>) Class.forName(actionName), component);
							JButton button = new JButton(swingAction);
							// Clears the text taken from the action's NAME so the button shows
							// just its icon.
							button.setText("");
							toolbar.add(button);
						} 
						catch (ClassNotFoundException e) 
						{
							// A name that does not load as a class stops the whole parse.
							throw Exceptions.wrap(e);
						}
					}
				}
				
			});
			return toolbar;
		} 
		catch (java.lang.Exception e) 
		{
			// Checked and unchecked failures, including those thrown out of the handler, all
			// arrive here.
			throw new Exception("MenuBuilder.buildMainMenu failed", e);
		}
	}
}
