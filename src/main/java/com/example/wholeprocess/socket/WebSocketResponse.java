/*
 * Plain holder for a pushed WebSocket message, carrying its type, content and key ID with a getter
 * and setter for each; nothing checks or defaults the values.
 */
package com.example.wholeprocess.socket;

public class WebSocketResponse {
    private String push_type; // 通知消息类型名称
    private String push_msg;   //通知消息内容
    private String key_id;    //消息KeyID

    public String getKey_id() {
        return key_id;
    }

    public void setKey_id(String key_id) {
        this.key_id = key_id;
    }

    public String getPush_msg() {
        return push_msg;
    }

    public void setPush_msg(String push_msg) {
        this.push_msg = push_msg;
    }

    public String getPush_type() {
        return push_type;
    }

    public void setPush_type(String push_type) {
        this.push_type = push_type;
    }
}
