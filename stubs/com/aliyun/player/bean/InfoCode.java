// Stand-in for the Aliyun player SDK's info codes (com.aliyun.player, not served).
package com.aliyun.player.bean;

/**
 * Only two of the SDK's info codes exist in this stub.
 */
public enum InfoCode { BufferedPosition, CurrentPosition }
