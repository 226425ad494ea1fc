package com.talsaza.femas.wellebex;

import java.io.Serializable;

/**
 * Serialized with Gson in WellebexInitActivity, so each field name is its JSON key and renaming a
 * field changes the output. Fields left unset are null and Gson omits them by default.
 */
public class HSOBMInfo implements Serializable {
    private String uf20_app_abnormal_type;
    private String uf20_app_sys_info_integrity;
    private String uf20_app_sys_info;
    private String ctp_app_sys_info;
    private String jsd_app_sys_info;

    public String getCtp_app_sys_info() {
        return ctp_app_sys_info;
    }

    public String getJsd_app_sys_info() {
        return jsd_app_sys_info;
    }

    public String getUf20_app_abnormal_type() {
        return uf20_app_abnormal_type;
    }

    public String getUf20_app_sys_info() {
        return uf20_app_sys_info;
    }

    public String getUf20_app_sys_info_integrity() {
        return uf20_app_sys_info_integrity;
    }

    public void setCtp_app_sys_info(String ctp_app_sys_info) {
        this.ctp_app_sys_info = ctp_app_sys_info;
    }

    public void setJsd_app_sys_info(String jsd_app_sys_info) {
        this.jsd_app_sys_info = jsd_app_sys_info;
    }

    public void setUf20_app_abnormal_type(String uf20_app_abnormal_type) {
        this.uf20_app_abnormal_type = uf20_app_abnormal_type;
    }

    public void setUf20_app_sys_info(String uf20_app_sys_info) {
        this.uf20_app_sys_info = uf20_app_sys_info;
    }

    public void setUf20_app_sys_info_integrity(String uf20_app_sys_info_integrity) {
        this.uf20_app_sys_info_integrity = uf20_app_sys_info_integrity;
    }
}
