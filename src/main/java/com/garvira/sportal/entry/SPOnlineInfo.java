package com.garvira.sportal.entry;

/** Who is logged in, and where. */
public class SPOnlineInfo {
    public String vpn_host = "";
    public int vpn_port = 443;
    public String auth_server = "";
    public int uid = 0;
    public String username = "";
}
