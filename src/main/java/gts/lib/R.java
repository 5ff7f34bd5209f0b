package gts.lib;

public final class R {
    public static final class drawable {
        public static final int but_01=0x7f020000;
        public static final int but_02=0x7f020001;
        public static final int but_03=0x7f020002;
        public static final int icon=0x7f02003b;
        public static final int my_button=0x7f020045;
    };
    public static final class id {
        public static final int TableLayout01=0x7f060030;
        public static final int TableLayout012=0x7f060034;
        public static final int TableLayout02=0x7f060032;
        public static final int TableLayout071=0x7f06003d;
        public static final int TableRow01=0x7f060031;
        public static final int button1=0x7f060033;
        public static final int edittext1=0x7f06002f;
        public static final int framelayout1=0x7f060035;
        public static final int textField=0x7f060036;
        public static final int pause=0x7f060037;
        public static final int time_current=0x7f060038;
        public static final int time=0x7f06003a;
        public static final int mediacontrol_progress=0x7f060039;
        public static final int n_progress=0x7f06002e;
        public static final int webview1=0x7f06003c;
        public static final int n_text=0x7f06002d;
        public static final int n_title=0x7f06002c;
    };
    public static final class layout {
        public static final int main=0x7f030006;
        public static final int inputtextdialog=0x7f030004;
        public static final int webviewdialog=0x7f03000e;
        public static final int inputtextdialog_single=0x7f030005;
        public static final int media_control=0x7f030007;
        public static final int download_notification=0x7f030003;
    };
    public static final class string {
        public static final int app_name=0x7f040012;
        public static final int ed3_ok=0x7f040013;
        
        public static final int cypaysdk_app_key=0x7f040015;
        public static final int cypaysdk_app_secret=0x7f040016;
        public static final int status_update=0x7f040014;
    };
}
