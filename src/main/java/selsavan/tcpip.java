package selsavan;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

//============================================
public class tcpip {

/**
 * If connecting fails, s stays null.
 */
			Socket		s	= null;

/**
 * connects to port of the device at ipa
 */
public tcpip(InetAddress ipa, int port) {
	try {
		s = new Socket(ipa, port);
	} catch (IOException e) {
		System.out.println("tcpip:cannot connect to " + ipa.getHostAddress() + ":" + port);
		s = null;
	}
}

/**
 * closes the connection
 */
public synchronized void disconnect() {
	try {
		if (s != null)
			s.close();
	} catch (IOException e) {
	}
	s = null;
}

/**
 * sends the first len bytes of d
 */
public void send(byte[] d, int len) {
	try {
		s.getOutputStream().write(d, 0, len);
	} catch (IOException e) {
		System.out.println("tcpip:send failed");
	}
}

/**
 * returns how many bytes are ready to read
 */
public int available() {
	try {
		return s.getInputStream().available();
	} catch (IOException e) {
		return 0;
	}
}

/**
 * reads one byte
 */
public byte receiveByte() {
	try {
		return (byte)s.getInputStream().read();
	} catch (IOException e) {
		System.out.println("tcpip:receive failed");
		return 0;
	}
}
}
