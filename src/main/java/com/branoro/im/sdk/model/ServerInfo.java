package com.branoro.im.sdk.model;

/**
 * The servers the login reply hands out: IM servers the client may reconnect to.
 */
public class ServerInfo {
    private ServerEntity[] imServers;

    public ServerEntity[] getImServers() {
        return imServers;
    }

    public static class ServerEntity {
        private String ip;
        private int port;

        public String getIp() {
            return ip;
        }

        public int getPort() {
            return port;
        }
    }
}
