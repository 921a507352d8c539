/*
 * Groups application-wide constants in a class that cannot be instantiated: record and device
 * limits, display defaults, codec codes, fixed connection values under the VDR prefix, and main
 * frame sizes. MAX_SERVER_ADDRESSES sets the length of the name arrays returned by
 * AddressBookDBAdapter, so connections or servers beyond it do not fit. DEFAULT_QUALITY alone is
 * not final, so an assignment anywhere changes it for every later reader.
 */
package com.belnotro.cms3;

/**
 * CMS Properties configurator
 *
 */
public final class CMS_Settings {
		
		private CMS_Settings() {}

	 // max count records in server addresses**********
	 public static final int MAX_SERVER_ADDRESSES = 100;
	 /// ******************* 
	
	 
	 //Liczba kamer 1..MAX_CAM_COUNT obsługiwana dla każdego serwera!
	 public static final int MAX_CAM_COUNT = 32;	 
	 //Liczba wejść alarmowych 1..MAX_INPUT_COUNT
	 public static final int MAX_INPUT_COUNT = 32;
	 //Liczba wyjść 1..MAX_OUTPUT_COUNT obsługiwana dla każdego serwera!
	 public static final int MAX_OUTPUT_COUNT =32;
	 
	 public static final int MAX_ALARM_BUTTONS = 16;
	 public static final int MAX_SWITCH_BUTTONS = 12;
	 
	 /**
	  * Upper bound on connections, kept apart from MAX_SERVER_ADDRESSES, which limits stored
	  * names.
	  */
	 public static final int MAX_CONNECTIONS = 5;

	 
	 public static final byte DEFAULT_CAMERA = 0;
	 public static final int DEFAULT_RESOLUTION = 5;
	 public static final String DEFAULT_FPS = "2";
	 public static final String DEFAULT_MULTIV = "16";
	 public static final boolean AUTO_HIDE_BUTTON = true;
	 public static final boolean KEEP_ASPECT_RATIO = false;
	 public static  String DEFAULT_QUALITY = "40";
	 public static final int CODEC_MJPEG = 0;
	 public static final int CODEC_DJPEG = 1;
	 public static final int QUALITY= 1;
	 /**
	  * The default codec is the MJPEG code, 0.
	  */
	 public static final int DEF_CODEC=CODEC_MJPEG;
	 public static final int CAMERA_FRAME_STEP = 20;
	 
	  
	 public static final String CHARSET_NAME = "ISO-8859-1";
	 public static final int VDR_PORT = 9000; // ta jest zawsze 9000!!!
	 public static  final String VDR_HOST = "vdr.example";
	 public static  final String VDR_LOGIN= "demo";
	 public static  final String VDR_PASSWORD = "<VDR_PASSWORD>";
	
	 public static final int MAIN_FRAME_HEIGHT=85;
	 public static final int MAIN_FRAME_WIDTH=420;
	 
	 
	 
}
