package com.norneria.smagara;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 2131034145;
        public static int blue = 2131034146;
        public static int colorAccent = 2131034161;
        public static int colorPrimary = 2131034162;
        public static int colorPrimaryDark = 2131034163;
        public static int gray1 = 2131034221;
        public static int gray3 = 2131034222;
        public static int green = 2131034223;
        public static int list_item_normal = 2131034226;
        public static int list_item_pressed = 2131034227;
        public static int red = 2131034893;
        public static int splash_bk = 2131034900;
        public static int syan = 2131034907;
        public static int tab_indicator_color = 2131034908;
        public static int tab_text_color = 2131034909;
        public static int white = 2131034914;

        private color() {}
    }

    public static final class drawable {
        public static int adjust_select = 2131165303;
        public static int alert_index = 2131165304;
        public static int app_header = 2131165305;
        public static int app_splash = 2131165306;
        public static int background = 2131165309;
        public static int cancel_botton_selector = 2131165318;
        public static int cancel_button = 2131165319;
        public static int cancel_button_d = 2131165320;
        public static int cancel_button_p = 2131165321;
        public static int ch_change = 2131165322;
        public static int ch_change_d = 2131165323;
        public static int ch_change_p = 2131165324;
        public static int ch_change_selector = 2131165325;
        public static int check_off_bar = 2131165326;
        public static int check_off_bar2 = 2131165327;
        public static int check_off_bar3 = 2131165328;
        public static int check_on_bar = 2131165329;
        public static int check_on_bar2 = 2131165330;
        public static int check_on_bar3 = 2131165331;
        public static int check_thumb = 2131165332;
        public static int check_thumb2 = 2131165333;
        public static int check_thumb2_selector = 2131165334;
        public static int connect = 2131165356;
        public static int connect_d = 2131165357;
        public static int connect_p = 2131165358;
        public static int connect_select = 2131165359;
        public static int default_car = 2131165360;
        public static int disconnect = 2131165366;
        public static int disconnect_d = 2131165367;
        public static int disconnect_p = 2131165368;
        public static int disconnect_select = 2131165369;
        public static int down_btn = 2131165370;
        public static int down_btn_d = 2131165371;
        public static int down_btn_p = 2131165372;
        public static int downbtn_select = 2131165373;
        public static int frg_main_header = 2131165374;
        public static int garage = 2131165375;
        public static int garage_list = 2131165376;
        public static int garage_name = 2131165377;
        public static int list_item_selector = 2131165400;
        public static int m_down_btn = 2131165412;
        public static int m_down_btn_d = 2131165413;
        public static int m_down_btn_p = 2131165414;
        public static int m_downbtn_select = 2131165415;
        public static int m_stop_btn = 2131165416;
        public static int m_stop_btn_d = 2131165417;
        public static int m_stop_btn_p = 2131165418;
        public static int m_stopbtn_select = 2131165419;
        public static int m_up_btn = 2131165420;
        public static int m_up_btn_d = 2131165421;
        public static int m_up_btn_p = 2131165422;
        public static int m_upbtn_select = 2131165423;
        public static int mejer2 = 2131165434;
        public static int mejer2_d = 2131165435;
        public static int mejer2_p = 2131165436;
        public static int ok_botton_selector = 2131165488;
        public static int ok_button = 2131165489;
        public static int ok_button_d = 2131165490;
        public static int ok_button_p = 2131165491;
        public static int passcode = 2131165492;
        public static int payperkey_240x200_1 = 2131165493;
        public static int pic_select = 2131165494;
        public static int pic_select_d = 2131165495;
        public static int pic_select_p = 2131165496;
        public static int pic_select_selector = 2131165497;
        public static int qr_code = 2131165498;
        public static int qr_code_d = 2131165499;
        public static int qr_code_p = 2131165500;
        public static int qr_read_selector = 2131165501;
        public static int r_btn = 2131165502;
        public static int r_btn_d = 2131165503;
        public static int r_btn_p = 2131165504;
        public static int r_button_selector = 2131165505;
        public static int registration = 2131165506;
        public static int reset = 2131165507;
        public static int reset_d = 2131165508;
        public static int reset_p = 2131165509;
        public static int reset_select = 2131165510;
        public static int round_rectangle_toast = 2131165511;
        public static int seek_thumb3_blue_s = 2131165512;
        public static int seek_thumb3_cyan_s = 2131165513;
        public static int seek_thumb3_green_s = 2131165514;
        public static int seek_thumb3_red_s = 2131165515;
        public static int settings_3x = 2131165516;
        public static int shutter = 2131165517;
        public static int shutter_ico = 2131165518;
        public static int splash = 2131165519;
        public static int stop_btn = 2131165520;
        public static int stop_btn_d = 2131165521;
        public static int stop_btn_p = 2131165522;
        public static int stopbtn_select = 2131165523;
        public static int switch_selector = 2131165524;
        public static int switch_selector2 = 2131165525;
        public static int switch_selector3 = 2131165526;
        public static int sync2 = 2131165527;
        public static int sync2_d = 2131165528;
        public static int sync2_p = 2131165529;
        public static int sync_select = 2131165530;
        public static int up_btn = 2131165534;
        public static int up_btn_d = 2131165535;
        public static int up_btn_p = 2131165536;
        public static int upbtn_select = 2131165537;

        private drawable() {}
    }

    public static final class id {
        public static int Pdown_end_limit = 2131230727;
        public static int Pdown_limit = 2131230728;
        public static int Pick_end_area = 2131230729;
        public static int Pick_safty_back = 2131230730;
        public static int Psafty_delta = 2131230731;
        public static int Pup_end_limit = 2131230732;
        public static int Pup_limit = 2131230733;
        public static int Reject_area = 2131230734;
        public static int Separator1 = 2131230740;
        public static int Separator2 = 2131230741;
        public static int TitleImgView = 2131230744;
        public static int alertImgView = 2131230802;
        public static int bk_img = 2131230821;
        public static int bkimgView = 2131230822;
        public static int btnPiaring = 2131230826;
        public static int btnQRread = 2131230827;
        public static int btn_cancel = 2131230828;
        public static int btn_ok = 2131230829;
        public static int d_msg = 2131230864;
        public static int decoratedBarcodeView = 2131230870;
        public static int ed_g_name = 2131230895;
        public static int ed_g_passcode = 2131230896;
        public static int editTest = 2131230898;
        public static int ext_time = 2131230912;
        public static int frgMainImgView = 2131230928;
        public static int frgMaintenanceImgView = 2131230929;
        public static int frg_main = 2131230930;
        public static int g_edit_header = 2131230932;
        public static int g_pic = 2131230933;
        public static int garageList = 2131230934;
        public static int garage_list_alert_above = 2131230935;
        public static int garage_list_alert_delete = 2131230936;
        public static int garage_list_alert_edit = 2131230937;
        public static int gif_movie = 2131230940;
        public static int idxPosition = 2131230958;
        public static int idxRange = 2131230959;
        public static int imgBtn4 = 2131230964;
        public static int imgBtnAjust = 2131230965;
        public static int imgBtnChange = 2131230966;
        public static int imgBtnConf = 2131230967;
        public static int imgBtnConnect = 2131230968;
        public static int imgBtnDisconnect = 2131230969;
        public static int imgBtnDown = 2131230970;
        public static int imgBtnDownM = 2131230971;
        public static int imgBtnReset = 2131230972;
        public static int imgBtnStop = 2131230973;
        public static int imgBtnStopM = 2131230974;
        public static int imgBtnUp = 2131230975;
        public static int imgBtnUpM = 2131230976;
        public static int imgViewG = 2131230977;
        public static int imgViewRemo = 2131230978;
        public static int list_img = 2131230999;
        public static int list_radio = 2131231001;
        public static int list_tx = 2131231002;
        public static int list_tx1 = 2131231003;
        public static int list_tx2 = 2131231004;
        public static int list_tx3 = 2131231005;
        public static int log_list = 2131231006;
        public static int main = 2131231008;
        public static int message = 2131231034;
        public static int pager = 2131231101;
        public static int relative_layout = 2131231122;
        public static int remo_list = 2131231123;
        public static int swMaintenance = 2131231189;
        public static int swReject = 2131231190;
        public static int sw_g_passcode = 2131231191;
        public static int tabL = 2131231192;
        public static int tab_main_icon = 2131231194;
        public static int tab_main_tx = 2131231195;
        public static int tab_maintenance_icon = 2131231196;
        public static int tab_maintenance_tx = 2131231197;
        public static int txAddrLbl = 2131231246;
        public static int txMaintenance = 2131231247;
        public static int txMsg = 2131231248;
        public static int txName = 2131231249;
        public static int txPick_end_area = 2131231250;
        public static int txPick_safty_back = 2131231251;
        public static int txPosition = 2131231252;
        public static int txPpolicyLink = 2131231253;
        public static int txRange = 2131231254;
        public static int txRejectLbl = 2131231255;
        public static int txRollingLbl = 2131231256;
        public static int txStatusLbl = 2131231257;
        public static int txSupportLbl = 2131231258;
        public static int txVerLbl = 2131231259;
        public static int tx_ext_time = 2131231260;
        public static int tx_g_name = 2131231261;
        public static int tx_g_passcode = 2131231262;
        public static int tx_g_transponder = 2131231263;
        public static int tx_title = 2131231264;

        private id() {}
    }

    public static final class layout {
        public static int ac_main = 2131427356;
        public static int custm_toast = 2131427357;
        public static int debug_list_item = 2131427359;
        public static int dlg_garage_alert = 2131427375;
        public static int frg_dlg_qr = 2131427376;
        public static int frg_garage_edit = 2131427377;
        public static int frg_main = 2131427378;
        public static int frg_maintenance = 2131427379;
        public static int list_item_view = 2131427382;
        public static int page_tab_main = 2131427449;
        public static int page_tab_maintenance = 2131427450;
        public static int remo_list_item_view = 2131427451;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {}
    }

    public static final class raw {
        public static int connecting = 2131689472;
        public static int decision3 = 2131689473;
        public static int poko_sound = 2131689475;
        public static int s_remo = 2131689476;
        public static int start_sound = 2131689477;

        private raw() {}
    }

    public static final class string {
        public static int alert_above = 2131755035;
        public static int alert_delete = 2131755036;
        public static int alert_delete_confirm = 2131755037;
        public static int alert_edit = 2131755038;
        public static int app_name = 2131755040;
        public static int ble_adj_edge_label = 2131755043;
        public static int ble_adj_end_tx = 2131755044;
        public static int ble_adj_pdown_limit_tx = 2131755045;
        public static int ble_adj_psafty_delta_tx = 2131755046;
        public static int ble_adj_pup_down_limit_tx = 2131755047;
        public static int ble_adj_pup_end_limit_tx = 2131755048;
        public static int ble_adj_pup_limit_tx = 2131755049;
        public static int ble_adj_reject_area_tx = 2131755050;
        public static int ble_adj_safty_back_label = 2131755051;
        public static int ble_adj_safty_back_tx = 2131755052;
        public static int ble_enb_req = 2131755053;
        public static int ble_rem_btm_data_max = 2131755054;
        public static int ble_rem_btn_reg = 2131755055;
        public static int ble_rem_change = 2131755056;
        public static int ble_rem_connect = 2131755057;
        public static int ble_rem_connecting = 2131755058;
        public static int ble_rem_connection_cancel = 2131755059;
        public static int ble_rem_new_rem_tap_stop = 2131755060;
        public static int ble_rem_no_btn_err = 2131755061;
        public static int ble_rem_no_reg_rem_err = 2131755062;
        public static int ble_rem_opt_send = 2131755063;
        public static int ble_rem_proged_btn = 2131755064;
        public static int ble_rem_reg_btn = 2131755065;
        public static int ble_rem_reg_btn_down = 2131755066;
        public static int ble_rem_reg_btn_stop = 2131755067;
        public static int ble_rem_reg_btn_tmo = 2131755068;
        public static int ble_rem_reg_btn_up = 2131755069;
        public static int ble_rem_reg_new = 2131755070;
        public static int ble_rem_reg_new_wr = 2131755071;
        public static int ble_rem_reg_rewrite_wr = 2131755072;
        public static int ble_rem_reged_btn = 2131755073;
        public static int ble_rem_send_end = 2131755074;
        public static int ble_rem_somfy_prog = 2131755075;
        public static int ble_stt_ble_on = 2131755076;
        public static int ble_stt_close1 = 2131755077;
        public static int ble_stt_close2 = 2131755078;
        public static int ble_stt_closed = 2131755079;
        public static int ble_stt_connect = 2131755080;
        public static int ble_stt_descending = 2131755081;
        public static int ble_stt_disconnect = 2131755082;
        public static int ble_stt_down1 = 2131755083;
        public static int ble_stt_found1 = 2131755084;
        public static int ble_stt_full_open1 = 2131755085;
        public static int ble_stt_full_open2 = 2131755086;
        public static int ble_stt_invalid = 2131755087;
        public static int ble_stt_motor = 2131755088;
        public static int ble_stt_motor_str = 2131755089;
        public static int ble_stt_no_adjest = 2131755090;
        public static int ble_stt_nodevice = 2131755091;
        public static int ble_stt_not_communication = 2131755092;
        public static int ble_stt_obstacles = 2131755093;
        public static int ble_stt_obstacles_detect = 2131755094;
        public static int ble_stt_obstacles_str = 2131755095;
        public static int ble_stt_opened = 2131755096;
        public static int ble_stt_rising = 2131755097;
        public static int ble_stt_safety_chk1 = 2131755098;
        public static int ble_stt_safety_chk1up = 2131755099;
        public static int ble_stt_scan1 = 2131755100;
        public static int ble_stt_sec_err = 2131755101;
        public static int ble_stt_security = 2131755102;
        public static int ble_stt_state_off = 2131755103;
        public static int ble_stt_state_on = 2131755104;
        public static int ble_stt_stop = 2131755105;
        public static int ble_stt_up1 = 2131755106;
        public static int default_web_client_id = 2131755146;
        public static int g_add = 2131755155;
        public static int g_adjst_cancel = 2131755156;
        public static int g_conf = 2131755157;
        public static int g_edit = 2131755158;
        public static int g_edit_failure = 2131755159;
        public static int g_edit_passcode_err = 2131755160;
        public static int g_edit_rem_no_sel_err = 2131755161;
        public static int g_edit_stt_ok = 2131755162;
        public static int g_edit_trnspndr_m = 2131755163;
        public static int g_edit_trnspndr_s = 2131755164;
        public static int g_idx_position = 2131755165;
        public static int g_idx_range = 2131755166;
        public static int g_idx_reject = 2131755167;
        public static int g_remo_add = 2131755168;
        public static int g_remo_edit = 2131755169;
        public static int g_reset = 2131755170;
        public static int gcm_defaultSenderId = 2131755171;
        public static int google_api_key = 2131755172;
        public static int google_app_id = 2131755173;
        public static int google_crash_reporting_api_key = 2131755174;
        public static int google_storage_bucket = 2131755175;
        public static int maintenance = 2131755263;
        public static int project_id = 2131755355;
        public static int qr_cancel = 2131755356;
        public static int qr_stt_data_error = 2131755357;
        public static int qr_stt_dup_qr = 2131755358;
        public static int qr_stt_failure = 2131755359;
        public static int qr_stt_no_data = 2131755360;
        public static int qr_stt_no_kit_converter = 2131755361;
        public static int qr_stt_no_result = 2131755362;
        public static int qr_stt_ok = 2131755363;
        public static int qr_title = 2131755364;
        public static int smartgarage_privacy = 2131755374;
        public static int tab_main = 2131755381;
        public static int tab_setting = 2131755382;

        private string() {}
    }

    public static final class style {
        public static int AppSplash = 2131820555;
        public static int AppSplash2 = 2131820556;
        public static int AppTheme = 2131820557;
        public static int NumberPickerGrgTxt = 2131820869;
        public static int mainTabStyle = 2131821694;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;

        private xml() {}
    }
}
