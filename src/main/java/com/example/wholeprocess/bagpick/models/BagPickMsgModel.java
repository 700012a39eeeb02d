/*
 * Holds one bag-pick message as a plain bean of nullable fields, with a getter and a setter for
 * each; nothing here validates, converts or links the values. Times, positions and the various
 * flags are all kept as raw strings, so any comparing or ordering of them is left to whoever reads
 * them. When a default Gson maps JSON onto this class, each field name, spelled exactly as it
 * stands, is the JSON key, so renaming a field makes that value stay null on parse.
 */
package com.example.wholeprocess.bagpick.models;

/**
 * Has no toString override, so logging an instance prints only the class name and identity hash,
 * unlike PzMsgModel.
 */
public class BagPickMsgModel {
    /**
     * Every field starts as null and stays null until a setter or a deserializer fills it, because
     * no constructor sets defaults.
     */
    private String bag_code;
    private String load_staff_acount;
    private String load_staff_name;

    /**
     * The time fields are free-form strings with no format enforced here, so a caller that sorts
     * or compares them has to parse them first.
     */
    private String first_rcv_time;
    private String bag_found_time;
    private String bag_status;
    private String f_etd;

    private String passenger_name;
    private String passenger_destination;

    /**
     * done_flag and the cancel-request flags below are Strings, not booleans, so any check against
     * them is a string comparison, and an unset value reads as null rather than false.
     */
    private String done_flag;
    private String job_done_time;

    private String cancel_job_req_send_time;
    private String cancel_job_req_process_time;

    private String reqposition;
    private String pickposition;
    private String pick_position_note;

    private String req_position_note;

    private String checkin_agent_name;
    /**
     * checkin_agent_acount and load_staff_acount keep this spelling in both the field and its
     * accessors (getCheckin_agent_acount), so any mapping by name has to use the same spelling.
     */
    private String checkin_agent_acount;

    private String msg_send_time;
    private String flt;
    /**
     * key_id is the only non-String field, and as a boxed Integer it can be null, so unboxing it
     * into an int throws if it was never set.
     */
    private Integer key_id;
    private String sendcancelreqflag;
    private String backcancelreqflag;
    private String confirmcancelreqflag;

    private String confirmoutflag; //出港当事人确认修改；
    private String confirmreloadflag; //再装仓行李当事人确认修改；
    private String confirmreceiveflag; //接收行李当事人确认修改；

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

    public String getCheckin_agent_acount() {
        return checkin_agent_acount;
    }

    public void setCheckin_agent_acount(String checkin_agent_acount) {
        this.checkin_agent_acount = checkin_agent_acount;
    }

    public String getCheckin_agent_name() {
        return checkin_agent_name;
    }

    public void setCheckin_agent_name(String checkin_agent_name) {
        this.checkin_agent_name = checkin_agent_name;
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

    public String getBag_code() {
        return bag_code;
    }

    public void setBag_code(String bag_code) {
        this.bag_code = bag_code;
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

    public String getFirst_rcv_time() {
        return first_rcv_time;
    }

    public void setFirst_rcv_time(String first_rcv_time) {
        this.first_rcv_time = first_rcv_time;
    }

    public String getBag_found_time() {
        return bag_found_time;
    }

    public void setBag_found_time(String bag_found_time) {
        this.bag_found_time = bag_found_time;
    }

    public String getBag_status() {
        return bag_status;
    }

    public void setBag_status(String bag_status) {
        this.bag_status = bag_status;
    }

    public String getF_etd() {
        return f_etd;
    }

    public void setF_etd(String f_etd) {
        this.f_etd = f_etd;
    }

    public String getPassenger_name() {
        return passenger_name;
    }

    public void setPassenger_name(String passenger_name) {
        this.passenger_name = passenger_name;
    }

    public String getPassenger_destination() {
        return passenger_destination;
    }

    public void setPassenger_destination(String passenger_destination) {
        this.passenger_destination = passenger_destination;
    }

    public String getJob_done_time() {
        return job_done_time;
    }

    public void setJob_done_time(String job_done_time) {
        this.job_done_time = job_done_time;
    }

    public String getCancel_job_req_send_time() {
        return cancel_job_req_send_time;
    }

    public void setCancel_job_req_send_time(String cancel_job_req_send_time) {
        this.cancel_job_req_send_time = cancel_job_req_send_time;
    }

    public String getCancel_job_req_process_time() {
        return cancel_job_req_process_time;
    }

    public void setCancel_job_req_process_time(String cancel_job_req_process_time) {
        this.cancel_job_req_process_time = cancel_job_req_process_time;
    }

    public String getReqposition() {
        return reqposition;
    }

    public void setReqposition(String reqposition) {
        this.reqposition = reqposition;
    }

    public String getPickposition() {
        return pickposition;
    }

    public void setPickposition(String pickposition) {
        this.pickposition = pickposition;
    }

    public String getPick_position_note() {
        return pick_position_note;
    }

    public void setPick_position_note(String pick_position_note) {
        this.pick_position_note = pick_position_note;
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

    public String getConfirmoutflag() {
        return confirmoutflag;
    }

    public void setConfirmoutflag(String confirmoutflag) {
        this.confirmoutflag = confirmoutflag;
    }

    public String getConfirmreloadflag() {
        return confirmreloadflag;
    }

    public void setConfirmreloadflag(String confirmreloadflag) {
        this.confirmreloadflag = confirmreloadflag;
    }

    public String getConfirmreceiveflag() {
        return confirmreceiveflag;
    }

    public void setConfirmreceiveflag(String confirmreceiveflag) {
        this.confirmreceiveflag = confirmreceiveflag;
    }

    public String getReq_position_note() {
        return req_position_note;
    }

    public void setReq_position_note(String req_position_note) {
        this.req_position_note = req_position_note;
    }

}
