/*
 * Carries one load-planning message record, the item type that the list fragments build from
 * server JSON and hand to their adapter. Each fragment parses a JSON object into an instance with
 * a default Gson, which matches JSON keys to these field names exactly, so the names double as the
 * wire format. Apart from the boxed key_id, every value is a nullable String, and toString lists
 * every field for logging.
 */
package com.example.wholeprocess.bagpick.models;

public class PzMsgModel {
    /**
     * key_id identifies the record, and the list fragments put it into the intent that opens the
     * detail screen; being an Integer, it is null when the JSON lacks the key.
     */
    private Integer key_id;
    private String done_flag;
    private String pz_staff_acount;
    private String pz_staff_name;
    /**
     * msg_send_time and msg_confirm_time are raw strings, so no time-zone or format conversion
     * happens on the way in or out.
     */
    private String msg_send_time;
    private String flt;
    private String load_staff_acount;
    private String load_staff_name;
    /**
     * status_flag, done_flag, confirmflag and the three cancel-request flags are kept as strings
     * whose values are not interpreted by this class.
     */
    private String status_flag;
    private String f_etd;
    private String passenger_destination;
    private String msg_confirm_time;
    /**
     * path1 to path3 are three independent strings, and this class enforces no order or presence
     * rule among them.
     */
    private String path1;
    private String path2;
    private String path3;
    private String sendcancelreqflag;
    private String backcancelreqflag;
    private String confirmcancelreqflag;
    private String confirmflag;

    public Integer getKey_id() {
        return key_id;
    }

    public void setKey_id(Integer key_id) {
        this.key_id = key_id;
    }

    public String getDone_flag() {
        return done_flag;
    }

    public void setDone_flag(String done_flag) {
        this.done_flag = done_flag;
    }

    public String getPz_staff_acount() {
        return pz_staff_acount;
    }

    public void setPz_staff_acount(String pz_staff_acount) {
        this.pz_staff_acount = pz_staff_acount;
    }

    public String getPz_staff_name() {
        return pz_staff_name;
    }

    public void setPz_staff_name(String pz_staff_name) {
        this.pz_staff_name = pz_staff_name;
    }

    public String getMsg_send_time() {
        return msg_send_time;
    }

    public void setMsg_send_time(String msg_send_time) {
        this.msg_send_time = msg_send_time;
    }

    public String getFlt() {
        return flt;
    }

    public void setFlt(String flt) {
        this.flt = flt;
    }

    public String getLoad_staff_acount() {
        return load_staff_acount;
    }

    public void setLoad_staff_acount(String load_staff_acount) {
        this.load_staff_acount = load_staff_acount;
    }

    public String getLoad_staff_name() {
        return load_staff_name;
    }

    public void setLoad_staff_name(String load_staff_name) {
        this.load_staff_name = load_staff_name;
    }

    public String getStatus_flag() {
        return status_flag;
    }

    public void setStatus_flag(String status_flag) {
        this.status_flag = status_flag;
    }

    public String getF_etd() {
        return f_etd;
    }

    public void setF_etd(String f_etd) {
        this.f_etd = f_etd;
    }

    public String getPassenger_destination() {
        return passenger_destination;
    }

    public void setPassenger_destination(String passenger_destination) {
        this.passenger_destination = passenger_destination;
    }

    public String getMsg_confirm_time() {
        return msg_confirm_time;
    }

    public void setMsg_confirm_time(String msg_confirm_time) {
        this.msg_confirm_time = msg_confirm_time;
    }

    public String getPath1() {
        return path1;
    }

    public void setPath1(String path1) {
        this.path1 = path1;
    }

    public String getPath2() {
        return path2;
    }

    public void setPath2(String path2) {
        this.path2 = path2;
    }

    public String getPath3() {
        return path3;
    }

    public void setPath3(String path3) {
        this.path3 = path3;
    }

    public String getSendcancelreqflag() {
        return sendcancelreqflag;
    }

    public void setSendcancelreqflag(String sendcancelreqflag) {
        this.sendcancelreqflag = sendcancelreqflag;
    }

    public String getBackcancelreqflag() {
        return backcancelreqflag;
    }

    public void setBackcancelreqflag(String backcancelreqflag) {
        this.backcancelreqflag = backcancelreqflag;
    }

    public String getConfirmcancelreqflag() {
        return confirmcancelreqflag;
    }

    public void setConfirmcancelreqflag(String confirmcancelreqflag) {
        this.confirmcancelreqflag = confirmcancelreqflag;
    }

    public String getConfirmflag() {
        return confirmflag;
    }

    public void setConfirmflag(String confirmflag) {
        this.confirmflag = confirmflag;
    }

    /**
     * Prints every field in declaration order; String values are wrapped in single quotes while
     * key_id is not, and null fields print as the word null.
     */
    @Override
    public String toString() {
        return "PzMsgModel{" +
                "key_id=" + key_id +
                ", done_flag='" + done_flag + '\'' +
                ", pz_staff_acount='" + pz_staff_acount + '\'' +
                ", pz_staff_name='" + pz_staff_name + '\'' +
                ", msg_send_time='" + msg_send_time + '\'' +
                ", flt='" + flt + '\'' +
                ", load_staff_acount='" + load_staff_acount + '\'' +
                ", load_staff_name='" + load_staff_name + '\'' +
                ", status_flag='" + status_flag + '\'' +
                ", f_etd='" + f_etd + '\'' +
                ", passenger_destination='" + passenger_destination + '\'' +
                ", msg_confirm_time='" + msg_confirm_time + '\'' +
                ", path1='" + path1 + '\'' +
                ", path2='" + path2 + '\'' +
                ", path3='" + path3 + '\'' +
                ", sendcancelreqflag='" + sendcancelreqflag + '\'' +
                ", backcancelreqflag='" + backcancelreqflag + '\'' +
                ", confirmcancelreqflag='" + confirmcancelreqflag + '\'' +
                ", confirmflag='" + confirmflag + '\'' +
                '}';
    }
}
