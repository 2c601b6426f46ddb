package com.sylarix.downloader;

public final class R {
    public static final class drawable {
        public static final int downloader_background=0x7f020000;
        public static final int notify_panel_notification_icon_bg=0x7f020002;
    }
    public static final class id {
        public static final int appIcon=0x7f090010;
        public static final int description=0x7f090016;
        public static final int downloader_background_image=0x7f090000;
        public static final int downloader_pause_button=0x7f090001;
        public static final int downloader_progress_bar=0x7f090002;
        public static final int downloader_progress_text=0x7f090003;
        public static final int downloader_status_text=0x7f090004;
        public static final int notificationLayout=0x7f09000f;
        public static final int progress_bar=0x7f090015;
        public static final int progress_bar_frame=0x7f090014;
        public static final int progress_text=0x7f090011;
        public static final int time_remaining=0x7f090013;
        public static final int title=0x7f090012;
    }
    public static final class layout {
        public static final int downloader_activity=0x7f030000;
        public static final int status_bar_ongoing_event_progress_bar=0x7f030004;
    }
    public static final class string {
        public static final int downloader_pause=0x7f070017;
        public static final int downloader_resume=0x7f070018;
        public static final int downloader_finish=0x7f07001a;
        public static final int downloader_complete=0x7f070019;
        public static final int kilobytes_per_second=0x7f070014;
        public static final int notification_download_complete=0x7f070000;
        public static final int notification_download_failed=0x7f070001;
        public static final int state_completed=0x7f070007;
        public static final int state_connecting=0x7f070005;
        public static final int state_downloading=0x7f070006;
        public static final int state_failed=0x7f070013;
        public static final int state_failed_cancelled=0x7f070012;
        public static final int state_failed_fetching_url=0x7f070010;
        public static final int state_failed_sdcard_full=0x7f070011;
        public static final int state_failed_unlicensed=0x7f07000f;
        public static final int state_fetching_url=0x7f070004;
        public static final int state_idle=0x7f070003;
        public static final int state_paused_by_request=0x7f07000a;
        public static final int state_paused_network_setup_failure=0x7f070009;
        public static final int state_paused_network_unavailable=0x7f070008;
        public static final int state_paused_roaming=0x7f07000d;
        public static final int state_paused_sdcard_unavailable=0x7f07000e;
        public static final int state_paused_wifi_disabled=0x7f07000c;
        public static final int state_paused_wifi_unavailable=0x7f07000b;
        public static final int state_unknown=0x7f070002;
        public static final int time_remaining=0x7f070015;
        public static final int time_remaining_notification=0x7f070016;
    }
    public static final class style {
        public static final int NotificationText=0x7f080000;
        public static final int NotificationTextShadow=0x7f080001;
        public static final int NotificationTitle=0x7f080002;
        public static final int ButtonBackground=0x7f080003;
        public static final int NotificationTextSecondary=0x7f080004;
        public static final int Widget=0x7f080005;
        public static final int Widget_ProgressBar=0x7f080006;
        public static final int Widget_ProgressBar_Small=0x7f080007;
    }
}
