package net.landevan.pos;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int background = 2131034141;
        public static final int backgroundDark = 2131034142;
        public static final int buttonPrimary = 2131034153;
        public static final int buttonPrimaryPressed = 2131034154;
        public static final int buttonSecondary = 2131034155;
        public static final int buttonSecondaryPressed = 2131034156;
        public static final int buttonSurface = 2131034157;
        public static final int buttonSurfacePressed = 2131034158;
        public static final int colorAccent = 2131034163;
        public static final int colorDarkGrey = 2131034164;
        public static final int colorLightGrey = 2131034165;
        public static final int colorPrimary = 2131034166;
        public static final int colorPrimaryDark = 2131034167;
        public static final int colorSecondary = 2131034168;
        public static final int colorStandardWhite = 2131034169;
        public static final int numPadBackground = 2131034208;
        public static final int numPadBorder = 2131034209;
        public static final int numPadButton = 2131034210;
        public static final int numPadButtonPressed = 2131034211;
        public static final int numPadColor = 2131034212;
        public static final int numPadText = 2131034213;
        public static final int statusError = 2131034229;
        public static final int statusInfo = 2131034230;
        public static final int statusSuccess = 2131034231;
        public static final int statusWarning = 2131034232;
        public static final int surfaceDark = 2131034233;
        public static final int surfaceLight = 2131034234;
        public static final int tableBorder = 2131034241;
        public static final int tableHeader = 2131034242;
        public static final int tableRowEven = 2131034243;
        public static final int tableRowOdd = 2131034244;
        public static final int textOnPrimary = 2131034245;
        public static final int textOnSurface = 2131034246;
        public static final int textPrimary = 2131034247;
        public static final int textSecondary = 2131034248;

        private color() {
        }
    }

    public static final class drawable {
        public static final int background_border = 2131165272;
        public static final int button_primary = 2131165281;
        public static final int button_secondary = 2131165282;
        public static final int button_surface = 2131165283;
        public static final int ic_backspace_darkgrey_24dp = 2131165309;
        public static final int ic_launcher_background = 2131165320;
        public static final int ic_mando_background = 2131165321;
        public static final int mando_animated = 2131165326;
        public static final int mandologo_512 = 2131165327;
        public static final int mandologo_android = 2131165328;
        public static final int numpad_button = 2131165342;
        public static final int numpad_container_background = 2131165343;
        public static final int table_background = 2131165345;

        private drawable() {
        }
    }

    public static final class id {
        public static final int activationCode = 2131230777;
        public static final int activity_main_webview = 2131230779;
        public static final int btnNumpad0 = 2131230796;
        public static final int btnNumpad1 = 2131230797;
        public static final int btnNumpad2 = 2131230798;
        public static final int btnNumpad3 = 2131230799;
        public static final int btnNumpad4 = 2131230800;
        public static final int btnNumpad5 = 2131230801;
        public static final int btnNumpad6 = 2131230802;
        public static final int btnNumpad7 = 2131230803;
        public static final int btnNumpad8 = 2131230804;
        public static final int btnNumpad9 = 2131230805;
        public static final int btnNumpadBack = 2131230806;
        public static final int btnNumpadCustom = 2131230807;
        public static final int customerdisplay_webview = 2131230822;
        public static final int deviceId = 2131230826;
        public static final int fragmentContainerView = 2131230838;
        public static final int instructions = 2131230853;
        public static final int key = 2131230856;
        public static final int nested_web = 2131230868;
        public static final int network_settings = 2131230869;
        public static final int numpad = 2131230877;
        public static final int numpad_container = 2131230878;
        public static final int settings = 2131230915;
        public static final int table = 2131230934;
        public static final int table_row = 2131230935;
        public static final int teamviewer = 2131230949;
        public static final int test_network = 2131230950;
        public static final int toolbar = 2131230959;
        public static final int update = 2131230972;
        public static final int value = 2131230974;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_kiosk = 2131427356;
        public static final int activity_main = 2131427357;
        public static final int activity_start = 2131427358;
        public static final int customerdisplay_main = 2131427360;
        public static final int numpad_layout = 2131427372;
        public static final int settings_activity = 2131427392;
        public static final int table_row = 2131427395;
        public static final int webfrag = 2131427396;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131492864;
        public static final int ic_launcher_foreground = 2131492865;
        public static final int ic_launcher_round = 2131492866;
        public static final int ic_mando = 2131492867;
        public static final int ic_mando_foreground = 2131492868;
        public static final int ic_mando_round = 2131492869;

        private mipmap() {
        }
    }

    public static final class raw {
        public static final int landevan_root_ca = 2131558400;

        private raw() {
        }
    }

    public static final class string {
        public static final int api_access_title = 2131623964;
        public static final int api_url = 2131623965;
        public static final int api_url_name = 2131623966;
        public static final int app_name = 2131623967;
        public static final int backupButton = 2131623968;
        public static final int backup_header = 2131623969;
        public static final int channel_description = 2131623977;
        public static final int channel_name = 2131623978;
        public static final int common_header = 2131623995;
        public static final int no_backup = 2131624009;
        public static final int no_backup_name = 2131624010;
        public static final int no_logs = 2131624011;
        public static final int no_logs_name = 2131624012;
        public static final int reset_settings = 2131624017;
        public static final int restoreButton = 2131624018;
        public static final int sendDb = 2131624020;
        public static final int sendLogs = 2131624021;
        public static final int sendTxn = 2131624022;
        public static final int service_name = 2131624023;
        public static final int service_status_monitor = 2131624024;
        public static final int settings_header = 2131624025;
        public static final int settings_name = 2131624026;
        public static final int show_start = 2131624027;
        public static final int show_start_name = 2131624028;
        public static final int transmit = 2131624034;
        public static final int ui_url = 2131624035;
        public static final int ui_url_name = 2131624036;
        public static final int updateApp = 2131624037;

        private string() {
        }
    }

    public static final class style {
        public static final int ActivationCodeText = 2131689472;
        public static final int AppTheme = 2131689478;
        public static final int ButtonPrimary = 2131689643;
        public static final int ButtonSecondary = 2131689644;
        public static final int ButtonSurface = 2131689645;
        public static final int HeaderText = 2131689657;
        public static final int NumPadButton = 2131689658;
        public static final int StartTheme = 2131689717;
        public static final int SubHeaderText = 2131689718;
        public static final int TableKeyText = 2131689719;
        public static final int TableValueText = 2131689720;
        public static final int Theme_AppCompat_Light_NoActionBar_FullScreen = 2131689799;
        public static final int Theme_App_Starting = 2131689777;

        private style() {
        }
    }

    public static final class xml {
        public static final int device_admin_receiver = 2131820544;
        public static final int device_filter = 2131820545;
        public static final int file_paths = 2131820546;
        public static final int network_security_config = 2131820548;
        public static final int root_preferences = 2131820549;

        private xml() {
        }
    }
}
