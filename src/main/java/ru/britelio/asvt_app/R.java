package ru.britelio.asvt_app;

public final class R {
    private R () {}
    public static final class color {
        private color () {}
        public static int asvt_blue = 0x7f05001d;
        public static int black = 0x7f050022;
        public static int white = 0x7f050259;
    }

    public static final class dimen {
        private dimen () {}
        public static int fab_margin = 0x7f060092;
    }

    public static final class drawable {
        private drawable () {}
        public static int asvt_ico = 0x7f070055;
        public static int asvt_logo1 = 0x7f070056;
        public static int asvt_logo2 = 0x7f070057;
        public static int auth_button = 0x7f070058;
        public static int auth_edittext = 0x7f070059;
        public static int auth_edittext_error = 0x7f07005a;
        public static int bell_32 = 0x7f07005d;
        public static int bell_light_32 = 0x7f07005e;
        public static int border_top = 0x7f07005f;
        public static int ground_light = 0x7f070082;
        public static int home_32 = 0x7f070083;
        public static int home_full_32 = 0x7f070084;
        public static int ic_launcher_background = 0x7f070087;
        public static int logo_white = 0x7f07008f;
        public static int logout_32 = 0x7f070090;
        public static int pay_32 = 0x7f0700ba;
        public static int pay_full_32 = 0x7f0700bb;
        public static int support_32 = 0x7f0700bc;
        public static int support_full_32 = 0x7f0700bd;
    }

    public static final class id {
        private id () {}
        public static int home = 0x7f0800d0;
        public static int htmlOut = 0x7f0800d4;
        public static int imageView5 = 0x7f0800dc;
        public static int linearLayout = 0x7f0800ef;
        public static int linearLayout3 = 0x7f0800f0;
        public static int login = 0x7f0800f4;
        public static int loginVal = 0x7f0800f5;
        public static int logoWA = 0x7f0800f6;
        public static int logout = 0x7f0800f7;
        public static int notifHistory = 0x7f080142;
        public static int passwdVal = 0x7f080152;
        public static int pay = 0x7f080156;
        public static int support = 0x7f0801a7;
        public static int textOut = 0x7f0801be;
        public static int textSupport = 0x7f0801c2;
    }

    public static final class layout {
        private layout () {}
        public static int activity_main = 0x7f0b001c;
        public static int work_panel = 0x7f0b0074;
    }

    public static final class mipmap {
        private mipmap () {}
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_foreground = 0x7f0c0001;
        public static int ic_launcher_round = 0x7f0c0002;
    }

    public static final class string {
        private string () {}
        public static int app_name = 0x7f0f001c;
        public static int auth_phone_link = 0x7f0f001e;
        public static int cllient_view = 0x7f0f0026;
        public static int default_notification_channel_id = 0x7f0f0039;
        public static int gcm_defaultSenderId = 0x7f0f003f;
        public static int google_api_key = 0x7f0f0040;
        public static int google_app_id = 0x7f0f0041;
        public static int google_crash_reporting_api_key = 0x7f0f0042;
        public static int google_storage_bucket = 0x7f0f0043;
        public static int project_id = 0x7f0f009f;
        public static int title_phone_link = 0x7f0f00a2;
    }

    public static final class style {
        private style () {}
        public static int Base_Theme_ASVT_APP = 0x7f10004c;
        public static int Theme_ASVT_APP = 0x7f1001d9;
    }

    public static final class xml {
        private xml () {}
        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;
    }

}
