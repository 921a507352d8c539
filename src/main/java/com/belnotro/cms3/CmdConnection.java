/*
 * Keeps a control connection to one server, on the port after the video port, for state
 * notifications and camera movement commands. connect opens the socket with a 5 s read timeout.
 * start(ServerConnection) stores the receiver, and run then logs in and reads header-framed
 * messages, passing each one to executeAction. After an accepted login, initConnection subscribes
 * to server and recording state, whose notifications go to ServerConnection together with the
 * server number. Static helpers convert between Windows file times and Java milliseconds.
 */
package com.belnotro.cms3;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

/**
 * Klasa utrzymuje polaczenie z serwerem. Nasluchuje komunikatow z serwera i zgodnie z komunikatem wykonuje
 * odpowiedni kod.
 */
public class CmdConnection extends Thread {

    public Socket sc = null;
    public OutputStream out = null;
    public InputStream in = null;
    private ServerAddress3 serverAddress = null;
    /**
     * Volatile because exit() may be called from another thread while run polls it.
     */
    private volatile boolean exit = false;
    public long globalb = 0;
    /**
     * Server index passed with each input/output notification so the receiver can tell servers
     * apart.
     */
    private int m_serverNr;
    private ServerConnection pSvrConnection;

	private CmdConnection(int svrNr)	{
	    m_serverNr = svrNr;
	}
    public void run() {

        Header header = new Header();
        try {
            MessageLoginControl msg = new MessageLoginControl();
            msg.szLogin = serverAddress.login;
            msg.szPassword = serverAddress.password;
            // The login is the first write; the reply is handled as MessageAuthCmd in
            // executeAction.
            out.write(msg.toStream());

            exit = false;
            while (!exit) {
                if (in.available() == 0) {
                    sleep(10);
                    // Checked only while no data is waiting; the loop stops when
                    // VideoConnection.closedByServer reports true.
                    if (VideoConnection.closedByServer(sc, in, 5000))
                        break;
                } else {
                    for (int i = 0; i < 8 && !exit;) {
                        // Because of the 5000 ms socket timeout, a read that gets nothing for 5 s
                        // throws, and the IOException handler then closes the connection.
                        int len = in.read(header.stream, i, 8 - i);
                        if (len < 0)
                            exit = true;
                        else
                            i += len;
                    }
                    if (exit) break;
                    header.loadStream();
                    // A negative length from the little-endian header ends the loop before any
                    // allocation.
                    if (header.getLength() < 0) {
                        exit = true;
                        break;
                    }
                    byte[] inputByte = readPayload(header.getLength());
                    if (inputByte == null)
                        exit = true;
                    if (exit) break;
                    globalb += header.getLength();
                    if (!executeAction(header.getCode(), header.getLength(), inputByte)) exit = true;
                }
            }
        } catch (IOException ex) {
            // Any IOException, including a read timeout, closes the connection and ends the
            // thread. An interruption leaves the loop and reaches the same close below.
            ex.printStackTrace();
            close();
            return;
        } catch (InterruptedException e) {
        }
        close();
    }

    private byte[] readPayload(int length) throws IOException {
        // The buffer starts at no more than 64 KiB and doubles up to length. For example, 100000
        // bytes grows 65536, then 100000. Returns null at end of stream.
        byte[] buf = new byte[Math.min(length, 65536)];
        int i = 0;
        while (i < length && !exit) {
            if (i == buf.length)
                buf = Arrays.copyOf(buf, (int) Math.min((long) length, 2L * buf.length));
            int len = in.read(buf, i, buf.length - i);
            if (len < 0)
                return null;
            i += len;
        }
        return buf;
    }

    /**
     * Metoda statyczna tworzaca polaczenie
     */
    static public CmdConnection connect(ServerAddress3 currentServerAddress, int serverNr) throws IOException {
        CmdConnection cmdcon = new CmdConnection(serverNr);
        cmdcon.serverAddress = currentServerAddress;
        
        // The control channel uses the video port plus one. The constructor blocks until it
        // connects or throws IOException to the caller.
        cmdcon.sc = new Socket(currentServerAddress.address, currentServerAddress.port+1);
        cmdcon.sc.setSoTimeout(5000);    // Set read time out
        // Buffered so that the many small header reads do not each go to the socket.
        cmdcon.in = new BufferedInputStream(cmdcon.sc.getInputStream());
        cmdcon.out = cmdcon.sc.getOutputStream();
        
        if (cmdcon.sc == null) cmdcon = null;
        return cmdcon;
    }

    /**
     * Metoda zamyka watek.
     */
    public void exit() {
        exit = true;
    }

    /**
     * Metoda wysyla komunikat do serwera
     * @param msg
     *            - wiadomosc do wyslania
     */
    public boolean send(Message msg) {
        // Returns false when not connected or when the write fails; a failed write also closes the
        // streams and the socket.
        boolean result = false;
        if (out != null) {
            try {
                out.write(msg.toStream());
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
                close();
            }
        }
        return result;
    }

    /**
     * Metoda zamkniecie watku.
     */
    public void close() {
        // Each resource is set to null after closing, so a second call skips it.
        try {
            if (out != null) {
                out.close();
                out = null;
            }
            if (in != null) {
                in.close();
                in = null;
            }
            if (sc != null) {
                sc.close();
                sc = null;
            }
        } catch (IOException ex) {
            System.err.println(ex.getMessage());
        }
    }

    /**
     * Metoda interpretuje otrzymany komunikat, wykonuje odpowiedni kod
     * 
     * @param code
     *            - komenda zwrotna
     * @param length
     *            - dlugosc ramki
     * @param byte stream
     *             - tablica z komunikatem
     */
    private boolean executeAction(int code, int length, byte[] stream) {

        MessageServerStateNotify msgServerState;
        MessageAuthCmd msgAuth;
        MessageNotify msgNotify;
		
		boolean ret = true;

        switch (code) {
        
        case MessageAuthCmd.CODE:
            msgAuth = new MessageAuthCmd();
            msgAuth.loadStream(length, stream);
            // Status 0 means the login was accepted, and initConnection sends the subscriptions;
            // any other status ends the read loop.
            if (msgAuth.dwStatus == 0)
            {
            	initConnection();
            }
	        else
	        {
            	ret = false;
            }
            break;

        case MessageServerStateNotify.CODE:
            msgServerState = new MessageServerStateNotify();
            msgServerState.loadStream(length, stream);
            // pSvrConnection is set only by start(ServerConnection); server states and
            // notifications depend on it.
            pSvrConnection.setServerState(msgServerState.dwMotion, msgServerState.dwRecVideo);
            break;

        case MessageNotify.CODE:
            msgNotify = new MessageNotify();
            msgNotify.loadStream(length, stream);
            // The notification code and parameter are passed along with m_serverNr.
            pSvrConnection.setInputOutputState(msgNotify.dwCode, msgNotify.dwParam, m_serverNr);
            break;
            
        case MessageArchStateReplay.CODE:
            MessageArchStateReplay msgArchStateReplay;
            msgArchStateReplay = new MessageArchStateReplay();
            // Archive-state and time replies are parsed and then dropped.
            msgArchStateReplay.loadStream(length, stream);
            break;

        case MessageGetTimeReplay.CODE:    // Date/time from server
            MessageGetTimeReplay msgGetTime;
            msgGetTime = new MessageGetTimeReplay();
            msgGetTime.loadStream(length, stream);
            break;
        default:
            System.out.println("CmdConnection: Nierozpoznana komenda: " + code);
        }
        return ret;
    }
    
    // Maska bitowa z ustawionym tylko bitem kamery camNo
    private static int getCamMask (int camNo) {
        // Builds the mask by walking all 32 bits. camNo 3 gives 8, camNo 31 gives the sign bit (a
        // negative int), and any camNo outside 0..31 gives 0.
        int camMask = 0;
        int singleCam = 1;
        for (int i=0; i<32; i++) {
            if (i == camNo)    camMask |= singleCam;
            singleCam <<= 1;
        }
        return camMask;
    }

    // ptz commands
    // 0 - Move Left
    // 1 - Move right
    // 2 - Move top
    // 3 - Move down
    // 4 - Focus Far
    // 5 - Focus Near
    // 11 - preset
    //
    public void sendPTZCmd (int cam, int dir, int preset, double speed) {
        MessagePTZ msg;
        msg = new MessagePTZ();
        msg.nrCam = (short) cam;
        // value1 is pan (positive for left, negative for right) and value2 is tilt (positive for
        // up). value3 is zoom (-1 for ZOOM_IN, 1 for ZOOM_OUT). value6 is 1 for moves and 0 for a
        // preset, whose number travels in value1.
        msg.wType = 2;
        switch (dir) {
            case MessagePTZ.MOVE_LEFT:
                msg.value1 = speed;
                msg.value2 = 0;
                msg.value3 = 0;
                msg.value4 = 0;
                msg.value5 = 0;
                msg.value6 = 1;
                break;
            case MessagePTZ.MOVE_RIGHT:
                msg.value1 = speed * (-1);
                msg.value2 = 0;
                msg.value3 = 0;
                msg.value4 = 0;
                msg.value5 = 0;
                msg.value6 = 1;
                break;
            case MessagePTZ.MOVE_UP:
                msg.value1 = 0;
                msg.value2 = speed;
                msg.value3 = 0;
                msg.value4 = 0;
                msg.value5 = 0;
                msg.value6 = 1;
                break;
            case MessagePTZ.MOVE_DOWN:
                msg.value1 = 0;
                msg.value2 = speed * (-1);
                msg.value3 = 0;
                msg.value4 = 0;
                msg.value5 = 0;
                msg.value6 = 1;
                break;
            case MessagePTZ.ZOOM_IN:    // Focus Far
                msg.value1 = 0;
                msg.value2 = 0;
                msg.value3 = -1;
                msg.value4 = 0;
                msg.value5 = 0;
                msg.value6 = 1;
                break;
            case MessagePTZ.ZOOM_OUT:   // Focus Near
                msg.value1 = 0;
                msg.value2 = 0;
                msg.value3 = 1;
                msg.value4 = 0;
                msg.value5 = 0;
                msg.value6 = 1;
                break;
            case MessagePTZ.DOME_CMD_RECALL_POS: // Preset
                msg.value1 = preset;
                msg.value2 = 0;
                msg.value3 = 0;
                msg.value4 = 0;
                msg.value5 = 0;
                msg.value6 = 0;
                break;
            default:
                // An unknown dir still sends the message, with the value fields as MessagePTZ
                // initialises them.
                break;
        }
        
        // The result of send is ignored; a failure only closes the connection.
        send (msg);
    }

	/**
	 * Metoda wywolana po autoryzacji przeprowadza inicjalizacje po stronie
	 * klienta
	 * 
	 */
	private void initConnection() {
        MessageServerStateCmd msgStateCmd = new MessageServerStateCmd();
 		// Bit 0 of dwState is the only state requested.
 		msgStateCmd.dwState = (1 << 0);
 		send(msgStateCmd);
 		
        MessageRecStateCmd msgRecCmd = new MessageRecStateCmd();
 		msgRecCmd.bEnable = 1;
		send(msgRecCmd);
	}
    
	/**
	 * Metoda realizuje opoznienie.
	 * 
	 * @param time
	 *            - czas
	 */ 
	public static void cmdSleep(int time) {
		try {
			// An interruption is printed and swallowed, so the caller cannot tell that the sleep
			// was cut short.
			sleep(time);
		} catch (InterruptedException ie) {
			System.out.println("==================== blad na opozniaczu");
		}
	}
	
	/**
	 * Metoda przelicza czas microsoft na czas linux
	 * 
	 * _t
	 *            - czas microsoft
	 */
	public static long WinFileTimeToJavaTime(long _t) {
		long tp = _t;
		if (tp != 0)	{
			// Divides 100-nanosecond ticks down to milliseconds and subtracts a fixed offset; for
			// example, 20000 ticks gives 2 minus the offset. Zero stays zero, and the division
			// drops any remainder below a millisecond.
			tp = tp / 10000 - 11644473599906L;
		}
		return tp;
	}
	public static long JavaTimeToWinFileTime(long _t) {
		long tp = _t;
		if (tp != 0)	{
			// Reverses WinFileTimeToJavaTime, so a round trip loses only precision below a
			// millisecond; zero stays zero.
			tp = (tp + 11644473599906L) * 10000;
		}
		return tp;
	}

    
    public void start (ServerConnection service) {
        // Use this overload; server states and notifications need the service it stores.
        this.pSvrConnection = service;
        super.start();
    }
}
