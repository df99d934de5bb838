package selsavan;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ComTarget {
	public String network;
	public String area;
	public String name;
	public InetAddress address;
	public int index;

	static int targets = 0;
	final static int MAXTARGETS = 200;

	ComTarget() {
		network = null;							// network ID
		area = null;							// area ID
		name = null;							// device ID
		address = null;							// IP
		index = -1;								// index of target
	}

	/**
	 * The index takes the current value of targets. Once targets reaches MAXTARGETS, every field
	 * stays unset: the fields are null and index is 0.
	 */
	ComTarget(String netName, String areaName, String ID, InetAddress IPA) {
		if (targets < MAXTARGETS) {
			network = netName;
			area = areaName;
			name = ID;
			address = IPA;
			index = targets;
		}
	}

	/**
	 * returns target path as string
	 *
	 * @return	target path as string
	 */
	public String getPathAsString() {
		// This throws NullPointerException when address is null, as it is after the no-argument
		// constructor.
		return network + "," + area + "," + name + "," + address.getHostAddress();
	}

	/**
	 * returns target subpath as string
	 *
	 * @return	target subpath as string
	 */
	public String getSubPathAsString() {
		return network + "," + area + "," + name;
	}

	/**
	 * returns target name and ip as string
	 *
	 * @return	target name and ip as string
	 */
	@Override
	public String toString() {
		return name + "  (" + address.getHostAddress() + ")";
	}

	/**
	 * returns ComTarget-obj parsed from string
	 *
	 * @param   s	string with target info
	 * @return	ComTarget parsed from string
	 */
	public static ComTarget parseString(String s) { 
		// Expects "network,area,name,ip". An empty field becomes "?". With fewer than three
		// commas, or a bad ip, the result is null.
		String[] param = {null, null, null, null};
		int i;

		for (int j = 0; j < 3; j++) {									// split subpath from ip
			i = s.indexOf(",");
			if (i == 0) {
				param[j] = "?";
				s = s.substring(1,s.length());
			}
			else if (i > 0) {
				param[j] = s.substring(0, i);
				s = s.substring(i + 1, s.length());
			}
			else
				return null;
		}
		if (s.length() > 0) {
			InetAddress a = toInetAddress(s);
			if (a != null) {
				return new ComTarget(param[0], param[1], param[2], a);
			}
		}
		return null;
	}

	/**
	 * converts string with ip to InetAddress-obj
	 * 
	 * @param s		string with ip
	 * @return		parsed ip as InetAdress-obj
	 */
	public static InetAddress toInetAddress(String s) {
		byte[] b = {0,0,0,0};
		int i;

		for (int j = 0; j < 3; j++) {									// parse string 
			i = s.indexOf(".");
			if (i > 0) {
				try {
					int v = Integer.parseInt(s.substring(0, i));
					if (v < 0 || v > 255)
						return null;
					b[j] = (byte)v;
				}
				catch (NumberFormatException nfe) {
					return null;
				}
				s = s.substring(i + 1, s.length());
			}
			else
				return null;
		}
		if (s.length() > 0) {
			try {
				int v = Integer.parseInt(s);
				if (v < 0 || v > 255)
					return null;
				b[3] = (byte)v;
			}
			catch (NumberFormatException nfe) {
				return null;
			}
			try {
				return InetAddress.getByAddress(b);
		  	}
		  	catch (UnknownHostException uhe) {
				return null;
			}
		}
		return null;
	} 	

	/**
	 * sorts ComTarget array by network. sorting algorithm uses only network and area. network has first
	 * priority.
	 *
	 * @param t	array with ComTarget objects to be sorted
	 * @return	array with ComTarget objects, now sorted
	 */
	public static ComTarget[] sort(ComTarget[] t) {
		boolean changed;
		do {
			changed = false;
			String s1;
			String s2;
			for (int i = 0; i < (targets - 1); i++) {
				s1 = t[i].network;
				s2 = t[i+1].network;
				if (s2.compareTo(s1) < 0) {			// compare network
					swap(t, i, i+1);
					changed = true;
				}
				else if (s2.compareTo(s1) == 0) {	// compare area
					s1 = t[i].area;
					s2 = t[i+1].area;
					if (s2.compareTo(s1) < 0) {
						swap(t, i, i+1);
						changed = true;
					}
				}
			}
		} while (changed);
		// After sorting, index is reset to match each target's new position.
		for (int i = 0; i < targets; i++)
			t[i].index = i;
		return t;
	}

	/**
	 * swaps the positions of two objects in ComTarget array
	 * 
	 * @param t		array with ComTarget objects
	 * @param x		number of first object
	 * @param y		number of second object
	 */
	public static void swap(ComTarget[] t, int x, int y) {
		ComTarget z = t[x];
		t[x] = t[y];
		t[y] = z;
	}

	/**
	 * returns subpath of ip by searching for ip in array of ComTarget-obj
	 * 
	 * @param t		array with ComTarget objects
	 * @param ip	ip as string
	 * 
	 * @return		subpath of ip
	 */
	public static String getSubPath(ComTarget[] t, String ip) {
		// If the ip does not parse or matches no target, the ip string itself is returned.
		InetAddress a = toInetAddress(ip);
		for (int i = 0; i < targets; i++)
			if (t[i].address.equals(a))
				return t[i].getSubPathAsString();
		return ip;
	}
}
