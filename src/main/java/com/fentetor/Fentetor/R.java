package com.fentetor.Fentetor;

public final class R {

	public static final class string { 
	 
		public static final int zip_selected = 2131099805; 
	 
		public static final int upgrade = 2131099792; 
	 
		public static final int fenretro = 2131099947; 
	 
		public static final int type = 2131099790; 
	 
		public static final int to_bulk_upload_2 = 2131099787; 
	 
		public static final int to_bulk_upload_1 = 2131099786; 
	 
		public static final int thumbnails = 2131099784; 
	 
		public static final int sure_unzip = 2131099783; 
	 
		public static final int sure_delete = 2131099782; 
	 
		public static final int stats_and_actions = 2131099781; 
	 
		public static final int space = 2131099776; 
	 
		public static final int size = 2131099775; 
	 
		public static final int show_treeview = 2131099846; 
	 
		public static final int select_files = 2131099945; 
	 
		public static final int select_a_store = 2131099944; 
	 
		public static final int rescanning_media_failed = 2131099840; 
	 
		public static final int rescanning_media = 2131099839; 
	 
		public static final int rename_failed = 2131099767; 
	 
		public static final int file_could_not_be_moved = 2131099954; 
	 
		public static final int media_could_not_be_hidden = 2131099955; 
	 
		public static final int media_could_not_be_unhidden = 2131099956; 
	 
		public static final int rename = 2131099766; 
	 
		public static final int pictures = 2131099764; 
	 
		public static final int password_incorect = 2131099763; 
	 
		public static final int overwrite = 2131099760; 
	 
		public static final int overview_mode = 2131099835; 
	 
		public static final int ok = 2131099759; 
	 
		public static final int objects = 2131099758; 
	 
		public static final int no_pictures = 2131099831; 
	 
		public static final int no_parameters_found_create_directory = 2131099754; 
	 
		public static final int no_name_found_create_directory = 2131099753; 
	 
		public static final int no_media = 2131099830; 
	 
		public static final int name = 2131099748; 
	 
		public static final int music = 2131099747; 
	 
		public static final int more_apps = 2131099744; 
	 
		public static final int logout = 2131099742; 
	 
		public static final int login = 2131099741; 
	 
		public static final int invalid_license = 2131099739; 
	 
		public static final int install = 2131099738; 
	 
		public static final int important_updates = 2131099737; 
	 
		public static final int help = 2131099735; 
	 
		public static final int hide_treeview = 2131099824; 
	 
		public static final int fix_any_bugs = 2131099732; 
	 
		public static final int files = 2131099730; 
	 
		public static final int filename_not_valied = 2131099729; 
	 
		public static final int file_could_not_be_unzipped = 2131099728; 
	 
		public static final int file_could_not_be_deleted = 2131099727; 
	 
		public static final int file_could_not_be_copied = 2131099726; 
	 
		public static final int file = 2131099725; 
	 
		public static final int external_not_found = 2131099719; 
	 
		public static final int explore = 2131099718; 
	 
		public static final int error_license = 2131099715; 
	 
		public static final int error = 2131099714; 
	 
		public static final int enter_password = 2131099713; 
	 
		public static final int enter_directory_name = 2131099712; 
	 
		public static final int end_of_trial_license = 2131099711; 
	 
		public static final int download_zip = 2131099708; 
	 
		public static final int download_selected = 2131099707; 
	 
		public static final int directory_could_not_be_zipped_download = 2131099705; 
	 
		public static final int directory_could_not_be_zipped = 2131099704; 
	 
		public static final int directory_could_not_be_dispalyed = 2131099703; 
	 
		public static final int directory_could_not_be_deleted = 2131099702; 
	 
		public static final int directory_could_not_be_created = 2131099701; 
	 
		public static final int directories = 2131099700; 
	 
		public static final int details = 2131099699; 
	 
		public static final int delete_selected = 2131099698; 
	 
		public static final int delete = 2131099697; 
	 
		public static final int decline = 2131099696; 
	 
		public static final int date_modified = 2131099695; 
	 
		public static final int current_directory = 2131099694; 
	 
		public static final int create_directory_failed = 2131099693; 
	 
		public static final int create_directory = 2131099692; 
	 
		public static final int create_copy = 2131099691; 
	 
		public static final int could_not_upload_file = 2131099690; 
	 
		public static final int could_not_start_activity_for_intent = 2131099689; 
	 
		public static final int could_not_find_zip_file = 2131099688; 
	 
		public static final int check_license = 2131099685; 
	 
		public static final int cannot_find_file_or_directory = 2131099684; 
	 
		public static final int camera_mode = 2131099816; 
	 
		public static final int battery = 2131099677; 
	 
		public static final int barnes_and_noble = 2131099927; 
	 
		public static final int back_to_files = 2131099676; 
	 
		public static final int app_world = 2131099926; 
	 
		public static final int androidpit = 2131099925; 
	 
		public static final int android_market = 2131099924; 
	 
		public static final int amazon_appstore = 2131099923; 
	 
		public static final int actions = 2131099673; 
	 
		public static final int accept = 2131099672; 
	 
		public static final int warning = 2131099799; 
	 
		public static final int unzip = 2131099791; 
	 
		public static final int unlicensed = 2131099949; 
	 
		public static final int unhiding_media = 2131099854; 
	 
		public static final int unhide_media = 2131099853; 
	 
		public static final int upgrade_text = 2131099950; 
	 
		public static final int trial = 2131099948; 
	 
		public static final int drag_and_drop_1 = 2131099818; 
	 
		public static final int drag_and_drop_2 = 2131099819; 
	 
		public static final int upload = 2131099794; 
	 
		public static final int slideshow = 2131099847; 
	 
		public static final int search = 2131099770; 
	 
		public static final int upload_a_file = 2131099795; 
	 
		public static final int wallpaper = 2131099855; 
	 
		public static final int rescan_media = 2131099838; 
	 
		public static final int videos = 2131099798; 
	 
		public static final int hide_media = 2131099823; 
	 
		public static final int may_take_several_minutes = 2131099828; 
	 
		public static final int hiding_media = 2131099825; 
	 
		public static final int stream_media = 2131099849; 
	 
		public static final int could_not_complete_files = 2131099859; 
	 
		public static final int actions_2 = 2131099674; 
	 
		public static final int coming_soon = 2131099928; 
	 
		public static final int could_not_complete_multiple_files = 2131099687; 
	 
		public static final int drop_here = 2131099929; 
	 
		public static final int eula = 2131099716; 
	 
		public static final int eula_text = 2131099717; 
	 
		public static final int free_upgrade = 2131099931; 
	 
		public static final int getjar_description = 2131099932; 
	 
		public static final int getjar_gold = 2131099933; 
	 
		public static final int getjar_upgraded = 2131099934; 
	 
		public static final int login_button_cancel = 2131099935; 
	 
		public static final int login_button_login = 2131099936; 
	 
		public static final int login_dialog_emailAddress = 2131099937; 
	 
		public static final int login_dialog_intro = 2131099938; 
	 
		public static final int login_dialog_password = 2131099939; 
	 
		public static final int login_dialog_remember = 2131099940; 
	 
		public static final int login_dialog_title = 2131099941; 
	 
		public static final int lorrivia = 2131099942; 
	 
		public static final int new_folder = 2131099749; 
	 
		public static final int no_license = 2131099752; 
	 
		public static final int not_enough_space = 2131099755; 
	 
		public static final int parent_driectory = 2131099761; 
	 
		public static final int ringtone = 2131099769; 
	 
		public static final int welnerel = 2131099946; 
	 
		public static final int uploads_remaining = 2131099951; 
	 
		public static final int valid_license = 2131099797; 
	 
		public static final int wifi_strength = 2131099802; 
	 
		public static final int zip = 2131099804; 
	 
		public static final int _tpp_eighty = 2131099915; 
	 
		public static final int _tpp_fourtyeight = 2131099916; 
	 
		public static final int _tpp_sixteen = 2131099917; 
	 
		public static final int _tpp_sixtyfour = 2131099918; 
	 
		public static final int _tpp_thirtytwo = 2131099919; 
	 
		// Keys in the preferences 
		public static final int _requirePasswordKey = 2131099904; 
	 
		public static final int _thumbIconsKey = 2131099912; 
	 
		public static final int _thumbsPerPageKey = 2131099914; 
	 
		public static final int _alwaysPaginateKey = 2131099871; 
	 
		public static final int _actionIconsKey = 2131099870; 
	 
		public static final int _getJarUpgradedKey = 2131099888; 
	 
		public static final int _passwordKey = 2131099895; 
	 
		public static final int _multiSelectUploadKey = 2131099892; 
	 
		public static final int _filesUploaded = 2131099887; 
	 
		// Default Values in the preferences 
	 
		public static final int _thumbsPerPageDef = 2131099913; 
	 
		public static final int _passwordDef = 2131099894; 
	 
	} 
	 
	public static final class style {

		public static final int FentetorActThemeNoTitleBarFullScreen = 2131165185;

		public static final int FentetorAppTheme = 2131165186;

		public static final int FentetorSettingsTheme = 2131165187;
		
		public static final int FentetorActThemeNoTitleBar = 2131165184;

	}
	
	public static final class bool {
		public static final int _multiSelectUploadDef = 0x7f090007;
		public static final int _actionIconsDef = 0x7f090000;
		public static final int _testGetJar = 0x7f09000d;
		public static final int _useGetJar = 0x7f09000f;
		public static final int _getJarUpgradedDef = 0x7f090005;
		public static final int _requirePasswordDef = 0x7f09000a;
		public static final int _thumbIconsDef = 0x7f09000e;
		public static final int _alwaysPaginateDef = 0x7f090001;
		public static final int _showUpgradeButton = 0x7f09000b;
	} 
	 
	public static final class id {

		public static final int checkBoxRemember = 2131558411;
		public static final int editEmailAddress = 2131558409;
		public static final int editPassword = 2131558410;
	}
	
	public static final class drawable {
		public static final int background_repeat = 2130837505;

		public static final int custom_button = 2130837526;

		public static final int custom_progress = 2130837527;

		public static final int off = 2130837536;

		public static final int on = 2130837537;

		public static final int rounded_corner_drop_shadow = 2130837539;

		public static final int rounded_corner_gradient = 2130837540;

		public static final int rounded_corner_header = 2130837542;

		public static final int upgrade_arrow = 2130837547;

		public static final int background = 2130837504;

		public static final int upgrade_star = 2130837548;
	}
	
	public static final class raw {
		public static final int powerpoint = 2131034214;
		public static final int asc = 2131034116;
		public static final int details = 2131034153;
		public static final int jquery_hotkeys = 2131034181;
		public static final int playlist = 2131034212;
		public static final int swfupload_js = 2131034225;
		public static final int help = 2131034177;
		public static final int film = 2131034171;
		public static final int wallpaper = 2131034235;
		public static final int welnerel = 2131034222;
		public static final int jquery_cookie = 2131034179;
		public static final int d2 = 2131034131;
		public static final int word = 2131034237;
		public static final int delete = 2131034151;
		public static final int compress = 2131034126;
		public static final int uncompress = 2131034233;
		public static final int barnes_and_noble = 2131034117;
		public static final int desc = 2131034152;
		public static final int grid = 2131034175;
		public static final int jquery_multifile = 2131034187;
		public static final int dark_rounded_btn_next = 2131034132;
		public static final int google_play = 2131034173;
		public static final int facebook_btn_next = 2131034161;
		public static final int muf_script = 2131034203;
		public static final int light_rounded_loader = 2131034194;
		public static final int pdf = 2131034210;
		public static final int web = 2131034236;
		public static final int music = 2131034205;
		public static final int swfupload_css = 2131034224;
		public static final int dark_square_btn_next = 2131034138;
		public static final int fileprogress = 2131034170;
		public static final int facebook_16 = 2131034159;
		public static final int onload = 2131034206;
		public static final int ringtone = 2131034219;
		public static final int jquery_fileupload = 2131034180;
		public static final int facebook_content_pattern_bottom = 2131034163;
		public static final int facebook_conten_pattern_right = 2131034162;
		public static final int default_sprite = 2131034146;
		public static final int picture = 2131034211;
		public static final int jquery_knob = 2131034184;
		public static final int throbber = 2131034229;
		public static final int light_rounded_sprite = 2131034195;
		public static final int jquery_iframe_transport = 2131034182;
		public static final int dark_rounded_sprite = 2131034137;
		public static final int default_default_thumb = 2131034144;
		public static final int overview = 2131034207;
		public static final int breadcrums = 2131034119;
		public static final int blogger_16 = 2131034118;
		public static final int close = 2131034122;
		public static final int parentdir = 2131034209;
		public static final int cross = 2131034128;
		public static final int muf_border_image = 2131034201;
		public static final int swfupload_queue_js = 2131034226;
		public static final int facebook_default_thumbnail = 2131034166;
		public static final int jquery_jstree = 2131034183;
		public static final int amazon_appstore = 2131034112;
		public static final int light_square_loader = 2131034199;
		public static final int muf_icons = 2131034202;
		public static final int default_sprite_y = 2131034150;
		public static final int style = 2131034223;
		public static final int folder = 2131034172;
		public static final int page = 2131034208;
		public static final int search = 2131034220;
		public static final int handlers = 2131034176;
		public static final int cancelbutton = 2131034121;
		public static final int tree_dark = 2131034231;
		public static final int swfupload_swf = 2131034227;
		public static final int camera_mode = 2131034120;
		public static final int light_square_sprite = 2131034200;
		public static final int facebook_bt_previous = 2131034160;
		public static final int rename = 2131034218;
		public static final int facebook_content_pattern_top = 2131034165;
		public static final int twitter_16 = 2131034232;
		public static final int default_sprite_x = 2131034149;
		public static final int facebook_loader = 2131034167;
		public static final int light_rounded_btn_previous = 2131034192;
		public static final int jquery_ui_widget = 2131034190;
		public static final int excel = 2131034157;
		public static final int swfupload_swfobject_js = 2131034228;
		public static final int zip = 2131034238;
		public static final int facebook_content_pattern_left = 2131034164;
		public static final int jquery_pretty_photo = 2131034189;
		public static final int light_square_btn_previous = 2131034197;
		public static final int dark_rounded_content_pattern = 2131034134;
		public static final int light_rounded_default_thumbnail = 2131034193;
		public static final int dark_square_sprite = 2131034143;
		public static final int drive = 2131034156;
		public static final int favicon = 2131034169;
		public static final int install = 2131034178;
		public static final int copy = 2131034127;
		public static final int app_world = 2131034115;
		public static final int shadow = 2131034221;
		public static final int dark_square_content_pattern = 2131034140;
		public static final int jquery_latest = 2131034185;
		public static final int dark_square_loader = 2131034142;
		public static final int d1 = 2131034130;
		public static final int dark_square_default_thumbnail = 2131034141;
		public static final int upload = 2131034234;
		public static final int csv = 2131034129;
		public static final int light_rounded_btn_next = 2131034191;
		public static final int jquery_migrate = 2131034186;
		public static final int default_loader = 2131034145;
		public static final int expand = 2131034158;
		public static final int default_sprite_next = 2131034147;
		public static final int common_css = 2131034124;
		public static final int thumbnails = 2131034230;
		public static final int dark_square_btn_previous = 2131034139;
		public static final int fentetor = 2131034154;
		public static final int androidpit = 2131034114;
		public static final int default_sprite_prev = 2131034148;
		public static final int light_square_default_thumbnail = 2131034198;
		public static final int pop = 2131034213;
		public static final int android_market = 2131034113;
		public static final int collapse = 2131034123;
		public static final int common_js = 2131034125;
		public static final int dark_rounded_btn_previous = 2131034133;
		public static final int dark_rounded_default_thumbnail = 2131034135;
		public static final int dark_rounded_loader = 2131034136;
		public static final int download = 2131034155;
		public static final int facebook_sprite = 2131034168;
		public static final int gradient = 2131034174;
		public static final int jquery_pop = 2131034188;
		public static final int light_square_btn_next = 2131034196;
		public static final int muf_style = 2131034204;
		public static final int pretty_photo = 2131034215;
		public static final int progress1 = 2131034216;
		public static final int progress2 = 2131034217;
	}
	
	public static final class layout {
		public static final int authenticate = 2130903040;
	}
	
	public static final class integer {
		public static final int _disAmazon = 2131492864;
		public static final int _disAndroidPIT = 2131492865;
		public static final int _disAppWorld = 2131492866;
		public static final int _disBarnesAndNoble = 2131492867;
		public static final int _disGetJarGold = 2131492869;
		public static final int _disMarket = 2131492870;
		public static final int _disLorrivia = 2131492871;
		public static final int _disWelneRel = 2131492872;
		public static final int _disFenretro = 2131492873;
		public static final int _disTrial = 2131492874;
		public static final int _disUnlic = 2131492875;
		public static final int _filesUploadedDef = 2131492876;
	}
	
	public static final class dimen {
		public static final int border_width = 2131427328;
		public static final int content_padding = 2131427332;
		public static final int content_padding_bottom = 2131427333;
		public static final int content_padding_top = 2131427334;
		public static final int drop_shadow_padding = 2131427335;
		public static final int header_height = 2131427336;
		public static final int led = 2131427337;
		public static final int max_layout_width = 2131427342;
		public static final int rounder_corner_padding = 2131427346;
		public static final int rounder_corner_radius = 2131427347;
		public static final int spacer_height = 2131427349;
		public static final int text_height = 2131427350;
	}
	
	public static final class color {
		public static final int android_green = 2131361792;
		public static final int black = 2131361793;
		public static final int border_color = 2131361794;
		public static final int center_color_2 = 2131361797;
		public static final int center_lower_background = 2131361799;
		public static final int custom_button_end = 2131361808;
		public static final int custom_button_end_disabled = 2131361809;
		public static final int custom_button_start = 2131361810;
		public static final int custom_button_start_disabled = 2131361811;
		public static final int drop_shadow = 2131361812;
		public static final int end_color_2 = 2131361814;
		public static final int end_lower_background = 2131361816;
		public static final int header_1 = 2131361817;
		public static final int led_border_color = 2131361818;
		public static final int led_off = 2131361819;
		public static final int led_on = 2131361820;
		public static final int main_1 = 2131361821;
		public static final int primary = 2131361822;
		public static final int primary_dark = 2131361823;
		public static final int start_color_2 = 2131361825;
		public static final int start_lower_background = 2131361827;
		public static final int text = 2131361828;
		public static final int theme = 2131361829;
		public static final int white = 2131361830;
	}
	
	public static final class array {
		public static final int _thumbsPerPageEntries = 2131230720;
		public static final int _thumbsPerPageEntryValues = 2131230721;
		public static final int csv = 2131230722;
		public static final int excel = 2131230723;
		public static final int film = 2131230724;
		public static final int music = 2131230725;
		public static final int pdf = 2131230726;
		public static final int picture = 2131230727;
		public static final int playlist = 2131230728;
		public static final int powerpoint = 2131230729;
		public static final int web = 2131230730;
		public static final int word = 2131230731;
		public static final int zip = 2131230732;
	}
	 
}
