/*
 * Carries one notification as an int type code, compared against the TYPE_ constants, plus a data
 * string. The Bundle constructor parses the JSON string stored under "args" and takes its "type"
 * int and "data" string. Without "args", type becomes -1 and data becomes empty.
 */
package mobi.ixvolio.thachdau.model;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model luc nhan duoc notification tu Game Server
 */
public class NotificationEvent {
    public static final int TYPE_CHAT_MESSAGE = 1;
    public static final int TYPE_CHALLENGE_REQUEST = 2;
    public static final int TYPE_PLAY_RESULT_WIN = 3;
    public static final int TYPE_PLAY_RESULT_DRAW = 4;
    public static final int TYPE_PLAY_RESULT_LOSE = 5;
    public static final int TYPE_NEW_BADGE = 6;
    public static final int TYPE_REJECT_CHALLENGE = 7;
    public static final int TYPE_SYSTEM = 8;


    private int type; //Loai noti nhan duoc
    private String data; //mang json data

    /**
     * Fields keep their defaults here: type 0, which matches no TYPE_ constant, and data null.
     */
    public NotificationEvent() {

    }
    public NotificationEvent(int type,String data){
        this.type = type;
        this.data = data;
    }

    public NotificationEvent(Bundle bundle) {
        if (bundle.containsKey("args")) {
            String args = bundle.getString("args");
            // On a parse error the exception is only printed. Type stays 0 and data stays null, or
            // type is set but data stays null if only "data" was missing.
            try {
                JSONObject json = new JSONObject(args);
                type = json.getInt("type");
                data = json.getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            type = -1;
            data = "";
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
