/*
 * Runs as a thread that holds the video and command connections to one numbered server, along with
 * that server's camera, input and output tables. run() opens both connections through connect(),
 * which also rebuilds the tables, then idles until setRun(false) closes them. addCamera stores
 * cameras in arrival order, and an index table maps each server camera number back to its slot.
 * Calls that take a slot translate it to a server number before reaching the connections, and
 * incoming frames are translated back. Server notifications update input and output states here,
 * and output changes can be sent back over the command connection.
 */
package com.belnotro.cms3;

import java.io.IOException;

public class ServerConnection extends Thread {
	private static final int MAX_CAMERA = 32;
	private static final int MAX_INPUTS = 32;
	/**
	 * Static, so every instance shares it: setRun(false) on one ServerConnection ends the run loop
	 * of all of them.
	 */
	private static boolean mRun;
	/*
	 * Obie polaczenia
	 */
	private VideoConnection vc = null;
	private CmdConnection cc = null;

	private int count_camera = 0;
	private CameraInfo camera_list[]; // informacje o kamerach.
	/**
	 * Filled by addCamera; entries never set stay 0, so a frame for an unregistered camera number
	 * is passed on as slot 0.
	 */
	private int camera_listIndexForServerNr[]; // index kamer wg numeru kamery
												// na serwerze
	private InputData[] inputTab;
	/**
	 * Filled by setInputStr from the server's input string; -1 marks a camera with no input.
	 */
	private int cameraWithInput[];
	private int count_input = 0;
	private int count_output = 0;

	private ServerAddress3 m_serverAdr;
	private OutputData[] outputData;
	private int mWidth;
	private int mHeigth;
	private int serverNr;

	/**
	 * Only the index table is allocated here; the camera, output and input tables are created in
	 * connect, so connect must run before anything is added to them.
	 */
	public ServerConnection(int svrNr) {
		serverNr = svrNr;
		camera_listIndexForServerNr = new int[MAX_CAMERA];
	}

	/**
	 * Setting false also closes whichever connections exist; setting true only lets the loop
	 * continue.
	 */
	public void setRun(boolean value) {
		mRun = value;
		if (mRun == false) {
			if (vc != null) {
				vc.exit();
			}
			if (cc != null) {
				cc.exit();
			}
		}
	}

	void setServerAddress(ServerAddress3 adr) {
		m_serverAdr = adr;
	}

	/**
	 * Keeps the thread alive after connect, checking the shared flag once a second.
	 */
	public void run() {
		mRun = true;
		connect();

		while (mRun) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void connect() {
		int i = 0;
		// Each call rebuilds all tables, dropping any cameras, inputs and outputs added earlier.
		cameraWithInput = new int[36];
		for (i = 0; i < 36; i++) {
			cameraWithInput[i] = -1;
		}
		camera_list = new CameraInfo[MAX_CAMERA];
		outputData = new OutputData[MAX_CAMERA];
		inputTab = new InputData[MAX_INPUTS];

		for (i = 0; i < MAX_INPUTS; i++) {
			inputTab[i] = new InputData();
		}
		try {
			// The video link opens first; if the command link then throws, the open video link is
			// closed and both are left null.
			vc = VideoConnection.connect(m_serverAdr, serverNr);
			cc = CmdConnection.connect(m_serverAdr, serverNr);
		} catch (Exception e) {
			System.out.println("==================== blad w connect : "
					+ e.getMessage());
			if (vc != null)
				vc.close(); // opened, but the control connection failed
			vc = null;
			cc = null;
		}
		if (vc != null) {
			vc.start(this);
			cc.start(this);
			System.out
					.println("==================== CMS Service vc.start() ");
		}

		// Runs whether or not connecting succeeded, so the waiting dialog also closes after a
		// failure.
		CMS.pCMS.stopWaitingDialog();
		setInputStr(m_serverAdr.inputStr);
		// Uses the size stored by setRect, so setRect must be called before run to send a non-zero
		// size.
		setDeviceRect(mWidth, mHeigth);
	}

	/**
	 * Returns the slot used, or -1 once all 32 slots are taken; a camera number outside 0..31 is
	 * stored but gets no index-table entry.
	 */
	public int addCamera(CameraInfo kamera) {
		if (count_camera >= camera_list.length) {
			return -1;
		}
		camera_list[count_camera] = kamera;
		if (kamera.nrCam >= 0
				&& kamera.nrCam < camera_listIndexForServerNr.length) {
			camera_listIndexForServerNr[kamera.nrCam] = count_camera;
		}
		count_camera++;
		System.out.println("==================== dodanie kamery "
				+ kamera.name);
    	CMS.pCMS.onAddCamera();
		return count_camera - 1;
	}

	public boolean getOutputState(int position) {
		boolean retState = false;
		if (outputData[position] != null) {
			retState = outputData[position].state;
		}

		return retState;
	}

	/**
	 * Matches on both the output number and the server. Only when send is set and a match is found
	 * is a MessageSetOutput written to the command stream; a write error is printed, and the local
	 * state stays changed.
	 */
	public void setOutputState(int outputNr, boolean state, boolean send,
			int serverNr) {
		int onr = -1;
		for (int i = 0; i < MAX_INPUTS; i++) {
			if (outputData[i] != null) {
				if (outputData[i].nr == outputNr && 
						outputData[i].serverNr == serverNr) {
					outputData[i].setState(state);
					onr = i;
					break;
				}
			}
		}
		if (send && onr != -1 && outputData[onr] != null) {
			try {
				MessageSetOutput msg = new MessageSetOutput();
				msg.bOutput = (byte) outputData[onr].nr;
				if (state == true) {
					msg.bState = 0x01; // wlacz
				} else {
					msg.bState = 0x00; // wylacz
				}
				if (cc != null && cc.out != null) {
					cc.out.write(msg.toStream());
				}
			} catch (IOException ex) {
				System.out
						.println("==================== blad switch ougtput state");
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Inputs are stored at their own number; numbers outside 0..31 are dropped and not counted.
	 */
	public void addInput(int nr, String name, int server) {
		if ((nr < MAX_INPUTS) && (nr >= 0)) {
			inputTab[nr].nrInput = nr;
			inputTab[nr].name = name;
			inputTab[nr].activate = true;
			inputTab[nr].server = server;
			count_input++;
		}
	}

	public void setInputState(int inputNr, boolean state) {
		if (inputNr < 0 || inputNr >= inputTab.length
				|| inputTab[inputNr] == null) {
			return;
		}
		inputTab[inputNr].bState = state;
	}

	public boolean getInputState(int inputNr) {
		boolean ret = false;
		if (inputNr >= 0 && inputNr < inputTab.length
				&& inputTab[inputNr] != null) {
			ret = inputTab[inputNr].bState;
		}
		return ret;
	}

	public int getInputCount() {
		return count_input;
	}

	/**
	 * Names slots 0 up to the input count; an empty name becomes "Input n+1(server)", so input 0
	 * on server 2 gives "Input 1(2)", and a null name leaves its entry null.
	 */
	public String[] getInputsName() {
		String[] inNames = new String[count_input];
		for (int i = 0; i < count_input; i++) {
			if (inputTab[i] != null) {
				if (inputTab[i].name != null) {
					if (inputTab[i].name.equals("")) {
						inNames[i] = "Input "
								+ (inputTab[i].nrInput + 1)
								+ "("
								+ inputTab[i].server + ")";
					} else {
						inNames[i] = inputTab[i].name + "("
								+ inputTab[i].server + ")";
					}
				}
			}
		}
		return inNames;
	}

	public int getOutputCount() {
		return count_output;
	}

	/**
	 * Same scheme as the input names: output 0 on server 2 with an empty name gives "Output 1(2)".
	 */
	public String[] getOutputsName() {
		String[] ouNames = new String[count_output];
		for (int i = 0; i < count_output; i++) {
			if (outputData[i] != null) {
				if (outputData[i].name != null) {
					if (outputData[i].name.equals("")) {
						ouNames[i] = "Output " + (outputData[i].nr + 1) + "("
								+ outputData[i].serverNr + ")";
					} else {
						ouNames[i] = outputData[i].name + "("
								+ outputData[i].serverNr + ")";
					}
				}
			}
		}
		return ouNames;
	}

	/**
	 * The new output is stored at index nr, replacing any earlier output there.
	 */
	public void addOutputSwitches(String name, boolean state, int nr,
			int serverNr) {
		if (nr < 0 || nr >= outputData.length) {
			return;
		}
		OutputData tout = new OutputData();
		tout.setName(name);
		tout.setState(state);
		tout.setNr(nr);
		tout.serverNr = serverNr;
		outputData[nr] = tout;
		count_output++;
	}

	/**
	 * Each set bit i turns on output or input i, and clear bits change nothing, so states are only
	 * raised here; outputState 5 turns on outputs 0 and 2.
	 */
	public void setIOState(int outputState, int inputState, int serverNr) {
		for (int i = 0; i < MAX_INPUTS; i++) {
			if ((outputState & (1 << i)) != 0) {
				setOutputState(i, true, false, serverNr);
			}
		}
		for (int i = 0; i < MAX_INPUTS; i++) {
			if ((inputState & (1 << i)) != 0) {
				setInputState(i, true);
			}
		}
	}

	/**
	 * For the two alarm codes the second argument is an input number; any other code is ignored.
	 */
	public void setInputOutputState(int code, int outputNr, int serverNr) {
		switch (code) {
		case MessageNotify.SERVER_NOTIFY_OUTPUT_ON:
			setOutputState(outputNr, true, false, serverNr);
			break;
		case MessageNotify.SERVER_NOTIFY_OUTPUT_OFF:
			setOutputState(outputNr, false, false, serverNr);
			break;
		case MessageNotify.SERVER_NOTIFY_INPUT_ALARM_ON:
			setInputState(outputNr, true);
			break;
		case MessageNotify.SERVER_NOTIFY_INPUT_ALARM_OFF:
			setInputState(outputNr, false);
			break;
		}

	}

	// atrybuty serwera
	private void setInputStr(String inputStr) {
		// Each character's offset from '#' gives that camera's input, so '#' gives 0 and '%' gives
		// 2; at most 32 characters are read, and results outside -1..32 become -1.
		if (inputStr != null) {
			byte[] tab = inputStr.getBytes();

			int m = tab.length;
			if (m > MAX_INPUTS) {
				m = MAX_INPUTS;
			}
			for (int i = 0; i < m; i++) {
				cameraWithInput[i] = tab[i] - '#';
				if ((cameraWithInput[i] < -1)
						|| (cameraWithInput[i] > MAX_INPUTS)) {
					cameraWithInput[i] = -1;
				}
			}
		}
	}

	/**
	 * Marks the cameras with motion and those recording, and hands the first camera with motion
	 * to the view, packed as server index * 32 + its server number.
	 */
	public void setServerState(int dwMotion, int dwRecVideo) {
		int first = -1;
		for (int i = 0; i < count_camera; i++) {
			// The bit position is the server camera number, so nrCam 3 tests bit 8 of both masks.
			int bit = 1 << camera_list[i].nrCam;
			camera_list[i].isMove = (dwMotion & bit) != 0;
			camera_list[i].bRec = (dwRecVideo & bit) != 0;
			// Only the first moving camera in slot order is reported; serverNr 2 with nrCam 3
			// gives 1*32+3 = 35.
			if (camera_list[i].isMove && first == -1)
				first = (serverNr - 1) * 32 + camera_list[i].nrCam;
		}
		if (first != -1)
			CMS.pCMS.getCMSView().setCameraWithMove(first);
	}

	/**
	 * Maps the frame's server camera number to the local slot before passing the frame on.
	 */
	public void addFrame(MessageFrame frame, int serverNr) {
		if (frame.bCam < 0 || frame.bCam >= camera_listIndexForServerNr.length) {
			return;
		}
		int ind = camera_listIndexForServerNr[frame.bCam];
		CMS.pCMS.addFrame(frame, serverNr, ind); // tu tylko ramki
	}

	public int getCameraCount() {
		return count_camera;
	}

	public String[] getCamerasName() {
		String[] cam_name = new String[count_camera];
		for (int i = 0; i < count_camera; i++) {
			cam_name[i] = camera_list[i].name;
		}
		return cam_name;
	}

	/**
	 * Takes a slot and sends its server camera number; the video connection must be open.
	 */
	public void selectCamera(int camNr) {
		if (camNr >= 0 && camNr < count_camera) {
        	int cnr = camera_list[camNr].nrCam;
			vc.changeCamera(cnr);
		}
	}
	
	/**
	 * Takes a server camera number and returns its slot, or -1 without switching when no camera
	 * matches.
	 */
	public int selectCameraServerNr(int camSvrNr) {
		int retCam = -1;
		for (int i = 0; i < count_camera; i++) {
			if (camera_list[i].nrCam == camSvrNr) {
				vc.changeCamera(camSvrNr);
				retCam = i;
				break;
			}
		}
		return retCam;
	}
	
	/**
	 * Bit i of the argument picks slot i, and the result sets bits by server camera number, so
	 * slot 1 holding camera 5 sets bit 5.
	 */
	public void selectMultiCamera(long camera) {
		long mask = 0;
		for (int i = 0; i < MAX_CAMERA; i++) {
			if (((camera & (1 << i)) != 0)) {
				if (camera_list[i] != null) {
					mask += 1L << camera_list[i].nrCam;
				}
			}
		}
		if (vc != null)
			vc.selectMultiCamera(mask);
	}
	
	public CameraInfo getCamera(int camNr) {
		return (camNr < camera_list.length) ? camera_list[camNr] : null;
	}

	/**
	 * Sums the byte counters of whichever connections exist.
	 */
	public long getTransferedBytes() {
		long tb = 0;
		if (vc != null) {
			tb += vc.globalb;
		}
		if (cc != null) {
			tb += cc.globalb;
		}
		return tb;
	}

	/**
	 * This speed form sends preset 0; the preset form below sends speed 0.0.
	 */
	public void sendPTZCmd(int cam, int dir, double speed) {
		if (cam >= 0 && cam < count_camera) {
        	int cnr = camera_list[cam].nrCam;
			cc.sendPTZCmd(cnr, dir, 0, speed);
		}
	}

	public void sendPTZCmd(int cam, int dir, int preset) {
		if (cam >= 0 && cam < count_camera) {
        	int cnr = camera_list[cam].nrCam;
			cc.sendPTZCmd(cnr, dir, preset, 0.0);
		}
	}

	public void stopCamera() {
		if (vc != null) {
			vc.stopCapture();
		}
	}

	public void setFPS(byte fps) {
		if (vc != null) try {
			vc.setFPS(fps);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setQuality(int defQuality) {
		if (vc != null) try {
			vc.setQuality(defQuality);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The slot is translated to a server camera number; IO errors are printed and ignored.
	 */
	public void changeVideoRect(int camera, int xPos, int yPos, int xSize,
			int ySize) {
		if (camera >= 0 && camera < count_camera) {
        	int cnr = camera_list[camera].nrCam;
			try {
				vc.changeVideoRect(cnr, xPos, yPos, xSize, ySize);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void setDeviceRect(int width, int height) {
		if (vc != null) {
			vc.setDeviceRect(width, height);
		}
	}

	/**
	 * Only stores the size; connect later sends it to the video connection.
	 */
	public void setRect(int curWidth, int curHeight) {
		mWidth = curWidth;
		mHeigth = curHeight;
	}

	public void ZoomIn(int camera) {
		if (camera >= 0 && camera < count_camera) {
        	int cnr = camera_list[camera].nrCam;
			if (vc != null) {
				vc.ZoomIn(cnr);
			}
		}
	}

	public boolean IsZoomActive() {
		boolean ret = false;
		if (vc != null) {
			ret = vc.IsZoomActive();
		}
		return ret;
	}

	public void resetZoom(int camera) {
		if (camera >= 0 && camera < count_camera) {
        	int cnr = camera_list[camera].nrCam;
			if (vc != null) {
				vc.resetZoom(cnr);
			}
		}
	}

	public void ZoomOut(int camera) {
		if (camera >= 0 && camera < count_camera) {
        	int cnr = camera_list[camera].nrCam;
			if (vc != null) {
				vc.ZoomOut(cnr);
			}
		}
	}

	public ZoomWindowInfo GetZoomWindowInfo() {
		return (vc != null) ? vc.GetZoomWindowInfo() : null;
	}

	/**
	 * Returns false when the slot is out of range or there is no video connection.
	 */
	public boolean moveZoomWindow(int camera, int dx, int dy) {
		boolean z = false;
		if (camera >= 0 && camera < count_camera) {
        	int cnr = camera_list[camera].nrCam;
			if (vc != null) {
				z = vc.moveZoomWindow(cnr, dx, dy);
			}
		}
		return z;
	}

	public boolean relativeMoveZoomWindow(int camera, double dx, double dy) {
		boolean z = false;
		if (camera >= 0 && camera < count_camera) {
        	int cnr = camera_list[camera].nrCam;
			if (vc != null) {
				z = vc.relativeMoveZoomWindow(cnr, dx, dy);
			}
		}
		return z;
	}

	/**
	 * The archive is activated for any stored camera, but the camera and start time are set only
	 * when server is not -1.
	 */
	public void playArchiveFrom(long _time, int dir, long selTime,
			int server, int kamera) {
		if (kamera < camera_list.length && camera_list[kamera] != null) {
			if (vc != null) {
				vc.activateArchive();
			}
        	int cam = camera_list[kamera].nrCam;
        	if (server != -1 && vc != null) {
				vc.setArchiveCamera(_time, cam);
        	}
		}
	}

	public void stopArchive() {
		if (vc != null) {
			vc.stopArchive();
		}
	}

	public void setArchivDirection( int dir ) { 
		if (vc != null) {
			vc.setArchivDirection(dir);
		}
	}

	public void setCameraWithInput(int camera, int inputNr) {
		cameraWithInput[camera] = inputNr;
	}

	/**
	 * Finds the slot holding this server camera number and asks the view by slot; returns 0 when
	 * none matches.
	 */
	public int getAspectForCamera(int cam) {
		for (int i = 0; i < camera_list.length; i++) {
			if (camera_list[i] != null && camera_list[i].nrCam == cam) {
				return CMS.pCMS.getCMSView().getAspectForCamera(serverNr, i);
			}
		}
		return 0;
	}
}
