package com.example.ue2fileviewer;

public final class R {
    public static final class array {
        public static final int views_array=0x7f060000;
    }
    public static final class drawable {
        public static final int mainiconhi=0x7f02003d;
    }
    public static final class id {
        public static final int checkbox_clipboard=0x7f0b005f;
        public static final int checkbox_edit=0x7f0b0057;
        public static final int checkbox_email=0x7f0b0058;
        public static final int checkbox_pdfExport=0x7f0b005e;
        public static final int checkbox_print=0x7f0b0059;
        public static final int checkbox_save=0x7f0b005a;
        public static final int checkbox_saveAs=0x7f0b005b;
        public static final int checkbox_upload=0x7f0b005c;
        public static final int checkbox_uploadAs=0x7f0b005d;
        public static final int config=0x7f0b0053;
        public static final int configLayout=0x7f0b0056;
        public static final int configScroll=0x7f0b0055;
        public static final int view_spinner=0x7f0b0054;
    }
    public static final class layout {
        public static final int file_picker=0x7f030011;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int app_sample_name=0x7f050001;
        public static final int buy=0x7f050012;
        public static final int config_clipboard=0x7f05001f;
        public static final int config_edit=0x7f050017;
        public static final int config_email=0x7f050018;
        public static final int config_pdfExport=0x7f05001e;
        public static final int config_print=0x7f050019;
        public static final int config_save=0x7f05001a;
        public static final int config_saveAs=0x7f05001b;
        public static final int config_upload=0x7f05001c;
        public static final int config_uploadAs=0x7f05001d;
        public static final int error_dialog_title=0x7f05000a;
        public static final int error_msg_fatal=0x7f05000b;
        public static final int init_error_app=0x7f050006;
        public static final int init_error_license=0x7f050005;
        public static final int init_error_memory=0x7f050003;
        public static final int init_error_threads=0x7f050004;
        public static final int init_error_unknown=0x7f050007;
        public static final int invalid_license=0x7f05000e;
        public static final int more=0x7f05000f;
        public static final int no_sdcard_detected=0x7f050008;
        public static final int picsel_error_start=0x7f050002;
        public static final int print_error=0x7f050014;
        public static final int print_error_no_printer=0x7f050015;
        public static final int print_error_not_supported=0x7f050016;
        public static final int processing_screenshot=0x7f05000c;
        public static final int screenshot_error_storage=0x7f05000d;
        public static final int sdcard_shared=0x7f050009;
        public static final int secure_folderEmpty=0x7f050020;
        public static final int secureoffice_cant_save=0x7f050021;
        public static final int secureoffice_cant_save_in_root=0x7f050022;
        public static final int secureoffice_ok=0x7f050023;
        public static final int trial_ended=0x7f050010;
        public static final int trial_version=0x7f050011;
        public static final int tryout=0x7f050013;
    }
    public static final class style {
        public static final int Theme_NoStatusBarShadow=0x7f070000;
    }
}
