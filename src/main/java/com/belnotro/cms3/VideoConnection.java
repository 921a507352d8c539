/*
 * Maintains one TCP video session with a server: connect opens the socket, and
 * start(ServerConnection) runs the receive loop. That loop sends a login, then reads framed
 * messages (an 8-byte header followed by a body of the header's length) and dispatches each by
 * code. A successful auth reply triggers initConnection, which requests camera, input, output and
 * IO configuration, sets frame rate, camera mask, picture size and capture, and schedules a
 * one-shot task two seconds later. Config and frame replies are handed to the ServerConnection,
 * while public methods called from other threads write camera, zoom and archive commands to the
 * same output stream. Zoom is a source rectangle kept in normalized units from 0 to
 * NORMALIZED_VIDEO_SIZE, and archive playback uses a repeating timer that requests frames each
 * second.
 */
package com.belnotro.cms3;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs as its own thread: the thread body is the receive loop in run, while the command methods
 * are called from outside it.
 */
public class VideoConnection extends Thread
{
    /**
     * Target picture size in pixels; changeVideoRect divides by these values and substitutes 480
     * by 295 when either is zero.
     */
    private  int vWidth;
    private  int vHeight;
    
	/**
	 * Set by connect and nulled by close; send, changeVideoSize, setFPS, setQuality and the
	 * archive next/prev queries check it before writing.
	 */
	public   OutputStream out=null;
	public   InputStream in = null;
	/**
	 * Connected socket; closedByServer also changes its read timeout.
	 */
	public   Socket sc = null;
    
	/**
	 * One-shot timer created in initConnection for startServerTask, which cancels it after
	 * running.
	 */
	public   Timer startServerTimer;
    
	private  ServerAddress3 serverAddress = null;
	/**
	 * Set by exit() or by the loop itself on end of stream, a bad length or a rejected message;
	 * run resets it to false just before its loop starts.
	 */
	private  boolean exit = false; //czy wysłano komunikat o wyjściu z wątku
	/**
	 * Set only through start(ServerConnection); it receives cameras, inputs, outputs, IO state and
	 * frames, and answers aspect and camera lookups.
	 */
	private  ServerConnection pSvrConnection;
	/**
	 * Stays -1 until initConnection finds the first camera that is both accessible and selected.
	 */
	private  int defaultCamNr = -1;
    
    /**
     * Full extent of the normalized source rectangle on each axis; a zoom window of 0, 0, 10000,
     * 10000 shows the whole picture.
     */
    private  final static int NORMALIZED_VIDEO_SIZE  = 10000;
	
	/**
	 * Counter pre-incremented for each archive frame query, so the first query carries 1.
	 */
	private  int m_dwCurrCmd = 0;
	/**
	 * Server number stored by connect; startServerTask compares it minus one with the current
	 * server index, and it tags every camera, input, output and frame passed on.
	 */
	private  int m_serverNr;
    
	// timer cyklicznie pobierający klatki z archiwum
  public   Timer mTimerForArchive;
	private  int currentArchiveCamera;   // Kamera jaka jest odtwarzana w Archiwum
	/**
	 * Values 1 and -1 pick next or previous requests in ArchiveFrameTimer; any other value sends
	 * nothing.
	 */
	private  int archDirection;          // Kierunek odtwarzania w Archiwum
    
	
	// zmienne służące do obsługi zooma
	private  int x_zoom = 0;
	private  int y_zoom = 0;
	/**
	 * dx_zoom and dy_zoom are the width and height of the source rectangle whose corner is x_zoom,
	 * y_zoom; they start at the full extent and are restored by changeCamera and resetZoom.
	 */
	private  int dx_zoom = NORMALIZED_VIDEO_SIZE;
	private  int dy_zoom = NORMALIZED_VIDEO_SIZE;
    
	// licznik odebranych bajtów
    public  long globalb = 0; 

	/**
	 * Sends the login, then reads one message per pass until exit is set, the server closes or an
	 * I/O error occurs; each way out of the loop reaches close.
	 */
	@Override
	public void run()
	{
		System.out.println("==================== Start threda VideoConnection"); //$NON-NLS-1$
        
		Header header = new Header();
		try
		{
			// Credentials come from the ServerAddress3 given to connect.
			MessageLogin msg = new MessageLogin();
			
			msg.szLogin = serverAddress.login;
			msg.szPassword = serverAddress.password;
			
			// wybór kodeka np 1- kodek stary
			if (CMS.pCMS.getCurrentSetCodec() == CMS_Settings.CODEC_DJPEG)
			{
				// The codec setting decides the login flags and is recorded as the connection's
				// codec; only the non-DJPEG branch adds KEY_FRAMES.
				msg.bFlags = MessageLogin.CAM32 | MessageLogin.SINGLE_DISPLAY;
				CMS.pCMS.setCurrentConCodec(CMS_Settings.CODEC_DJPEG);
			}
			else
			{
				msg.bFlags = MessageLogin.CAM32 | MessageLogin.KEY_FRAMES | MessageLogin.SINGLE_DISPLAY;
				CMS.pCMS.setCurrentConCodec(CMS_Settings.CODEC_MJPEG);
			}
			
			// Without an output stream no login can be sent, so the thread ends here without
			// calling close.
			if (out == null)
				return;
			
			// wysyłka komunikatu login
			out.write(msg.toStream());
			// dopóki pracuje
			exit = false;
			while (!exit)
			{
				// The loop polls every 10 ms instead of blocking, so exit() is noticed even while
				// no data arrives, and ends when the server has closed the connection.
				if (in.available() == 0)
				{
					sleep(10);
					if (closedByServer(sc, in, 0))
						break;
					continue;
				}
                
				//czytaj naglowek tzn 8 bajtów, jeśli blad czytania z gniazda to exit z wątku
				int read = 0;
                
				// czytaj naglówek
				while (read < 8 && !exit)
				{
					// A read may return fewer than the 8 header bytes, so it loops until all 8
					// have arrived; a result of -1 or 0 is treated as end of stream.
					int count = in.read(header.stream, read, 8-read);
					if( count > 0 ){
						read+=count;
					} else {
						exit = true; // koniec strumienia lub błąd odczytu
					}
				}
                
				if(exit) {
					break; // nie ma co czytać
				}
                
				
                header.loadStream(); // byte [] -> pola naglowka
                
				int msgLength = header.getLength();
				if (msgLength < 0) {
					exit = true; // nieprawidłowa długość wiadomości
					break;
				}
                
				// czytaj wiadomość; bufor rośnie wraz z faktycznie odebranymi danymi
				ByteArrayOutputStream received = new ByteArrayOutputStream(Math.min(msgLength, 8192));
				// The buffer starts at no more than 8192 bytes and grows only with data actually
				// received. A 20000-byte body is read in chunks of at most 8192, and a length of 0
				// gives an empty array without any read.
				byte[] chunk = new byte[Math.min(msgLength, 8192)];
				while (received.size() < msgLength && !exit)
				{
					// Each read asks only for the bytes still missing, so the next message's
					// header is never consumed here.
					int count = in.read(chunk, 0, Math.min(chunk.length, msgLength - received.size()));
					if (count == -1)
						break;
					received.write(chunk, 0, count);
				}
				byte[] inputByte = received.toByteArray();
				if (inputByte.length < msgLength) {
					exit = true; // niepełna wiadomość
					break;
				}
                
				// Counts body bytes only; the 8 header bytes are not included.
				globalb+= header.getLength();
                
				// A false result, from a rejected login or a failed initConnection, ends the loop
				// on its next check.
				if (!executeAction(header.getCode(), header.getLength(), inputByte))
					exit = true;
			}                   //while
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			System.out.println("==================== awaryjne zamknięcie soketa video");
			// On an I/O error the socket is closed here and the thread returns without the normal
			// closing log.
			close();
			return;
		} 
		catch (InterruptedException e)
		{
			System.out.println("==================== blad na opozniaczu");
		}
		catch (NullPointerException nulle) {
		}   
        
		System.out.println("==================== zamykanie socketa video");
        
		close();
	}
    
	// Łączenie z serwerem
	public static VideoConnection connect(ServerAddress3 currentServerAddress, int svrNr) throws IOException, InterruptedException
	{
		// Creates the object without starting its thread; the caller must then call
		// start(ServerConnection). The connect timeout is 5000 ms, and a failed connect propagates
		// as IOException.
		VideoConnection vc = new VideoConnection();
		vc.serverAddress = currentServerAddress;
		vc.m_serverNr = svrNr;

        vc.sc = new Socket();
        vc.sc.connect(new InetSocketAddress(currentServerAddress.address, currentServerAddress.port), 5000);
        // Input is buffered because closedByServer relies on mark and reset.
        vc.in = new BufferedInputStream(vc.sc.getInputStream());
        vc.out = vc.sc.getOutputStream();
		if (vc.sc == null)
		{
			vc = null;
		}
		return vc;
	}

    
	public  void exit(){
		// Only sets the flag: the loop sees it on its next pass, within about 10 ms when idle, but
		// a read already blocked on the socket is not interrupted.
		exit = true; //opuszczanie wątku
	}

	/**
	 * For a connection with nothing available, whether the server has closed it: a read that waits
	 * at most 1 ms then gives -1, and a byte that came is put back. in must support mark; the read
	 * timeout is left at timeout.
	 */
	static boolean closedByServer(Socket sc, InputStream in, int timeout) throws IOException
	{
		// A 1 ms timeout turns the probe into a near non-blocking read.
		sc.setSoTimeout(1);
		in.mark(1);
		try {
			if (in.read() < 0)
				return true;
			// A byte that did arrive is pushed back so the header read still sees it.
			in.reset();
		} catch (SocketTimeoutException e) {
		} finally {
			// run passes 0, so later reads block again with no timeout.
			sc.setSoTimeout(timeout);
		}
		return false;
	}
    
    // wysyłanie wiadomości i ew. zamknięcie połączenia przy błędzie
	public boolean send(Message msg){
        
		// Returns true only when the write completed; on failure the connection is closed, and
		// later sends return false because out is then null.
		boolean sent = false;
		
		if (out != null)
		try
		{
			out.write(msg.toStream());
            sent = true;
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			System.out.println("==================== blad wysylanie Video Connection");
            
			close();
		}
		return sent;
	}
    
    // zamykanie połączenia i ustawianie pól na null
	public  void close(){
        System.out.println("==================== zamykanie video connection");
        
		try
		{
			// Fields that are already null are skipped, so repeated calls only log.
			if (out != null)
			{
				out.close();
				out = null;
			}
			if (in != null)
			{
				in.close();
				in = null;
			}
			if (sc != null)
			{
				sc.close();
				sc = null;
			}
		}
		catch (IOException ex)
		{
			System.out.println("==================== blad na zamykaniu video connection");
			System.err.println(ex.getMessage());
		}
	}

	// obsługa odebranych poleceń; wynik false przerywa obsługę połączenia
	private  boolean executeAction(int code, int szMsg, byte[] stream)
	{
		// Starts true, so unknown codes and config messages keep the connection open; only the
		// auth branch can return false.
		boolean ret = true;

		switch (code)
		{
			case MessageAuth.CODE:
				MessageAuth msg = new MessageAuth();
				msg.loadStream(szMsg, stream);
				// Status 0 leads to initConnection; any other status returns false and ends the
				// receive loop.
				if (msg.dwStatus == 0)
				{

					try
					{
						initConnection(msg);
					}
					catch (IOException e)
					{
						System.out.println("============================ Nie udało się init connection "); //$NON-NLS-1$
						ret = false;
					}
				}
				else
				{
					ret = false;
				}
				break;
                
			case MessageConfigCam.CODE:
					MessageConfigCam msgcfgcam = new MessageConfigCam();
				msgcfgcam.loadStream(szMsg, stream);

				// A camera is added only when its bit is set in the access mask that
				// initConnection saved; for example bCam 3 needs the bit of value 8.
				if ((getCamMask(msgcfgcam.bCam) & serverAddress.cameraAcc) > 0)
				{
					CameraInfo tmpcam = new CameraInfo();

					tmpcam.name = msgcfgcam.szName;
					tmpcam.bDome = msgcfgcam.bDome;
					tmpcam.nrCam = msgcfgcam.bCam;

					tmpcam.serverNr = m_serverNr;

					pSvrConnection.addCamera(tmpcam);   //dodanie kamery do serwera nr i do bieżacej listy kamer
				}
				break;
                
			case MessageConfigIO.CODE:
					MessageConfigIO msgcfgIO  = new MessageConfigIO();
				msgcfgIO.loadStream(szMsg, stream);                   //ustawia IO dla serwera nr
                
				pSvrConnection.setIOState(msgcfgIO.dwOutputState, msgcfgIO.dwInputState, m_serverNr);
				
				break;
                
			case MessageConfigInput.CODE:
					MessageConfigInput msgcfgInput = new MessageConfigInput();
				msgcfgInput.loadStream(szMsg, stream);
                
				// Inputs and outputs are registered without an access check.
				pSvrConnection.addInput(msgcfgInput.bInput, msgcfgInput.szName, m_serverNr);
				break;
                
			case MessageConfigOutput.CODE:
					MessageConfigOutput msgcfgOutput = new MessageConfigOutput();
				msgcfgOutput.loadStream(szMsg, stream);
                
				pSvrConnection.addOutputSwitches(msgcfgOutput.szName, false, msgcfgOutput.bOutput, m_serverNr);
				break;
                
			case MessageKeepAlive.CODE:
					MessageKeepAlive msgKeepAlive = new MessageKeepAlive();
				// Parsed only; a keep-alive changes no state.
				msgKeepAlive.loadStream(szMsg, stream);
				
				
				break;
			case MessageFrame.CODE:
					MessageFrame msgFrame = new MessageFrame();
				msgFrame.loadStream(szMsg, stream);
				// Frames are forwarded only once start has set the server connection.
				if (pSvrConnection != null)
					pSvrConnection.addFrame(msgFrame, m_serverNr);
				break;
			
			default:
				// Unknown codes are only logged, and the connection stays open.
				System.out.println( "VideoConnection: Nierozpoznana komenda: " + code );
		}
		
		return ret;
	}
	
	
    // maska bitowa dla pojedynczej kamery
	private static long getCamMask(int camNo){
		// Bit for one camera number; for example camera 4 gives 16.
		return  1 << camNo;
	}
    
    
	public  void changeCamera(int camNo) {
		
		try {
		// Sizing is sent first; if it fails nothing else is sent and the zoom state is kept.
		changeVideoSize( camNo );
		} catch (IOException e) {
		    System.out.println("==================== blad change Camera VC");
		    return ;
				}

		// Capture is stopped while the mask changes and restarted only for live view, so during
		// archive playback no live frames resume.
		MessageCapture msgCapture = new MessageCapture();
        msgCapture.bEnable = false;
        send(msgCapture);
        
		MessageCamMask msgCamMask = new MessageCamMask();
		msgCamMask.dwCamMask = getCamMask(camNo);                         //maska kamery
		send(msgCamMask);
		
		if( !CMS.pCMS.isArchivActiv() ){
      msgCapture.bEnable = true;
			send(msgCapture);
        }
        
        //resetowanie zoomu
        x_zoom = 0;
        y_zoom = 0;
        dx_zoom = NORMALIZED_VIDEO_SIZE;
        dy_zoom = NORMALIZED_VIDEO_SIZE;

        // The zoom fields now match the full source rectangle that changeVideoSize sent.
        System.out.println("przestawianie kamery - koniec" );
	}

	public  void stopCapture() {
		
		// Sent through send, so a write failure closes the connection.
		MessageCapture msgCapture = new MessageCapture();
		msgCapture.bEnable = false;
		send(msgCapture);

	}
    
    
    /* Po zalogowaniu odbywana jest procedura pobierania konfiguracji serwera.
     * Nowo udostępnione kamery są dopisywane do kamer wybranych w ServerAddress.
     */
	private   void initConnection(MessageAuth msgAuth) throws IOException
	{
		// The first loop collects cameras accessible now that were not accessible before; for
		// example, previous 0b0011 and current 0b1011 give 0b1000.
		long curCamAcc = msgAuth.dwCamAccess;
		long camAccPrev = serverAddress.cameraAcc;
		long newCamMask = 0;
		
		for (int i = 0; i < 32; i++)
		{
            if ((((1 << i) & curCamAcc) != 0) && (((1 << i) & camAccPrev) == 0))
			{
				newCamMask += (1 << i);
			}
		}
		
		// Newly accessible cameras join the selection, and the address is saved only when there
		// was at least one.
		serverAddress.cameraSelected += newCamMask;
		serverAddress.cameraAcc = curCamAcc;
		if (newCamMask != 0)
		{
			CMS.pCMS.saveAddressAfterLogin(serverAddress);
		}

		// Camera configuration (CONFIG_CAM) is requested only for cameras that are both accessible
		// and selected. The first of them becomes defaultCamNr, which is set only while it is
		// still -1.
		for (byte i = 0; i < 32; i++)
		{
			if (msgAuth.getCamAccess(i) == true)
			{
                if (( (1 << i) & serverAddress.cameraSelected) != 0)
				{
					if (defaultCamNr == -1)
						defaultCamNr = i;

					MessageConfigGet msg = new MessageConfigGet();
					msg.bType = MessageConfigGet.CONFIG_CAM;
					msg.bItem = i;
					out.write(msg.toStream());
				}
			}
		}
		
		// zapytania o konfigurację wejść i wyjść
		for (byte i = 0; i < 32; i++)
		{
			// For each index set in any of the four access masks, an output and an input config
			// request are sent with that index; one message object is reused with only its type
			// changed.
			if ((msgAuth.dwCamAccess & (1 << i)) != 0 ||
            	(msgAuth.dwArchCamAccess & (1 << i)) != 0 ||
				(msgAuth.dwInputAccess & (1 << i)) != 0  ||
				(msgAuth.dwOutputAccess & (1 << i)) != 0
               )
			{
				MessageConfigGet msgCcfgGet = new MessageConfigGet();
				msgCcfgGet.bItem = i;
				msgCcfgGet.bType = MessageConfigGet.CONFIG_OUTPUT;
				out.write(msgCcfgGet.toStream());
				msgCcfgGet.bType = MessageConfigGet.CONFIG_INPUT;
				out.write(msgCcfgGet.toStream());
			}
		}
		 
		// A single IO state request with item 0 follows the per-item requests.
		MessageConfigGet msgCcfgGet = new MessageConfigGet();
		msgCcfgGet.bItem = 0;
		msgCcfgGet.bType = MessageConfigGet.CONFIG_IO;
		out.write(msgCcfgGet.toStream());
        
		// Set default FPS
		setFPS(CMS.pCMS.getDefFPS());
		
		MessageCamMask msgCamMask = new MessageCamMask();
		msgCamMask.dwCamMask = serverAddress.cameraSelected & msgAuth.dwCamAccess; // wybrane kamery, do których jest dostęp
		out.write(msgCamMask.toStream());
		
		MessageVideoRes msgVideoRes= new MessageVideoRes();
		msgVideoRes.bSize = 0x03;
		out.write(msgVideoRes.toStream());
        
         // Capture is enabled last, after mask and size, and startServerTask may disable it again
         // two seconds later.
         MessageCapture msgCapture = new MessageCapture();
         msgCapture.bEnable = true;
         out.write(msgCapture.toStream());

        
		GetArchiveDate();
		
		// startServerTask runs once, 2000 ms after login handling.
		startServerTimer = new Timer();
		startServerTimer.schedule(new startServerTask(), 2000L);
	} //initConnection

    
    // zmiana kamery - w tym wysyłana jest wiadomość. Wielkość obrazu zależy od jego aspektu.
	public void changeVideoSize(int cam) throws IOException
	{
		// Nothing is sent when the connection is closed. The size comes from the current view and
		// the camera's aspect code: for code 2 a 640-wide view gives 640 by 360, for code 3 a
		// 480-high view gives 639 by 480, and code 1 or any other value uses the view size as is.
		if (out != null)
		{
			MessageVideoSize msgVideoSize = new MessageVideoSize();
			msgVideoSize.nCam = cam;
			
			switch (pSvrConnection.getAspectForCamera(cam))
			{
			case 1:
                vWidth = CMS.pCMS.getCMSView().getCurWidth();
                vHeight = CMS.pCMS.getCMSView().getCurHeight();
                break;
                case 2: // 16:9
                    vWidth = CMS.pCMS.getCMSView().getCurWidth();
                    vHeight = (int)(9.0 * vWidth / 16.0);
                    break;
                case 3: // 4:3
                    vHeight = CMS.pCMS.getCMSView().getCurHeight();
                    vWidth = (int)(1.3333 * vHeight);
                    break;
                default:
                    vWidth = CMS.pCMS.getCMSView().getCurWidth();
                    vHeight = CMS.pCMS.getCMSView().getCurHeight();
                    break;
                    
			}
            
            	msgVideoSize.nCx = vWidth;
            	msgVideoSize.nCy = vHeight;
            	out.write(msgVideoSize.toStream());
            	
            	
            	// After resizing, the source rectangle is reset to the full picture for this
            	// camera; the stored zoom fields are not changed here.
            	MessageVideoSrcRect cmd = new MessageVideoSrcRect();
            	cmd.dwFlags = MessageVideoSrcRect.SRC_NORMALIZED;
            	cmd.nCam   = cam;
            	cmd.nSrcPx = 0;
            	cmd.nSrcPy = 0;
            	cmd.nSrcCx = NORMALIZED_VIDEO_SIZE;
            	cmd.nSrcCy = NORMALIZED_VIDEO_SIZE;
            	out.write(cmd.toStream());

		}
	}

    // mały podgląd obrazu dla listy kamer
	public void changeVideoSizeForCameraList(int cam) throws IOException
	{
		if (out != null)
		{
			MessageVideoSize msgVideoSize = new MessageVideoSize();
			msgVideoSize.nCam = cam;
			// Fixed 80 by 60 thumbnail; unlike changeVideoSize, this leaves vWidth and vHeight
			// unchanged.
			msgVideoSize.nCx = 80;
			msgVideoSize.nCy = 60;
			out.write(msgVideoSize.toStream());
			
			MessageVideoSrcRect cmd = new MessageVideoSrcRect();
			cmd.dwFlags = MessageVideoSrcRect.SRC_NORMALIZED;
			cmd.nCam   = cam;
			cmd.nSrcPx = 0;
			cmd.nSrcPy = 0;
			cmd.nSrcCx = NORMALIZED_VIDEO_SIZE;
			cmd.nSrcCy = NORMALIZED_VIDEO_SIZE;
			out.write(cmd.toStream());
		}
	}

//    allows to manually set size
    public void setDeviceRect(int width, int height){
        // Overrides the size used to map pixel positions in changeVideoRect; changeVideoSize
        // overwrites it on the next resize.
        vHeight = height;
        vWidth = width;
    }
    
    // obliczanie zmiany rozmiaru okna z filmem
    public void changeVideoRect(int camera, int x_pos, int y_pos,  int x_size,    int y_size) throws IOException
    {
        // The defaults keep the later divisions from dividing by zero.
        if( vHeight == 0 ) vHeight = 295;     // wartości domyślne
        if( vWidth == 0 ) vWidth = 480;
        
        MessageVideoSrcRect cmd = new MessageVideoSrcRect();
        cmd.dwFlags = MessageVideoSrcRect.SRC_NORMALIZED;
        
        // restore full window size
        cmd.nCam   = camera;
        // The full rectangle is sent before the new one.
        cmd.nSrcPx = 0;
        cmd.nSrcPy = 0;
        cmd.nSrcCx = NORMALIZED_VIDEO_SIZE;
        cmd.nSrcCy = NORMALIZED_VIDEO_SIZE;
        out.write(cmd.toStream());
        
        cmd.nCam   = camera;
        // Pixel position and size map into the current zoom window, so repeated calls zoom further
        // in. With the full window and width 480, x_pos 120 and x_size 240 give nSrcPx 2500 and
        // nSrcCx 5000; the same call again gives 2500 + 5000*120/480 = 3750 and 2500.
        cmd.nSrcPx = x_zoom + dx_zoom*x_pos/vWidth;
        cmd.nSrcPy = y_zoom + dy_zoom*y_pos/vHeight;
        cmd.nSrcCx = dx_zoom*x_size/vWidth;
        cmd.nSrcCy = dy_zoom*y_size/vHeight;
        
        // The rectangle just computed becomes the new zoom state.
        x_zoom = cmd.nSrcPx;
        y_zoom = cmd.nSrcPy;
        dx_zoom = cmd.nSrcCx;
        dy_zoom = cmd.nSrcCy;
        
        out.write(cmd.toStream());
        
        System.out.println("==================== zmiana rozmiaru okna");

    }
    
    public  void resetZoom(int kam){
        
        MessageVideoSrcRect cmd = new MessageVideoSrcRect();
        cmd.nCam   = kam;
        cmd.nSrcPx = 0;
        cmd.nSrcPy = 0;
        cmd.nSrcCx = NORMALIZED_VIDEO_SIZE;
        cmd.nSrcCy = NORMALIZED_VIDEO_SIZE;
        try {
            out.write(cmd.toStream());
            } catch (IOException e) {
		e.printStackTrace();
        }
        
        // A write failure is only printed; the local zoom state is reset regardless.
        x_zoom = 0;
        y_zoom = 0;
        dx_zoom = NORMALIZED_VIDEO_SIZE;
        dy_zoom = NORMALIZED_VIDEO_SIZE;

    }
    
    // pomniejszenie obrazu o 10% z każdej strony dla danej kamery
    public  void ZoomOut(int camera){
        
        // Each side grows by a tenth of the current size; for example, corner 2500 with width 5000
        // becomes corner 2000 with width 6000. The corner is then clamped to 0, and the size to
        // what fits before 10000.
        int size = 10 ;
        int delta_x = dx_zoom*1/size;
        int delta_y = dy_zoom*1/size;
        
        x_zoom -= delta_x;
        dx_zoom += delta_x*2;
        y_zoom -= delta_y;
        dy_zoom += delta_y*2;
        
        // przycięcie do granic obrazu
        if( x_zoom < 0 )
            x_zoom = 0;
            // Each if guards only the statement that follows it, so the four checks run
            // independently whatever the indentation suggests.
            if( dx_zoom > NORMALIZED_VIDEO_SIZE-x_zoom )
                dx_zoom = NORMALIZED_VIDEO_SIZE-x_zoom;
                if( y_zoom < 0 )
                y_zoom = 0;
                    if( dy_zoom > NORMALIZED_VIDEO_SIZE-y_zoom )
        dy_zoom = NORMALIZED_VIDEO_SIZE-y_zoom;

        MessageVideoSrcRect cmd = new MessageVideoSrcRect();
        cmd.dwFlags = MessageVideoSrcRect.SRC_NORMALIZED;
        cmd.nCam   = camera;
        // The full rectangle is sent first and then the new window, as in changeVideoRect.
        cmd.nSrcPx = 0;
        cmd.nSrcPy = 0;
        cmd.nSrcCx = NORMALIZED_VIDEO_SIZE;
        cmd.nSrcCy = NORMALIZED_VIDEO_SIZE;
        try {
			out.write(cmd.toStream());
            
            cmd.nCam   = camera;
            cmd.nSrcPx = x_zoom;
            cmd.nSrcPy = y_zoom;
            cmd.nSrcCx = dx_zoom;
            cmd.nSrcCy = dy_zoom;
            out.write(cmd.toStream());
            
		} catch (IOException e) {
			e.printStackTrace();
        }

    }
    
    
    // powiększenie obrazu o 10% z każdej strony
    public  void ZoomIn(int camera){
        
        // Each side shrinks by a tenth; for example, the full window becomes corner 1000 with size
        // 8000. If either size would go negative, the step is undone.
        int size = 10;
        int delta_x = dx_zoom*1/size;
        int delta_y = dy_zoom*1/size;

        x_zoom += delta_x;
        dx_zoom -= delta_x*2;
        y_zoom += delta_y;
        dy_zoom -= delta_y*2;
        
        // out of bounds?
        if( dx_zoom < 0 || dy_zoom < 0 ){
            x_zoom -= delta_x;
            dx_zoom += delta_x*2;
            y_zoom -= delta_y;
            dy_zoom += delta_y*2;
        }
        
        MessageVideoSrcRect cmd = new MessageVideoSrcRect();
        cmd.dwFlags = MessageVideoSrcRect.SRC_NORMALIZED;
        cmd.nCam   = camera;
        cmd.nSrcPx = 0;
        cmd.nSrcPy = 0;
        cmd.nSrcCx = NORMALIZED_VIDEO_SIZE;
        cmd.nSrcCy = NORMALIZED_VIDEO_SIZE;
        try {
            out.write(cmd.toStream());
                // set source rect
                cmd.nCam   = camera;
                cmd.nSrcPx = x_zoom;
                cmd.nSrcPy = y_zoom;
                cmd.nSrcCx = dx_zoom;
                cmd.nSrcCy = dy_zoom;
                out.write(cmd.toStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    // przesunięcie okna zoomu o część jego rozmiaru
    public boolean relativeMoveZoomWindow(int camera,
                                          double dx, double dy) {
        // dx and dy are fractions of the current window size; for example, 0.25 of a 4000-wide
        // window moves it by 1000 units, and the cast truncates toward zero.
        int delta_x = (int) (dx_zoom*dx);
        int delta_y = (int) (dy_zoom*dy);

        return moveZoomWindow(camera, delta_x, delta_y);
            
    }
    
    public  boolean moveZoomWindow(int camera,
                                          int dx, int dy)

    {
        // Each axis is moved by its offset and clamped so the window stays inside 0..10000 without
        // changing size; for example, corner 7000, width 2000 and dx 2000 give 8000 rather than
        // 9000.
        boolean need_resize = false;

        int test_x = x_zoom + dx;
        if( test_x < 0 ){
            x_zoom = 0;
            need_resize = true;
        }
        if( dx_zoom+test_x > NORMALIZED_VIDEO_SIZE ){
            x_zoom = NORMALIZED_VIDEO_SIZE - dx_zoom;
            need_resize = true;
        }
        
        if( test_x >= 0    &&
           dx_zoom+test_x <= NORMALIZED_VIDEO_SIZE) {
            x_zoom = test_x;
            need_resize = true;
        }
        
        int test_y = y_zoom + dy;
        if( test_y < 0 ){
            y_zoom = 0; 
            need_resize = true;
        }
        if( dy_zoom+test_y > NORMALIZED_VIDEO_SIZE ){
            y_zoom = NORMALIZED_VIDEO_SIZE- dy_zoom;
            need_resize = true;
        }
        if( test_y >= 0    &&
           dy_zoom+test_y <= NORMALIZED_VIDEO_SIZE) {
            y_zoom = test_y;
            need_resize = true;
        }

        // Unlike zoom in and out, only the moved rectangle is sent, with no full reset first.
        if( need_resize ){
            
            MessageVideoSrcRect cmd = new MessageVideoSrcRect();
            cmd.dwFlags = MessageVideoSrcRect.SRC_NORMALIZED;
            cmd.nCam   = camera;
            cmd.nSrcPx = x_zoom;
            cmd.nSrcPy = y_zoom;
            cmd.nSrcCx = dx_zoom;
            cmd.nSrcCy = dy_zoom;
            try {
                out.write(cmd.toStream());
            } catch (IOException e) {
		e.printStackTrace();
            }
        }
        return need_resize;
    }

    
    

    /**
     * Reports active only when the size differs from full, so a full-size window at a nonzero
     * corner counts as inactive here, while IsZoomActive also checks the corner.
     */
    public  ZoomWindowInfo GetZoomWindowInfo(){
        ZoomWindowInfo zoominf = new ZoomWindowInfo();
        zoominf.x_zoom =  x_zoom;
        zoominf.y_zoom =  y_zoom;
        zoominf.dx_zoom =  dx_zoom;
        zoominf.dy_zoom =  dy_zoom;
        
        if ((dx_zoom == NORMALIZED_VIDEO_SIZE) && (dy_zoom == NORMALIZED_VIDEO_SIZE)) {
            zoominf.active = false;
        } else {
            zoominf.active = true;
        }
        
        return zoominf;
    }
    
    public boolean IsZoomActive() {
        if ((x_zoom != 0 || y_zoom != 0) || (dx_zoom != NORMALIZED_VIDEO_SIZE || dy_zoom != NORMALIZED_VIDEO_SIZE)) {
            return true;
        } else {
            return false;
        } 
    }
    
		//startServerTask - po zalogowaniu wyłącza przechwytywanie lub ustawia rozmiar obrazu pierwszej kamery
    private class startServerTask extends TimerTask
	{
		/**
		 * If this server is not the current one, capture is stopped; otherwise the picture is
		 * sized for the first camera the ServerConnection holds, or camera 0 when it has none.
		 */
		@Override
		public void run()
		{
			// serwer nie jest bieżący - wyłącz przechwytywanie
			if (m_serverNr - 1 != CMS.pCMS.getCurrentServer())
			{
				stopCapture();
			}
			else
			{
				// ustawienie rozmiaru obrazu dla pierwszej kamery
                int camNo = 0;
                try{
                    CameraInfo kam = pSvrConnection.getCamera(0);
                    if( kam != null )
                        camNo = kam.nrCam;
                    changeVideoSize(camNo );
                } catch (IOException e) {
                    System.out.println("==================== blad change Camera VC");
		}
			}
			startServerTimer.cancel(); // a one-shot task: its timer's thread ends here
		}
	}
    
    

    
	public void GetArchiveDate()
	{
		// komunikat jest tworzony, ale nie jest wysyłany do serwera
		MessageGetArchState msgGetArchState = new MessageGetArchState();
		msgGetArchState.iCode = 0x00;
	}
    
	public void ArchSetSeekPos( int iCam, long llTime )
	{
		// Seek query for one camera: the mask holds its bit, iParam carries the camera number and
		// llTime the target time; a write error is only logged.
		MessageArchFrameQuery msgFrameQuery = new MessageArchFrameQuery();
		msgFrameQuery.bType = MessageArchFrameQuery.GETSEEK;
		msgFrameQuery.dwCmd = ++m_dwCurrCmd;  // numer kolejnego polecenia
    	msgFrameQuery.dwMask = (int)(1L << iCam);
		msgFrameQuery.iParam = iCam;
		msgFrameQuery.llTime = llTime;
		try
		{
			out.write(msgFrameQuery.toStream());
		}
		catch (IOException e)
		{
			System.out.println("==================== blad Arch Set Seek Pos ");
		}
	}

    // obsluga archiwum - zapytanie o następne
	public void ArchGetNext(int iCam, int nFrames, long llTime) {
		if (out != null) {
  MessageArchFrameQuery msgFrameQuery = new MessageArchFrameQuery();
    msgFrameQuery.bType = MessageArchFrameQuery.GETNEXT;
    msgFrameQuery.dwCmd = ++m_dwCurrCmd;
    msgFrameQuery.dwMask = (int)(1L << iCam);

    // Here iParam carries the frame count rather than a camera number.
    msgFrameQuery.iParam = nFrames;
			msgFrameQuery.llTime = llTime;
			try {
        out.write(msgFrameQuery.toStream());
			} catch (IOException e) {
        System.out.println("==================== blad Arch Get Next");
			}
		}
	}
    
    // obsluga archiwum - zapytanie o poprzednie
	public void ArchGetPrev(int iCam, int nFrames, long llTime)
	{
		if (out == null) return;

		MessageArchFrameQuery msgFrameQuery = new MessageArchFrameQuery();
    // Mirrors ArchGetNext with the GETPREV type.
    msgFrameQuery.bType = MessageArchFrameQuery.GETPREV;
    msgFrameQuery.dwCmd = ++m_dwCurrCmd;
    msgFrameQuery.dwMask = (int)(1L << iCam);
		msgFrameQuery.iParam = nFrames;
		msgFrameQuery.llTime = llTime;
		try
		{
			out.write(msgFrameQuery.toStream());
		}
		catch (IOException e)
		{
      System.out.println("==================== bladArch Get Prev");
		}
	}

	public void start( ServerConnection svr ){
		// The server connection must be set before the thread starts, because run dispatches
		// configuration and frames to it; calling Thread.start directly leaves it null.
		pSvrConnection = svr;
		super.start();
	}

	
	public void setFPS(byte bFPS) throws IOException{
		MessageVideoFps msgFps =new MessageVideoFps();
		msgFps.bFps = bFPS;
		if (out != null)
		{
			out.write(msgFps.toStream());
		}
	}
	
	/**
	 * One value is used for both key and delta quality.
	 */
	public void setQuality(int iQuality) throws IOException {
		MessageQuality msgQuality = new MessageQuality();
		msgQuality.iKeyQuality = iQuality;
		msgQuality.iDeltaQuality = iQuality;
		if (out != null)
		{
			out.write(msgQuality.toStream());
		}
	}
	
	public void setWidth(int width) {
        vWidth = width;
    }
    
    public void setHeight(int height) {
        vHeight = height;
    }
    
    /**
     * Every camera in the mask is sized first (mask 0b101 sizes cameras 0 and 2), then the mask is
     * sent and capture enabled; a failed sizing is printed and the rest continue.
     */
    public void selectMultiCamera(long cameraMask){
        for (int i = 0; i < 32; i++)
        {
            if (((1 << i) & cameraMask) != 0)
            {
                try{
                    changeVideoSize( i );
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        MessageCamMask msgCamMask = new MessageCamMask();
        msgCamMask.dwCamMask = cameraMask;
        send(msgCamMask);
        
        MessageCapture msgCapture = new MessageCapture();
        msgCapture.bEnable = true;
        send(msgCapture);
    }
    
    public  void activateArchive(){
        
        // włączenie trybu archiwum na serwerze
        MessageArchEnable msg = new MessageArchEnable();
        // Archive mode is turned on before live capture is stopped, and playback direction resets
        // to forward.
        msg.bState = 0x01;
        send(msg);
        // wyłączenie przesyłania obrazu na żywo
        stopCapture();
        
        archDirection = 1;
    }
    
    public   void stopArchive(){
        
        // wyłączenie trybu archiwum na serwerze
        MessageArchEnable msg = new MessageArchEnable();
        msg.bState = 0x00;
        send(msg);
        // włączenie przesyłania obrazu na żywo
        MessageCapture msgCapture   = new MessageCapture();
        msgCapture.bEnable          = true;
        send(msgCapture);
        
        // Direction resets to forward, and the frame timer is cancelled and cleared so
        // setArchiveCamera starts a fresh one.
        archDirection = 1;
        // zatrzymać timer
        if(mTimerForArchive != null){
        mTimerForArchive.cancel();
        mTimerForArchive = null;
        }
    }
    
    //////////////////////////////////////////////////////////////////
    //// dla archiwum
    //////////////////////////////////////////////////////////////////
    public   void setArchiveCamera(long time, int kamera){
        
        currentArchiveCamera = kamera;
        // The Java time is converted with CmdConnection.JavaTimeToWinFileTime before it is sent.
        long llTime = CmdConnection.JavaTimeToWinFileTime(time);
        int dwCmd = ++m_dwCurrCmd;
        
        // żądanie ustawienia pozycji w archiwum dla wybranej kamery i czasu
        MessageArchFrameQuery msgFrameQuery = new MessageArchFrameQuery();
        msgFrameQuery.bType  = MessageArchFrameQuery.GETSEEK;
        msgFrameQuery.dwCmd  = dwCmd;
        msgFrameQuery.dwMask = (int) (1L << kamera);
        msgFrameQuery.iParam = kamera;
        msgFrameQuery.llTime = llTime;
        
        send(msgFrameQuery);

        // cykliczne pobieranie klatek z archiwum
        if (mTimerForArchive != null) mTimerForArchive.cancel();
        // Any running frame timer is cancelled first, so only one timer requests frames at a time.
        mTimerForArchive = new Timer();
        // Starting one second later, frames are requested every second until stopArchive, or the
        // next call here, cancels the timer.
        mTimerForArchive.schedule( new ArchiveFrameTimer(), 1000, 1000);
    }


   // 1 - forward, -1 backward
   public void setArchivDirection( int direction){
    	// ArchiveFrameTimer reads this on each tick, so a change takes effect with its next
    	// request.
    	archDirection = direction;
	   }

	   // TimerTask pobierający kolejne klatki z archiwum
		private class ArchiveFrameTimer extends TimerTask
		{
			@Override
			public void run()
			{
				// Requests are sent only while archive mode is reported active: four frames per
				// tick with time 0, in the direction set by setArchivDirection.
				if( CMS.pCMS.isArchivActiv() )
				{
					switch( archDirection)
					{
                        case -1:
                            //posłać żądanie
                            ArchGetPrev(currentArchiveCamera, 4, 0);
                            break;
                            case 1:
                            //posyłać żądanie
             	ArchGetNext(currentArchiveCamera, 4, 0);
                            break;
					}
				}
			}
		} //timer taska
	
}
