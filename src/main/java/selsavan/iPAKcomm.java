package selsavan;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

//=============================================================================
public class iPAKcomm {

// this version is TCPIP based
//============== CONNECTION STATE======================
static String		statusString	= "not connected";		// status of connection
static InetAddress 	ipaddr			= null;
static tcpip 		gtp				= null;


//=============INPUT BUFFER (in packet)==================================
	static byte[] in 			= new byte[1024];			// input buffer
	static int	Tid 			= 0;
	final static int	MAXRETRIES 	= 20;
	static int	retries  	= MAXRETRIES;				// allow 20*50ms for a reply
	
	Thread      timer;

	static int 	connections = 0;
	static int	incomplete	= 0;
	
//================================================================================
	
	public static void closeConnection() {
		if(connections > 0) connections--;
		if(connections ==0) {
			if(gtp!=null) 
				gtp.disconnect();
			gtp			= null;						// set to null
			ipaddr 		= null;
			statusString = "not connected";
		}
	}
	
	
//================================================================================
// 	Open the TCP connection to the server specified by the ip address
//	This connection is maintained for the duration of the set of transactions
//================================================================================
	public static boolean openConnection(String ip) {
	
	// The port depends only on SelsaVan.protocol at the time of the call.
	int port=502;
	// use special port if latest protocol
	if(SelsaVan.protocol)
		port=503;
    	try {
       		ipaddr = InetAddress.getByName(ip);	//Create InetAddress for the host IP or hostname string.
    	} 
	catch (UnknownHostException e){
			statusString = "Bad IP address";
			gtp			= null;	
			return false;
		}

		// already connected ?
		if(connections>0) 	connections++;
		else {
			gtp = new tcpip(ipaddr,port);	// connect with tcp port based on protocol
			// A null socket means the tcpip constructor could not connect.
			if(gtp.s==null) {
				gtp			= null;
				statusString	= "connection failed";
				return(false);
			}				
			if(gtp==null)	{
				statusString = "not connected";
				return(false);
			}
			statusString = "connected";
			connections++;
		}

		return true;
	}
	
	
//===============================================================
//	send a message to the device and return the reply packet
//		return 0 = unable to send or no whole reply, 
//		return -1 if a Modbus error has occurred ( result in 'in' array)
//		return>0 indicates successful response with packet in 'in'
//===============================================================
	public static int transact(byte[] f, int Txlen, int RxWant) 
	{
		int mbl=0,i=0;
		
		// The frame is 9 header bytes followed by the Txlen payload bytes.
		byte[] d=new byte[Txlen+9];
		
		String s1 = " ",s2= " ";
		int length=0;

		int q=6;							// bytes the reply needs: its header until the length field is read
		// Cleared so that getReply returns null when no whole reply arrives.
		in=null;
		byte[]inp = new byte[1024];

		if(gtp!=null){
		Tid++;					// add 1 to the transaction count
		//build the packet
		// Transaction ID
		// 2 bytes 
		// Protocol   00 00
		// 2 bytes
		// Data length  2 bytes = PDU length
		// Active Node 1 byte
		// Function Code 1 byte
		// Data bytes 
		mbl = Txlen+3;		// add room for node address, function code and 0x80 byte
		// Only the low 16 bits of Tid reach the frame, so 300 gives bytes 0x01,0x2C and 65536
		// gives 0,0.
		d[0] = (byte)(Tid/256);	// high part of the Transaction ID 
		d[1] = (byte)(Tid%256);	// low part of the Transaction ID
		d[2] = 0;				// two bytes for modbus protocol ( 0 for modbus)
		d[3] = 0;
		d[4] = (byte)(mbl/256);	// high byte of mbs length
		d[5] = (byte)(mbl%256);	// low byte
		d[6] = (byte)(0xFF);	// active node address
		d[7] = 43;				// function code for modicon object qry
		d[8] = -128;			// 0x80
		for(i=0;i< Txlen;i++)
			d[i+9] = f[i];

		int j;
		s1 = "transact>:";
		for(i=0;i< Txlen+9;i++) {
			s1 = s1.concat(Integer.toString(d[i],16).toUpperCase());
				if(i<Txlen+8)
					s1 = s1.concat(",");
			}

			if(SelsaVan.SHOW_COMMS) System.out.println(s1);
			gtp.send(d,Txlen+9);
			try{
             // Give the device time to reply before polling starts.
             Thread.sleep(100);
			} catch (InterruptedException e) { };		      
			
			i=0;					// this is my packet receive method
			j=0;
			length=0;
			// Each empty poll sleeps 50ms, so the default 20 retries wait about 1s after the first
			// 100ms.
			for(int r=0;r<retries;r++){
				j = gtp.available();		// have to pick up all!! of last reply or it shows up with the next transaction

				if(j==0)
		        {
		        	try{
		                Thread.sleep(50);
					} catch (InterruptedException e) { };		      	
				}else {				// anything ready, add it to the inp packet

					// Bytes beyond the 1024-byte buffer are left unread.
					while(j>0 && i<1024) {
						inp[i++]=gtp.receiveByte();		// accumulate in fifo
						j--;
						}
						length = i;						// Keep length to display in error popup
						// Bytes 4-5 count the bytes after byte 5, so a field of 7 means a 13-byte
						// reply.
						if(i > 5)						// need to decode the length field
							q = SelsaVan.bytesToInt(inp[5],inp[4])+6;
						if(i<q) 						// no complete reply yet
							incomplete++;
						else {
						// A reply whose function code differs from the one sent, such as an
						// exception reply, returns -1.
						if(inp[7]!=d[7]){ 				// exit if error reply for this function
							i=-1;						// flag an error
							break;						// break out of loop, no writes here
							}
						if(i>=q) {
							break;						// all done
						}
					}
				}
			}
			if(i>0 && i<q)						// retries ran out on a part reply
				i=0;
		}else
			System.out.println("gtp==null");
		// transfer accumulated response to the buffer
			if(i!=0){
				in=inp;
		}
		if(i==-1){					// flag a Modbus Error
			s1 =s1.concat("\ntransact<:");		// display what we sent
			// The dump shows at most 32 reply bytes.
			for(int j=0;j< length && j<32;j++){
				s1 =s1.concat(Integer.toString(inp[j],16).toUpperCase());
				if(j<length-1)
					s1 = s1.concat(",");	
				}
			s2 = "MODBUS Exception, code "  +  	Integer.toString(in[8],16)	 ;
			JOptionPane.showMessageDialog(new JFrame(),s1 , s2 , JOptionPane.ERROR_MESSAGE, null);	
		}
			return i;
	}

	/**
	 * The count is static, so it applies to every later transaction until reset.
	 */
	public static void setRetries(int x){
		retries = x;
	}
	
	public static void setDefaultRetries() {
		retries = MAXRETRIES;
	}
	
	public static byte [] getReply() {
		return in;
	}
}
