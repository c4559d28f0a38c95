/*
 * Mutable holder for login data passed around the SDK: account, token-type key, device type,
 * expiry, guest name and password, game id, third-party tokens and keys, platform info, a signed
 * key and a login-type code. Every string field starts as "", so getters return non-null values
 * until a setter stores null. Only setM_device_type turns null back into "".
 */
package com.syvitia.sdk.bean;

public class IGGLoginInfo {
    //Account information
    private String m_guest = "";
    //It is used for token type
    private String m_key = "";
    /**
     * This is the only field whose setter replaces a null argument with "".
     */
    private String m_device_type = "";
    //IGG: expired time
    private int keep_time = 86400;
    //IGG: guest account
    private String m_name = "";
    //IGG: guest password
    private String m_pass = "";
    //Game ID
    private String m_game_id = "";
    //Access third platform GooglePlus information
    private String google_plus_token = "";  //Google+
    private String third_access_key = "";   //igg->other platforms
    private String access_key = "";         //other platforms -> igg
    private String platform_id = "";        //other platform id
    private String s_type = "";             //Platform information, such as PC, IPAD, ETC.
    private String signed_key = "";

    //Identification of Login type
    private int logintype;

    public String getM_guest() {
        return m_guest;
    }

    public void setM_guest(String m_guest) {
        this.m_guest = m_guest;
    }

    public String getM_key() {
        return m_key;
    }

    public void setM_key(String m_key) {
        this.m_key = m_key;
    }

    public String getM_device_type() {
        return m_device_type;
    }

    public void setM_device_type(String m_device_type) {
        this.m_device_type = m_device_type == null ? "" : m_device_type;
    }

    /**
     * The int field is autoboxed, so callers get an Integer that is never null.
     */
    public Integer getKeep_time() {
        return keep_time;
    }

    /**
     * Auto-unboxing means a null argument throws NullPointerException. The field is left unchanged
     * in that case.
     */
    public void setKeep_time(Integer keep_time) {
        this.keep_time = keep_time;
    }

    public String getM_name() {
        return m_name;
    }

    public void setM_name(String m_name) {
        this.m_name = m_name;
    }

    public String getM_pass() {
        return m_pass;
    }

    public void setM_pass(String m_pass) {
        this.m_pass = m_pass;
    }

    public String getM_game_id() {
        return m_game_id;
    }

    public void setM_game_id(String m_game_id) {
        this.m_game_id = m_game_id;
    }

    public String getPlatform_id() {
        return platform_id;
    }

    public void setPlatform_id(String platform_id) {
        this.platform_id = platform_id;
    }

    public String getS_type() {
        return s_type;
    }

    public void setS_type(String s_type) {
        this.s_type = s_type;
    }

    public int getLogintype() {
        return logintype;
    }

    /**
     * Like setKeep_time(Integer), a null argument throws NullPointerException when unboxed. An int
     * argument selects the setLogintype(int) overload instead.
     */
    public void setLogintype(Integer logintype) {
        this.logintype = logintype;
    }

    public String getSigned_key() {
        return signed_key;
    }

    public void setSigned_key(String signed_key) {
        this.signed_key = signed_key;
    }

    public String getGoogle_plus_token() {
        return google_plus_token;
    }

    public void setGoogle_plus_token(String google_plus_token) {
        this.google_plus_token = google_plus_token;
    }

    public String getThird_access_key() {
        return third_access_key;
    }

    public void setThird_access_key(String third_access_key) {
        this.third_access_key = third_access_key;
    }

    public String getAccess_key() {
        return access_key;
    }

    public void setAccess_key(String access_key) {
        this.access_key = access_key;
    }

    /**
     * Overload for primitive arguments. A call such as setKeep_time(3600) binds here, while an
     * Integer argument binds to the boxed version; both write the same field.
     */
    public void setKeep_time(int keep_time) {
        this.keep_time = keep_time;
    }

    public void setLogintype(int logintype) {
        this.logintype = logintype;
    }
}
