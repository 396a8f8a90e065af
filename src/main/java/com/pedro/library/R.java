package com.pedro.library;

public final class R {
  private R() {}

  public static final class attr {
    public static int aspectRatioMode = 0x7f010000;
    public static int isFlipHorizontal = 0x7f010001;
    public static int isFlipVertical = 0x7f010002;

    private attr() {}
  }

  public static final class id {
    public static int adjust = 0x7f040000;
    public static int fill = 0x7f040010;
    public static int none = 0x7f04001a;

    private id() {}
  }

  public static final class styleable {
    public static int[] OpenGlView = { 0x7f010000, 0x7f010001, 0x7f010002 };
    public static int OpenGlView_aspectRatioMode = 0;
    public static int OpenGlView_isFlipHorizontal = 1;
    public static int OpenGlView_isFlipVertical = 2;

    private styleable() {}
  }
}
