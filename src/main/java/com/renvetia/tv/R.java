package com.renvetia.tv;

public final class R {
  private R() {}

  public static final class color {
    public static int background_dark = 2131099677;

    public static int black = 2131099682;

    public static int channel_item_background = 2131099701;

    public static int channel_item_selected = 2131099702;

    public static int ic_launcher_background = 2131099769;

    public static int overlay_background = 2131100397;

    public static int player_control_background = 2131100398;

    public static int primary = 2131100399;

    public static int primary_dark = 2131100400;

    public static int purple_200 = 2131100409;

    public static int purple_500 = 2131100410;

    public static int purple_700 = 2131100411;

    public static int secondary = 2131100414;

    public static int surface_dark = 2131100419;

    public static int teal_200 = 2131100426;

    public static int teal_700 = 2131100427;

    public static int text_hint = 2131100428;

    public static int text_primary = 2131100429;

    public static int text_secondary = 2131100430;

    public static int white = 2131100435;

    private color() {}
  }

  public static final class drawable {
    public static int app_logo = 2131230840;

    public static int ic_launcher_background = 2131230968;

    public static int ic_launcher_foreground = 2131230969;

    public static int ic_tv_placeholder = 2131230979;

    public static int splash_background = 2131231129;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131689472;

    public static int ic_launcher_foreground = 2131689473;

    public static int ic_launcher_round = 2131689474;

    private mipmap() {}
  }

  public static final class string {
    public static int about = 2131886107;

    public static int all_channels = 2131886108;

    public static int app_name = 2131886110;

    public static int buffering = 2131886118;

    public static int connecting = 2131886150;

    public static int connection_settings = 2131886151;

    public static int display_settings = 2131886156;

    public static int error_loading_channels = 2131886160;

    public static int favorites = 2131886236;

    public static int gcm_defaultSenderId = 2131886238;

    public static int google_api_key = 2131886239;

    public static int google_app_id = 2131886240;

    public static int google_crash_reporting_api_key = 2131886241;

    public static int google_storage_bucket = 2131886242;

    public static int loading_channels = 2131886248;

    public static int no_channels_found = 2131886417;

    public static int notification_settings = 2131886421;

    public static int onesignal_app_id = 2131886422;

    public static int onesignal_google_project_number = 2131886423;

    public static int player_error = 2131886432;

    public static int player_settings = 2131886433;

    public static int playlist_name = 2131886434;

    public static int playlist_status = 2131886435;

    public static int project_id = 2131886436;

    public static int refresh = 2131886439;

    public static int retry = 2131886440;

    public static int search_channels = 2131886441;

    public static int settings = 2131886447;

    private string() {}
  }

  public static final class style {
    public static int Theme_ALLCHANNELS = 2131952181;

    public static int Theme_ALLCHANNELS_Fullscreen = 2131952182;

    public static int Theme_ALLCHANNELS_Splash = 2131952183;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 2132082688;

    public static int data_extraction_rules = 2132082689;

    public static int network_security_config = 2132082691;

    private xml() {}
  }
}
