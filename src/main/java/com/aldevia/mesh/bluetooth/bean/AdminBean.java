package com.aldevia.mesh.bluetooth.bean;

import com.aldevia.mesh.bluetooth.Constant;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;

/**
 * The owner of a home as stored in the cloud ("adminBean").
 */
public class AdminBean {
    private String emailAddress;
    private String username;

    /**
     * The logged-in user.
     */
    public static AdminBean getAdminBean() {
        AdminBean adminBean = new AdminBean();
        // The login name fills emailAddress, since login sends it as the e-mail; username takes
        // the nickname.
        adminBean.emailAddress = SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME);
        adminBean.username = SharedPreferencesUtil.queryValue(Constant.LOGIN_USER_NICK_NAME);
        return adminBean;
    }
}
