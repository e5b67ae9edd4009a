/*
 * Tests ResponseParser on reply strings: simple typed values, string arrays, structures built by a
 * factory registered for a tag, server errors and unknown tags.
 */
package org.jallerex.utils.xml.rpc;

import static org.junit.jupiter.api.Assertions.*;

import org.jallerex.utils.xml.ElementHandlerAdapter;
import org.junit.jupiter.api.Test;

public class ResponseParserTest {

	static class User implements Structure {
		String name;
	}

	@Test
	public void decodesReplies() {
		// The factory for user builds a User from the name attribute, stores it in result[0] and
		// returns a no-op handler for the element's content.
		ResponseParser.register("user", (attributes, result) -> {
			User u = new User();
			u.name = attributes.getValue("name");
			result[0] = u;
			return ElementHandlerAdapter.NOP;
		});
		ResponseParser.checkVoid("<void/>");
		assertTrue(ResponseParser.getBoolean("<bool value='true'/>"));
		assertEquals("a&b", ResponseParser.getString("<string value='a&amp;b'/>"));
		// A strings element gives a String array with each child's value in order.
		assertArrayEquals(new String[] { "x", "y" }, (String[]) ResponseParser.getValue("<strings><string value='x'/><string value='y'/></strings>"));
		// When the element class is given, an array of user elements becomes a User array in
		// document order.
		User[] users = ResponseParser.getStructure("<array><user name='ann'/><user name='bob'/></array>", User.class);
		assertEquals("bob", users[1].name);
		assertEquals("ann", ((User) ResponseParser.getStructure("<user name='ann'/>")).name);
	}

	@Test
	public void throwsServerError() {
		ServerErrorException e = assertThrows(ServerErrorException.class,
			() -> ResponseParser.getString("<error user='true'>no such file\\nsorry</error>"));
		assertEquals("no such file\r\nsorry", e.getMessage());
		assertTrue(ServerErrorException.isUser(e));
	}

	@Test
	public void rejectsUnknownTag() {
		// An unregistered tag raises a RuntimeException whose message names the tag.
		assertEquals("bad response: thing", assertThrows(RuntimeException.class, () -> ResponseParser.getValue("<thing/>")).getMessage());
	}
}
