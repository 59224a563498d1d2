/*
 * Static holders for remotely supplied settings: update, announcement, maintenance, event and ad
 * counters, and server endpoint values. server_ip is null and server_port is -1 until something
 * assigns them.
 */
package mobi.ixvolio.thachdau.model;

public class SystemConfig {
    public static boolean force_update;
    public static String message;
    public static int update_version_code;
    public static String update_package_name = "mobi.ixvolio.thachdaunew";
    public static boolean announcement;
    public static String announcement_text;
    public static String server_ip = null;
    public static int server_port = -1;
    public static String feedback_link;

    public static int num_play_display_ad = 1;
    public static int announcement_code;
    public static String new_topic_bg_color;
    public static String new_topic_text;
    public static boolean maintenance;
    public static boolean show_event = false;
    public static int time_finish_event = 7;
}
