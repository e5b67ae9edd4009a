/*
 * Checks parsing of a host with or without a port.
 */
package org.jallerex.utils.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UrlUtilsTest {
	@Test
	void socketAddressWithOrWithoutPort() {
		assertEquals(8080, UrlUtils.parseSocketAddress("localhost:8080").getPort());
		assertEquals("localhost", UrlUtils.parseSocketAddress("localhost").getHostName());
		// Without a port, the port is 0.
		assertEquals(0, UrlUtils.parseSocketAddress("localhost").getPort());
	}
}
