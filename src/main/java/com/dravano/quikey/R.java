package com.dravano.quikey;

/** Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class style {
        public static final int AppBaseTheme=0x7f0a00a5;
        public static final int AppTheme=0x7f0a00a6;
        public static final int Dialog_Fullscreen=0x7f0a00d7;
    }
    public static final class layout {
        public static final int kinside_bug_activity=0x7f040040;
        public static final int kinside_main_activity=0x7f040041;
        public static final int yx_webview=0x7f04005f;
    }
    public static final class id {
        public static final int FrameLayout1=0x7f0e0168;
        public static final int bug_text=0x7f0e014a;
        public static final int button1=0x7f0e014b;
        public static final int imageView1=0x7f0e014c;
        public static final int progressbar=0x7f0e000a;
        public static final int reloadlayout=0x7f0e0169;
        public static final int tag_uri=0x7f0e000d;
        public static final int textView1=0x7f0e0149;
        public static final int textview=0x7f0e0010;
        public static final int tv_reload=0x7f0e016a;
        public static final int webView=0x7f0e016b;
    }
    public static final class drawable {
        public static final int chaoge=0x7f020058;
        public static final int mobimirage_splash=0x7f0200be;
        public static final int pop_line=0x7f0200c9;
        public static final int progress_large_white=0x7f0200cc;
        public static final int spinner_black_76=0x7f0200cd;
        public static final int spinner_white_76=0x7f0200ce;
    }
}
