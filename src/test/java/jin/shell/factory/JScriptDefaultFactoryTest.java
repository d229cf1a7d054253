/*
 * Checks JScriptDefaultFactory.add. jin.shell.Source gives -1, adding a class name again returns
 * its earlier key, and a new name gets a different key.
 */
package jin.shell.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class JScriptDefaultFactoryTest {
	@Test
	void addReusesTheKeyThatHoldsTheClassName() {
		JScriptFactory factory = new JScriptDefaultFactory(new Hashtable());
		assertEquals(-1, factory.add("jin.shell.Source"));
		Integer key = factory.add("a.Script");
		assertEquals(key, factory.add("a.Script"));
		assertNotEquals(key, factory.add("b.Script"));
	}
}
