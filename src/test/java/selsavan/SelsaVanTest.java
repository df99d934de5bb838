package selsavan;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class SelsaVanTest {

	@Test
	public void loadsSkipsAndSortsTargets() throws Exception {
		File f = File.createTempFile("targets", ".txt");
		f.deleteOnExit();
		Files.writeString(f.toPath(), "south,yard,beta,127.0.0.3\nno target here\nnorth,hall,alpha,127.0.0.2\n");
		ComTarget[] t = SelsaVan.load(f.getPath());
		assertEquals(2, ComTarget.targets);
		assertEquals("north,hall,alpha,127.0.0.2", t[0].getPathAsString());
		assertEquals("south,yard,beta", t[1].getSubPathAsString());
	}

	@Test
	public void missingFileGivesEmptyList() {
		SelsaVan.load("no such file");
		assertEquals(0, ComTarget.targets);
	}

	@Test
	public void lengthFieldIsUnsigned() {
		assertEquals(0x01CB, SelsaVan.bytesToInt((byte)0xCB, (byte)0x01));
	}
}
