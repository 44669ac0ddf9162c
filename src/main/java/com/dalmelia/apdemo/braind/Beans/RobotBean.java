package com.dalmelia.apdemo.braind.Beans;

public class RobotBean {

    private String ip;
    private Integer state;
    private String version;
    private String name;
    private int connRobot;

    public RobotBean(String ip, Integer state, String version, String name, int connRobot) {
        this.ip = ip;
        this.state = state;
        this.version = version;
        this.name = name;
        this.connRobot = connRobot;
    }

    public String getIp() {
        return ip;
    }

    public String getVersion() {
        return version;
    }

    // One robot is one IP: the replies it gives to the five broadcasts are the same robot.
    @Override
    public boolean equals(Object o) {
        return o instanceof RobotBean && ip.equals(((RobotBean) o).ip);
    }

    @Override
    public int hashCode() {
        return ip.hashCode();
    }
}
