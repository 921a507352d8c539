/*
 * Opens a short-lived video connection to one server to test it and learn its cameras. run
 * connects, logs in and reads messages framed by an 8-byte header, passing each one to
 * executeAction. An accepted login triggers initConnection, which requests each accessible
 * camera's configuration and starts frames. Configuration replies go to whichever of NewAddress or
 * NewConnect was passed to start, and frames go to CMS with the camera's position among the
 * accessible ones. A timer stops capture and ends the loop three seconds after run begins, and
 * then the socket is closed.
 */
package com.belnotro.cms3;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Klasa utrzymuje polaczenie z serwerem. Nasluchuje komunikatow z serwera i zgodnie z komunikatem wykonuje
 * odpowiedni kod.
 */

public class CheckConnection extends Thread {

    public OutputStream out = null;
    public InputStream in = null;
    public Socket sc = null;
    /**
     * Supplies host, port, login and password; connect sets it before the thread starts.
     */
    private ServerAddress3 serverAddress = null;
    /**
     * Volatile because the timer thread and exit() set it while the reader thread polls it.
     */
    private volatile boolean exit = false;
    private NewAddress pAddress;
    private NewConnect pConnect;

    /**
     * Takes the lowest accessible camera number from the login reply and stays -1 until then.
     */
    private int defaultCamNr = -1;
    public int maxCameraNr;
    /**
     * Camera access mask from the login reply; bit n means camera n is available.
     */
    public long m_camAcc;
    /**
     * Running total of payload bytes received, not counting headers.
     */
    public long globalb = 0;
    
    public Timer stopCheckTimer, mTimerForArchive;
    
    public void run() {

        sc = new Socket();
        try {
            // The connect waits at most 3000 ms. If it fails, out stays null and the check below
            // returns before login.
            sc.connect(new InetSocketAddress(serverAddress.address, serverAddress.port), 3000);
            in = sc.getInputStream();
            out = sc.getOutputStream();
        } catch (IOException e3) {
            e3.printStackTrace();
        }

    	// po 3 s zatrzymuje przesylanie obrazu i konczy watek
        stopCheckTimer = new Timer();
        // The stop timer is scheduled even when the connect failed; in that case stopCapture sends
        // nothing because out is null.
        stopCheckTimer.schedule(new stopCheckTask(), 3000L);
        System.out.println("==================== Start CheckConnection");

        Header header = new Header();
        try {
            MessageLogin msg = new MessageLogin();
            msg.szLogin = serverAddress.login;
            msg.szPassword = serverAddress.password;
            msg.bFlags = MessageLogin.CAM32 | MessageLogin.KEY_FRAMES | MessageLogin.SINGLE_DISPLAY;
            if (out == null) return;
            out.write(msg.toStream());

            exit = false;
            while (!exit) {

                // Polling available() with a 10 ms sleep lets the loop notice exit instead of
                // sitting blocked in read.
                if (in.available() == 0)
                    sleep(10);
                else {
                    // The 8-byte header may arrive in pieces; a read returning 0 or less ends the
                    // loop.
                    for (int i = 0; i < 8 && !exit;) {
                        int len = in.read(header.stream, i, 8 - i);
                        if (len > 0)
                            i += len;
                        else
                        	exit = true;
                    }
                    if (exit) break;

                    header.loadStream();
                    // A negative length, which the little-endian decode yields when the top bit is
                    // set, ends the loop before any buffer is allocated.
                    if (header.getLength() < 0) {
                        exit = true;
                        break;
                    }
                    byte[] inputByte = readPayload(header.getLength());
                    // null means the stream ended mid-payload. When exit was set during the read,
                    // the partial buffer is dropped as well.
                    if (inputByte == null || exit) break;
                    globalb += header.getLength();
                    if (!executeAction(header.getCode(), header.getLength(), inputByte)) exit = true;
                }
            }
        } catch (IOException e2) {
            e2.printStackTrace();
            System.out.println("==================== awaryjne zamknięcie soketa check video");
            close();
            return;
        } catch (InterruptedException ie) {
            System.out.println("==================== blad na opozniaczu");
        } catch (NullPointerException npe) {
        }
        System.out.println("==================== zamykanie socketa check video");
        close();
    }
    private byte[] readPayload(int length) throws IOException {
        // The buffer starts at no more than 64 KiB and doubles as it fills, capped at length. For
        // example, 200000 bytes grows 65536, then 131072, then 200000. A length of 0 yields an
        // empty array.
        byte[] buf = new byte[Math.min(length, 65536)];
        int i = 0;
        while (i < length && !exit) {
            if (i == buf.length)
                buf = Arrays.copyOf(buf, (int) Math.min((long) length, 2L * buf.length));
            // Returns null at end of stream. If exit is set between reads, the buffer comes back
            // only partly filled.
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
    static public CheckConnection connect(ServerAddress3 currentServerAddress) {
        // Nothing is opened here; run creates the socket once the thread is started.
        CheckConnection vc = new CheckConnection();
        vc.serverAddress = currentServerAddress;
        return vc;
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
        // Returns false when there is no stream or the write fails; a failed write also closes the
        // connection.
        boolean result = false;
        if (out != null) {
            try {
                out.write(msg.toStream());
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            	System.out.println("==================== blad wysylanie Check Connection");


            	close();
            }
        }
        return result;
    }

    /**
     * Metoda zamkniecie watku.
     */
    public void close() {
		System.out.println("==================== zamykanie check connection");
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
        	System.out.println("==================== blad na zamykaniu check connection");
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

        MessageAuth msgAuth;
        MessageFrame msgFrame;
        MessageKeepAlive msgKeepAlive;
        MessageConfigCam msgConfigCam;
        boolean ret = true;
        
        switch (code) {

        case MessageAuth.CODE:
            msgAuth = new MessageAuth();
            msgAuth.loadStream(length, stream);
            // Status 0 means the login was accepted. Any other status, or a failed setup write,
            // returns false and ends the read loop.
            if (msgAuth.dwStatus == 0) {
                try {
                    initConnection(msgAuth);
                } catch (IOException e) {
                    System.out.println("============================ Nie udało się init connection ");
                    ret = false;
                }
	        } else {
                ret = false;
            }
            break;

        case MessageKeepAlive.CODE:
            msgKeepAlive = new MessageKeepAlive();
            msgKeepAlive.loadStream(length, stream);
            break;

        case MessageConfigCam.CODE:
            msgConfigCam = new MessageConfigCam();
            msgConfigCam.loadStream(length, stream);
            // Configuration replies only follow initConnection, so m_camAcc already holds the
            // login mask here.
            if (pAddress != null)
                pAddress.setAddressValid(m_camAcc);
            if (pConnect != null)
                pConnect.setCameraName(msgConfigCam.bCam, msgConfigCam.szName, maxCameraNr, m_camAcc);
            break;

        case MessageConfigIO.CODE:
            break;

        case MessageConfigInput.CODE:
            break;

        case MessageConfigOutput.CODE:
            break;

        case MessageFrame.CODE:
            msgFrame = new MessageFrame();
            msgFrame.loadStream(length, stream);
            /*
             * Liczy pozycje kamery wsrod kamer dostepnych (maska m_camAcc)
             */
            int camPosition = 0;
            // Counts the accessible cameras up to and including bCam, giving a 1-based position.
            // With m_camAcc 0b1011 and bCam 3, bits 0, 1 and 3 count, so the position is 3.
            for (int k=0; k <= msgFrame.bCam; k++ ) {
                long tn = 1 << k;
                if ((tn & m_camAcc) != 0) 
                    camPosition++;
            }
            CMS.pCMS.addFrame(msgFrame, 1, camPosition);
            break;
            
        default:
            System.out.println("CheckConnection: Nierozpoznana komenda: " + code);
        }
        return ret;
    }

    // Zatrzymuje przesylanie obrazu z serwera
    public void stopCapture() {
        MessageCapture msgCapture = new MessageCapture();
        msgCapture.bEnable = false;
        send(msgCapture);
    }
    

	/**
	 * Metoda wywolana po autoryzacji przeprowadza inicjalizacje po stronie
	 * klienta
	 * 
	 * @param msgAuth
	 *            - odpowiedz na autoryzacje, przekazywany jest z niej poziom
	 *            uwierzytelniania i maska dstepu do kamer.
	 * @throws IOException 
	 */
    private void initConnection(MessageAuth msgAuth) throws IOException {
        MessageVideoRes msgVideoRes;
        MessageCamMask msgCamMask;
        MessageCapture msgCapture;
        MessageConfigGet msgCfgGet;
        maxCameraNr = 0;
        m_camAcc = msgAuth.dwCamAccess;

        // One config request goes out per accessible camera; the replies arrive as MessageConfigCam.
        // maxCameraNr ends as the highest accessible index, or 0 if there is none.
        for (byte i = 0; i < 32; ++i) {
            if (msgAuth.getCamAccess(i)) {
            	// Only the lowest accessible camera is kept, because later ones find the field
            	// already set.
            	if (defaultCamNr == -1) defaultCamNr = i;
                msgCfgGet = new MessageConfigGet();
                msgCfgGet.bType = MessageConfigGet.CONFIG_CAM;
                msgCfgGet.bItem = i;
                out.write(msgCfgGet.toStream());
                maxCameraNr = i;
            }
        }
        
        // The mask, the resolution and the capture request are written after all configuration
        // requests, and capture start is written last.
        msgCamMask = new MessageCamMask();
        msgCamMask.dwCamMask = msgAuth.dwCamAccess;
        out.write(msgCamMask.toStream());
        
        msgVideoRes = new MessageVideoRes();
        msgVideoRes.bSize = 3;
        out.write(msgVideoRes.toStream());
        
        // Send (bEnable = 1) command that server should  send frames
        msgCapture = new MessageCapture();
        msgCapture.bEnable = true;
		out.write(msgCapture.toStream());
    }
    /*
     * Start przyjmowaniu danych. Pola ustawione w polaczeniu wykorzystam
     * w Checkconnection klasie
     */
    public void start(NewAddress svr) {
        // Each overload stores its receiver before starting the thread, so executeAction sees it.
        // The other receiver stays null and is skipped there.
        this.pAddress = svr;
        super.start();
    }
    public void start(NewConnect svr) {
        this.pConnect = svr;
        super.start();
    }
    
    private class stopCheckTask extends TimerTask 
    {
        public void run()
        {
            // Runs on the timer's thread: it asks the server to stop frames, and the reader loop
            // sees exit on its next poll.
            stopCapture();
            exit = true;            
            stopCheckTimer.cancel(); // a one-shot task: its timer's thread ends here
        }
    }    
}
