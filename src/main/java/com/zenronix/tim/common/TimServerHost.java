package com.zenronix.tim.common;

/**
 * Chat server address returned by GET accessUrl/tim/address: {"ip": "...", "port": n}.
 */
public class TimServerHost {

    private String ip;
    /**
     * Integer, so a reply without port leaves null, and unboxing that throws.
     */
    private Integer port;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }
}
