package com.pribetro.anchor;

public final class R {
  private R() {}

  public static final class color {
    public static int glass = 0x7f020000;
    public static int ink = 0x7f020001;
    public static int live = 0x7f020002;
    public static int porcelain = 0x7f020003;

    private color() {}
  }

  public static final class drawable {
    public static int bg_action_circle = 0x7f030000;
    public static int bg_avatar = 0x7f030001;
    public static int bg_bottom_fade = 0x7f030002;
    public static int bg_card = 0x7f030003;
    public static int bg_input = 0x7f030004;
    public static int bg_live_badge = 0x7f030005;
    public static int bg_live_composer = 0x7f030006;
    public static int bg_live_product = 0x7f030007;
    public static int bg_live_setup_panel = 0x7f030008;
    public static int bg_live_start_button = 0x7f030009;
    public static int bg_pill_glass = 0x7f03000a;
    public static int bg_pill_live = 0x7f03000b;
    public static int bg_top_fade = 0x7f03000c;
    public static int ic_launcher_fg = 0x7f03000d;
    public static int ic_launcher_legacy = 0x7f03000e;

    private drawable() {}
  }

  public static final class id {
    public static int btnBeauty = 0x7f040001;
    public static int btnClose = 0x7f040002;
    public static int btnFlip = 0x7f040003;
    public static int btnLive = 0x7f040004;
    public static int btnLogin = 0x7f040005;
    public static int btnLucky = 0x7f040006;
    public static int btnMute = 0x7f040007;
    public static int btnProducts = 0x7f040008;
    public static int btnShare = 0x7f040009;
    public static int btnStopLive = 0x7f04000a;
    public static int chatList = 0x7f04000b;
    public static int chatScroll = 0x7f04000c;
    public static int etKey = 0x7f04000d;
    public static int etSay = 0x7f04000e;
    public static int etServer = 0x7f04000f;
    public static int interactivePeople = 0x7f040011;
    public static int liveActions = 0x7f040012;
    public static int liveBtnBeauty = 0x7f040013;
    public static int liveBtnFlip = 0x7f040014;
    public static int liveBtnLucky = 0x7f040015;
    public static int liveBtnMute = 0x7f040016;
    public static int liveBtnProducts = 0x7f040017;
    public static int liveBtnShare = 0x7f040018;
    public static int liveControls = 0x7f040019;
    public static int preLivePanel = 0x7f04001b;
    public static int root = 0x7f04001c;
    public static int surface = 0x7f04001d;
    public static int tvAnchorName = 0x7f04001e;
    public static int tvAvatar = 0x7f04001f;
    public static int tvBadge = 0x7f040020;
    public static int tvCurrent = 0x7f040021;
    public static int tvErr = 0x7f040022;
    public static int tvInteractiveCount = 0x7f040023;
    public static int tvStats = 0x7f040024;
    public static int tvTitle = 0x7f040025;

    private id() {}
  }

  public static final class layout {
    public static int activity_live = 0x7f050000;
    public static int activity_login = 0x7f050001;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f060000;

    private mipmap() {}
  }

  public static final class raw {
    public static int live_beauty_fragment = 0x7f07001c;
    public static int live_beauty_vertex = 0x7f07001d;

    private raw() {}
  }

  public static final class string {
    public static int app_name = 0x7f080000;

    private string() {}
  }

  public static final class style {
    public static int AppTheme = 0x7f090000;
    public static int AppTheme_Live = 0x7f090001;
    public static int LiveActionButton = 0x7f090002;
    public static int LiveToolCircle = 0x7f090003;
    public static int LiveToolItem = 0x7f090004;
    public static int LiveToolLabel = 0x7f090005;
    public static int ToolBtn = 0x7f090006;

    private style() {}
  }

  public static final class xml {
    public static int network_security_config = 0x7f0b0000;

    private xml() {}
  }
}
