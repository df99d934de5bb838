package selsavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ComTargetTest {

	@Test
	public void parsesAndPrintsTarget() {
		ComTarget c = ComTarget.parseString("net1,area2,dev3,10.1.2.3");
		assertEquals("net1,area2,dev3,10.1.2.3", c.getPathAsString());
		assertEquals("net1,area2,dev3", c.getSubPathAsString());
		assertEquals("dev3  (10.1.2.3)", c.toString());
	}

	@Test
	public void rejectsBadLinesAndMarksEmptyFields() {
		assertNull(ComTarget.parseString("net,area,10.1.2.3"));
		assertNull(ComTarget.parseString("net,area,dev,10.1.x.3"));
		assertNull(ComTarget.parseString("net,area,dev,10.1.2"));
		assertEquals("?,area,?", ComTarget.parseString(",area,,10.1.2.3").getSubPathAsString());
	}

	@Test
	public void sortsByNetworkThenAreaAndRenumbers() {
		ComTarget[] t = {
			ComTarget.parseString("b,a,d1,10.0.0.1"),
			ComTarget.parseString("a,z,d2,10.0.0.2"),
			ComTarget.parseString("a,b,d3,10.0.0.3")};
		ComTarget.targets = t.length;
		ComTarget.sort(t);
		assertEquals("d3 d2 d1", t[0].name + " " + t[1].name + " " + t[2].name);
		assertEquals(2, t[2].index);
	}

	@Test
	public void findsSubPathByIp() {
		ComTarget[] t = {ComTarget.parseString("n,a,d1,10.0.0.1"), ComTarget.parseString("n,a,d2,10.0.0.2")};
		ComTarget.targets = t.length;
		assertEquals("n,a,d2", ComTarget.getSubPath(t, "10.0.0.2"));
		assertEquals("10.0.0.9", ComTarget.getSubPath(t, "10.0.0.9"));
	}
}
