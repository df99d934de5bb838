/*
 * Sends UDP datagrams to port 30718 and collects replies one at a time over a single socket bound
 * to the local address typed into Networks.hostIPText. Construct first; s stays null if that
 * address cannot be resolved or the bind fails. Each response() call stores the payload and sender
 * address in static fields shared by every instance, overwriting the previous reply.
 */
package selsavan;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

//============================================
public class udpip {
	
protected	DatagramSocket			s  = null;
			static	byte[] 			reply;
			static	String 			ipaddr; 
			InetAddress				localIpa	 = null;
			InetSocketAddress 		localIsa		=null;


public  udpip() {
	super();
	try{
		localIpa 	= InetAddress.getByName(Networks.hostIPText.getText());
		// Port 0 lets the system choose any free local port.
		localIsa	= new InetSocketAddress(localIpa,0);
	} catch (IOException e) { 
			System.out.println("udpip:cannot get host address ");
			s = null; return; 
			}
	try{
		s = new DatagramSocket(localIsa);					// bind to a local port
		// receive() waits at most 3000 ms, so response() returns 0 after a silent period instead
		// of blocking.
		s.setSoTimeout(3000);								// fairly short timeout
     }
	catch (SocketException e) {
		s =null;
		}
	if(s == null)
		System.out.println("udpip:Error opening socket");
}

public synchronized void disconnect () {
	if(s != null)
		s.close();
	s = null;
}

//=================================================
public void broadcast(String ip, byte[] out){	// send a UDP broadcast packet
	InetAddress ipaddr  = null;

	try{
       ipaddr = InetAddress.getByName(ip);				//Create InetAddress for the host IP or hostname string.
        } catch(UnknownHostException E){
    		}
    DatagramPacket sendPacket = new DatagramPacket(out, out.length,ipaddr,30718);
	 try{
    	s.send(sendPacket);
	}catch (IOException e) { 
			}
}


//=================================================
//		retrieve a response from UDP broadcast
//		return length of packet received
//=================================================
public int response() {


	// A datagram longer than 256 bytes is cut to 256.
	DatagramPacket receivePacket 
        = new DatagramPacket (new byte[256], 256);
		boolean response = false;
		 try {
			 s.receive(receivePacket);
			 response = true;
         } catch (IOException e) {
        	 
         }

		 if(response) {												// a packet was received
			 int len = receivePacket.getLength();
			 // The stored array is the whole 256-byte buffer; only the first len bytes belong to
			 // this reply.
			 reply = receivePacket.getData();
			 ipaddr =  receivePacket.getAddress().getHostAddress();
			 return len;
		 }
return 0;
} 
}
