package com.galdarel.app;

public final class R {
    private R() {
    }

    public static final class color {
        public static int category_agent = 0x7f06002c;
        public static int category_eth = 0x7f06002d;
        public static int category_git = 0x7f06002e;
        public static int category_ssh = 0x7f06002f;
        public static int category_sudo = 0x7f060030;
        public static int signet_seed = 0x7f060062;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f08007c;
        public static int ic_launcher_foreground = 0x7f08007d;
        public static int ic_launcher_monochrome = 0x7f08007e;
        public static int ic_signet = 0x7f08007f;
        public static int ic_signet_seal = 0x7f080080;
        public static int ic_signet_wordmark = 0x7f080081;
        public static int ic_inbox = 0x7f080082;
        public static int notification_button_approve = 0x7f080089;
        public static int notification_button_deny = 0x7f08008a;

        private drawable() {
        }
    }

    public static final class id {
        public static int approve = 0x7f090040;
        public static int deny = 0x7f090056;
        public static int text = 0x7f0900bd;
        public static int title = 0x7f0900c2;

        private id() {
        }
    }

    public static final class layout {
        public static int notification_request_expanded = 0x7f0c0022;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f0f001c;
        public static int approve = 0x7f0f001d;
        public static int biometric_prompt_negative = 0x7f0f001e;
        public static int biometric_prompt_subtitle = 0x7f0f001f;
        public static int biometric_prompt_title = 0x7f0f0020;
        public static int cancel = 0x7f0f0028;
        public static int daemon_url_hint = 0x7f0f003e;
        public static int deny = 0x7f0f0042;
        public static int device_name_hint = 0x7f0f0043;
        public static int edit = 0x7f0f0045;
        public static int edit_connection_title = 0x7f0f0046;
        public static int enroll_button = 0x7f0f0047;
        public static int enrolling = 0x7f0f0048;
        public static int enter_manually = 0x7f0f0049;
        public static int evm_phase3 = 0x7f0f004a;
        public static int gcm_defaultSenderId = 0x7f0f0053;
        public static int google_api_key = 0x7f0f0057;
        public static int google_app_id = 0x7f0f0058;
        public static int google_crash_reporting_api_key = 0x7f0f0059;
        public static int google_storage_bucket = 0x7f0f005a;
        public static int inbox_empty = 0x7f0f005c;
        public static int inbox_title = 0x7f0f005d;
        public static int invite_link_hint = 0x7f0f005f;
        public static int invite_link_or_manual_hint = 0x7f0f0060;
        public static int no_daemons = 0x7f0f009c;
        public static int ntfy_notification_channel = 0x7f0f009e;
        public static int ntfy_notification_text = 0x7f0f009f;
        public static int ntfy_notification_title = 0x7f0f00a0;
        public static int ntfy_server_hint = 0x7f0f00a1;
        public static int ntfy_topic_hint = 0x7f0f00a2;
        public static int paired_successfully = 0x7f0f00a3;
        public static int pairing_title = 0x7f0f00a4;
        public static int project_id = 0x7f0f00a5;
        public static int reflector_url_hint = 0x7f0f00a8;
        public static int requests_notification_channel = 0x7f0f00a9;
        public static int review = 0x7f0f00aa;
        public static int revoke = 0x7f0f00ab;
        public static int save = 0x7f0f00ac;
        public static int scan_qr = 0x7f0f00ad;
        public static int scan_qr_helper_text = 0x7f0f00ae;
        public static int secret_hint = 0x7f0f00b0;
        public static int settings_title = 0x7f0f00b2;
        public static int time_remaining = 0x7f0f00ba;
        public static int timed_out = 0x7f0f00bb;
        public static int yubikey_approvals_toggle = 0x7f0f00be;
        public static int yubikey_section_title = 0x7f0f00bf;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Signet = 0x7f10010f;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;
        public static int network_security_config = 0x7f120002;
        public static int yubikey_usb_device_filter = 0x7f120003;

        private xml() {
        }
    }
}
