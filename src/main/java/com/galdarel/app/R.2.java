package com.galdarel.app;

public final class R {
  private R() {
  }

  public static final class color {
    private color() {
    }

    public static int category_agent = 2131099692;

    public static int category_eth = 2131099693;

    public static int category_git = 2131099694;

    public static int category_ssh = 2131099695;

    public static int category_sudo = 2131099696;

    public static int signet_seed = 2131099746;
  }

  public static final class drawable {
    private drawable() {
    }

    public static int ic_launcher_background = 2131230844;

    public static int ic_launcher_foreground = 2131230845;

    public static int ic_launcher_monochrome = 2131230846;

    public static int ic_signet = 2131230847;

    public static int ic_signet_seal = 2131230848;

    public static int ic_signet_wordmark = 2131230849;
  }

  public static final class mipmap {
    private mipmap() {
    }

    public static int ic_launcher = 2131558400;

    public static int ic_launcher_round = 2131558401;
  }

  public static final class string {
    private string() {
    }

    public static int app_name = 2131689500;

    public static int approve = 2131689501;

    public static int biometric_prompt_negative = 2131689502;

    public static int biometric_prompt_subtitle = 2131689503;

    public static int biometric_prompt_title = 2131689504;

    public static int cancel = 2131689512;

    public static int daemon_url_hint = 2131689534;

    public static int deny = 2131689538;

    public static int device_name_hint = 2131689539;

    public static int edit = 2131689541;

    public static int edit_connection_title = 2131689542;

    public static int enroll_button = 2131689543;

    public static int enrolling = 2131689544;

    public static int enter_manually = 2131689545;

    public static int evm_phase3 = 2131689546;

    public static int gcm_defaultSenderId = 2131689555;

    public static int google_api_key = 2131689559;

    public static int google_app_id = 2131689560;

    public static int google_crash_reporting_api_key = 2131689561;

    public static int google_storage_bucket = 2131689562;

    public static int inbox_empty = 2131689564;

    public static int inbox_title = 2131689565;

    public static int invite_link_hint = 2131689567;

    public static int invite_link_or_manual_hint = 2131689568;

    public static int no_daemons = 2131689628;

    public static int ntfy_notification_channel = 2131689630;

    public static int ntfy_notification_text = 2131689631;

    public static int ntfy_notification_title = 2131689632;

    public static int ntfy_server_hint = 2131689633;

    public static int ntfy_topic_hint = 2131689634;

    public static int paired_successfully = 2131689635;

    public static int pairing_title = 2131689636;

    public static int project_id = 2131689637;

    public static int reflector_url_hint = 2131689640;

    public static int requests_notification_channel = 2131689641;

    public static int review = 2131689642;

    public static int revoke = 2131689643;

    public static int save = 2131689644;

    public static int scan_qr = 2131689645;

    public static int scan_qr_helper_text = 2131689646;

    public static int secret_hint = 2131689648;

    public static int settings_title = 2131689650;

    public static int time_remaining = 2131689658;

    public static int timed_out = 2131689659;

    public static int yubikey_approvals_toggle = 2131689662;

    public static int yubikey_section_title = 2131689663;
  }

  public static final class style {
    private style() {
    }

    public static int Theme_Signet = 2131755279;
  }

  public static final class xml {
    private xml() {
    }

    public static int backup_rules = 2131886080;

    public static int data_extraction_rules = 2131886081;

    public static int network_security_config = 2131886082;

    public static int yubikey_usb_device_filter = 2131886083;
  }
}
