package selsavan;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

//============================================
public class Networks extends JFrame {

	static JTextField	hostIPText		= new JTextField(12);	// IP address of this computer
	JTextField			broadcastText	= new JTextField(12);
	JTextField			requestText		= new JTextField(20);	// payload as hex bytes
	JCheckBox			protocolBox		= new JCheckBox("latest protocol");
	JTextArea			log				= new JTextArea(20, 50);
	JList<ComTarget>	list;
	ComTarget[]			targets;

	/**
	 * opens the window on the loaded targets
	 */
	public Networks(ComTarget[] t) {
		super("Networks");
		targets = t;
		list = new JList<>(Arrays.copyOf(t, ComTarget.targets));
		JButton search = new JButton("Search");
		JButton send = new JButton("Send");
		search.addActionListener(e -> search());
		send.addActionListener(e -> send());
		protocolBox.addActionListener(e -> SelsaVan.protocol = protocolBox.isSelected());

		JPanel top = new JPanel();
		top.add(new JLabel("Host IP"));
		top.add(hostIPText);
		top.add(new JLabel("Broadcast"));
		top.add(broadcastText);
		top.add(search);
		JPanel bottom = new JPanel();
		bottom.add(protocolBox);
		bottom.add(new JLabel("Request"));
		bottom.add(requestText);
		bottom.add(send);
		add(top, BorderLayout.NORTH);
		add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(list), new JScrollPane(log)));
		add(bottom, BorderLayout.SOUTH);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		pack();
	}

	// broadcast the query and list who answers
	void search() {
		udpip u = new udpip();
		if (u.s == null) {
			log.append("cannot open socket on host IP\n");
			return;
		}
		u.broadcast(broadcastText.getText(), new byte[] {0, 0, 0, (byte)0xF6});
		int len, n = 0;
		while ((len = u.response()) > 0) {
			n++;
			log.append(ComTarget.getSubPath(targets, udpip.ipaddr) + ": " + hex(udpip.reply, len) + "\n");
		}
		u.disconnect();
		log.append(n + " answered\n");
	}

	// send the request to the selected target and log the reply
	void send() {
		ComTarget t = list.getSelectedValue();
		if (t == null) {
			log.append("no target selected\n");
			return;
		}
		String text = requestText.getText().trim();
		String[] tok = text.isEmpty() ? new String[0] : text.split("\\s+");
		byte[] f = new byte[tok.length];
		try {
			for (int i = 0; i < tok.length; i++)
				f[i] = (byte)Integer.parseInt(tok[i], 16);
		} catch (NumberFormatException e) {
			log.append("not hex: " + e.getMessage() + "\n");
			return;
		}
		if (!iPAKcomm.openConnection(t.address.getHostAddress())) {
			log.append(iPAKcomm.statusString + "\n");
			return;
		}
		int n = iPAKcomm.transact(f, f.length, 0);
		log.append(t.getPathAsString() + ": " + n + " " + hex(iPAKcomm.getReply(), n) + "\n");
		iPAKcomm.closeConnection();
	}

	// first len bytes of b in hex
	static String hex(byte[] b, int len) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < len; i++)
			s.append(String.format("%02X ", b[i]));
		return s.toString().trim();
	}
}
