// A stand-in for a device, not a device: it echoes the program's Modbus/TCP frames
// (function 43, 0x80) on ports 502 and 503 and answers its UDP discovery query on 30718.
// Run without a build: java stubs/Device.java IP NAME
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

public class Device {

	static final byte[] QUERY = {0, 0, 0, (byte)0xF6};

	public static void main(String[] args) throws IOException {
		InetAddress ip = InetAddress.getByName(args[0]);
		byte[] name = args[1].getBytes("US-ASCII");
		for (int port : new int[] {502, 503}) {
			ServerSocket ss = new ServerSocket(port, 50, ip);
			new Thread(() -> accept(ss, port)).start();
		}
		DatagramSocket in = new DatagramSocket(null);		// shared with the other stand-ins
		in.setReuseAddress(true);
		in.bind(new InetSocketAddress(30718));
		DatagramSocket out = new DatagramSocket(0, ip);		// replies come from the device's own ip
		System.out.println("ready");
		byte[] buf = new byte[256];
		while (true) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			in.receive(p);
			if (!p.getAddress().isLoopbackAddress() || !Arrays.equals(Arrays.copyOf(buf, p.getLength()), QUERY))
				continue;
			byte[] r = Arrays.copyOf(new byte[] {0, 0, 0, (byte)0xF7}, 4 + name.length);
			System.arraycopy(name, 0, r, 4, name.length);
			out.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
			System.out.println("30718 " + hex(QUERY) + " -> " + hex(r));
		}
	}

	static void accept(ServerSocket ss, int port) {
		while (true) {
			try {
				Socket c = ss.accept();
				new Thread(() -> serve(c, port)).start();
			} catch (IOException e) {
				System.out.println(port + ": " + e);
			}
		}
	}

	// frame after frame until the client closes
	static void serve(Socket c, int port) {
		try (c) {
			DataInputStream in = new DataInputStream(c.getInputStream());
			byte[] h = new byte[6];
			while (true) {
				try {
					in.readFully(h);
				} catch (EOFException e) {
					return;
				}
				byte[] f = Arrays.copyOf(h, 6 + ((h[4] & 0xFF) << 8 | (h[5] & 0xFF)));
				in.readFully(f, 6, f.length - 6);
				byte[] r = f;										// echo
				if (f.length < 10 || f[7] != 43 || f[8] != (byte)0x80)	// exception code 3
					r = new byte[] {f[0], f[1], 0, 0, 0, 3, f.length > 6 ? f[6] : 0, (byte)0xAB, 3};
				c.getOutputStream().write(r);
				System.out.println(port + " " + hex(f) + " -> " + hex(r));
			}
		} catch (IOException e) {
			System.out.println(port + ": " + e);
		}
	}

	static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02X ", x));
		return s.toString().trim();
	}
}
