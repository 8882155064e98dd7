// Stand-in for the Aliyun player SDK's player config (com.aliyun.player, not served): keeps the
// custom request headers ("key:value").
package com.aliyun.player.nativeclass;

public class PlayerConfig {
    private String[] customHeaders;

    public void setCustomHeaders(String[] headers) { customHeaders = headers; }

    public String[] getCustomHeaders() { return customHeaders; }
}
