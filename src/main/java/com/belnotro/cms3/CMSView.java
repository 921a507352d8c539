/*
 * Shows live camera pictures on a SurfaceView and turns key presses and touch gestures into calls
 * on CMS.pCMS for camera choice, PTZ moves, digital zoom and on-screen menu actions. The inner
 * CMSThread decodes frames of two kinds: key frames, which are whole JPEG pictures, and delta
 * frames, whose changed 8x8 blocks are patched into the last whole picture. It keeps a scaled
 * single-view bitmap and one tile per screen slot, and its loop paints either one view or a grid
 * of 4, 6, 9, 12 or 16 tiles. drawMenuButton records button rectangles that onTouchMyButton later
 * hit-tests. Three timers measure fps and kB/s, hide overlays and apply typed numbers.
 */
package com.belnotro.cms3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.FaceDetector;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Time;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * surfaceCreated must run before any other surface callback or touch. The drawing thread, the
 * screen index table and the button rectangles are all created there, by way of the CMSThread
 * constructor.
 */
public class CMSView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Holds the last whole picture for each screen slot (screen index minus one, 160 slots,
	 * allocated by CMSThread). Each is a mutable ARGB_8888 copy so decodeDeltaFrame can write
	 * changed 8x8 blocks into it; decodeKeyFrame replaces the entry.
	 */
	Bitmap[] mDeltaFrameBitmap;
	/**
	 * Static, so one decoded background is shared by every instance and outlives each CMSThread.
	 * setSurfaceSize rescales it to the surface, doDraw paints it under each frame, and
	 * loadBackgroundImage scales it down into tile placeholders.
	 */
	private static Bitmap mBackgroundImage;
	/**
	 * Runs TransferTimer every 500 ms, from surfaceCreated until surfaceDestroyed cancels it.
	 */
	public  Timer mTimerForTransfer;
	
	/**
	 * Transferred byte total read at the last 2-second measurement; TransferTimer subtracts it
	 * from the current total to get the bytes of the window.
	 */
	private long mPrevTransferedBytes = 0;
	private double mTransferSpeed;
	/**
	 * Frames decoded since the last measurement: both decoders add one, and TransferTimer divides
	 * by mCountSec and resets it. mFPS and mTransferSpeed hold the results that doDraw prints.
	 */
	public double mCountFrame;
	private double mFPS;
	/**
	 * Seconds elapsed in the current measurement window, raised by 0.5 per timer tick; the window
	 * closes at 2.0.
	 */
	private double mCountSec;
	
    /**
     * Kinds of number entry kept in m_action; 0 there means no entry is pending.
     */
    private static final int CHANGE_PRESET = 1;
    private static final int CHANGE_OUTPUT = 2;
    private static final int CHANGE_CAMERA = 3;
    
    /**
     * Counts down in 500 ms TransferTimer ticks while the buttons stay drawn. It falls only when
     * auto-hide is on, and a lift other than a long press sets it back, so 14 ticks give about 7
     * seconds.
     */
    public int show_menu_button = MENU_BUTTON_DELAY;
    public int prev_multi_view_cam = -1;
    /**
     * True while the grid view is shown. It decides which branch doDraw takes, whether
     * decodeDeltaFrame handles cameras other than the current one, and how touches are read.
     */
    private boolean bMultiFrameView = false;
    /**
     * Runs TextTimer; showCameraInfo replaces it on each camera change.
     */
    public  Timer mTimerForCameraName;
    /**
     * Set by showCameraInfo and cleared by TextTimer after 2 s; while true, doDraw prints the
     * camera name and frame time.
     */
    private boolean show_camera_name;
    public  boolean show_ptz_info = false; 
    /**
     * While true, doDraw prints frame rate and transfer speed in the single view.
     */
    public  boolean show_fps_info = true;
    /**
     * Surface size from the last surfaceChanged, 0 before it; the touch code measures its screen
     * zones against these.
     */
    private int mWidth,mHeight;
    /**
     * Hit rectangles indexed by the BTN_ constants, with 0 and 1 being the digital zoom plus and
     * minus halves. drawMenuButton writes them on the drawing thread as it draws the buttons, and
     * onTouchMyButton reads them.
     */
    private  Rect[] m_ButtonSurface;
    /**
     * Tile index within the current grid page that doDraw outlines in red.
     */
    public int mvFrameForSelect;
    private CMSThread thread;
    
    /**
     * Number typed digit by digit after C, O or P. Pressing P, 4, 2 gives 0, then 4, then 4*10+2 =
     * 42, which KeyTimer applies.
     */
    private int  nPreset;
    /**
     * Pending entry kind: CHANGE_PRESET, CHANGE_OUTPUT or CHANGE_CAMERA, or 0 when none is
     * pending.
     */
    private int  m_action;
    /**
     * Maps [server - 1][camera number] to a 1-based screen index, where 0 means the camera has
     * none. The table is sized 10 by 32 in CMSThread and filled by onAddCamera. Slots in
     * mMultiBitmap and mDeltaFrameBitmap use the screen index minus one.
     */
    int[][]   screenIndexForCamera;
    private long  trackballEventTime = 0;
    /**
     * Counts down in TransferTimer ticks while drawMenuButton shows the move-on-camera button;
     * setCameraWithMove restarts it.
     */
    private int CameraWithMoveInfoTime;

    /**
     * Touch point of the last long press, the one that opened the context menu.
     */
    private int contextMenuStartPoint_x;
    private int contextMenuStartPoint_y;

    private Timer mTimerForKey;

    /**
     * Gesture state: the down point, the last move point and the down time, all compared on lift.
     */
    private int firstX, lastX;
    private int firstY, lastY;
    private long touchbegin;
    /**
     * Time of the previous lift while connected; a lift within 500 ms of it counts as a double
     * tap.
     */
    private long lastEventTime;
    /**
     * Grid page number. Page p shows screen indexes p*size+1 to (p+1)*size, so with 9 tiles page 2
     * shows indexes 19 to 27.
     */
    private int mMultiVZestaw;
    
    private static final int BUTTON_COUNT = 7;    
    /**
     * Start value of show_menu_button and CameraWithMoveInfoTime, counted in 500 ms ticks.
     */
    private static int MENU_BUTTON_DELAY = 14;
    
    /**
     * Letterbox offsets of the single-view picture, set by the decoders for aspects 2 and 3.
     * doDraw places the picture by them, and the zoom gesture removes them from touch coordinates.
     */
    private int m_frame_margin_x;
    private int m_frame_margin_y;
    
    private Context mContext;
    
    //indeksy przyciskow w m_ButtonSurface
    private static int BTN_UP = 3;
    private static int BTN_DOWN = 2;
    private static int BTN_LEFT = 4;
    private static int BTN_RIGHT = 5;
    private static int BTN_MOVE_INFO = 6;
    private static int BTN_PLUS = 7;
    private static int BTN_MINUS = 8;
    
    /**
     * Grid size in tiles. loadBackgroundImage overwrites it from CMS.pCMS.getMultiViewCamCount();
     * the layouts handled are 4, 6, 9, 12 and 16.
     */
    public static int MULTI_VIEW_CAM = 9;
    /**
     * Top edge of the move-on-camera button.
     */
    private static int ZOOM_BUTTON_Y = 70;
	private static int BUTTON_HEIGHT = 30;
    
	/**
	 * Placeholder tiles built by loadBackgroundImage. With 4 or 6 tiles, mBackgroundImage2 is the
	 * large first tile and mBackgroundImage3 the small ones; with 9, 12 or 16 tiles,
	 * mBackgroundImage2 is the single tile size.
	 */
	private Bitmap mBackgroundImage2;
	private Bitmap mBackgroundImage3;
	
	/**
	 * Camera index to return to when a downward swipe on page 0 leaves the grid.
	 */
	private int cameraBeforeMultiView;

	private int currentCameraWithMove;

	/**
	 * Bottom button last tapped. drawMenuButton draws it once in the pressed colour and then sets
	 * this to -1.
	 */
	private int m_pushButton; //do rysowania przy naciskaniu
    
    /**
     * Registers for surface callbacks; the drawing thread is created later, in surfaceCreated. The
     * view is made focusable so key events reach it.
     */
    public CMSView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;
        
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        KeyCharacterMap.load(3);
        setFocusable(true); 
        
    }
    

    /**
     * Builds a new drawing thread on each call, since a Java Thread that has finished cannot be
     * started again, and starts the transfer timer.
     */
    public void surfaceCreated(SurfaceHolder holder) {
    	holder.addCallback(this);

        thread = new CMSThread(holder, mContext, new Handler() {
					private View mStatusText;
						@Override
						public void handleMessage(android.os.Message m) {
							mStatusText.setVisibility(m.getData().getInt("viz"));
							mStatusText.setTag(m.getData().getString("text"));
						}
        }
        );

        // mRun must be true before start, or run would leave its loop at once.
        thread.setRunning(true);
        thread.start();
        CMS.pCMS.setViewThreadPointer(thread);
			mTimerForTransfer = new Timer();
        // First tick after 500 ms, then every 500 ms. TransferTimer adds 0.5 s per tick, so its
        // figures depend on this period.
        mTimerForTransfer.schedule(new TransferTimer(), 500, 500);
        
    }


    /**
     * Clears mRun and waits for the thread to finish, retrying join when interrupted, so nothing
     * draws on the surface after this returns.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        boolean retry = true;
        thread.setRunning(false);
        while (retry) {
            try {
                thread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
        thread = null;
        // Cancels the timer created in surfaceCreated; the next surfaceCreated makes a fresh one.
        mTimerForTransfer.cancel();
    }

    /**
     * Stores the new size and lets the thread rescale the background and placeholders under its
     * surface lock.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	this.mWidth = width;
    	this.mHeight = height;
        thread.setSurfaceSize(width, height);
    }
    
    /**
     * Both return the surface size from the last surfaceChanged.
     */
    public int getVideoWidth() { return this.mWidth; }
    public int getVideoHeight() { return this.mHeight; }
    public CMSThread getThread(){ return this.thread; } 

    
    /**
     * Numbers cameras 1, 2, 3 and onward across servers in order. Counts {2, 3} give cameras 0 and
     * 1 of the first server indexes 1 and 2, and cameras 0 to 2 of the second server indexes 3 to
     * 5. At most 10 servers of 32 cameras fit, and CMSThread must already exist because it
     * allocates the table.
     */
    public void onAddCamera(int[] camCountTab) {
    	int ind = 1;
    	for (int i=0;i<camCountTab.length;i++) {
    		for (int x=0;x<camCountTab[i];x++) {
    			this.screenIndexForCamera[i][x] = ind++;
    		}
    	}
	}

    /**
     * Handles key releases. Digits build nPreset; C, O and P start an entry that KeyTimer applies
     * 2500 ms after the letter; other keys act at once. Returns true when the key is consumed,
     * while digits, C, O, P, G and V return false.
     */
    public boolean onKeyUpMY(int keyCode, KeyEvent event) {
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_0:
    		// Digits also add up when no entry is pending; the next C, O or P resets nPreset to 0.
    		nPreset = nPreset * 10;
    		break;
    	case KeyEvent.KEYCODE_1:
    		nPreset = nPreset * 10 + 1;
    		break;
    	case KeyEvent.KEYCODE_2:
    		nPreset = nPreset * 10 + 2;
    		break;
    	case KeyEvent.KEYCODE_3:
    		nPreset = nPreset * 10 + 3;
    		break;
    	case KeyEvent.KEYCODE_4:
  	    	nPreset = nPreset * 10 + 4;
    		break;
    	case KeyEvent.KEYCODE_5:
    		nPreset = nPreset * 10 + 5;
    		break;
    	case KeyEvent.KEYCODE_6:
    		nPreset = nPreset * 10 + 6;
    		break;
    	case KeyEvent.KEYCODE_7:
    		nPreset = nPreset * 10 + 7;
    		break;
    	case KeyEvent.KEYCODE_8:
    		nPreset = nPreset * 10 + 8;
    		break;
    	case KeyEvent.KEYCODE_9:
    		nPreset = nPreset * 10 + 9;
    		break;
    	// Up and down step through cameras; left, right, T and space are consumed with no effect.
    	case KeyEvent.KEYCODE_DPAD_UP:
    		CMS.pCMS.selectPrevCam();
    		return true;
    	case KeyEvent.KEYCODE_DPAD_DOWN:
    		CMS.pCMS.selectNextCam();
    		return true;
    	case KeyEvent.KEYCODE_DPAD_LEFT:
    	case KeyEvent.KEYCODE_DPAD_RIGHT:
    	case KeyEvent.KEYCODE_T:
    	case KeyEvent.KEYCODE_SPACE:
    		return true;
    	case KeyEvent.KEYCODE_DPAD_CENTER:
    		CMS.pCMS.showAddressList();
    		return true;
    	case KeyEvent.KEYCODE_CAMERA:
    	case KeyEvent.KEYCODE_F:
            // Takes a snapshot named from the event time.
            thread.catchFoto(event.getEventTime());
    		return true;
    	case KeyEvent.KEYCODE_C:
    		nPreset = 0; m_action = CHANGE_CAMERA;
    		if (mTimerForKey != null) mTimerForKey.cancel();
    		mTimerForKey = new Timer();
    		// KeyTimer cancels this timer on its first run, so the 1500 ms period does not repeat. A
    		// new entry cancels the timer of the one before.
    		mTimerForKey.schedule(new KeyTimer(), 2500, 1500);
    		break;
    	case KeyEvent.KEYCODE_G: //zoom in
    		CMS.pCMS.ZoomIn();
    		break;
    	case KeyEvent.KEYCODE_H:{
    		// Quality steps down by 10 but not below 10: 20 becomes 10, while 10 would become 0
    		// and is not sent.
    		int q = CMS.pCMS.getDefQuality();
    		q -= 10;
    		if (q >= 10)
    			CMS.pCMS.setQuality(q);
    		return true; //zatrzymaj dalsza obsluge onKeyUp
    		}
    	case KeyEvent.KEYCODE_J:{
    		// Quality steps up by 10 but not above 100: 90 becomes 100, and 100 is left as it is.
    		int q = CMS.pCMS.getDefQuality();
     		q += 10;
    		if (q <= 100)
    			CMS.pCMS.setQuality(q);
    		return true; //zatrzymaj dalsza obsluge onKeyUp
    		}
    	case KeyEvent.KEYCODE_O:
    		nPreset = 0; m_action = CHANGE_OUTPUT;
    		if (mTimerForKey != null) mTimerForKey.cancel();
    		mTimerForKey = new Timer();
    		mTimerForKey.schedule(new KeyTimer(), 2500, 1500);
    		break;
    	case KeyEvent.KEYCODE_P:
    		nPreset = 0; m_action = CHANGE_PRESET;
    		if (mTimerForKey != null) mTimerForKey.cancel();
    		mTimerForKey = new Timer();
    		mTimerForKey.schedule(new KeyTimer(), 2500, 1500);
    		break;
    	case KeyEvent.KEYCODE_V: //zoom out
    		CMS.pCMS.ZoomOut();
    		break;
    	}
    	return false;
    }
    
    /**
     * Records the down point and last move point, and acts only on lift, in this order: long
     * press, button tap, then gestures that depend on connection, zoom and view mode. tang_x and
     * tang_y are the small-movement limits, 1/12 of the width and 1/8 of the height, which is 40
     * by 40 px on a 480 by 320 surface.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int tang_x = this.mWidth / 12;
        int tang_y = this.mHeight / 8;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                firstX = (int)event.getX();
                firstY = (int)event.getY();
                lastX = firstX; lastY = firstY;
                touchbegin = event.getEventTime();
                break;
            case MotionEvent.ACTION_MOVE:
                lastX = (int)event.getX();
                lastY = (int)event.getY();
            	break;
            case MotionEvent.ACTION_UP: 
        		// Held over 1 s with under 20 px of drift both ways: opens the context menu at the
        		// lift point and skips everything else.
        		if (event.getEventTime() - touchbegin > 1000 && Math.abs(firstX - lastX) < 20 && Math.abs(firstY - lastY) < 20) {
                	contextMenuStartPoint_x = lastX;
                	contextMenuStartPoint_y = lastY;
                	this.showContextMenu();
                	break;
        		}
        		else if (bMultiFrameView == false && Math.abs(firstX - lastX) < 20 && Math.abs(firstY - lastY) < 20 && 
        				show_menu_button > 0) {
            		show_menu_button = MENU_BUTTON_DELAY;
            		if (onTouchMyButton(event)) break; //klik na znana reakcje dotyku
        		}
        		// Any other lift shows the buttons again for the full delay.
        		show_menu_button = MENU_BUTTON_DELAY;
        		
            	if (CMS.pCMS.isServerConected()) {
	            	if (CMS.pCMS.IsZoomActive() == false) {
	            	//PTZ Camera
		            	if (firstY < 0.15 * this.mHeight && lastY < 0.15 * this.mHeight && bMultiFrameView == false) {
		            		if (firstX > lastX) {
		            			int sp = (int)((firstX - lastX) / (0.2 * this.mWidth));
		            			switch (sp) {
		            			case 0: CMS.pCMS.sendPTZCmd(MessagePTZ.MOVE_LEFT, MessagePTZ.SPEED_1); break;
		            			case 1: CMS.pCMS.sendPTZCmd(MessagePTZ.MOVE_LEFT, MessagePTZ.SPEED_2); break;
		            			case 2: CMS.pCMS.sendPTZCmd(MessagePTZ.MOVE_LEFT, MessagePTZ.SPEED_3); break;
		            			default: CMS.pCMS.sendPTZCmd(MessagePTZ.MOVE_LEFT, MessagePTZ.SPEED_4); break;
		            			}
		            		}
		            		else if (lastX > firstX) {
		            			int sp = (int)((lastX - firstX) / (0.2 * this.mWidth));
		            			switch (sp) {
		            			case 0: CMS.pCMS.sendPTZCmd(MessagePTZ.MOVE_RIGHT, MessagePTZ.SPEED_1); break;
		            			case 1: CMS.pCMS.sendPTZCmd(MessagePTZ.MOVE_RIGHT, MessagePTZ.SPEED_2); break;
		            			case 2: CMS.pCMS.sendPTZCmd(MessagePTZ.MOVE_RIGHT, MessagePTZ.SPEED_3); break;
		            			default: CMS.pCMS.sendPTZCmd(MessagePTZ.MOVE_RIGHT, MessagePTZ.SPEED_4); break;
		            			}
		            		}
		            		// The PTZ info flag is set even when no horizontal move was sent.
		            		show_ptz_info = true;
		            		break;
		            	}
		            	else if (firstX > 0.92 * this.mWidth && lastX > 0.92 * this.mWidth && bMultiFrameView == false)
		            	{
		            		// A tap in this strip sends nothing but still ends handling.
		            		if (firstY == lastY && firstX == lastX) {
		            		}
		            		else {
		            			if (firstY < lastY) {
		            				if (lastY - firstY > 0.5 * this.mHeight)
		            					CMS.pCMS.sendPTZCmd(MessagePTZ.MOVE_UP, MessagePTZ.SPEED_FAST);
		            				else CMS.pCMS.sendPTZCmd(MessagePTZ.MOVE_UP, MessagePTZ.SPEED_SLOW);
		            			}
		            			else {
		            				if (firstY - lastY > 0.5 * this.mHeight)
		            					CMS.pCMS.sendPTZCmd(MessagePTZ.MOVE_DOWN, MessagePTZ.SPEED_FAST);
		            				else CMS.pCMS.sendPTZCmd(MessagePTZ.MOVE_DOWN, MessagePTZ.SPEED_SLOW);
		            			}
		            			show_ptz_info = true;
		            		}
		            		break;
		            	}
		            	else
		            	{	/* prawo lewo */
			            	// A mostly horizontal swipe, over 100 px and more than five times its
			            	// vertical size, changes camera in the single view (rightward selects
			            	// the previous one) or changes grid size in the grid view.
			            	if (Math.abs(firstX - lastX) > 5 * Math.abs(firstY - lastY) && Math.abs(firstX - lastX) > 100) {
			            		if (bMultiFrameView == false) {
			            			if (firstX < lastX) {
			            				CMS.pCMS.selectPrevCam();
			            			}
			            			else {
			            				CMS.pCMS.selectNextCam();
			            			}
			            		}
			            		else {
			            			if (firstX < lastX)
			            				switchMultiView(-1);
			            			else
			            				switchMultiView(1);
			            		}
			            		break;
			            	}
			            	else {
			            		// Any other drag is treated as a box: xx, yy is its top-left
			            		// corner and dx, dy its size.
			            		int xx,yy,dx,dy;
			                	if (firstX < lastX) 
			                		xx = firstX;
			                	else xx = lastX;
			                	if (firstY < lastY)
			                		yy = firstY;
			                	else yy = lastY;
			                	dx = Math.abs(firstX - lastX);
			                	dy = Math.abs(firstY - lastY);
			                	
			                	// Upper page limit for swipe-up paging. Each cap keeps page*size +
			                	// tile within the 160 slots of mMultiBitmap: for 4 tiles 39*4 + 3
			                	// = 159, and for 16 tiles 9*16 + 15 = 159.
			                	int maxZest = 1;
			                	switch (MULTI_VIEW_CAM) {
			                	case 4: maxZest = 39; break;
			                	case 6: maxZest = 25; break;
			                	case 9: maxZest = 16; break;
			                	case 12: maxZest = 12; break;
			                	case 16: maxZest = 9; break;
			                	}
			                	
			                	// Vertical swipes in the grid: up goes to the next page, down on
			                	// page 0 leaves the grid, and down on a later page goes back one.
			                	// The page-0 test comes before the decrement, so a swipe down from
			                	// page 1 stops at page 0. After leaving, bMultiFrameView is false
			                	// and the decrement test no longer matches.
			                	if (dx < tang_x && dy > tang_y && lastY < firstY && bMultiFrameView == true && mMultiVZestaw < maxZest) {
			                		bMultiFrameView = true;
			                		mMultiVZestaw++;
			                		turnOnMultiView(MULTI_VIEW_CAM);
			                	}
			                	if (dx < tang_x && dy > tang_y && lastY > firstY && bMultiFrameView == true && mMultiVZestaw == 0) {
			                		turnOffMultiView(cameraBeforeMultiView);
			                	}
			                	if (dx < tang_x && dy > tang_y && lastY > firstY && bMultiFrameView == true && mMultiVZestaw > 0) {
			                		bMultiFrameView = true;
			                		mMultiVZestaw--;
			                		turnOnMultiView(MULTI_VIEW_CAM);
			                	}
			                	// An upward swipe in the single view, outside archive playback,
			                	// opens the grid at page 0 and remembers the camera to return to.
			                	// A downward swipe cannot reach this test, so leaving the grid
			                	// does not reopen it in the same lift.
			                	if (dx < tang_x && dy > tang_y && lastY < firstY && bMultiFrameView == false && CMS.pCMS.isArchivActiv() == false) { //multi view on
			                		cameraBeforeMultiView = CMS.pCMS.getCurCamIndex();
			                		bMultiFrameView = true;
			                		mMultiVZestaw = 0;
			                		turnOnMultiView(CMS.pCMS.getMultiViewCamCount());
			                	}
			                	
			                	// A wider box in the single view, on a camera that is not PTZ and
			                	// not yet zoomed, becomes the digital zoom rectangle. The larger
			                	// side is kept, the other is set from the screen proportions, and
			                	// the box is shifted back on screen. On 800 by 480, a 200 by 100
			                	// box at (100, 50) becomes 200 by 480*200/800 = 120.
			                	if (dx > 1.3*tang_x && dy > tang_y 
			                			&& bMultiFrameView == false && CMS.pCMS.isCurrentCameraPTZ() == false && CMS.pCMS.IsZoomActive() == false) {
			                	/* rozsuwanie i zamykanie palcami */
			                		//pozwol dzialac tylko nie dla kamery PTZ
				                	/* uproszczenie - jezeli szerokosc jest wieksza, to korzystamy z nie jezeli dlugosc, to z niej */
				                	if (dx > dy) {
				                		dy = mHeight*dx/mWidth; 
				                		if (dy + yy > mHeight)
				                			yy = mHeight - dy;
				                	}
				                	else {
				                		dx = mWidth*dy/mHeight;
				                		if (dx + xx > mWidth)
				                			xx = mWidth - dx;
				                	}
			                		// The rectangle is passed in full-frame coordinates, so
			                		// letterboxed pictures need their margins removed first.
			                		switch (CMS.pCMS.getAspectForCurrentCamera()) {
			                		case 1: //bez dodatkowych obliczen
				                		CMS.pCMS.changeVideoRect(xx, yy, dx, dy); 
			                			break;
			                		case 2: //poziomy
			                			// Aspect 2 has bars above and below. The top margin is
			                			// removed and y is stretched by H / (H - 2m): with H 480
			                			// and margin 60, y 120 becomes 60 * 480 / 360 = 80. The
			                			// proportions are then fitted again.
			                			yy = yy - this.m_frame_margin_y;
			                			if (yy < 0) yy = 0;
			                			yy = (int)(yy * ((double)mHeight / (mHeight - m_frame_margin_y*2)));
			                			yy = (yy > mHeight) ? mHeight : yy;
			                			dy = (int)(dy * ((double)mHeight / (mHeight - m_frame_margin_y*2)));
			                			dy = (dy > mHeight) ? mHeight : dy;
			                			// zachowaj proporcje
					                	if (dx > dy) {
					                		dy = (int)((double)dx * mHeight / mWidth); 
					                		if (dy + yy > mHeight)
					                			yy = mHeight - dy;
					                	}
					                	else {
					                		dx = (int)((double)dy * mWidth / mHeight);
					                		if (dx + xx > mWidth)
					                			xx = mWidth - dx;
					                	}
				                		CMS.pCMS.changeVideoRect(xx, yy, dx, dy); 	
				                		break;
			                		case 3: //pionowy
			                			// Aspect 3 has bars left and right, handled the same way
			                			// along x.
			                			xx = xx - this.m_frame_margin_x;
			                			if (xx < 0) xx = 0;
			                			xx = (int)(xx * ((double)mWidth / (mWidth - m_frame_margin_x*2)));
			                			xx = (xx > mWidth) ? mWidth : xx;
			                			dx = (int)(dx * ((double)mWidth / (mWidth - m_frame_margin_x*2)));
			                			dx = (dx > mWidth) ? mWidth : dx;
						                	/* uproszczenie */
						                	if (dx > dy) {
						                		dy = (int)((double)dx * mHeight / mWidth); 
						                		if (dy + yy > mHeight)
						                			yy = mHeight - dy;
						                	}
						                	else {
						                		dx = (int)((double)dy * mWidth / mHeight);
						                		if (dx + xx > mWidth)
						                			xx = mWidth - dx;
						                	}
						                CMS.pCMS.changeVideoRect(xx, yy, dx, dy); 
			                			break;
			                		}
			                	}
			                	
			                	
			                	//double-tap ivent			                	
			                	if (dx < tang_x && dy < tang_y && bMultiFrameView == true &&
			                			event.getEventTime() - lastEventTime < 500) {
			                		// In the grid, two short taps within 500 ms select the camera
			                		// under the tap and leave the grid.
			                		int camNr = determineWitchCamera(xx,yy);
			                		if (camNr != -1) {
			                			bMultiFrameView = false;
			                			CMS.pCMS.selectCamByIndex(camNr);
			                		}
			                	}
		            		}
	            		}
            		}
	            	else {
	            		/* jezeli zoom aktywny - bedzie ruch okienkiem */
		            	int dx = Math.abs(firstX - lastX);
		            	int dy = Math.abs(firstY - lastY);
		            	// While zoomed, a short tap outside the right seventh of the width resets
		            	// the zoom when it comes within 500 ms of the previous lift; a single tap
		            	// does nothing.
		            	if (dx < tang_x && dy < tang_y && lastX < mWidth * 6 / 7) {
		            		if (event.getEventTime() - lastEventTime < 500) {
		            			CMS.pCMS.resetZoom();
		            		}
		            		
		            	}
		            	else {
		            		// A longer drag pans the zoom window by the drag as a fraction of the
		            		// screen, with the sign reversed: dragging from x 400 to 300 on 800 px
		            		// gives move_x = 0.125.
		            		double move_x = (double)(firstX  - lastX) / mWidth;
		            		double move_y = (double)(firstY - lastY) / mHeight;
	            			CMS.pCMS.relativeMoveZoomWindow(move_x, move_y);
		            	}
	            	}
	            	// Stored only while connected, for the double-tap tests.
	            	lastEventTime = event.getEventTime();
            	}
            	else
            	{
            		//brak polaczenia - pokaz adresy
            		CMS.pCMS.showAddressList();
            	}
        	}
        // Every event is consumed, so move and up events keep arriving after the down.
        return true;
    }

    /**
     * Steps the grid size through a cycle and shows page 0. dir > 0 goes 16, 12, 9, 6, 4 and back
     * to 16; any other dir goes 4, 6, 9, 12, 16 and back to 4. A size outside these five leaves
     * the grid unchanged but still marks it active.
     */
    public void switchMultiView(int dir) {
		// The page is reset before turnOnMultiView, which builds its camera masks from
		// mMultiVZestaw.
		mMultiVZestaw = 0;
		bMultiFrameView = false;
    	if (dir > 0) {
	    	switch (MULTI_VIEW_CAM) {
	    	case 4: //4 kamery
	    		turnOnMultiView(16);
	    		this.thread.loadBackgroundImage();
	    		break;
	    	case 6: //6 kamer
	    		turnOnMultiView(4);
	    		this.thread.loadBackgroundImage();
	    		break;
	    	case 9:
	    		turnOnMultiView(6);
	    		this.thread.loadBackgroundImage();
	    		break;
	    	case 12:
	    		turnOnMultiView(9);
	    		this.thread.loadBackgroundImage();
	    		break;
	    	case 16:
	    		turnOnMultiView(12);
	    		this.thread.loadBackgroundImage();
	    		break;
	    	}
    	}
    	else
    	{
	    	switch (MULTI_VIEW_CAM) {
	    	case 4: //4 kamery
	    		turnOnMultiView(6);
	    		this.thread.loadBackgroundImage();
	    		break;
	    	case 6: //6 kamer
	    		turnOnMultiView(9);
	    		this.thread.loadBackgroundImage();
	    		break;
	    	case 9:
	    		turnOnMultiView(12);
	    		this.thread.loadBackgroundImage();
	    		break;
	    	case 12:
	    		turnOnMultiView(16);
	    		this.thread.loadBackgroundImage();
	    		break;
	    	case 16:
	    		turnOnMultiView(4);
	    		this.thread.loadBackgroundImage();
	    		break;
	    	}
    	}
    	cameraBeforeMultiView = CMS.pCMS.getCurCamIndex();
		bMultiFrameView = true;
		mMultiVZestaw = 0;
    }
    
    /**
     * Leaves the grid, resets the page and selects the given camera index.
     */
    public void turnOffMultiView (int kamera) {
		mMultiVZestaw = 0;
		bMultiFrameView = false;
		CMS.pCMS.selectCamByIndex(kamera);
    }
    
    /**
     * Builds one camera mask per server slot for the current page, using bits 0 to 31, and passes
     * it with the grid size to CMS.pCMS. Bit c of server s is set when that camera's screen index
     * lies in page*typ+1 to (page+1)*typ. With typ 4 on page 1 that is indexes 5 to 8, so cameras
     * 4 and 5 of the first server, numbered 5 and 6, give mask 0x30. Unnumbered cameras (index 0)
     * never match. In archive playback only the grid flag is set.
     */
    public void turnOnMultiView(int typ) {
    	if (CMS.pCMS.isArchivActiv() == false) {
    		cameraBeforeMultiView = CMS.pCMS.getCurCamIndex();
    		long[] cameraMask = new long[10];
    		for (int i=0;i<10;i++) cameraMask[i] = 0;
    		for (int s=0;s<10;s++) {
	    		for (int c=0;c<32;c++) {
	    			if (this.screenIndexForCamera[s][c] > this.mMultiVZestaw*typ && this.screenIndexForCamera[s][c] <= (this.mMultiVZestaw+1)*typ) {
	    	    		cameraMask[s] += 1L << c;
	    			}
	    		}
    		}
    		// setMultiViewTyp comes before loadBackgroundImage, which reads the grid size back
    		// from CMS.pCMS.getMultiViewCamCount().
    		CMS.pCMS.setMultiViewTyp(typ);//ustaw typ multiview dla watku
    		bMultiFrameView = true;
            this.thread.loadBackgroundImage();
    		CMS.pCMS.setMultiViewCamCount(cameraMask);
    	}
    	else
    		bMultiFrameView = true;
    }
    
    public boolean isMultiViewActive() {
    	return bMultiFrameView;
    }
    
    /**
     * Returns the height of the single view, or in the grid the height of the largest tile. That
     * is full height for 4 tiles, two thirds for 6, a third for 9 and 12, and a quarter for 16, so
     * 480 px with 9 tiles gives 160.
     */
    public int getCurHeight() {
    	int he;
    	if (bMultiFrameView == false) he = super.getHeight();
    	else {
    		int h = super.getHeight();
    		switch (MULTI_VIEW_CAM) {
    		case 4: he = h; 							break;
    		case 6: he = h*2/3; 						break;
    		case 9: case 12: he = h / 3; 				break;
    		case 16: he = h/4;							break;
    		default: he = h;
    		}
    	}
    	return he;
    }
    
    /**
     * Width counterpart: two thirds for the large tile with 4 or 6 tiles, a third for 9, and a
     * quarter for 12 and 16.
     */
    public int getCurWidth() {
    	int wi;
    	if (bMultiFrameView == false) wi = super.getWidth();
    	else {
    		int w = super.getWidth();
    		switch (MULTI_VIEW_CAM) {
    		case 4: case 6: wi = w*2/3; 						break;
    		case 9: wi = w / 3; 				break;
    		case 12: case 16: wi = w / 4; 						break;
    		default: wi = w;
    		}
    	}
    	return wi;
    }
    
	/**
	 * Draws outline shapes from lines, using the paint's stroke. typ 0 and 1 are arrows with the
	 * tip at (x, y) pointing left and right, and 2 and 3 point up and down. typ 4 is a 54 px plus
	 * spanning x-18 to x+36 below y, and typ 5 a minus bar of the same width and 18 px high. Joint
	 * lines run 2 px past their ends so thick strokes meet at the corners.
	 */
	void drawArrow(int typ, int x, int y, Paint p, Canvas canvas) {
		final int headLength = 25, headHalfWidth = 30, shaftLength = 50, shaftHalfWidth = 15, barWidth = 18;
		switch (typ) {
		case 0: /* arrow left */
			canvas.drawLine(x, y, x+headLength, y-headHalfWidth,p);
			canvas.drawLine(x, y, x+headLength, y+headHalfWidth, p);
			canvas.drawLine(x+headLength, y-headHalfWidth-2, x+headLength, y-shaftHalfWidth+2, p);
			canvas.drawLine(x+headLength, y+headHalfWidth+2, x+headLength, y+shaftHalfWidth-2, p);
			canvas.drawLine(x+headLength, y-shaftHalfWidth, x+shaftLength+headLength, y-shaftHalfWidth, p);
			canvas.drawLine(x+headLength, y+shaftHalfWidth, x+shaftLength+headLength, y+shaftHalfWidth, p);
			canvas.drawLine(x+shaftLength+headLength, y-shaftHalfWidth-2, x+shaftLength+headLength, y+shaftHalfWidth+2, p);
			break;
		case 1:
			canvas.drawLine(x, y, x-headLength, y-headHalfWidth,p);
			canvas.drawLine(x, y, x-headLength, y+headHalfWidth, p);
			canvas.drawLine(x-headLength, y-headHalfWidth-2, x-headLength, y-shaftHalfWidth+2, p);
			canvas.drawLine(x-headLength, y+headHalfWidth+2, x-headLength, y+shaftHalfWidth-2, p);
			canvas.drawLine(x-headLength, y-shaftHalfWidth, x-shaftLength-headLength, y-shaftHalfWidth, p);
			canvas.drawLine(x-headLength, y+shaftHalfWidth, x-shaftLength-headLength, y+shaftHalfWidth, p);
			canvas.drawLine(x-shaftLength-headLength, y-shaftHalfWidth-2, x-shaftLength-headLength, y+shaftHalfWidth+2, p);
			break;
		case 2:
			canvas.drawLine(x, y, x+headHalfWidth, y+headLength,p);
			canvas.drawLine(x, y, x-headHalfWidth, y+headLength, p);
			canvas.drawLine(x+headHalfWidth+2, y+headLength, x+shaftHalfWidth-2, y+headLength, p);
			canvas.drawLine(x-headHalfWidth-2, y+headLength, x-shaftHalfWidth+2, y+headLength, p);
			canvas.drawLine(x-shaftHalfWidth, y+headLength, x-shaftHalfWidth, y+headLength+shaftLength, p);
			canvas.drawLine(x+shaftHalfWidth, y+headLength, x+shaftHalfWidth, y+headLength+shaftLength, p);
			canvas.drawLine(x-shaftHalfWidth-2, y+headLength+shaftLength, x+shaftHalfWidth+2, y+headLength+shaftLength, p);
			break;
		case 3:
			canvas.drawLine(x, y, x+headHalfWidth, y-headLength,p);
			canvas.drawLine(x, y, x-headHalfWidth, y-headLength, p);
			canvas.drawLine(x+headHalfWidth+2, y-headLength, x+shaftHalfWidth-2, y-headLength, p);
			canvas.drawLine(x-headHalfWidth-2, y-headLength, x-shaftHalfWidth+2, y-headLength, p);
			canvas.drawLine(x-shaftHalfWidth, y-headLength, x-shaftHalfWidth, y-headLength-shaftLength, p);
			canvas.drawLine(x+shaftHalfWidth, y-headLength, x+shaftHalfWidth, y-headLength-shaftLength, p);
			canvas.drawLine(x-shaftHalfWidth-2, y-headLength-shaftLength, x+shaftHalfWidth+2, y-headLength-shaftLength, p);
			break;
		case 4: /* plus */
			canvas.drawLine(x-2,y,x+barWidth+2,y,p);
			canvas.drawLine(x+barWidth,y,x+barWidth,y+barWidth,p);
			canvas.drawLine(x+barWidth-2,y+barWidth,x+36+2,y+barWidth,p);
			canvas.drawLine(x+36,y+barWidth,x+36,y+36,p);
			canvas.drawLine(x+36+2,y+36,x+barWidth-2,y+36,p);
			canvas.drawLine(x+barWidth,y+36,x+barWidth,y+54,p);
			canvas.drawLine(x+barWidth+2,y+54,x-2,y+54,p);
			canvas.drawLine(x,y+54,x,y+36,p);
			canvas.drawLine(x+2,y+36,x-barWidth-2,y+36,p);
			canvas.drawLine(x-barWidth,y+36,x-barWidth,y+barWidth,p);
			canvas.drawLine(x-barWidth-2,y+barWidth,x+2,y+barWidth,p);
			canvas.drawLine(x,y+barWidth,x,y,p);
			break;
		case 5: /* minus */
			canvas.drawLine(x-barWidth-2,y,x+36+2,y,p);
			canvas.drawLine(x+36,y,x+36,y+barWidth,p);
			canvas.drawLine(x+36+2,y+barWidth,x-barWidth-2,y+barWidth,p);
			canvas.drawLine(x-barWidth,y+barWidth,x-barWidth,y,p);
			break;
		}
	}
	
	/**
	 * Maps a point in the grid to a 1-based screen index. The point is placed in a 3 by 3 cell
	 * grid for 4, 6 and 9 tiles, 4 by 3 for 12 and 4 by 4 for 16, and the page offset is added
	 * last. For 9 tiles on 600 by 300, point (450, 120) is cell 2 + 1*3 = 5, which on page 1
	 * returns 5 + 1 + 9 = 15.
	 */
	public int determineWitchCamera (int xx, int yy) {
		/* obliczanie pozycji x,y wzgledem kamery */
    	int camNr = 0;
    	switch (MULTI_VIEW_CAM) {
    	case 4: camNr = xx / (this.mWidth/3) + yy / (this.mHeight/3) * 3;
    		// 4 tiles: the left two columns belong to the full-height tile 0, and the right
    		// column's rows to tiles 1 to 3, matching doDraw's layout.
    		switch (camNr) { case 0: case 1: case 3: case 4: case 6: case 7: camNr = 0; break;
    		case 2: camNr = 1; break;
    		case 5: camNr = 2; break;
    		case 8: camNr = 3; break;
    		}
    	break;
    	case 6: camNr = xx / (this.mWidth/3) + yy / (this.mHeight/3) * 3;
    		// 6 tiles: the top-left 2 by 2 cells are tile 0, the right column's top two rows are
    		// tiles 1 and 2, and the bottom row is tiles 3 to 5.
    		switch (camNr) { case 0: case 1: case 3: case 4: camNr = 0; break;
    		case 2: camNr = 1; break;
    		case 5: camNr = 2; break;
    		case 6: camNr = 3; break;
    		case 7: camNr = 4; break;
    		case 8: camNr = 5; break;
    		}
    	break;
    	case 9: camNr = xx / (this.mWidth/3) + yy / (this.mHeight/3) * 3; break;
    	case 12: camNr = xx / (this.mWidth/4) + yy / (this.mHeight/3) * 4; break;
    	case 16: camNr = xx / (this.mWidth/4) + yy / (this.mHeight/4) * 4; break;
    	}
    	camNr = camNr + 1 + mMultiVZestaw * MULTI_VIEW_CAM;
    	return camNr;
	}
    
    /** Shows the "move on camera" button for the camera (server index * 32 + its number). */
    public void setCameraWithMove(int camera) {
    	currentCameraWithMove = camera;
    	CameraWithMoveInfoTime = MENU_BUTTON_DELAY;
    }
    
    /**
     * serverNr is 1-based; looks up the camera's screen index and asks CMS.pCMS for that index's
     * aspect.
     */
    public int getAspectForCamera(int serverNr, int indexInServerTab) {
    	return CMS.pCMS.getAspectForCamera(screenIndexForCamera[serverNr - 1][indexInServerTab]);
    }

    /**
     * Tests a tap against the on-screen buttons, runs the first match, and returns true when the
     * tap was used. A PTZ camera checks the zoom and arrow rectangles, other cameras the digital
     * zoom halves; the move-on-camera button comes next. The bottom strip, the last 40 px of the
     * canvas, is split into BUTTON_COUNT equal columns: on 700 px a tap at x 450 is column 4, the
     * snapshot. In archive playback only the strip works, and columns 4 and 5 do nothing there.
     */
    private boolean onTouchMyButton(MotionEvent event) {
    	int y = thread.mCanvasHeight - 40;
    	int widthBut = (thread.mCanvasWidth) / BUTTON_COUNT;
    	
    	int curX = (int)event.getX();
    	int curY = (int)event.getY();

    	if (CMS.pCMS.isArchivActiv() == false) {
	    	if (CMS.pCMS.isCurrentCameraPTZ() == true) {
	    		//zoom
	    		if (m_ButtonSurface[BTN_MINUS].contains(curX, curY)) {
	    			CMS.pCMS.sendPTZCmd(MessagePTZ.ZOOM_OUT, 0);
	    			return true;
	    		}
	    		if (m_ButtonSurface[BTN_PLUS].contains(curX, curY)) {
	    			CMS.pCMS.sendPTZCmd(MessagePTZ.ZOOM_IN, 0);
	    			return true;
	    		}
	    		//sprawdz czy strzalki reaguja:
	    		if (m_ButtonSurface[BTN_RIGHT].contains(curX, curY)) {
	        		CMS.pCMS.sendPTZCmd(MessagePTZ.MOVE_RIGHT, MessagePTZ.SPEED_FAST);
	    			return true;
	    		}
	    		// The lower arrow rectangle sends MOVE_UP and the upper one MOVE_DOWN, the same
	    		// direction mapping as vertical drags in onTouchEvent.
	    		if (m_ButtonSurface[BTN_DOWN].contains(curX, curY)) {
	        		CMS.pCMS.sendPTZCmd(MessagePTZ.MOVE_UP, MessagePTZ.SPEED_FAST);
	    			return true;
	    		}
	    		if (m_ButtonSurface[BTN_LEFT].contains(curX, curY)) {
	        		CMS.pCMS.sendPTZCmd(MessagePTZ.MOVE_LEFT, MessagePTZ.SPEED_FAST);
	    			return true;
	    		}
	    		if (m_ButtonSurface[BTN_UP].contains(curX, curY)) {
	        		CMS.pCMS.sendPTZCmd(MessagePTZ.MOVE_DOWN, MessagePTZ.SPEED_FAST);
	    			return true;
	    		}
	    	}
	    	else {
	    		//zoom cyfrowy
	    		if (m_ButtonSurface[0].contains(curX, curY)) {
	    			CMS.pCMS.ZoomIn();
	    			return true;
	    		}
	    		if (m_ButtonSurface[1].contains(curX, curY)) {
	    			CMS.pCMS.ZoomOut();
	    			return true;
	    		}
	    	}
	    	// Selects the camera shown on the button but does not return, so handling continues
	    	// with the strip test below.
	    	if (m_ButtonSurface[BTN_MOVE_INFO].contains(curX, curY)) {
	    		CMS.pCMS.selectCamServerNr(this.currentCameraWithMove);
	    	}
	    	if (curY > y) {
	    		int action = 0;
	    		// The column comes from the full width divided by BUTTON_COUNT; the rectangles
	    		// drawMenuButton draws are slightly narrower, with 10 px gaps.
	    		int but = curX / widthBut;
	    		m_pushButton = but;
	    		switch (but) {
	    		case 0: action = CMS.CONNECT_ID; break;
	    		case 1: action = CMS.CAMERA_ID; break;
	    		case 2: action = CMS.INOUT_ID; break;
	    		case 3: action = CMS.SETTING_ID; break;
	    		case 4: {
	    			//snapshot
	    	        thread.catchFoto(event.getEventTime());
	    			return true;
	    		}
	    		// Button 5 acts only when getCurrentConCodec() is MJPEG, matching drawMenuButton,
	    		// which leaves that slot blank when it is 1.
	    		case 5: if (CMS.pCMS.getCurrentConCodec() == CMS_Settings.CODEC_MJPEG) 
	    				{action = CMS.RECORDED_ID; } else return true;
	    				break;
	    		case 6: action = CMS.ABOUT_ID; break;
	    		}
	    		// The result of onScreenMenu is returned as whether the tap was used.
	    		return CMS.pCMS.onScreenMenu(action);
	    	}
    	}
    	else {//archiwum
    		if (curY > y) {
        		int action = 0;
        		int but = curX / widthBut;
        		m_pushButton = but;
        		switch (but) {
        		case 0: action = CMS.REV_ID; break;
        		case 1: action = CMS.PLAY_ID; break;
        		case 2: action = CMS.STOP_ID; break;
        		case 3: action = CMS.SET_ID; break;
        		case 6: action = CMS.EXIT_ARCH_ID; break;
        		}
        		if (action != 0) return CMS.pCMS.onScreenMenu(action);
    		}    		
    	}
    	return false;
    }
    
    
    
    /**
     * Drawing thread and frame decoder. run paints the surface in a loop under the holder lock.
     * The decode methods take a received frame and update mFrameBitmap for the single view and the
     * mMultiBitmap tiles for the grid, which doDraw reads.
     */
    class CMSThread extends Thread implements MediaScannerConnection.MediaScannerConnectionClient {
        private SurfaceHolder mSurfaceHolder;
        /**
         * Tile-sized bitmap for each screen slot (screen index minus one). doDraw reads slot
         * page*size + tile and falls back to a placeholder when it is null.
         */
        private Bitmap[] mMultiBitmap;
        /**
         * Canvas size from setSurfaceSize, read by drawing, decoding and the button hit tests.
         */
        private int    mCanvasHeight,mCanvasWidth;
        private boolean faceDetector;
        /**
         * Single-view picture scaled for the canvas. It is null until the first single-view frame,
         * and catchFoto saves it.
         */
        private Bitmap mFrameBitmap = null;
        /**
         * Server (0-based) and camera of the picture in mFrameBitmap, -1 before the first; a
         * change shows the new camera name.
         */
        private int current_cam = -1, current_svr = -1;
        private String camera_name;
        
        private boolean mRun;
    	private MediaScannerConnection scanner;
        private String filename;
        
        /**
         * Only slots 0 (normal) and 1 (pressed) are created; drawMenuButton reuses them for every
         * button by moving their bounds.
         */
        private ShapeDrawable[] mButtons;
        
        
        /**
         * Decodes the background only while the shared one is still null. Allocates 160 slots per
         * bitmap table and the 10 by 32 screen index table, and prepares the button shapes and
         * nine empty hit rectangles.
         */
        public CMSThread(SurfaceHolder surfaceHolder, Context context, Handler handler) {
        	mSurfaceHolder = surfaceHolder;
            mContext = context;
            Resources res = mContext.getResources();
            if (mBackgroundImage == null)
            		mBackgroundImage = BitmapFactory.decodeResource(res, R.drawable.backgroundbig);
            mBackgroundImage2 = mBackgroundImage;
            mBackgroundImage3 = mBackgroundImage;
        	mDeltaFrameBitmap = new Bitmap[160];
        	mMultiBitmap = new Bitmap[160];
        	
        	CMSView.this.screenIndexForCamera = new int[10][32];
        	
        	for (int i=0;i<10;i++)
        		for (int j=0;j<32;j++)
        			CMSView.this.screenIndexForCamera[i][j] = 0;
        	
        	mButtons = new ShapeDrawable[BUTTON_COUNT];
        	// Eight radii, an x and a y for each corner, giving 10 px rounding.
        	float[] shape = {10,10,10,10,10,10,10,10};
            mButtons[0] = new ShapeDrawable(new RoundRectShape(shape, null, null));
            mButtons[1] = new ShapeDrawable(new RoundRectShape(shape, null, null));

            // Semi-transparent fills (alpha 0xAD): one for normal buttons, the other for the
            // pressed button.
            mButtons[0].getPaint().setColor(0xADFFFFFF);
            mButtons[1].getPaint().setColor(0xADF7AA10);
            
            // Empty rectangles contain no point, so a button cannot be hit until drawMenuButton
            // sizes it.
            m_ButtonSurface = new Rect[9];
            m_ButtonSurface[0] = new Rect();
            m_ButtonSurface[1] = new Rect();
            m_ButtonSurface[2] = new Rect();
            m_ButtonSurface[3] = new Rect();
            m_ButtonSurface[4] = new Rect();
            m_ButtonSurface[5] = new Rect();
            m_ButtonSurface[6] = new Rect();
            m_ButtonSurface[7] = new Rect();
            m_ButtonSurface[8] = new Rect();
        }

        /**
         * Records the canvas size, rescales the shared background when its size differs, and
         * rebuilds the tile placeholders for the new size.
         */
        public void setSurfaceSize(int width, int height) {
            // synchronized to make sure these all change atomically
            synchronized (mSurfaceHolder) {
                mCanvasWidth = width;
                mCanvasHeight = height;
                if (mBackgroundImage.getWidth() != width || mBackgroundImage.getHeight() != height) {
                	mBackgroundImage = Bitmap.createScaledBitmap(mBackgroundImage, width, height, true);
                }
                loadBackgroundImage();
            }
        }

        public void onMediaScannerConnected() {
        }

        public void onScanCompleted(String path, Uri uri) {
        }
        
        /**
         * Paints one frame per pass, with no delay between passes, under the holder lock that
         * setSurfaceSize also takes. The canvas is posted in finally, so it is released even when
         * drawing throws. The three caught exceptions skip one frame. A null canvas from
         * lockCanvas makes doDraw throw a NullPointerException, which is dropped, and nothing is
         * posted.
         */
        public void run() {
            while (mRun) {
                Canvas c = null;
                try {
                    c = mSurfaceHolder.lockCanvas(null);
                    synchronized (mSurfaceHolder) {
                        doDraw(c);
                    }
                } catch (Resources.NotFoundException e) {
                	e.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException e) {
                	e.printStackTrace();
                } catch (NullPointerException e) {
                } finally {
                    if (c != null) {
                        mSurfaceHolder.unlockCanvasAndPost(c);
                    }
                }
            }
        }
        
        /**
         * Decodes a whole JPEG frame, counting every call towards fps. A picture over 1000 px wide
         * is first scaled to the canvas. For the current camera in the single view, the picture is
         * fitted by aspect into mFrameBitmap. A camera with a slot also gets a mutable copy, kept
         * as the base for later deltas, and a tile for the current grid size. Anything thrown,
         * including errors, drops the frame silently.
         */
        public void decodeKeyFrame(MessageFrame frame, int cam, int serverNr) {
        	mCountFrame++;
            try {
                // decodeByteArray returns null for data it cannot decode, and the frame is then
                // ignored.
                Bitmap tmpFrameBitmap = BitmapFactory.decodeByteArray(frame.img, 0, frame.img.length);
                if (tmpFrameBitmap != null) {
                	double w = tmpFrameBitmap.getWidth();
                	double h = tmpFrameBitmap.getHeight();
                	if (w > 1000) {
        				tmpFrameBitmap = Bitmap.createScaledBitmap(tmpFrameBitmap, mCanvasWidth, mCanvasHeight, true);
                		w = tmpFrameBitmap.getWidth();
                		h = tmpFrameBitmap.getHeight();
                	}
                	final double ratio = w / h;
                	// The local index is (serverNr - 1) * 32 + cam, so server 2 camera 5 gives 37;
                	// it is compared with the current camera's index.
                	if (tmpFrameBitmap != null && bMultiFrameView == false && ((serverNr - 1) * 32 + cam == CMS.pCMS.getLocalIndexForCurCam())) {
                		//dopasuj wysokosc i szerokosc
        				final int s_ind = CMSView.this.screenIndexForCamera[serverNr - 1][cam] - 1;
        				int wt, ht;
        				
        				// Aspect 2 fills the width and centres vertically: on an 800 by 480 canvas
        				// a 640 by 360 frame (ratio 1.78) becomes 800 by 450 with a margin of 15.
        				// Aspect 3 fills the height: a 360 by 640 frame becomes 270 by 480 with a
        				// margin of 265.
        				switch (CMS.pCMS.getAspectForCamera(s_ind + 1)) {
        				case 1: //bez dodatkowych obliczen
        					mFrameBitmap = Bitmap.createScaledBitmap(tmpFrameBitmap, mCanvasWidth, mCanvasHeight, true);
        					break;
        				case 2: //szeroki
        					wt = mCanvasWidth;
        					ht = (int)(mCanvasWidth / ratio);
        					ht = (ht > mCanvasHeight) ? mCanvasHeight : ht;
        					mFrameBitmap = Bitmap.createScaledBitmap(tmpFrameBitmap, wt, ht, true);
        					m_frame_margin_y = (mCanvasHeight - ht)/2;
        					break;
        				case 3: //wysoki
        					ht = mCanvasHeight;
        					wt = (int)(mCanvasHeight * ratio);
        					wt = (wt > mCanvasWidth) ? mCanvasWidth : wt;
        					mFrameBitmap = Bitmap.createScaledBitmap(tmpFrameBitmap, wt, ht, true);
        					m_frame_margin_x = (mCanvasWidth - wt)/2;
        					break;
        				default://bez dodatkowych obliczen
        					mFrameBitmap = Bitmap.createScaledBitmap(tmpFrameBitmap, mCanvasWidth, mCanvasHeight, true);
        					break;
        				            					
        				}
		                // The camera name is fetched and shown only when the camera changes, not
		                // for every frame.
		                if (current_svr != serverNr - 1 || current_cam != cam) {
		                	current_svr = serverNr - 1;
		                	current_cam = cam;
		                	camera_name = CMS.pCMS.getCameraName(current_cam, current_svr);
		                	this.showCameraInfo();
		                }
                	}
	                int s_ind = CMSView.this.screenIndexForCamera[serverNr - 1][cam] - 1;
	                // A camera with no screen index (stored 0, so -1 here) uses cam - 1 as its
	                // slot; camera 0 then has none, and keeps no copy or tile.
	                if (s_ind == -1) s_ind = cam - 1;
	                // Stored as ARGB_8888 and mutable because decodeDeltaFrame writes pixels into
	                // it.
	                if (s_ind != -1) mDeltaFrameBitmap[s_ind] = tmpFrameBitmap.copy(Bitmap.Config.ARGB_8888, true);
	                //rozmiary:
	                
	                if (s_ind != -1) {
                    	// Tile size follows the grid layout drawn by doDraw. With 4 or 6 tiles,
                    	// the first slot of each page (index divisible by the size) is the large
                    	// tile. The +1 row makes tiles placed at height*y/3 meet when the height
                    	// does not divide evenly: 481 gives 161 px tiles at 0, 160 and 320.
                    	switch (MULTI_VIEW_CAM) {
                    	case 4: 
	                		if (s_ind % 4 == 0) {
	                    		Bitmap tbmp = Bitmap.createScaledBitmap(tmpFrameBitmap, mCanvasWidth*2/3, mCanvasHeight, true);
	                    		if (tbmp != null) mMultiBitmap[s_ind] = tbmp;
		                	}
		                	else {
		                		Bitmap tbmp = Bitmap.createScaledBitmap(tmpFrameBitmap, mCanvasWidth /3, mCanvasHeight / 3 + 1, true);
	                    		if (tbmp != null) mMultiBitmap[s_ind] = tbmp;
		                	}
                    		break; //4 kamery rozmiar 2/3, 1/3
                    	case 6: 
	                		if (s_ind % 6 == 0) {
	                    		Bitmap tbmp = Bitmap.createScaledBitmap(tmpFrameBitmap, mCanvasWidth*2/3, mCanvasHeight*2/3 + 1, true);
	                    		if (tbmp != null) mMultiBitmap[s_ind] = tbmp;
		                	}
		                	else {
		                		Bitmap tbmp = Bitmap.createScaledBitmap(tmpFrameBitmap, mCanvasWidth /3, mCanvasHeight / 3 + 1, true);
	                    		if (tbmp != null) mMultiBitmap[s_ind] = tbmp;
		                	}
    
                    		break; //6 kamer rozmiar pierwsza 2/3,2/3   reszta 1/3, 1/3
                    	case 9: //9 kamer
		            		Bitmap tbmp = Bitmap.createScaledBitmap(tmpFrameBitmap, mCanvasWidth /3, mCanvasHeight / 3 + 1, true);
                    		if (tbmp != null) mMultiBitmap[s_ind] = tbmp;
                    		break;
                    	case 12: //12 kamer
		            		tbmp = Bitmap.createScaledBitmap(tmpFrameBitmap, mCanvasWidth /4, mCanvasHeight / 3 + 1, true);
                    		if (tbmp != null) mMultiBitmap[s_ind] = tbmp;
                    		break;
                    	case 16: //16 kamer
		            		tbmp = Bitmap.createScaledBitmap(tmpFrameBitmap, mCanvasWidth /4, mCanvasHeight / 4 + 1, true);
                    		if (tbmp != null) mMultiBitmap[s_ind] = tbmp;
                    		break;
                    	// Any other grid size keeps an 80 by 50 thumbnail.
                    	default:
			             	tbmp = Bitmap.createScaledBitmap(tmpFrameBitmap, 80, 50, true);
	                    	if (tbmp != null) 
	                    		mMultiBitmap[s_ind] = tbmp;
	                	}
	                }
                }
                
            } catch (Throwable t) {
            }
        }
        
        /**
         * Patches a delta frame into the camera's last whole picture, which a key frame must
         * already have filled for the slot. Bytes 0-1 hold a 16-bit little-endian count N, and
         * bytes from 2 hold one bit per 8x8 block of the whole picture in raster order, lowest bit
         * first. The JPEG of changed blocks starts at 3 + N/8, so N 1200 puts it at 153.
         */
        public void decodeDeltaFrame(MessageFrame frame, int cam, int serverNr) {
        	// In the single view, frames of other cameras are dropped without being counted.
        	if (bMultiFrameView == true || ((serverNr - 1) * 32 + cam == CMS.pCMS.getLocalIndexForCurCam())) {
	        	mCountFrame++;
	        	int numOfFields = 0;
	            numOfFields |= frame.img[0] & 0xFF;
	            numOfFields |= (frame.img[1] & 0xFF) << 8;
	            int deltaOffset = 3 + (numOfFields >> 3);
	            final int s_ind = CMSView.this.screenIndexForCamera[serverNr - 1][cam] - 1;
	            try {
	                Bitmap tmpDeltaFrameBitmap = BitmapFactory.decodeByteArray(frame.img, deltaOffset, frame.img.length - deltaOffset);
	                if (tmpDeltaFrameBitmap != null && mDeltaFrameBitmap[s_ind] != null) {
	                	double w, h,ratio;
	            	    int nSrcFieldsX = tmpDeltaFrameBitmap.getWidth() / 8;
	            	    int nDstFieldsX = mDeltaFrameBitmap[s_ind].getWidth() / 8;
	            	    int nDstFieldsY = (mDeltaFrameBitmap[s_ind].getHeight() + 7) / 8;
	            	    // The JPEG packs only the changed blocks, nSrcFieldsX to a row. The walk
	            	    // covers every block of the whole picture and, for each set bit, copies
	            	    // the next packed block into place. With a 16 px wide source (2 blocks a
	            	    // row), the third changed block is read from (0, 8).
	            	    int nSrcField = 0;
	            	    int nDstField = 0;
	            	    // One 8x8 block of pixels, with a row stride of 8.
	            	    int[] field = new int[64];
	            	    //przepisz zmienione bloki 8x8 do pelnej klatki
	            	    for (int y = 0; y < nDstFieldsY; y++) {
	                        for (int x = 0; x < nDstFieldsX; x++) {
	                            // Reads bit nDstField % 8 of byte 2 + nDstField / 8; block 10 is
	                            // bit 2 of byte 3.
	                            if ((frame.img[2 + (nDstField >> 3)] & (1 << (nDstField & 0x07))) != 0) {
	                                tmpDeltaFrameBitmap.getPixels(field, 0, 8, (nSrcField % nSrcFieldsX) * 8, (nSrcField / nSrcFieldsX) * 8, 8, 8);
	                                mDeltaFrameBitmap[s_ind].setPixels(field, 0, 8, x * 8, y * 8, 8, 8);
	                                // The packed index advances only on copied blocks, while
	                                // nDstField advances on every block.
	                                nSrcField++;
	                            }
	                            nDstField++;
	                        }
	                    }
	                	// The full-screen picture and the name follow only the one camera of the single view.
	                	if (bMultiFrameView == false) {
	                	// Same aspect fitting as in decodeKeyFrame, applied to the patched
	                	// picture.
	                	w = mDeltaFrameBitmap[s_ind].getWidth();
	                	h = mDeltaFrameBitmap[s_ind].getHeight();
	                	ratio = w / h;
	                	int wt, ht;
	                	switch (CMS.pCMS.getAspectForCamera(s_ind + 1)) {
	                	case 1: //bez dodatkowych obliczen
	                		mFrameBitmap = Bitmap.createScaledBitmap(mDeltaFrameBitmap[s_ind], mCanvasWidth, mCanvasHeight, true);
	                		break;
	                	case 2: //szeroki
	                		wt = mCanvasWidth;
	                		ht = (int)(mCanvasWidth / ratio);
	                		ht = (ht > mCanvasHeight) ? mCanvasHeight : ht;
	                		mFrameBitmap = Bitmap.createScaledBitmap(mDeltaFrameBitmap[s_ind], wt, ht, true);
	                		m_frame_margin_y = (mCanvasHeight - ht)/2;
	                		break;
	                	case 3: //wysoki
	                		ht = mCanvasHeight;
	                		wt = (int)(mCanvasHeight * ratio);
	                		wt = (wt > mCanvasWidth) ? mCanvasWidth : wt;
	                		mFrameBitmap = Bitmap.createScaledBitmap(mDeltaFrameBitmap[s_ind], wt, ht, true);
	                		m_frame_margin_x = (mCanvasWidth - wt)/2;
	                		break;
	                	default://bez dodatkowych obliczen
	                		mFrameBitmap = Bitmap.createScaledBitmap(mDeltaFrameBitmap[s_ind], mCanvasWidth, mCanvasHeight, true);
	                		break;
	                	}
		                if (current_svr != serverNr - 1 || current_cam != cam) {
		                	this.current_svr = serverNr - 1;
		                	this.current_cam = cam;
		                	camera_name = CMS.pCMS.getCameraName(current_cam, current_svr);
		                	this.showCameraInfo();
		                }
	                	}
			            // The tile refresh uses the same sizes as decodeKeyFrame; each case
			            // returns at once.
			            if (s_ind != -1 && mDeltaFrameBitmap[s_ind] != null) {
	                    	switch (MULTI_VIEW_CAM) {
	                    	case 4: //4 kamery, rozmiar 2/3 dla pierwszej kamery
	                    		if (s_ind % 4 == 0) {
			                		Bitmap tbmp = Bitmap.createScaledBitmap(mDeltaFrameBitmap[s_ind], this.mCanvasWidth*2/3, mCanvasHeight, true);
			                		if (tbmp != null) mMultiBitmap[s_ind] = tbmp;
			                	}
			                	else {
			                		Bitmap tbmp = Bitmap.createScaledBitmap(mDeltaFrameBitmap[s_ind], this.mCanvasWidth /3, mCanvasHeight / 3 + 1, true);
			                		if (tbmp != null) mMultiBitmap[s_ind] = tbmp;
			                	}
			                	return;
	                    	case 6: //6 kamer, rozmiar pierwsza 2/3(2/3),reszta 1/3(1/3)
	                    		if (s_ind % 6 == 0) {
			                		Bitmap tbmp = Bitmap.createScaledBitmap(mDeltaFrameBitmap[s_ind], this.mCanvasWidth*2/3, mCanvasHeight*2/3 + 1, true);
		                    		if (tbmp != null) mMultiBitmap[s_ind] = tbmp;
			                	}
			                	else {
			                		Bitmap tbmp = Bitmap.createScaledBitmap(mDeltaFrameBitmap[s_ind], this.mCanvasWidth /3, mCanvasHeight / 3 + 1, true);
		                    		if (tbmp != null) mMultiBitmap[s_ind] = tbmp;
			                	}
			                	return;
	                    	case 9: //9 kamer rozmiar 1/3
	                    		Bitmap tbmp = Bitmap.createScaledBitmap(mDeltaFrameBitmap[s_ind], this.mCanvasWidth /3, mCanvasHeight / 3 + 1, true);
	                    		if (tbmp != null) mMultiBitmap[s_ind] = tbmp;
			                	return;
	                    	case 12: //12 kamer
	                    		tbmp = Bitmap.createScaledBitmap(mDeltaFrameBitmap[s_ind], this.mCanvasWidth /4, mCanvasHeight / 3 + 1, true);
	                    		if (tbmp != null) mMultiBitmap[s_ind] = tbmp;
			                	return;
	                    	case 16: //16 kamer
	                    		tbmp = Bitmap.createScaledBitmap(mDeltaFrameBitmap[s_ind], this.mCanvasWidth /4, mCanvasHeight / 4 + 1, true);
	                    		if (tbmp != null) mMultiBitmap[s_ind] = tbmp;
			                	return;
	                	}
	                	}
	                }
	            } catch (Throwable e) {
	            }
        	}
        } 
        
        //wypisuje nazwe kamery
        public void showCameraInfo() {
            CMSView.this.show_camera_name = true;
            CMSView.this.show_ptz_info = false;
            if (CMSView.this.mTimerForCameraName != null) {
            	CMSView.this.mTimerForCameraName.cancel();
            }
				CMSView.this.mTimerForCameraName = new Timer();
            CMSView.this.mTimerForCameraName.schedule(new TextTimer(), 2000, 2000);
        }

        /**
         * Draws the on-screen controls: a bottom row of BUTTON_COUNT rounded buttons, then, for a
         * PTZ camera, four arrows and a plus and minus. It adds the move-on-camera button while
         * its countdown runs, and a digital zoom pad for other cameras. Each drawn control records
         * its hit rectangle. In archive playback only the archive row is drawn.
         */
        public void drawMenuButton (Canvas canvas, int pushButton) {
        	
        	if (CMS.pCMS.isArchivActiv() == false) {
	    		int x = 10;
	        	int y = this.mCanvasHeight - BUTTON_HEIGHT - 10;
	        	// The buttons share the width with 10 px gaps: 710 px gives (700 / 7) - 10 = 90 px
	        	// per button, at x 10, 110, 210 and so on.
	        	int width = (this.mCanvasWidth-10) / BUTTON_COUNT - 10;
	        	int height = BUTTON_HEIGHT;
	        	int i = 0;
	        	
	        	Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
	        	p.setColor(0xff222222);
	        	p.setTextSize(12);
	        	
	        	int xx;
	        	String msg;
	        	float[] charLengths = new float[256];
	        	for (int k=0;k<BUTTON_COUNT;k++) {
	        		  // Slot 5 is left blank, but keeps its space, when the stream codec is DJPEG.
	        		  if (! (k == 5 && CMS.pCMS.getCurrentConCodec() == CMS_Settings.CODEC_DJPEG)) {
                          if (k != pushButton) {
	        			mButtons[0].setBounds(x, y, x+width, y+height);
	        			mButtons[0].draw(canvas);
                          }
                          else {
		        			mButtons[1].setBounds(x, y, x+width, y+height);
		        			mButtons[1].draw(canvas);
                          }
                          // Full labels are used above 50 px per button, short ones otherwise.
                          if (width > 50) { //uzywaj dlugich
                              switch (k) {
                              case 0: msg = (String) CMS.pCMS.getText(R.string.connect); break;
                              case 1: msg = (String) CMS.pCMS.getText(R.string.camera); break;
                              case 2: msg = (String) CMS.pCMS.getText(R.string.inout); break;
                              case 3: msg = (String) CMS.pCMS.getText(R.string.settings); break;
                              case 4: msg = (String) CMS.pCMS.getText(R.string.snapshot); break;
                              case 5: msg = (String) CMS.pCMS.getText(R.string.play); break;
                              case 6: msg = (String) CMS.pCMS.getText(R.string.about_title); break;
                              default: msg = ""; break;
                              }
                          }
                          else { //uzywaj krotkich
                              switch (k) {
                              case 0: msg = (String) CMS.pCMS.getText(R.string.connect_abr); break;
                              case 1: msg = (String) CMS.pCMS.getText(R.string.camera_abr); break;
                              case 2: msg = (String) CMS.pCMS.getText(R.string.inout_abr); break;
                              case 3: msg = (String) CMS.pCMS.getText(R.string.settings_abr); break;
                              case 4: msg = (String) CMS.pCMS.getText(R.string.snapshot_abr); break;
                              case 5: msg = (String) CMS.pCMS.getText(R.string.play_abr); break;
                              case 6: msg = (String) CMS.pCMS.getText(R.string.about_title_abr); break;
                              default: msg = ""; break;
                              }
                          }
                          int cc = p.getTextWidths(msg, charLengths);
                          float textWidth = 0;
                          for (i=0;i<cc;i++) 
                        	  textWidth+=charLengths[i];
                          // Centres the label: a 90 px button at x 110 with a 40 px label starts
                          // the text at 45 + 110 - 20 = 135.
                          xx = (int)((width /2) + x - textWidth / 2);
                          canvas.drawText(msg, xx, y+20, p);
                          x = x+width+10;
                          
	        		 }
	        		else { 
	        			x = x+width+10;
	        		}
	        	}
	        	
	        	// Each shape is drawn twice, dark at a 2 px offset as a shadow and then light on
	        	// top; the stroke width of 5 applies to all of them.
	        	if (CMS.pCMS.isPTZCamera(current_cam, current_svr) == true) {
		        	x = 10;
		        	y = this.mCanvasHeight/2;
		        	p.setStrokeWidth(5);
		        	drawArrow(0, 12, y+2,p, canvas);		      
		        	p.setColor(0xFFBBBBBB);
		        	drawArrow(0, x, y,p, canvas);
		        	// Hit areas are larger than the drawn shapes: the left arrow answers in a 100
		        	// px tall band from the left edge to 90 px.
		        	m_ButtonSurface[BTN_LEFT].top = y - 50;
		        	m_ButtonSurface[BTN_LEFT].left = 0;
		        	m_ButtonSurface[BTN_LEFT].bottom = y + 50;
		        	m_ButtonSurface[BTN_LEFT].right = x+80;		        	
		        	x = this.mCanvasWidth - 10;
		        	p.setColor(0xFF222222);
		        	drawArrow(1, (x+2), (y+2),p, canvas);
		        	p.setColor(0xFFBBBBBB);
		        	drawArrow(1, x, y,p, canvas);		
		        	m_ButtonSurface[BTN_RIGHT].top = y - 50;
		        	m_ButtonSurface[BTN_RIGHT].left = x-80;
		        	m_ButtonSurface[BTN_RIGHT].bottom = y + 50;
		        	m_ButtonSurface[BTN_RIGHT].right = x+10;
		            		
		        	x = this.mCanvasWidth / 2;
		        	y = 10;
		        	p.setColor(0xFF222222);
		        	drawArrow(2,(x+2),12, p, canvas);
		        	p.setColor(0xFFBBBBBB);
		        	drawArrow(2,x,y, p, canvas);
		        	m_ButtonSurface[BTN_UP].top = 0;
		        	m_ButtonSurface[BTN_UP].left = x-40;
		        	m_ButtonSurface[BTN_UP].bottom = 90;
		        	m_ButtonSurface[BTN_UP].right = x+40;	
		            		
		        	x = this.mCanvasWidth / 2;
		        	y = this.mCanvasHeight - 30 - BUTTON_HEIGHT;
		        	p.setColor(0xFF222222);
		        	drawArrow(3, x+2,(y+2),p, canvas);
		        	p.setColor(0xFFBBBBBB);
		        	drawArrow(3, x,y,p, canvas);
		        	m_ButtonSurface[BTN_DOWN].top = y - 80;
		        	m_ButtonSurface[BTN_DOWN].left = x-40;
		        	m_ButtonSurface[BTN_DOWN].bottom = y + 10;
		        	m_ButtonSurface[BTN_DOWN].right = x+40;
		            		
		        	x = this.mCanvasWidth - 80;
		        	y = 10;
		        	p.setColor(0xFF222222);
		        	drawArrow(4, x+2, 12, p, canvas);
		        	p.setColor(0xFFBBBBBB);
		        	drawArrow(4, x, y, p, canvas);
		        	m_ButtonSurface[BTN_PLUS].top = 0;
		        	m_ButtonSurface[BTN_PLUS].left = x-40;
		        	m_ButtonSurface[BTN_PLUS].bottom = 90;
		        	m_ButtonSurface[BTN_PLUS].right = x+40;	
		            		
		        	x = this.mCanvasWidth - 80;
		        	y = this.mCanvasHeight - 70 - BUTTON_HEIGHT;
		        	p.setColor(0xFF222222);
		        	drawArrow(5, x+2, (y+2), p, canvas);
		        	p.setColor(0xFFBBBBBB);
		        	drawArrow(5, x, y, p, canvas);
		        	m_ButtonSurface[BTN_MINUS].top = y - 20;
		        	m_ButtonSurface[BTN_MINUS].left = x-20;
		        	m_ButtonSurface[BTN_MINUS].bottom = y + 40;
		        	m_ButtonSurface[BTN_MINUS].right = x + 50;	
		            	
		        	p.setColor(0xFF222222);
	        	}
	        	// While its countdown runs, the move-on-camera button sits at ZOOM_BUTTON_Y,
	        	// labelled with the text and the camera value.
	        	if (CMSView.this.CameraWithMoveInfoTime > 0) {
	        		x = 10;
	        		y = ZOOM_BUTTON_Y;
		        	mButtons[0].setBounds(x, y, x+width, y+height);
		        	mButtons[0].draw(canvas);
		        	

					m_ButtonSurface[BTN_MOVE_INFO].top = y;
					m_ButtonSurface[BTN_MOVE_INFO].left = 0;
					m_ButtonSurface[BTN_MOVE_INFO].bottom = y+height;
					m_ButtonSurface[BTN_MOVE_INFO].right = x+width;

		        	msg = (String) CMS.pCMS.getText(R.string.moveOnCam) + CMSView.this.currentCameraWithMove;
		            int cc = p.getTextWidths(msg, charLengths);
		            float textWidth = 0;
		            for (i=0;i<cc;i++) 
		          	  textWidth+=charLengths[i];
		            xx = (int)((width /2) + x - textWidth / 2);
		            canvas.drawText(msg, xx, y+20, p);
	        	}
	        	
	        	// Non-PTZ cameras with a picture get a vertical zoom pad on the right: a third of
	        	// a button wide, two fifths of the height, and centred. Its upper half is hit
	        	// rectangle 0 (plus, ZoomIn) and its lower half rectangle 1 (minus); both reach 10
	        	// px further left than drawn.
	        	if (CMS.pCMS.isPTZCamera(current_cam, current_svr) == false && mFrameBitmap != null) {
	        		width = width / 3;
	        		x = this.mCanvasWidth - 10 - width;
	        		y = (this.mCanvasHeight/2 - this.mCanvasHeight/5);
	        		height = (mCanvasHeight/5*2);
	        		
	        		mButtons[0].setBounds(x, y, x+width, y+height);
		        	mButtons[0].draw(canvas);
		        	
		        	m_ButtonSurface[0].top = y;
		        	m_ButtonSurface[0].left = x-10;
		        	m_ButtonSurface[0].bottom = height/2 + y;
		        	m_ButtonSurface[0].right = x+width;
		        	m_ButtonSurface[1].top = height/2 + y;
		        	m_ButtonSurface[1].left = x-10;
		        	m_ButtonSurface[1].bottom = y+height;
		        	m_ButtonSurface[1].right = x+width;
		        	p.setTextSize(30);
		        	canvas.drawText("+", x+width/2-8,y+30,p);
		        	canvas.drawText("-", x+width/2-5,y+height-10,p);
	        	}
        	}
        	else { //archive buttons
        		
        		// The archive row uses the same spacing as the live row, with red labels; slots 4
        		// and 5 are left blank but still spaced.
        		int x = 10;
	        	int height = 30;
	        	int y = this.mCanvasHeight - height - 10;
	        	int width = (this.mCanvasWidth-10) / BUTTON_COUNT - 10;
	        	
	        	Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
	        	p.setColor(0xffff2222);
	        	p.setTextSize(12);
	        	
	        	String msg;
	        	float[] charLengths = new float[256];
	        	for (int k=0;k<BUTTON_COUNT;k++) {
                    switch (k) {
                    case 0: msg = (String) CMS.pCMS.getText(R.string.rev); break;
                    case 1: msg = (String) CMS.pCMS.getText(R.string.play); break;
                    case 2: msg = (String) CMS.pCMS.getText(R.string.stop); break;
                    case 3: msg = (String) CMS.pCMS.getText(R.string.set); break;
                    case 6: msg = (String) CMS.pCMS.getText(R.string.exit); break;
                    default: msg = ""; break;
                    }
                    if (! msg.equals("")) {
                        if (k != pushButton) {
                        	mButtons[0].setBounds(x, y, x + width, y + height);
                            mButtons[0].draw(canvas);
                        }
                        else {
                        	mButtons[1].setBounds(x, y, x + width, y + height);
                            mButtons[1].draw(canvas);
                        }

                        int cc = p.getTextWidths(msg, charLengths);
                        float textWidth = 0;
                        for (int i=0; i<cc; i++) {
                            textWidth += charLengths[i];
                        }
                        int xx = (int) ((width / 2) + x - textWidth / 2);
                        canvas.drawText(msg, xx, y + 20, p);
                    }
                    x = x + width + 10;
	        	}
        	}
        	// The pressed highlight lasts only until the next call.
        	m_pushButton = -1;
        }
        
        /**
         * Read by run at the top of every pass.
         */
        public void setRunning(boolean b) {
        	mRun = b;
        }
        
        public void clearMultiBitmap() {
         	for (int i=0;i<mMultiBitmap.length;i++) mMultiBitmap[i] = null;
        }
        
        /**
         * Reads the grid size from CMS.pCMS, empties every tile, and fills the slots of page 0
         * with placeholders sized like decoder tiles. Later pages stay null, and doDraw uses the
         * placeholders for them. A zero canvas size makes createScaledBitmap throw; the exception
         * is dropped, and the tiles stay empty.
         */
        public void loadBackgroundImage() {
          // MULTI_VIEW_CAM is static, so this write also changes the grid size the touch code
          // sees.
          CMSView.MULTI_VIEW_CAM = CMS.pCMS.getMultiViewCamCount();
          this.clearMultiBitmap();
          
         	try {
	        	switch (MULTI_VIEW_CAM) {
	        	case 4: //4 kamery, rozmiar 2/3 dla pierwszej kamery
	                CMSView.this.mBackgroundImage2 = Bitmap.createScaledBitmap(CMSView.mBackgroundImage, mCanvasWidth*2/3, mCanvasHeight, true);
	                CMSView.this.mBackgroundImage3 = Bitmap.createScaledBitmap(CMSView.mBackgroundImage, mCanvasWidth /3, mCanvasHeight / 3 + 1, true);
	                // With 4 tiles, slot 0 gets the large placeholder and slots 1 to 3 the small
	                // one.
	                this.mMultiBitmap[0] = CMSView.this.mBackgroundImage2;
	                for (int i=1;i<4;i++) {
	                	this.mMultiBitmap[i] = CMSView.this.mBackgroundImage3;
	                }
	        		break;
	        	case 6: //6 kamer, rozmiar 2/3 dla pierwszej kamery
	                CMSView.this.mBackgroundImage2 = Bitmap.createScaledBitmap(CMSView.mBackgroundImage, mCanvasWidth*2/3, mCanvasHeight*2/3 + 1, true);
	                CMSView.this.mBackgroundImage3 = Bitmap.createScaledBitmap(CMSView.mBackgroundImage, mCanvasWidth /3, mCanvasHeight / 3 + 1, true);
	                this.mMultiBitmap[0] = CMSView.this.mBackgroundImage2;
	                for (int i=1;i<6;i++) {
	                	this.mMultiBitmap[i] = CMSView.this.mBackgroundImage3;
	                }
	        		break;
	        	case 9: //9 kamer, rozmiar 1/3
	                CMSView.this.mBackgroundImage2 = Bitmap.createScaledBitmap(CMSView.mBackgroundImage, mCanvasWidth /3, mCanvasHeight / 3 + 1, true);
	                for (int i=0;i<9;i++) {
	                	this.mMultiBitmap[i] = CMSView.this.mBackgroundImage2;
	                }
	        		break;
	        	case 12: //12 kamer, szerokosc 1/4, wysokosc 1/3
	                CMSView.this.mBackgroundImage2 = Bitmap.createScaledBitmap(CMSView.mBackgroundImage, mCanvasWidth /4, mCanvasHeight / 3 + 1, true);
	                for (int i=0;i<12;i++) {
	                	this.mMultiBitmap[i] = CMSView.this.mBackgroundImage2;
	                }
	        		break;
	        	case 16: //16 kamer, rozmiar 1/4
	                CMSView.this.mBackgroundImage2 = Bitmap.createScaledBitmap(CMSView.mBackgroundImage, mCanvasWidth /4, mCanvasHeight / 4 + 1, true);
	                for (int i=0;i<16;i++) {
	                	this.mMultiBitmap[i] = CMSView.this.mBackgroundImage2;
	                }
	        		break;
	        	default: 
	                CMSView.this.mBackgroundImage2 = Bitmap.createScaledBitmap(CMSView.mBackgroundImage, mCanvasWidth /4, mCanvasHeight / 3 + 1, true);
	        		break;
	        	}
	        	

         	} catch (Exception e) {
         		
         	}
           // Records the grid size these placeholders were built for.
           CMSView.this.prev_multi_view_cam = CMSView.MULTI_VIEW_CAM;
        }
        
        
        /**
         * Saves the single-view picture as a quality-100 JPEG in the CMS_mobile folder of external
         * storage, asks the media scanner to index it, and shows the name in a dialog. The name is
         * the given milliseconds formatted by java.sql.Time with the colons replaced, so 14:03:09
         * becomes cms_14_03_09.jpg. Nothing happens before the first picture, and write errors are
         * only printed.
         */
        private void catchFoto(long time){
        	if (mFrameBitmap != null) {
        		Time czas = new Time(time);
        		String czas_str = "_" + czas.toString();
        		czas_str=czas_str.replaceAll(":", "_");
	        	try {
	        		File root = Environment.getExternalStorageDirectory();
	        		File uadDir = new File(root.getAbsolutePath() + "/CMS_mobile");
	        		// mkdir returns false, with no other effect, when the folder already exists.
	        		uadDir.mkdir();
	        		this.filename = root + "/CMS_mobile/cms"+czas_str+".jpg";
	        		BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(filename));
	        		this.mFrameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
	        		stream.flush();
	        		stream.close();

	        		// The client connects in its instance initializer, scans the file once
	        		// connected, and disconnects when the scan completes.
	        		new MediaScannerConnection.MediaScannerConnectionClient() {
	    				private MediaScannerConnection msc = null; {
	    					msc = new MediaScannerConnection(CMSView.this.getContext(), this);
	    					msc.connect();
	    				}
	    				public void onMediaScannerConnected() {
	    					msc.scanFile(filename, null);
	    				}
	    				public void onScanCompleted(String path, Uri uri) {
	    					msc.disconnect();
	    				} };
	        		
		            new AlertDialog.Builder(CMSView.this.getContext())
				        .setMessage("save picture as: cms"+czas_str)
				        .setNeutralButton("OK", null)
				        .show();
	        	} catch (FileNotFoundException e) {
	        		e.printStackTrace();
	        	} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        	
        }

        
        /**
         * Returns a new 80 by 50 thumbnail of the slot's tile, or of the background when the slot
         * is empty; index must be 0 to 159.
         */
        public Bitmap getMultiViewBitmap(int index) {
        	Bitmap bm;
        	if (this.mMultiBitmap != null) {
        		if (this.mMultiBitmap[index] != null)
        			bm = Bitmap.createScaledBitmap(this.mMultiBitmap[index], 80, 50, true);
        		else bm = Bitmap.createScaledBitmap(mBackgroundImage, 80, 50, true);
        	}
        	else
        		bm = Bitmap.createScaledBitmap(mBackgroundImage, 80, 50, true);
        	return bm;
        }
        
        /**
         * Paints one frame, background first. In the grid, the current page's tiles are drawn at
         * their layout positions, with placeholders for empty slots, and a red frame marks
         * mvFrameForSelect; the method then returns without overlays. In the single view, the
         * picture is placed by aspect, and buttons, name and time, rates, the recording dot, the
         * typed entry, the archive time and the zoom map are drawn over it.
         */
        private void doDraw(Canvas canvas) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            //рисуем фон VideoWindow
            canvas.drawBitmap(mBackgroundImage, 0, 0, null);        	
        	if (bMultiFrameView == true) {
        		p.setColor(0xffff0000);
        		int x1 = 0, y1 = 0, x2 = 0, y2 = 0;
            	switch (MULTI_VIEW_CAM) {
            	case 4:
            		for (int pp=0;pp<4;pp++) {
				        // The slot is page * size + tile. For 4 tiles, the large tile 0 is at the
				        // left and tiles 1 to 3 are stacked in the right third.
				        if (mMultiBitmap[mMultiVZestaw * MULTI_VIEW_CAM + pp] != null) {
				        	switch (pp) {
				        	case 0:
				        		canvas.drawBitmap(mMultiBitmap[mMultiVZestaw * MULTI_VIEW_CAM + pp], 0, 0, null);
				        		break;
				        	case 1:
						        canvas.drawBitmap(mMultiBitmap[mMultiVZestaw * MULTI_VIEW_CAM + pp], this.mCanvasWidth * 2 / 3, 0, null);
				        		break;
				        	case 2:
						        canvas.drawBitmap(mMultiBitmap[mMultiVZestaw * MULTI_VIEW_CAM + pp], this.mCanvasWidth * 2/3, this.mCanvasHeight / 3, null);
				        		break;
				        	case 3:
						        canvas.drawBitmap(mMultiBitmap[mMultiVZestaw * MULTI_VIEW_CAM + pp], this.mCanvasWidth * 2/3, this.mCanvasHeight * 2 / 3, null);
				        		break;
				        	}
				        		
				        }
				        else {//obrazek domyslny
				        	switch (pp) {
				        	case 0:
				        		canvas.drawBitmap(mBackgroundImage2, 0, 0, null);
				        		break;
				        	case 1:
						        canvas.drawBitmap(mBackgroundImage3, this.mCanvasWidth * 2 / 3, 0, null);
				        		break;
				        	case 2:
						        canvas.drawBitmap(mBackgroundImage3, this.mCanvasWidth * 2/3, this.mCanvasHeight / 3, null);
				        		break;
				        	case 3:
						        canvas.drawBitmap(mBackgroundImage3, this.mCanvasWidth * 2/3, this.mCanvasHeight * 2 / 3, null);
				        		break;
				        	}
				        }
            		}
            		// Red selection frame around tile mvFrameForSelect, using the same layout as
            		// the tiles.
            		switch (mvFrameForSelect) {
            		case 0: x1 = 0; y1 = 0; x2 = x1 + mCanvasWidth * 2 / 3; y2 = y1 + mCanvasHeight; break;
            		case 1: x1 = mCanvasWidth * 2 / 3; y1 = 0; x2 = x1 + mCanvasWidth /3; y2 = y1 + mCanvasHeight/3; break;
            		case 2: x1 = mCanvasWidth * 2 / 3; y1 = mCanvasHeight / 3; x2 = x1 + mCanvasWidth /3; y2 = y1 + mCanvasHeight/3; break;
            		case 3: x1 = mCanvasWidth * 2 / 3; y1 = mCanvasHeight * 2 / 3; x2 = x1 + mCanvasWidth /3; y2 = y1 + mCanvasHeight/3; break;
            		}
                	break;
            	case 6: //6 kamer
            		for (int pp=0;pp<6;pp++) {
				        // Layout for 6 tiles: the large tile 0 at top left, tiles 1 and 2 down the
				        // right third, and tiles 3 to 5 along the bottom third.
				        if (mMultiBitmap[mMultiVZestaw * MULTI_VIEW_CAM + pp] != null) {
				        	switch (pp) {
				        	case 0:
				        		canvas.drawBitmap(mMultiBitmap[mMultiVZestaw * MULTI_VIEW_CAM + pp], 0, 0, null);
				        		break;
				        	case 1:
						        canvas.drawBitmap(mMultiBitmap[mMultiVZestaw * MULTI_VIEW_CAM + pp], this.mCanvasWidth * 2 / 3, 0, null);
				        		break;
				        	case 2:
						        canvas.drawBitmap(mMultiBitmap[mMultiVZestaw * MULTI_VIEW_CAM + pp], this.mCanvasWidth * 2/3, this.mCanvasHeight / 3, null);
				        		break;
				        	case 3:
						        canvas.drawBitmap(mMultiBitmap[mMultiVZestaw * MULTI_VIEW_CAM + pp], 0, this.mCanvasHeight * 2 / 3, null);
				        		break;
				        	case 4:
						        canvas.drawBitmap(mMultiBitmap[mMultiVZestaw * MULTI_VIEW_CAM + pp], this.mCanvasWidth / 3, this.mCanvasHeight * 2/3, null);
				        		break;
				        	case 5:
						        canvas.drawBitmap(mMultiBitmap[mMultiVZestaw * MULTI_VIEW_CAM + pp], this.mCanvasWidth * 2/3, this.mCanvasHeight * 2 / 3, null);
				        		break;
				        	}
				        		
				        }
				        else {//obrazek domyslny
				        	switch (pp) {
				        	case 0:
				        		canvas.drawBitmap(mBackgroundImage2, 0, 0, null);
				        		break;
				        	case 1:
						        canvas.drawBitmap(mBackgroundImage3, this.mCanvasWidth * 2 / 3, 0, null);
				        		break;
				        	case 2:
						        canvas.drawBitmap(mBackgroundImage3, this.mCanvasWidth * 2/3, this.mCanvasHeight / 3, null);
				        		break;
				        	case 3:
						        canvas.drawBitmap(mBackgroundImage3, 0, this.mCanvasHeight * 2 / 3, null);
				        		break;
				        	case 4:
						        canvas.drawBitmap(mBackgroundImage3, this.mCanvasWidth / 3, this.mCanvasHeight * 2/3, null);
				        		break;
				        	case 5:
						        canvas.drawBitmap(mBackgroundImage3, this.mCanvasWidth * 2/3, this.mCanvasHeight * 2 / 3, null);
				        		break;
				        	}
				        }
            		}
            		switch (mvFrameForSelect) {
            		case 0: x1 = 0; y1 = 0; x2 = x1 + mCanvasWidth * 2 / 3; y2 = y1 + mCanvasHeight*2/3; break;
            		case 1: x1 = mCanvasWidth * 2 / 3; y1 = 0; x2 = x1 + mCanvasWidth /3; y2 = y1 + mCanvasHeight/3; break;
            		case 2: x1 = mCanvasWidth * 2 / 3; y1 = mCanvasHeight / 3; x2 = x1 + mCanvasWidth /3; y2 = y1 + mCanvasHeight/3; break;
            		case 3: x1 = 0; y1 = mCanvasHeight * 2 / 3; x2 = x1 + mCanvasWidth /3; y2 = y1 + mCanvasHeight/3; break;
            		case 4: x1 = mCanvasWidth /3; y1 = mCanvasHeight * 2 / 3; x2 = x1 + mCanvasWidth /3; y2 = y1 + mCanvasHeight/3; break;
            		case 5: x1 = mCanvasWidth * 2 / 3; y1 = mCanvasHeight * 2 / 3; x2 = x1 + mCanvasWidth /3; y2 = y1 + mCanvasHeight/3; break;
            		}
            		break;
            	case 9: //9 kamer
        			for (int y=0;y<3;y++) for (int x=0;x<3;x++) {
        		        if (mMultiBitmap[y*3+x + mMultiVZestaw * MULTI_VIEW_CAM] != null)
        		        	canvas.drawBitmap(mMultiBitmap[y*3+x + mMultiVZestaw * MULTI_VIEW_CAM], this.mCanvasWidth * x/3, this.mCanvasHeight * y / 3, null);
        		        else
        		        	canvas.drawBitmap(mBackgroundImage2, this.mCanvasWidth * x/3, this.mCanvasHeight * y / 3, null);
	        		}
        			// Tile i sits in column i % 3 and row i / 3, so tile 5 is column 2, row 1.
        			x1 = mvFrameForSelect % 3 * mCanvasWidth / 3;
        			y1 = (mvFrameForSelect / 3) * mCanvasHeight / 3;
        			x2 = x1 + mCanvasWidth /3;
        			y2 = y1 + mCanvasHeight / 3;
        			break;
            	case 12: //12 kamer
        			for (int y=0;y<3;y++) for (int x=0;x<4;x++) {
	        			if (mMultiBitmap[y*4+x + mMultiVZestaw * MULTI_VIEW_CAM] != null)
	        	        	canvas.drawBitmap(mMultiBitmap[y*4+x + mMultiVZestaw * MULTI_VIEW_CAM], this.mCanvasWidth * x/4, this.mCanvasHeight * y / 3, null);
	        	        else
	        	        	canvas.drawBitmap(mBackgroundImage2, this.mCanvasWidth * x/4, this.mCanvasHeight * y / 3, null);
        			}
        			// Four columns: tile 6 is column 2, row 1.
        			x1 = mvFrameForSelect % 4 * mCanvasWidth / 4;
        			y1 = (mvFrameForSelect / 4) * mCanvasHeight / 3;
        			x2 = x1 + mCanvasWidth /4;
        			y2 = y1 + mCanvasHeight / 3; break;
            	case 16: //16 kamer
        			for (int y=0;y<4;y++) for (int x=0;x<4;x++) {
	        			if (mMultiBitmap[y*4+x + mMultiVZestaw * MULTI_VIEW_CAM] != null)
	        	        	canvas.drawBitmap(mMultiBitmap[y*4+x + mMultiVZestaw * MULTI_VIEW_CAM], this.mCanvasWidth * x/4, this.mCanvasHeight * y / 4, null);
	        	        else
	        	        	canvas.drawBitmap(mBackgroundImage2, this.mCanvasWidth * x/4, this.mCanvasHeight * y / 4, null);
        			}
        			x1 = mvFrameForSelect % 4 * mCanvasWidth / 4;
        			y1 = (mvFrameForSelect / 4) * mCanvasHeight / 4;
        			x2 = x1 + mCanvasWidth /4;
        			y2 = y1 + mCanvasHeight / 4;
        			break;
                }
            	
                canvas.drawLine(x1, y1, x2, y1, p);
                canvas.drawLine(x2, y1, x2, y2, p);
                canvas.drawLine(x2, y2, x1, y2, p);
                canvas.drawLine(x1, y2, x1, y1, p);
                
        		canvas.restore();
        		return;
            }
            else {
            	// The black fill goes first so the bars around a letterboxed picture are black
            	// rather than background.
            	if (mFrameBitmap != null) {
                	Paint tlo = new Paint(Paint.ANTI_ALIAS_FLAG);
                	tlo.setColor(0xFF000000);
                	
                	switch (CMS.pCMS.getAspectForCurrentCamera()) {
                	case 1: canvas.drawBitmap(mFrameBitmap, 0, 0, null); break;
                	case 2: //aspect poziomy
                		canvas.drawRect(0, 0, this.mCanvasWidth, this.mCanvasHeight, tlo);
                		canvas.drawBitmap(mFrameBitmap, 0, CMSView.this.m_frame_margin_y, null);
                		break;
                	case 3: //aspect pionowy
                		canvas.drawRect(0, 0, this.mCanvasWidth, this.mCanvasHeight, tlo);
                		canvas.drawBitmap(mFrameBitmap, CMSView.this.m_frame_margin_x, 0, null);
                		break;
                	default: canvas.drawBitmap(mFrameBitmap, 0, 0, null); break;
                	}
                	// FaceDetector needs an RGB_565 bitmap, hence the copy. Each face found gets a
                	// blue square, with a side of twice the eye distance, around its midpoint.
                	if (this.faceDetector) {
		                Bitmap bc = mFrameBitmap.copy(Bitmap.Config.RGB_565, false);
		                final FaceDetector fd = new FaceDetector(bc.getWidth(), bc.getHeight(), 10); //max 10 twarzy
		                final FaceDetector.Face[] faces = new FaceDetector.Face[10];
		            	final int countFace = fd.findFaces(bc, faces);
		            	for (int i=0;i<countFace;i++) {
		            		if (faces[i] != null) {
			            		final PointF punkt = new PointF();
			            		faces[i].getMidPoint(punkt);
			            		final float dist = faces[i].eyesDistance();
			            		final Paint p2 = new Paint(Paint.ANTI_ALIAS_FLAG);
			            		p2.setColor(0xff0000ff);
			            		canvas.drawLine(punkt.x - dist, punkt.y - dist, punkt.x + dist, punkt.y - dist, p2);
			            		canvas.drawLine(punkt.x + dist, punkt.y - dist, punkt.x + dist, punkt.y + dist, p2);
			            		canvas.drawLine(punkt.x + dist, punkt.y + dist, punkt.x - dist, punkt.y + dist, p2);
			            		canvas.drawLine(punkt.x - dist, punkt.y + dist, punkt.x - dist, punkt.y - dist, p2);
		            		}
		            	}
                	}
                }
                else {
                	// Without a picture, the background is shown and the buttons are drawn
                	// whatever the countdown.
                	canvas.drawBitmap(mBackgroundImage, 0, 0, null);
                	drawMenuButton(canvas, m_pushButton);
                }
                // With a picture, the buttons are drawn while show_menu_button is positive.
                if (show_menu_button > 0) {
                	drawMenuButton(canvas, m_pushButton);
                }
	        	Paint p2 = new Paint(Paint.ANTI_ALIAS_FLAG);
	        	
	            if (show_camera_name) {
	            	p2.setColor(0xff00ff00);
	            	p2.setTextSize(20);
	            	if (camera_name != null) {
	            		canvas.drawText(camera_name, 80, 20, p2);
	            	}
	        		
	            	//WYPISZ RAZEM Z GODZINA
	            	Calendar cz = Calendar.getInstance();
	            	// Frame time shown in UTC, with month, day, minute and second zero-padded but
	            	// not the hour. A year of 2000 or earlier, such as a zero time gives, draws
	            	// nothing.
	            	cz.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
	            	
	            	cz.setTimeInMillis(CMS.pCMS.getFrameTime());
	    	        if (cz.get(Calendar.YEAR) > 2000) {
	    	        	String czas = String.valueOf(cz.get(Calendar.YEAR));
	    	        	czas += "-"; 
	    	        	if (cz.get(Calendar.MONTH)+1 < 10) czas = czas + "0";
	    	        	czas += (cz.get(Calendar.MONTH)+1) + "-"; 
	    	        	if (cz.get(Calendar.DAY_OF_MONTH) < 10) czas = czas + "0";
	    	        	czas += cz.get(Calendar.DAY_OF_MONTH)+ " " + cz.get(Calendar.HOUR_OF_DAY) + ":";
	    	        	if (cz.get(Calendar.MINUTE) < 10) czas = czas + "0";
	    	        	czas += cz.get(Calendar.MINUTE) + ":"; 
	    	        	if (cz.get(Calendar.SECOND) < 10) czas = czas + "0";
	    	        	czas += cz.get(Calendar.SECOND);
	    	        	canvas.drawText(czas, this.mCanvasWidth - 230, 20, p2);
	    	        }
	            }
	            
	            if (show_fps_info) {
	            	p2.setColor(0xff00ff00);
	            	p2.setTextSize(20);
	            	// mFPS and mTransferSpeed come from TransferTimer, for example "15.0 fps
	            	// 146.4 kB/s".
	            	String msg = String.valueOf(mFPS) + " fps" + "   " + mTransferSpeed + " kB/s";
	            	canvas.drawText(msg, this.mCanvasWidth - 180, 50, p2);
	            }
	        	// Red dot at the top right while CMS.pCMS reports the shown camera as recording.
	        	if (CMS.pCMS.getCameraRecState(current_cam, current_svr) == true) {
	        		p2.setColor(0xffff0000);
	        		canvas.drawCircle(this.mCanvasWidth - 15, 15, 6, p2);
	        	}
	        	
	        	// The pending entry is shown as its letter and number, for example "P 42", until
	        	// KeyTimer clears m_action.
	        	if (m_action != 0) {
	        		String mes = "";
	        		switch (m_action) {
	        		case CHANGE_PRESET: mes = "P"; break;
	        		case CHANGE_OUTPUT: mes = "O"; break;
	        		case CHANGE_CAMERA: mes = "C"; break;
	        		}
	        		mes = mes + " " + nPreset;
	        		Paint p3 = new Paint(Paint.ANTI_ALIAS_FLAG);
	        		p3.setColor(0xffffffff);
	        		canvas.drawRect(mWidth-63, 18, mWidth, 42, p3);
	        		p.setColor(0xffff0000);                  	                	
	        		p.setTextSize(22);
	        		canvas.drawText(mes, mWidth-60, 38, p);
	        	}
	        	
	            //jezeli archiwum to info o odtwarzaniu 
	            if (CMS.pCMS.isArchivActiv() == true) {
	            	// Archive playback position, formatted like the frame time, in red on a white
	            	// box at the top left.
	            	Paint p3 = new Paint(Paint.ANTI_ALIAS_FLAG);
	        		p3.setColor(0xffffffff);
	        		canvas.drawRect(8, 0, 230, 22, p3);
	            	p.setColor(0xffff0000);
	            	p.setTextSize(22);
	            	Calendar cz = Calendar.getInstance();
	            	cz.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
	            	cz.setTimeInMillis(CMS.pCMS.getArchPlayTime());
	            	if (cz.get(Calendar.YEAR) > 2000) {
		            	String czas = String.valueOf(cz.get(Calendar.YEAR));
		            	czas += "-"; 
		            	if (cz.get(Calendar.MONTH)+1 < 10) czas = czas + "0";
		            	czas += (cz.get(Calendar.MONTH)+1) + "-"; 
		            	if (cz.get(Calendar.DAY_OF_MONTH) < 10) czas = czas + "0";
		            	czas += cz.get(Calendar.DAY_OF_MONTH)+ " " + cz.get(Calendar.HOUR_OF_DAY) + ":";
		            	if (cz.get(Calendar.MINUTE) < 10) czas = czas + "0";
		            	czas += cz.get(Calendar.MINUTE) + ":"; 
		            	if (cz.get(Calendar.SECOND) < 10) czas = czas + "0";
		            	czas += cz.get(Calendar.SECOND);
		            	canvas.drawText(czas, 10, 20, p);
	            	}
	            }
	            
	            // Zoom map: an 80 by 60 box at the bottom right stands for the whole frame, and an
	            // inner box for the zoom window. Its values are scaled so 10000 spans the box, so
	            // x_zoom 5000 puts the inner box 40 px in.
	            ZoomWindowInfo zoom = CMS.pCMS.GetZoomWindowInfo();
	            int x1,x2,y1,y2,dy=50;
	            
	            if (zoom != null && zoom.active == true) {
	            	p2.setColor(0xffff0000);
	            	x1 = this.mCanvasWidth - 80;
	            	y1 = this.mCanvasHeight - 60 - dy;
	            	x2 = x1 + 80;
	            	y2 = y1 + 60;
	                canvas.drawLine(x1, y1, x2, y1, p2);
	                canvas.drawLine(x2, y1, x2, y2, p2);
	                canvas.drawLine(x2, y2, x1, y2, p2);
	                canvas.drawLine(x1, y2, x1, y1, p2);
	                
	                x1 += (int)(80L * zoom.x_zoom) / 10000;
	                y1 = this.mCanvasHeight - 60 - dy + (int)(60L * zoom.y_zoom)/10000;
	                x2 = x1 + (int)(80L * zoom.dx_zoom) / 10000;
	                y2 = y1 + (int)(60L * zoom.dy_zoom) / 10000;
	                canvas.drawLine(x1, y1, x2, y1, p2);
	                canvas.drawLine(x2, y1, x2, y2, p2);
	                canvas.drawLine(x2, y2, x1, y2, p2);
	                canvas.drawLine(x1, y2, x1, y1, p2);
	                
	            }
                
            }
            canvas.restore();					
		}
	}

	/**
	 * Applies the typed number for m_action. Clearing m_action afterwards stops doDraw showing the
	 * entry.
	 */
	private class KeyTimer extends TimerTask {
        /**
         * Runs once, 2500 ms after C, O or P. CHANGE_PRESET with 42 recalls dome position 42, and
         * CHANGE_CAMERA passes the number to selectCamServerNr.
         */
        public void run() {
        	if (m_action == CHANGE_PRESET) {
        		CMS.pCMS.sendPTZCmd(MessagePTZ.DOME_CMD_RECALL_POS, nPreset);
        	}
        	if (m_action == CHANGE_OUTPUT) {
        		CMS.pCMS.switchOutput(nPreset);
        	}
        	if (m_action == CHANGE_CAMERA) {
        		CMS.pCMS.selectCamServerNr(nPreset);
        	}
    		m_action = 0; nPreset = 0;
        	mTimerForKey.cancel();
        }
    }  
	
	
    /**
     * Ticks every 2 s after showCameraInfo. The first tick hides the name, the second sets
     * show_ptz_info, and the third clears it and cancels the timer, so the sequence lasts 6 s.
     */
    private class TextTimer extends TimerTask {
        public void run() {
        	if (show_camera_name) {
        		show_camera_name = false;
        	}
        	else {
        		if (show_ptz_info == false) {
        			show_ptz_info = true;
        		}
        		else {
	        		show_ptz_info = false;
	        		mTimerForCameraName.cancel();
        		}
        	}
        }
    }
    
    /**
     * Ticks every 500 ms, and every fourth tick closes a 2 s window. Fps is frames / 2, and speed
     * is kB/s truncated to one decimal. For example, 300000 bytes gives 300000 * 10 / (2 * 1024) =
     * 1464.8, truncated to 1464, then 146.4. Both counters then restart.
     */
    private class TransferTimer extends TimerTask {
        public void run() {
        	mCountSec += 0.5;
        	if (mCountSec >= 2.0) {
        		mFPS = mCountFrame / mCountSec;
                if (CMS.pCMS != null)
                {
                	long curBytes = CMS.pCMS.getTransferedBytes();
                	long deltaBytes = curBytes - mPrevTransferedBytes;
                	mTransferSpeed = (long)(deltaBytes * 10 / (mCountSec*1024)) / 10.0;
                	mPrevTransferedBytes = curBytes;
                }
        		mCountSec = mCountFrame = 0;
        	}
        	
        	//jezeli autohide zaznaczony to odliczaj czas pokazywania przyciskow
        	if (CMS.pCMS.getAutoHideState() == true) {
        		// Counts down only when auto-hide is on; otherwise the buttons stay on screen.
        		show_menu_button--;
        	}
        	//odliczaj czas pokazywania info o ruchu
        	CameraWithMoveInfoTime--;

        }
    }
    
}
