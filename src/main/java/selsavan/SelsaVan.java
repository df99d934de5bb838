package selsavan;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.SwingUtilities;

//============================================
public class SelsaVan {

	static boolean			protocol	= false;	// true: latest protocol, port 503
	final static boolean	SHOW_COMMS	= true;		// trace each frame sent

	/**
	 * starts the program: java -jar selsavan.jar [FILE]
	 */
	public static void main(String[] args) {
		ComTarget[] t = load(args.length > 0 ? args[0] : "targets.txt");
		SwingUtilities.invokeLater(() -> new Networks(t).setVisible(true));
	}

	/**
	 * reads the target list, one "network,area,name,ip" line each, and sorts it
	 *
	 * @param file	name of the target list
	 * @return		array of MAXTARGETS, the first ComTarget.targets of them set
	 */
	public static ComTarget[] load(String file) {
		ComTarget[] t = new ComTarget[ComTarget.MAXTARGETS];
		ComTarget.targets = 0;
		try (BufferedReader r = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = r.readLine()) != null && ComTarget.targets < ComTarget.MAXTARGETS) {
				ComTarget c = ComTarget.parseString(line);
				if (c != null)
					t[ComTarget.targets++] = c;
			}
		} catch (IOException e) {
			System.out.println("SelsaVan:cannot read " + file);
		}
		return ComTarget.sort(t);
	}

	/**
	 * returns the unsigned 16-bit value of a low and a high byte
	 */
	public static int bytesToInt(byte lo, byte hi) {
		return (hi & 0xFF) << 8 | (lo & 0xFF);
	}
}
