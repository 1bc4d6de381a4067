package com.cytavex.webview.client;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black=0x7f050021;

    public static int white=0x7f0503bc;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_home=0x7f0700a7;

    public static int ic_launcher_background=0x7f0700a9;

    public static int ic_launcher_foreground=0x7f0700aa;
  }

  public static final class id {
    private id() {}

    public static int fabHome=0x7f0800c2;

    public static int myWebView=0x7f08013c;

    public static int rootLayout=0x7f080184;
  }

  public static final class layout {
    private layout() {}

    public static int activity_main=0x7f0b001c;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher=0x7f0d0000;

    public static int ic_launcher_foreground=0x7f0d0001;

    public static int ic_launcher_round=0x7f0d0002;
  }

  public static final class string {
    private string() {}

    public static int app_name=0x7f10001c;

    public static int gcm_defaultSenderId=0x7f100046;

    public static int google_api_key=0x7f100047;

    public static int google_app_id=0x7f100048;

    public static int google_crash_reporting_api_key=0x7f100049;

    public static int google_storage_bucket=0x7f10004a;

    public static int project_id=0x7f1000be;
  }

  public static final class style {
    private style() {}

    public static int Base_Theme_WebViewApp=0x7f110077;

    public static int Theme_WebViewApp=0x7f1102b9;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules=0x7f130000;

    public static int data_extraction_rules=0x7f130001;
  }
}
