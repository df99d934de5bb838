package selsavan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.TreeMap;

import javax.swing.JDialog;
import javax.swing.Timer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// connection, transaction and discovery against two stand-ins from stubs/
public class DevicesTest {

	static Process[] devices = new Process[2];

	@BeforeClass
	public static void startDevices() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		String[][] args = {{"127.0.0.2", "alpha"}, {"127.0.0.3", "beta"}};
		for (int i = 0; i < 2; i++) {
			devices[i] = new ProcessBuilder(java, "stubs/Device.java", args[i][0], args[i][1])
				.redirectErrorStream(true).start();
			BufferedReader r = new BufferedReader(new InputStreamReader(devices[i].getInputStream()));
			assertEquals("ready", r.readLine());
		}
	}

	@AfterClass
	public static void stopDevices() {
		for (Process p : devices)
			if (p != null)
				p.destroy();
	}

	@Test
	public void connection() {
		assertTrue(iPAKcomm.openConnection("127.0.0.2"));
		assertEquals("connected", iPAKcomm.statusString);
		assertTrue(iPAKcomm.openConnection("127.0.0.2"));
		iPAKcomm.closeConnection();
		assertEquals("connected", iPAKcomm.statusString);
		iPAKcomm.closeConnection();
		assertEquals("not connected", iPAKcomm.statusString);

		SelsaVan.protocol = true;
		try {
			assertTrue(iPAKcomm.openConnection("127.0.0.3"));
			assertEquals(503, iPAKcomm.gtp.s.getPort());
			iPAKcomm.closeConnection();
		} finally {
			SelsaVan.protocol = false;
		}

		assertFalse(iPAKcomm.openConnection("127.0.0.9"));
		assertEquals("connection failed", iPAKcomm.statusString);
	}

	@Test
	public void transaction() {
		byte[] f = {1, 2, 3, 4, 5};
		assertTrue(iPAKcomm.openConnection("127.0.0.2"));
		try {
			assertEquals(14, iPAKcomm.transact(f, f.length, 0));
			byte[] r = iPAKcomm.getReply();
			assertEquals(iPAKcomm.Tid, (r[0] & 0xFF) << 8 | (r[1] & 0xFF));
			assertArrayEquals(new byte[] {0, 0, 0, 8, (byte)0xFF, 43, (byte)0x80}, Arrays.copyOfRange(r, 2, 9));
			assertArrayEquals(f, Arrays.copyOfRange(r, 9, 14));

			// an empty request gets exception code 3; close the popup and keep its title
			StringBuilder title = new StringBuilder();
			Timer close = new Timer(100, e -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing()) {
						title.append(((JDialog)w).getTitle());
						w.dispose();
					}
			});
			close.start();
			assertEquals(-1, iPAKcomm.transact(f, 0, 0));
			close.stop();
			assertEquals("MODBUS Exception, code 3", title.toString());

			iPAKcomm.setRetries(0);
			assertEquals(0, iPAKcomm.transact(f, 3, 0));
			assertNull(iPAKcomm.getReply());
		} finally {
			iPAKcomm.setDefaultRetries();
			iPAKcomm.closeConnection();
		}
		assertEquals(iPAKcomm.MAXRETRIES, iPAKcomm.retries);
	}

	@Test
	public void discovery() {
		Networks.hostIPText.setText("127.0.0.1");
		udpip u = new udpip();
		u.broadcast("127.255.255.255", new byte[] {0, 0, 0, (byte)0xF6});
		TreeMap<String, String> found = new TreeMap<>();
		for (int n = 0; n < 2; n++) {
			int len = u.response();
			assertEquals((byte)0xF7, udpip.reply[3]);
			found.put(udpip.ipaddr, new String(udpip.reply, 4, len - 4));
		}
		assertEquals("{127.0.0.2=alpha, 127.0.0.3=beta}", found.toString());
		assertEquals(0, u.response());
		u.disconnect();

		Networks.hostIPText.setText("192.0.2.1");
		assertNull(new udpip().s);
	}
}
