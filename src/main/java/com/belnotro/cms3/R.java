package com.belnotro.cms3;

public final class R {
    public static final class array {
        public static final int fps_preference=0x7f050005;
        public static final int fps_preference_values=0x7f050006;
        public static final int picture_multiv_preference=0x7f050003;
        public static final int picture_multiv_preference_values=0x7f050004;
        public static final int picture_quality_preference=0x7f050001;
        public static final int picture_quality_preference_values=0x7f050002;
        public static final int select_dialog_items=0x7f050000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int transparent=0x7f060000;
    }
    public static final class drawable {
        public static final int alnet=0x7f020000;
        public static final int backgroundbig=0x7f020001;
        public static final int btn_check_on=0x7f020002;
        public static final int icon=0x7f020003;
    }
    public static final class id {
        public static final int ButtonAddToServerList=0x7f090016;
        public static final int ButtonCamera=0x7f090010;
        public static final int ButtonChange=0x7f090006;
        public static final int ButtonCheck=0x7f090022;
        public static final int ButtonConnection=0x7f090024;
        public static final int ButtonDeleteServer=0x7f090017;
        public static final int ButtonDownServer=0x7f090019;
        public static final int ButtonEditServer=0x7f090025;
        public static final int ButtonNewConnect=0x7f090005;
        public static final int ButtonOpen=0x7f090003;
        public static final int ButtonRemove=0x7f090007;
        public static final int ButtonSave=0x7f09001a;
        public static final int ButtonServery=0x7f090004;
        public static final int ButtonUpServer=0x7f090018;
        public static final int CameraListImage=0x7f09000a;
        public static final int CameraListText=0x7f09000b;
        public static final int CheckBox=0x7f09000c;
        public static final int CheckBoxSelectAll=0x7f090008;
        public static final int ImageView01=0x7f090012;
        public static final int LayoutLista=0x7f090001;
        public static final int LinearLayout01=0x7f090009;
        public static final int NewConnectScreen=0x7f090013;
        public static final int Relative01=0x7f09000d;
        public static final int RelativeLayout01=0x7f090002;
        public static final int ServerListLabel=0x7f090014;
        public static final int TableLayout01=0x7f09001c;
        public static final int ToggleButton01=0x7f090029;
        public static final int autohidecheck=0x7f090028;
        public static final int cms=0x7f090011;
        public static final int icon=0x7f09000e;
        public static final int labellogin=0x7f090015;
        public static final int labelpass=0x7f090020;
        public static final int launchmap=0x7f090000;
        public static final int login=0x7f09001f;
        public static final int newaddress=0x7f09001b;
        public static final int password=0x7f090021;
        public static final int progress_horizontal_fps=0x7f090026;
        public static final int progress_horizontal_quality=0x7f090027;
        public static final int savebut=0x7f090023;
        public static final int server_port=0x7f09001e;
        public static final int serveraddress=0x7f09001d;
        public static final int text=0x7f09000f;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int address_book=0x7f030001;
        public static final int camera_access=0x7f030002;
        public static final int camera_list_item=0x7f030003;
        public static final int camera_list_item_with_checkbox=0x7f030004;
        public static final int input_list=0x7f030005;
        public static final int list_item_icon_text=0x7f030006;
        public static final int list_item_icon_text_cam_but=0x7f030007;
        public static final int main=0x7f030008;
        public static final int new_connect=0x7f030009;
        public static final int nowy_adres=0x7f03000a;
        public static final int select_server=0x7f03000b;
        public static final int server_list=0x7f03000c;
        public static final int setting=0x7f03000d;
    }
    public static final class string {
        public static final int ButtonCheckAddress=0x7f070062;
        public static final int ButtonConnections=0x7f070065;
        public static final int ButtonServerDown=0x7f070061;
        public static final int ButtonServerUp=0x7f070060;
        public static final int ButtonServers=0x7f070064;
        public static final int CheckBoxSelectAll=0x7f070063;
        public static final int Layout=0x7f07005a;
        public static final int ServerListAdd=0x7f070057;
        public static final int ServerListDelete=0x7f070058;
        public static final int ServerListEdit=0x7f070059;
        public static final int ServerListLabel=0x7f070056;
        public static final int SubMenuAspect=0x7f07005c;
        public static final int SubMenuAspect1=0x7f07005d;
        public static final int SubMenuAspect2=0x7f07005e;
        public static final int SubMenuAspect3=0x7f07005f;
        public static final int SubMenuCamAl=0x7f07005b;
        public static final int about=0x7f07001a;
        public static final int about2=0x7f07001b;
        public static final int about3=0x7f07001c;
        public static final int about_title=0x7f07001d;
        public static final int about_title_abr=0x7f07001e;
        public static final int address_list=0x7f070019;
        public static final int advanced_preferences=0x7f070017;
        public static final int alarm_on=0x7f070037;
        public static final int app_name=0x7f070002;
        public static final int autohidebutton=0x7f07004e;
        public static final int camera=0x7f070003;
        public static final int camera_abr=0x7f070004;
        public static final int camera_list=0x7f070018;
        public static final int camera_list2=0x7f070066;
        public static final int changeaddress=0x7f070021;
        public static final int closeEx=0x7f070035;
        public static final int closeExTitle=0x7f070034;
        public static final int connect=0x7f070008;
        public static final int connectEr=0x7f07000c;
        public static final int connectTo=0x7f07000a;
        public static final int connect_abr=0x7f070009;
        public static final int connecting=0x7f07000b;
        public static final int exit=0x7f070011;
        public static final int fps_default=0x7f070033;
        public static final int fps_label=0x7f070032;
        public static final int inout=0x7f070039;
        public static final int inout_abr=0x7f07003a;
        public static final int inoutput=0x7f070007;
        public static final int input=0x7f070006;
        public static final int item_title=0x7f070024;
        public static final int keepaspectratio=0x7f070053;
        public static final int local_service_label=0x7f07002c;
        public static final int local_service_started=0x7f07002a;
        public static final int local_service_stopped=0x7f07002b;
        public static final int login=0x7f070028;
        public static final int moveOnCam=0x7f070055;
        public static final int name=0x7f070067;
        public static final int newaddress=0x7f070020;
        public static final int not_connected=0x7f07000d;
        public static final int openaddress=0x7f07001f;
        public static final int output=0x7f070005;
        public static final int password=0x7f070029;
        public static final int picture_multiv_def=0x7f070031;
        public static final int picture_multiv_label=0x7f070030;
        public static final int picture_quality_def=0x7f07002f;
        public static final int picture_quality_label=0x7f07002e;
        public static final int play=0x7f07003d;
        public static final int play_abr=0x7f07003e;
        public static final int pref_file=0x7f070036;
        public static final int ptzdown=0x7f07004c;
        public static final int ptzdown_abr=0x7f07004d;
        public static final int ptzleft=0x7f070046;
        public static final int ptzleft_abr=0x7f070047;
        public static final int ptzright=0x7f070048;
        public static final int ptzright_abr=0x7f070049;
        public static final int ptzup=0x7f07004a;
        public static final int ptzup_abr=0x7f07004b;
        public static final int recorded=0x7f070010;
        public static final int removeaddress=0x7f070022;
        public static final int rev=0x7f07003f;
        public static final int saveaddress=0x7f070023;
        public static final int screen_bottom_text=0x7f07004f;
        public static final int screen_left_text=0x7f070051;
        public static final int screen_right_text=0x7f070052;
        public static final int screen_top_text=0x7f070050;
        public static final int sdk_ver=0x7f070001;
        public static final int selectcodec=0x7f070054;
        public static final int server_address=0x7f070026;
        public static final int server_name=0x7f070025;
        public static final int server_port=0x7f070027;
        public static final int set=0x7f070041;
        public static final int settings=0x7f07000e;
        public static final int settings_abr=0x7f07000f;
        public static final int settings_label=0x7f07002d;
        public static final int show_map=0x7f070068;
        public static final int showmap=0x7f070038;
        public static final int snapshot=0x7f07003b;
        public static final int snapshot_abr=0x7f07003c;
        public static final int stop=0x7f070040;
        public static final int summary_my_preference=0x7f070013;
        public static final int summary_off_advanced_toggle_preference=0x7f070016;
        public static final int summary_on_advanced_toggle_preference=0x7f070015;
        public static final int title_advanced_toggle_preference=0x7f070014;
        public static final int title_my_preference=0x7f070012;
        public static final int version=0x7f070000;
        public static final int zoomin=0x7f070042;
        public static final int zoomin_abr=0x7f070043;
        public static final int zoomout=0x7f070044;
        public static final int zoomout_abr=0x7f070045;
    }
    public static final class style {
        public static final int Theme=0x7f080000;
        public static final int Theme_Translucent=0x7f080001;
    }
    public static final class xml {
        public static final int advanced_preferences=0x7f040000;
    }
}
