/*
 * Runs the main landscape screen of a multi-server camera viewer. It opens one ServerConnection
 * thread per address, keeps them in connectedServer, and routes user actions to the right
 * connection: camera selection, PTZ, zoom, outputs, archive playback, quality and FPS. Cameras are
 * addressed by a 1-based local index that counts across servers in list order. Most methods turn
 * that index into a server and a per-server camera by subtracting the camera counts of earlier
 * servers. Incoming frames come back through addFrame, which hands them to the view's decoding
 * thread and tracks playback time, while settings live in the CMS_USTAWIENIA preferences.
 */
package com.belnotro.cms3;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class CMS extends Activity {

	/**
	 * Static handle to the live activity, assigned in onCreate. Other code in this class reaches
	 * the view through it, so it is only valid after onCreate has run.
	 */
	public static CMS pCMS;        
    private CMSView mCMSView;
    /**
     * Decoding thread of the view, fetched in onCreate and replaceable through
     * setViewThreadPointer. addFrame skips decoding while it is null.
     */
    private CMSView.CMSThread mCMSThread;    
    private ProgressDialog waitingDialog;
    
    /**
     * Codec of the current connection. It starts equal to the saved preference and changes only
     * through setCurrentConCodec, so a new choice made in setCodec does not affect it.
     */
    int currentConCodec = CMS_Settings.CODEC_MJPEG;
    /**
     * Codec chosen by the user; setCodec updates it and saves it as the Codec preference.
     */
    int currentSetCodec = CMS_Settings.CODEC_MJPEG;
            
    /**
     * Time of the last timed frame received while archive playback is active, converted by
     * WinFileTimeToJavaTime. Camera switches resume archive playback from it.
     */
    private long archPlayTime;
    private static double tprevframe = 0;
    private long frameTime;
        
    /**
     * One connection per address from connectServers, in address order, and null until the first
     * connect. A connection's position in this list is the server number used by every index
     * conversion here.
     */
    private List<ServerConnection> connectedServer;
    
    private byte defFPS;
    private int defQuality;
    private boolean m_autohidemenu;
    
    private int mMultiViewCounCamera = 16;
    /**
     * Zero-based camera number on currentServer. selectCamByIndex sets it from the local index,
     * and selectCamServerNr sets it from the connection's reply.
     */
    private int currentCamera = 0;
    private int currentServer = 0;
    /**
     * Total cameras over all servers, summed in onAddCamera; it is the upper bound for
     * selectNextCam.
     */
    private int countCamera = 0;
    /**
     * One-based local index of the selected camera across all servers, so the first camera of the
     * second server follows the last camera of the first.
     */
    private int currentCameraLocIndex = 1;
    
    private boolean archiveIsActive = false;
 
    /**
     * Per-camera input binding and aspect option, indexed by local index minus one. They have 160
     * slots, filled in onCreate and overwritten from the main address strings on connect.
     */
    private int []cameraWithInput;
    private int []cameraAspectRatio;
    private ServerAddress3 main_address;
         
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation and the no-title feature are set before setContentView, because Android
        // requires a window feature to be requested before content is added.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        mCMSView = (CMSView)findViewById(R.id.cms);
        pCMS = this;
        mCMSThread = getCMSView().getThread();
        
        SharedPreferences mySharedPref = getSharedPreferences("CMS_USTAWIENIA", MODE_PRIVATE);

        // Both setters parse the stored strings. A non-numeric FPS or quality string throws
        // NumberFormatException here and stops onCreate.
        setDefFPS(mySharedPref.getString("FPS", CMS_Settings.DEFAULT_FPS));
        setDefQuality(mySharedPref.getString("QUALITY", CMS_Settings.DEFAULT_QUALITY));
        
        m_autohidemenu = mySharedPref.getBoolean("AUTOHIDE", CMS_Settings.AUTO_HIDE_BUTTON); 
        currentConCodec = mySharedPref.getInt("Codec", CMS_Settings.DEF_CODEC);  //codec from settings
        currentSetCodec = currentConCodec;     
        
        //default date+time
        Calendar c = Calendar.getInstance();
        // The archive date and time pickers open at the moment the activity was created, until the
        // user picks other values.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        
        // A long press on the view opens the menu built in onCreateContextMenu.
        registerForContextMenu(mCMSView); 
        
        //default tabels 
        cameraWithInput = new int[160];  
        cameraAspectRatio = new int[160];
        for (int i= 0; i < 160; i++)
        {
        	// -1 means no input is bound. Aspect option 1 is the default and also the fallback
        	// used by setCameraAspectStr.
        	cameraWithInput[i] = -1; 
        	cameraAspectRatio[i] = 1;
        }
    }
     
    public void setViewThreadPointer(CMSView.CMSThread pThread)
    {
        mCMSThread = pThread;
    }
    
    public CMSView getCMSView()
    {
    	return mCMSView;
    }
    
    @Override
    public void onStop() {
        // Stopping only clears each connection's run flag and keeps the list; new connections are
        // made only by connectServers.
        if(connectedServer != null)
        {
        	for (int i = 0; i < connectedServer.size(); i++)
        		connectedServer.get(i).setRun(false);        
        }
        super.onStop();
    }
     
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The view handles the key first. Because of the short-circuit, the default handling runs
        // only when the view returns false.
        return mCMSView.onKeyUpMY(keyCode, event) || super.onKeyUp(keyCode, event);
    }
     
    @Override
    public void onDestroy() {
    	unregisterForContextMenu(mCMSView);     	 
        super.onDestroy();
         
    }
        
     
    // Id for controllers/actions
    public static final int CAMERA_ID = 1;    
    public static final int OUTPUT_ID = 2;
    public static final int INPUT_ID = 3;
    public static final int CONNECT_ID = 4;
    public static final int SETTING_ID = 5;
    public static final int RECORDED_ID = 6;
    public static final int ABOUT_ID = 7;
    public static final int EXIT_ID = 8;
    public static final int INOUT_ID = 9;
    public static final int REV_ID = 10;
    public static final int PLAY_ID = 11;
    public static final int STOP_ID = 12;
    public static final int SET_ID = 13;
    public static final int EXIT_ARCH_ID = 14;
    
    
    /**
     * Handles on-screen menu ids and returns true when the id was handled. OUTPUT_ID, INPUT_ID,
     * EXIT_ID and any unknown id match no case and return false.
     */
    public boolean onScreenMenu(int item )
    {
    	boolean bRet=false;
    	switch(item)
    	{
    	case CAMERA_ID:
    		showCameraList();
    		bRet=true;
    		break;
    	case CONNECT_ID:
    		showAddressList();
    		bRet=true;
    		break;
    	case SETTING_ID:
            Intent launchPreferencesIntent = new Intent(this,SettingList.class);
            startActivity(launchPreferencesIntent);
            bRet=true;
            break;
    	case ABOUT_ID:
    		Intent aboutInt = new Intent(this, About.class);        
    		startActivity(aboutInt);
    		bRet=true;
    		break;
    	case INOUT_ID:
    		Intent inOutList =  new Intent().setClass(this, InOutList.class);
    		startActivity(inOutList);
    		bRet=true;
    		break;
        // RECORDED_ID and SET_ID both open the date picker. Its listener then opens the time
        // picker, whose listener starts archive playback.
        case RECORDED_ID:                    	
        	showDialog(ARCH_DATE_PICKER);
        	bRet=true;
            break; 
        // The archive direction goes to every connection: -1 for reverse, 1 for play and 0 for
        // stop. Before a connect these do nothing.
        case REV_ID:
            if (connectedServer != null) {
            	for (int i = 0; i < connectedServer.size(); i++)
            		connectedServer.get(i).setArchivDirection(-1); 
            }
            bRet=true;
            break;
        case PLAY_ID:
        	if (connectedServer != null) {
        		for (int i = 0; i < connectedServer.size(); i++)
        			connectedServer.get(i).setArchivDirection(1); 
        	}
            bRet=true;
            break; 
        case STOP_ID:
        	 if (connectedServer != null) {
        		 for (int i = 0; i < connectedServer.size(); i++)
        			 connectedServer.get(i).setArchivDirection(0); 
        	 }
              bRet=true;
              break;
        case SET_ID:
        	 showDialog(ARCH_DATE_PICKER);
             bRet=true;
             break;   
        // Stops archive on every connection and clears the flag, so later camera switches no
        // longer resume playback.
        case EXIT_ARCH_ID:
        	if (connectedServer != null) {
       		 for (int i = 0; i < connectedServer.size(); i++)
       			 connectedServer.get(i).stopArchive(); 
       		 }
        	archiveIsActive = false;
        	bRet=true;
        	break;
    	}
    	return bRet;
    }
    
    public byte getDefFPS()
    {
    	return defFPS;
    }

    
    /**
     * The preference is written only when the value differs from defFPS, compared before defFPS is
     * overwritten. The value is then pushed to every connection even when it is unchanged.
     */
    public void setFPS(byte fps)
    {
    	if(defFPS != fps)
    	{
    		/* store new FPS*/
            SharedPreferences mySharedPref = getSharedPreferences("CMS_USTAWIENIA", MODE_PRIVATE);           
            SharedPreferences.Editor editor=mySharedPref.edit();
            editor.putString("FPS", String.valueOf(fps));
            editor.commit();
    	}
    	
    	defFPS = fps;
    	
        if(connectedServer != null)
        {
        	for (int s = 0; s < connectedServer.size(); s++)
        		connectedServer.get(s).setFPS(fps);
        }
    }

    /**
     * An empty string gives 2. Otherwise the value must parse as a byte, so a non-numeric value or
     * one outside -128..127 throws NumberFormatException.
     */
    public void setDefFPS(String sFPS)
    {
        if( sFPS.compareTo("")==0)
        	defFPS = 2;
        else
        	defFPS = Byte.parseByte(sFPS);       
    }
    
    public int getDefQuality()
    {
    	return defQuality;
    }
    
    /**
     * Unlike setDefFPS, an empty string is not special-cased and throws. A parsed 0 becomes 20.
     */
    public void setDefQuality(String sQuality)
    {
        defQuality = Integer.parseInt(sQuality);
    	if(defQuality==0)
    		defQuality = 20;
    }
    
    /**
     * Same pattern as setFPS: save the quality only when it changed, then send it to each
     * connection.
     */
    public void setQuality(int quality)
    {
    	if(quality != defQuality)
    	{
    		SharedPreferences mySharedPref = getSharedPreferences("CMS_USTAWIENIA", MODE_PRIVATE);           
    		SharedPreferences.Editor editor=mySharedPref.edit();
    		editor.putString("QUALITY", String.valueOf(quality));
    		editor.commit();
    	}
    	
    	defQuality = quality;
    	   	
        if(connectedServer != null)
        {
        	for (int s = 0; s < connectedServer.size(); s++)
        		connectedServer.get(s).setQuality(defQuality);
        }
    }
        
    
    public boolean isArchivActiv()
    {
    	return archiveIsActive;
    }
    
    public boolean isCurrentCameraPTZ()
    {
     	
    	return isPTZCamera(currentCamera, currentServer);
    }
    
    /**
     * Checked selects DJPEG and unchecked selects MJPEG. It only records and saves the choice; the
     * running connection keeps currentConCodec, which is why both toasts ask for a reconnect.
     */
    public void setCodec(boolean isChecked)
    {
    	if (isChecked)
    	{
    		currentSetCodec = CMS_Settings.CODEC_DJPEG;
    		Toast.makeText(this, "Archive is not available when using DJPEG. Reconnect to apply changes.", 2).show();
    	}
    	else
    	{
    		currentSetCodec = CMS_Settings.CODEC_MJPEG;
    		Toast.makeText(this, "Reconnect to apply changes.", 2).show();
    	}
    	
    	SharedPreferences mySharedPref = getSharedPreferences("CMS_USTAWIENIA", MODE_PRIVATE);           
		SharedPreferences.Editor editor=mySharedPref.edit();
		editor.putInt("Codec", currentSetCodec );
		editor.commit();
    }
    
    public int getCurrentSetCodec(){ return currentSetCodec; }
    public int getCurrentConCodec(){ return currentConCodec; }
    public void setCurrentConCodec( int codec ){ currentConCodec = codec; }
    
    public int getCurCamIndex()
    {
    	return currentCameraLocIndex;
    }
    
    public int getCurrentServer()
    {
    	return currentServer;
    }
    
    /**
     * Packs server and camera as server * 32 + camera, the form selectCamServerNr decodes. For
     * example, server 2 and camera 6 give 70.
     */
    public int getLocalIndexForCurCam()
    {
    	return currentServer * 32 + currentCamera;    	
    }
    
    /**
     * Opens the camera list only after connectServers has created the connection list.
     */
    public void showCameraList()
    {
    	
    	 if (connectedServer != null)
         {
    		 Intent cameraInt =  new Intent().setClass(this, CameraList.class);        	
    		 startActivity(cameraInt);
         }
    }
    
    public void showInputList()
    {
    	Intent addressInt = new Intent().setClass(this, InputList.class);        	
    	startActivity(addressInt);
    }
        
    public void showAddressList()
    {
    	Intent addressInt = new Intent().setClass(this, AddresBookList.class);        	
    	startActivity(addressInt);	
    }
    
    /**
     * Steps stay within 1..countCamera, and at either end the call does nothing. countCamera is 0
     * until onAddCamera runs, so stepping forward does nothing before then.
     */
    public void selectNextCam()
    {
    	if (currentCameraLocIndex < countCamera)
    	{
    		currentCameraLocIndex++;
    		selectCamByIndex(currentCameraLocIndex);
    	}
    }
    public void selectPrevCam()
    {
    	if (currentCameraLocIndex > 1)
    	{
    		currentCameraLocIndex--;
    		selectCamByIndex(currentCameraLocIndex);
    	}
    }
    
    /**
     * Takes a packed number, server * 32 + camera. For example, 70 gives server 2 and camera 6,
     * which is passed to that connection's selectCameraServerNr.
     */
    public void selectCamServerNr(int CamNr)
    {
        if (connectedServer != null)
        {        	
        	// Any archive playback is stopped on all connections first. It is restarted below only
        	// on the selected server, from archPlayTime.
        	if (archiveIsActive)
        	{
        		 for (int s = 0; s < connectedServer.size(); s++)
            		connectedServer.get(s).stopArchive();          		
        	}
        	
        	int server = CamNr / 32;
        	int camera = CamNr - server * 32;

        	 if (server < connectedServer.size())
             {
    	        	int ret = connectedServer.get(server).selectCameraServerNr(camera);
    	        	// -1 from the connection means no camera was selected, and the current server
    	        	// and camera then stay as they were.
    	        	if(ret != -1)
    	        	{
    	        		currentCamera = ret;
    	        		currentServer = server;
    	        		if (archiveIsActive)
    	                	connectedServer.get(server).playArchiveFrom(archPlayTime, 1, 0, currentServer, currentCamera);   //play form last played time	        	        		    	        				
    	        	}
             }
        	 
        	 // Recomputes the local index by counting cameras across all servers in order until it
        	 // reaches the one on currentServer whose nrCam equals currentCamera. Cameras of the
        	 // other servers are stopped on the way. If no camera matches, currentCameraLocIndex
        	 // keeps its old value.
        	 int ind = 0;
        	 for (int serv = 0; serv < connectedServer.size(); serv++)
        	 {
        		 if( serv != currentServer)
        			 connectedServer.get(serv).stopCamera();
        			        		 
        		 int serCam = connectedServer.get(serv).getCameraCount();
        		 for(int c = 0; c < serCam; c++)
        		 { 
        			 ind++;
        			 if( (connectedServer.get(serv).getCamera(c).nrCam == currentCamera )&&( serv == currentServer ) ) 
        				 currentCameraLocIndex = ind;
        		 }
        	 }
        }
    }
    
	/**
	 * CamNr is 1-based across all servers. Every connection's camera is stopped, and its archive
	 * too if active. The loop then subtracts each server's camera count until CamNr fits. Example:
	 * with counts 4 and 8 and CamNr 7, the first server has 4 < 7, so CamNr becomes 3. The second
	 * server has 3 <= 8, so its camera 2 is selected. An index beyond the total selects nothing
	 * but is still stored.
	 */
	public void selectCamByIndex(int CamNr)
    {
		//local camera nr  (1 to cameracount)
		currentCameraLocIndex = CamNr;
		 if (connectedServer != null)
         {
			 for (int k = 0; k < connectedServer.size(); k++)
			 {
				 connectedServer.get(k).stopCamera();
				 if (archiveIsActive)
		        		connectedServer.get(k).stopArchive();
			 }
				 
	        for (int i = 0; i < connectedServer.size(); i++)
	        {
	        	int serCam = connectedServer.get(i).getCameraCount();
	        	if (CamNr <= serCam)
	        	{
	        		connectedServer.get(i).selectCamera(CamNr - 1);					 	        		
	        		currentCamera = CamNr - 1;
	        		currentServer = i;	
	        		if (archiveIsActive)
	                	connectedServer.get(i).playArchiveFrom(archPlayTime, 1, 0, currentServer, currentCamera);   //play form last played time
	        		break;        				
	        	}
	        	else
	        		CamNr = CamNr - serCam;
	        }
         }
    }
    
    /**
     * Returns the camera's bDome flag. A missing list, a -1 marker, an out-of-range server, or a
     * null connection or camera gives false.
     */
    public boolean isPTZCamera(int cam, int serverNr)
    {
    	boolean ret = false;
    	
    	//if connection is finished but threads didn't work already
    	if (connectedServer == null)
    	{
    		ret = false;
    	}
    	else if( cam == -1 || serverNr == -1 || serverNr >= connectedServer.size() 
    		|| connectedServer.get(serverNr) == null || connectedServer.get(serverNr).getCamera(cam) == null )
    	{   		
    		ret = false;
    	}
    	else
    	{
    		ret = connectedServer.get(serverNr).getCamera(cam).bDome;
    	}
    	
    	return ret;
    }
    
    public int getMultiViewCamCount()
    {
    	return mMultiViewCounCamera;
    }
    
    public void setMultiViewTyp(int mCount)
    {
    	mMultiViewCounCamera = mCount;
    }
    
    /**
     * cameraMask holds one mask per server position. The loop reads the first ten entries and
     * skips zero or negative masks and positions past the last connected server.
     */
    public void setMultiViewCamCount(long []cameraMask)
    {
    	if(connectedServer != null)
        {
        	for (int s = 0; s < 10; s++)
        		if(cameraMask[s] > 0 && s < connectedServer.size())
        			connectedServer.get(s).selectMultiCamera(cameraMask[s]);       			        	
        } 
    }
    
    /**
     * Sums transferred bytes over all connections, or returns 0 before the first connect.
     */
    public long getTransferedBytes()
    {
    	long tbyte = 0;
    	if (connectedServer != null) {
    	for (int i = 0; i < connectedServer.size(); i++)
    		tbyte += connectedServer.get(i).getTransferedBytes();
    	return tbyte;
    	}
    	return 0;
    }
    
    public void startWaitingDialog()
    {
    	// The dialog is indeterminate and cannot be cancelled by the user; it stays until
    	// stopWaitingDialog cancels it.
    	waitingDialog = ProgressDialog.show(this, null, getText(R.string.connecting), true, false);
    }
    
    public void stopWaitingDialog()
    {
    	try {
    		if (waitingDialog != null)
    			waitingDialog.cancel();
    	} catch (NullPointerException e) {
    	}
    }
    
    /**
     * Converts the 1-based local index to a zero-based camera on currentServer by subtracting the
     * camera counts of all earlier servers. Example: with counts 4 and 8 and local index 7 on
     * server 1, 7 - 4 = 3, so camera 2 receives the command. The zoom and video-rect methods below
     * repeat the same conversion.
     */
    public void sendPTZCmd(int dir, double speed)
    {
    	if (connectedServer != null && currentServer < connectedServer.size())
    	{
    		//convert local index to camera index on current server
    		int c = currentCameraLocIndex;
    		for (int s = currentServer; s > 0; s--)
    			c -= connectedServer.get(s - 1).getCameraCount();
    		connectedServer.get(currentServer).sendPTZCmd(c - 1, dir, speed);
    	}
    }
    
    /**
     * Uses the same conversion as the speed overload, but passes a preset number instead of a
     * speed.
     */
    public void sendPTZCmd(int dir, int preset)
    {
    	if (connectedServer != null && currentServer < connectedServer.size())
    	{
    		int c = currentCameraLocIndex;
    		for (int s = currentServer; s > 0; s--)
    			c -= connectedServer.get(s - 1).getCameraCount();
    		connectedServer.get(currentServer).sendPTZCmd(c - 1, dir, preset);
    	}
    }
    
    /**
     * Toggles an output by reading its state at the same global position and writing the opposite
     * value.
     */
    public void switchOutput(int preset)
    {
    	setOutputState(preset, !getOutputState(preset), true, 1);
    }
    
    public void changeVideoRect(int x_pos, int y_pos, int x_size, int y_size)
    {
    	if (connectedServer != null && currentServer < connectedServer.size())
    	{
    		int c = currentCameraLocIndex;
    		for (int s = currentServer; s > 0; s--)
    			c -= connectedServer.get(s - 1).getCameraCount();
    		connectedServer.get(currentServer).changeVideoRect(c - 1, x_pos, y_pos, x_size, y_size);
    	}
    }
    
    public void ZoomIn()
    {
    	if (connectedServer != null && currentServer < connectedServer.size())
    	{
    		int c = currentCameraLocIndex;
    		for (int s = currentServer; s > 0; s--)
    			c -= connectedServer.get(s - 1).getCameraCount();
    		connectedServer.get(currentServer).ZoomIn(c - 1);
    	}
    }
    
    public void ZoomOut()
    {
    	if (connectedServer != null && currentServer < connectedServer.size())
    	{
    		int c = currentCameraLocIndex;
    		for (int s = currentServer; s > 0; s--)
    			c -= connectedServer.get(s - 1).getCameraCount();
    		connectedServer.get(currentServer).ZoomOut(c - 1);
    	}
    }
    
    public void resetZoom()
    {
    	if (connectedServer != null && currentServer < connectedServer.size())
    	{
    		int c = currentCameraLocIndex;
    		for (int s = currentServer; s > 0; s--)
    			c -= connectedServer.get(s - 1).getCameraCount();
    		connectedServer.get(currentServer).resetZoom(c - 1);
    	}
    }
    
    public boolean moveZoomWindow(int dx, int dy)
    {
    	if (connectedServer != null && currentServer < connectedServer.size())
    	{
    		int c = currentCameraLocIndex;
    		for (int s = currentServer; s > 0; s--)
    			c -= connectedServer.get(s - 1).getCameraCount();
    		return connectedServer.get(currentServer).moveZoomWindow(c - 1, dx, dy);
    	}
    	return false;
    }
    
    public boolean relativeMoveZoomWindow(double dx, double dy)
    {
    	if (connectedServer != null && currentServer < connectedServer.size())
    	{
    		int c = currentCameraLocIndex;
    		for (int s = currentServer; s > 0; s--)
    			c -= connectedServer.get(s - 1).getCameraCount();
    		return connectedServer.get(currentServer).relativeMoveZoomWindow(c - 1, dx, dy);
    	}
    	return false;
    }
    
    /**
     * Zoom state comes from the current server as a whole, with no camera index. It is null before
     * connecting or when currentServer is out of range.
     */
    public ZoomWindowInfo GetZoomWindowInfo()
    {
    	if (connectedServer != null && currentServer < connectedServer.size())
    		return connectedServer.get(currentServer).GetZoomWindowInfo();
    	return null;
    }
    
    public boolean IsZoomActive()
    {
    	boolean ret = false;
    	if (connectedServer != null && currentServer < connectedServer.size())
    		ret = connectedServer.get(currentServer).IsZoomActive();
    	return ret;
    }
    
    /**
     * Recounts countCamera from scratch, resets currentCamera to 0 and passes the per-server
     * camera counts, in list order, to the view.
     */
    public void onAddCamera()
    {
 	   if(connectedServer != null)
 	   {
 		   int countSvr = connectedServer.size();
 		   countCamera = 0;
 		   currentCamera = 0;  
 		   int[] camCountTab = new int[countSvr];
 		   for(int i=0;i<countSvr; i++)
 		   {
 			   camCountTab[i] = connectedServer.get(i).getCameraCount();
 			   countCamera += connectedServer.get(i).getCameraCount();  
 		   }
 		  mCMSView.onAddCamera(camCountTab);
 	   }
    }
    
    public long getFrameTime()
    {
    	return frameTime;
    }
    
    /**
     * Returns the camera's bRec flag, or false when the list, an index or the camera is missing.
     */
    public boolean getCameraRecState(int curCam, int curCamSvr)
    {
    	boolean retState = false;
    	if (connectedServer != null && curCam != -1 && curCamSvr != -1 && curCamSvr < connectedServer.size()
    			&& connectedServer.get(curCamSvr).getCamera(curCam) != null)
    		retState = connectedServer.get(curCamSvr).getCamera(curCam).bRec;
    	
    	return retState;
    }
    
    public long getArchPlayTime()
    {
    	return archPlayTime; 
    }
    
    
    
    /**
     * Date and time last chosen in the archive pickers, starting at the time of onCreate.
     * onTimeSet combines them into the playback start.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    static final int ARCH_DATE_PICKER = 101;
    static final int ARCH_TIME_PICKER = 102;

    
    /**
     * Chains the two pickers: storing the date opens the time picker, so choosing a date alone
     * never starts playback.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, 
                                  int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                
                CMS.this.showDialog(ARCH_TIME_PICKER); 
            }
        };

    /**
     * Android calls onCreateDialog only the first time each id is shown, so the stored fields set
     * the starting values only on that first opening.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        
        switch(id) {    
        case ARCH_DATE_PICKER:
            dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
            break;
            
        case ARCH_TIME_PICKER:
            dialog = new TimePickerDialog(this, mTimeSetListener, mHour, mMinute,
                    DateFormat.is24HourFormat(this));
            break;
            
        default:
            dialog = null;
            break;
        }
        return dialog;
    }
       
    
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
	        new TimePickerDialog.OnTimeSetListener() {	            
	            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	                mHour = hourOfDay;
	                mMinute = minute;
	              	                	               
	                // The calendar uses the device time zone. Adding that zone's offset at the
	                // chosen instant gives the local wall-clock time counted as if it were UTC. In
	                // a UTC+2 zone, 12:00 local is 10:00 UTC in millis; adding 2 hours gives the
	                // millis of 12:00 UTC.
	                Calendar data = Calendar.getInstance();
	                data.set(mYear, mMonth, mDay, mHour, mMinute, 0);
	                TimeZone tz = data.getTimeZone();
	                long ofset = tz.getOffset(data.getTimeInMillis());

	                 if (connectedServer != null)
	                 {
	                	 // Playback starts only on the current server and camera. The flag is set
	                	 // first so that addFrame starts tracking archPlayTime, and nothing
	                	 // happens before the first connect.
	                	 archiveIsActive = true;
	                	 connectedServer.get(currentServer).playArchiveFrom(data.getTimeInMillis() + ofset, 1, 0, currentServer, currentCamera);
	                	 
	                 }
	            }
	        };
       
       /**
        * Beyond the header, items are added only when a server is connected and multi-view is off.
        * Layout items use the cell count as their id, input items use -1 for none or the position
        * in the combined input list, and aspect items use 1 to 3. Group ids 1, 3 and 4 tell
        * onContextItemSelected which setting to change.
        */
       @Override    
       public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)  
           {  
    	   menu.setHeaderTitle("menu");
    	   Context cont = pCMS.mCMSView.getContext();
               if(pCMS.mCMSView != null)
               {
       		    if( isServerConected() && pCMS.mCMSView.isMultiViewActive()==false)
       		    {
           		CharSequence m1 = cont.getResources().getText(R.string.Layout);
           		SubMenu smenu = menu.addSubMenu(m1);
           		smenu.add(1, 1 , 0, "1*1");
           		smenu.add(1, 16 , 0, "4*4");
           		smenu.add(1, 12 , 0, "4*3");
           		smenu.add(1, 9 , 0, "3*3");
           		smenu.add(1, 6 , 0, "1+5");
           		smenu.add(1, 4 , 0, "1+3");
           		
           		CharSequence m3 = cont.getResources().getText(R.string.SubMenuCamAl);
           		SubMenu smenu3 = menu.addSubMenu(m3);
           		String []alarmList = getInputsName();
           		smenu3.add(3, -1 , 0, "none");
           		for(int i=0;i< alarmList.length;i++)
           		{
           		smenu3.add(3, i , 0, alarmList[i]);
           		}

           		CharSequence m4 = cont.getResources().getText(R.string.SubMenuAspect);
           		SubMenu smenu4 = menu.addSubMenu(m4);
           		MenuItem it1 = smenu4.add(4, 1 , 0, cont.getResources().getText(R.string.SubMenuAspect1));
           		MenuItem it2 = smenu4.add(4, 2 , 0, cont.getResources().getText(R.string.SubMenuAspect2));
           		MenuItem it3 = smenu4.add(4, 3 , 0, cont.getResources().getText(R.string.SubMenuAspect3));

           		// The aspect item matching the current camera's stored option is checked. Any
           		// value other than 2 or 3, including the 0 returned for an out-of-range index,
           		// checks the first item.
           		int aspect = getAspectForCurrentCamera(); 
           		switch(aspect){
           		case 3:
           			it1.setChecked(false);
           			it2.setChecked(false);
           			it3.setChecked(true);
           			break;
           			
           		case 2:
           			it1.setChecked(false);
           			it2.setChecked(true);
           			it3.setChecked(false);
           			break;
           			
        		default:
        				it1.setChecked(true);
           			it2.setChecked(false);
           			it3.setChecked(false);
           			break;
           			
           		}                             
               		smenu4.setGroupCheckable(4, true, true);         		
       		    }
               }
           }

       /**
        * Layout id 1 turns multi-view off, and any other id turns it on with that many cells.
        * Input and aspect changes update the tables for the current camera, then save both table
        * strings to the main address with a single space as layout. Returning false lets normal
        * menu processing continue.
        */
       @Override    
       public boolean onContextItemSelected(MenuItem item){    
           int mv , inp, cam;
           switch(item.getGroupId())
           {
               case 1:
               mv = item.getItemId();
               if(mv != 1) 
                   pCMS.mCMSView.turnOnMultiView(mv);
               else
                   pCMS.mCMSView.turnOffMultiView(0 );      
                   break;

               case 3:
                   inp = item.getItemId();
                   cam = pCMS.getCurCamIndex(); 
                   pCMS.setCameraWithInput(cam, inp);                       
                   saveCurrentAddress(" ", pCMS.getCameraWithInputString(), pCMS.getAspectRatioString());
                       break;

               case 4:    
                   int opcja = item.getItemId();
                   pCMS.setAspectForCurrentCamera(opcja);              	
                   saveCurrentAddress(" ", pCMS.getCameraWithInputString(), pCMS.getAspectRatioString());
                       break;                
                 }    
                 return false;    
           }    

        
       /**
        * Stores the binding in the global table by local index. It then walks the servers
        * subtracting camera counts, as selectCamByIndex does, and forwards the zero-based camera
        * and input to the connection that owns the camera.
        */
       private void setCameraWithInput(int cameraLocalIndex, int inputNr)
       {
           cameraWithInput[cameraLocalIndex - 1] = inputNr;
           if (connectedServer != null)
           {	
              for (int i = 0; i < connectedServer.size(); i++)
              {
   	        	int serCam = connectedServer.get(i).getCameraCount();
   	        	if (cameraLocalIndex <= serCam)
   	        	{
                   connectedServer.get(i).setCameraWithInput(cameraLocalIndex - 1,  inputNr);
                   return ;
   	        	}
   	        	else
   	        		cameraLocalIndex = cameraLocalIndex - serCam;
   	         }                	
           }    
       }
       
       
        private void setAspectForCurrentCamera( int opcja)
        {
        	 cameraAspectRatio[currentCameraLocIndex - 1] = opcja; 
        }
        
        /**
         * Decodes one character per camera by subtracting 35, so '$' (36) gives option 1. Values
         * outside 0..32 become 1. Only as many slots as the string has bytes, up to 160, are
         * changed; the rest keep their values.
         */
        private void setCameraAspectStr(String aspectStr)
        {
        	byte[] tab = aspectStr.getBytes();
        	int m = tab.length;
        	if (m > 160) m = 160;
        	for(int i = 0; i < m; i++)
        	{
        		cameraAspectRatio[i] = tab[i] - 35;
        		if (cameraAspectRatio[i] < 0 || cameraAspectRatio[i] > 0x20 ) cameraAspectRatio[i] = 1;
        	}
        	
        }
        
        /**
         * Valid indexes are 1 to 159 here; any other index gives 0.
         */
        public int getAspectForCamera(int cameraLocalIndx)
        {
        	int aspectForCam = 0;
        	if(cameraLocalIndx >= 1 && cameraLocalIndx < 0xA0)
        		aspectForCam = cameraAspectRatio[cameraLocalIndx - 1];
        	return aspectForCam;
        }
        
        public int getAspectForCurrentCamera()
        {
        	return  getAspectForCamera(currentCameraLocIndex);
        }
        
        /**
         * Encodes all 160 slots by adding 35, the inverse of setCameraAspectStr, so option 1
         * becomes '$' and the result always has 160 characters.
         */
        public String getAspectRatioString()
        {
        	char []tab = new char[160];
    		for (int i = 0; i < 160; i++ ) 
    		{
    			tab[i] = (char)(cameraAspectRatio[i] + 35);
    		}     		
    		return String.valueOf(tab);
        }
        
        /**
         * This uses the same +35 per-character encoding and 0..32 range as setCameraAspectStr, but
         * for cameraWithInput, where -1 (no input) is kept as well.
         */
        private void setCameraWithInputStr(String inputStr)
        {
        	// A byte of 34 decodes to -1, so an unbound input survives the round trip. Decoded
        	// values below -1 or above 32 become 1.
        	byte[] tab = inputStr.getBytes();
        	int m = tab.length;
        	if (m > 160) m = 160;
        	for(int i = 0; i < m; i++)
        	{
        		cameraWithInput[i] = tab[i] - 35;
        		if (cameraWithInput[i]< -1 || cameraWithInput[i] > 0x20 ) cameraWithInput[i] = 1;
        	}
        	
        }
        
        /**
         * Uses the same +35 encoding as getAspectRatioString, so -1 (no input) is written as the
         * character with code 34.
         */
        public String getCameraWithInputString()
        {
      		char []tab = new char[160];
    		for (int i = 0; i < 160; i++ ) 
    		{
    			tab[i] = (char)(cameraWithInput[i] + 35);
    		}     		
    		return String.valueOf(tab);
        }
        
           
        
       /**
        * True only when a connect has created at least one connection.
        */
       public boolean isServerConected()
       {
    	   boolean cond = false;
       	if( connectedServer != null)
       	{
       		int s = connectedServer.size();
       		if(s!=0)
       			cond = true;
       	}
       	
       	return cond;
       }      
    
       
       /**
        * Existing connections are told to stop before the list is replaced; the old objects are
        * dropped, not joined. Each new connection gets a 1-based number, the current view size and
        * its address, and is started before being added. The tables are then restored from the
        * main address, so m_address and both of its strings must be non-null.
        */
       public void connectServers(List<ServerAddress3> adrList, ServerAddress3 m_address)
       {
    	   main_address = m_address;
    	   startWaitingDialog();
    	   
    	   if(connectedServer != null)
           {
           	for (int i = 0; i < connectedServer.size(); i++)
           		connectedServer.get(i).setRun(false);        
           }
    	   
	       connectedServer = new ArrayList<ServerConnection>();
	       for (int i = 0; i < adrList.size(); i++)
	       {  	   
	    	   ServerAddress3 server = adrList.get(i);	    	   
	    	   ServerConnection con = new ServerConnection(i+1);	    	   
	    	   con.setRect(mCMSView.getCurWidth(), mCMSView.getCurHeight());
	    	   con.setServerAddress(server);
	    	   con.start();
	    	   connectedServer.add(con);
	       }
	 
	       //restore per-camera settings stored with the main address
	       setCameraAspectStr(main_address.cameraAspectStr);
	       setCameraWithInputStr(main_address.inputStr);
	       
       }
       

	   /**
	    * Called for each received frame. Types 0x21 and 0xA1 print a log line, then fall through
	    * to the key-frame decode shared with 0x11 and 0x51. Types 0x12 and 0x52 go to the delta
	    * decode, and other types are only logged. Decoding is skipped while the view thread is
	    * null.
	    */
	   public void addFrame(MessageFrame frame, int serverNr, int indeks)
	   {       
	        tprevframe = frame.llTime;
	        
	        switch (frame.bType)
	        {
	            case 0x21:
	            case 0xA1:
	            	System.out.println("========================== Archiwum - klatka kluczowa : " + frame.llTime + "rozmiar :" + frame.iSize);
	            case 0x11:
	            case 0x51:
	            	if (pCMS.mCMSThread != null)
	            		 	pCMS.mCMSThread.decodeKeyFrame(frame,indeks, serverNr);   //Decode key Frame           			            	           	
	                break;                                                       
	                       
	            case 0x12:
	            case 0x52:                        
	            	if (pCMS.mCMSThread != null)
		                pCMS.mCMSThread.decodeDeltaFrame(frame,indeks, serverNr);  //Wyknaj dekompresje i wyswietl	                                              
	                break;
	                
	            default:

	            	System.out.println("====================================== Nieznany typ klatki:" + frame.bType  + " rozmiar " + frame.iSize + "z czasem:" + frame.llTime);
	                break;
	        }
	        
	        // frameTime follows only type 0x21 frames that carry a time. archPlayTime follows any
	        // timed frame while archive playback is active, and camera switches resume from that
	        // value.
	        if ( frame.llTime != 0 && (frame.bType == 0x21 )  )
	            frameTime = CmdConnection.WinFileTimeToJavaTime(frame.llTime);
	        
	        if(isArchivActiv() && frame.llTime != 0)
	        	archPlayTime = CmdConnection.WinFileTimeToJavaTime(frame.llTime);

	    }
	   
	   /**
	    * Returns null before connecting or for an out-of-range server. The camera index is used as
	    * given.
	    */
	   public String getCameraName(int curCam, int serverNr)
		{
			String retName = null;
		    if (connectedServer != null && serverNr < connectedServer.size())		    	
		    	retName = connectedServer.get(serverNr).getCamera(curCam).name;
		 
			return retName;
		}
	   
	   /**
	    * Joins camera names in server order, taking getCameraCount names from each server, so
	    * array position plus one matches the local camera index. Returns null before the first
	    * connect.
	    */
	   public String []getCameraNames()
		{
			String []tabName =  null;
			
			if (connectedServer != null)
			{
				int count = 0;
				for (int i = 0;i < connectedServer.size();i++)
					count += connectedServer.get(i).getCameraCount();
				
				tabName = new String[count];
				
				int c = 0;
				for (int i = 0;i < connectedServer.size();i++)
				{					
					String [] cam_tmp = connectedServer.get(i).getCamerasName();
					for(int k = 0;k < connectedServer.get(i).getCameraCount();k++)
						tabName[c++] = cam_tmp[k];
				}
			}
			
			return tabName;
		}
	   
	   /**
	    * Works in two passes. The first sums the per-server input counts into ci and cg; the
	    * second copies that many names from each server in order. The resulting array position
	    * matches the global input position used by getInputState.
	    */
	   public String []getInputsName()
		{
			String []inName =  null;
			int []ci = new int[10];
			int cg =0;
			
			if (connectedServer != null)
			{
				for (int s = 0; s < connectedServer.size(); s++)
        		{
					ci[s] = connectedServer.get(s).getInputCount();
					cg += ci[s];
        		}
				
				inName = new String[cg];
				cg = 0;
				for (int s = 0; s < connectedServer.size(); s++)
				{					
					String [] tn = connectedServer.get(s).getInputsName();
					for(int k = 0; k < ci[s]; k++)
						inName[cg++] = tn[k];
				}
			}
			
			return inName;
		}
	   
	   /**
	    * Same two-pass join as getInputsName, applied to outputs.
	    */
	   public String []getOutputsName()
		{
			String []ouName =  null;
			int []co = new int[10];
			int cg =0;
			
			if (connectedServer != null)
			{
				for (int s = 0; s < connectedServer.size(); s++)
        		{
					co[s] = connectedServer.get(s).getOutputCount();
					cg += co[s];
        		}
				
				ouName = new String[cg];
				cg = 0;
				for (int s = 0; s < connectedServer.size(); s++)
				{					
					String [] tn = connectedServer.get(s).getOutputsName();
					for(int k = 0; k < co[s]; k++)
						ouName[cg++] = tn[k];
				}
			}
			
			return ouName;
		}
	   
	   public int getInputCount()
		{
			int cg =0;
			
			if (connectedServer != null)
			{
				for (int s = 0; s < connectedServer.size(); s++)
        			cg +=  connectedServer.get(s).getInputCount();
			}
			
			return cg;
		}
	   
	   public int getOutputCount()
		{
			int cg =0;
			
			if (connectedServer != null)
			{
				for (int s = 0; s < connectedServer.size(); s++)
        			cg +=  connectedServer.get(s).getOutputCount();
			}
			
			return cg;
		}
	   
	   /**
	    * position is zero-based across all servers' outputs. Example: with counts 2 and 4 and
	    * position 3, the first server has 2, so position becomes 1 and output 1 of the second
	    * server is read. A position beyond the total gives false.
	    */
	   public boolean getOutputState(int position)
	   {
		   boolean retState =false;
		   
		   if (connectedServer != null)
		   {
			   int oc;
			   for (int s = 0; s < connectedServer.size(); s++)
			   {
				   oc  = connectedServer.get(s).getOutputCount(); 
				   if (position < oc)
				   {
					   retState =  connectedServer.get(s).getOutputState(position);
					   break;
				   }
				   else
					   position = position - oc;		   
			   }	   
		}
		   return retState;
	   }
	   
	   /**
	    * Same position walk as getOutputState, over the input counts.
	    */
	   public boolean getInputState(int position)
	   {
		   boolean retState =false;
		   
		   if (connectedServer != null)
		   {
			   int ic;
			   for (int s = 0; s < connectedServer.size(); s++)
			   {
				   ic  = connectedServer.get(s).getInputCount(); 
				   if (position < ic)
				   {
					   retState =  connectedServer.get(s).getInputState(position);
					   break;
				   }
				   else
					   position = position - ic;		   
			   }	   
		}
		   return retState;
	   }
	   
	   /**
	    * Uses the same position walk as getOutputState; a position beyond the total changes
	    * nothing.
	    */
	   public void setOutputState(int position,  boolean itemChecked,  boolean  send, int serverNr)
	   {
		   
		   if (connectedServer != null)
		   {
			   int oc;
			   for (int s = 0; s < connectedServer.size(); s++)
			   {
				   oc  = connectedServer.get(s).getOutputCount(); 
				   if (position < oc)
				   {
					    // The send and serverNr arguments are not used. The connection always gets
					    // true and its own number s+1, the same 1-based number it was given in
					    // connectServers.
					    connectedServer.get(s).setOutputState(position,  itemChecked, true, s+1);
					   return ;
				   }
				   else
					   position = position - oc;		   
				   }
		   }
	   }
	   
	   public boolean getAutoHideState()
		{
			return m_autohidemenu;
		}
		
		/**
		 * Saves the preference first, then updates the field.
		 */
		public void setAutoHideState(boolean state)
		{
			SharedPreferences mySharedPref = getSharedPreferences("CMS_USTAWIENIA", MODE_PRIVATE);           
			SharedPreferences.Editor editor=mySharedPref.edit();
			editor.putBoolean("AUTOHIDE", state);
			editor.commit();
			
			m_autohidemenu = state;
		}
		
		
		/**
		 * Updates the main address record by deleting the stored row with its name and idConnect,
		 * then inserting the updated object. The insert runs only if the delete removed a row, so
		 * a record not already stored is never created here. Null arguments keep the current
		 * fields, and nothing is written when there is no main address or its name is empty.
		 */
		public void saveCurrentAddress(String new_layout, String new_inputStr, String new_aspectStr)
    {
        Context otherAppsContext = null;
                
        try {
            otherAppsContext = createPackageContext("com.belnotro.cms3", Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e1) {
        }
        
        AddressBookDBAdapter db = new AddressBookDBAdapter(otherAppsContext);     
        
        if(main_address != null && !"".equals(main_address.name))
        {
 	       if(new_layout != null) main_address.layout = new_layout;
 	       if(new_inputStr != null) main_address.inputStr = new_inputStr;
          if(new_aspectStr!= null) main_address.cameraAspectStr = new_aspectStr;
	       if (db.deleteServer(main_address.name, main_address.idConnect, 1) > 0)  //znaleziona i usunieta
 	             db.insert(main_address);
        
            db.cleanup();
        }
    }
	   
	   
	   
	 //only for last login user
  	public void saveAddressAfterLogin(ServerAddress3 serverAddress)
  	{
  		Context otherAppsContext = null;
              
        try {
            otherAppsContext = createPackageContext("com.belnotro.cms3", Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e1) {
        }
        
        AddressBookDBAdapter db = new AddressBookDBAdapter(otherAppsContext);
        
            
        // recType 2 marks this address as the last login user. The update and the access update
        // with the selected camera both run on the same adapter before cleanup.
        serverAddress.recType=2;  //last login user
        db.update(serverAddress);
        db.updateAccess(serverAddress.name, serverAddress.idConnect, serverAddress.cameraSelected);
        
         db.cleanup();
  	}
}
