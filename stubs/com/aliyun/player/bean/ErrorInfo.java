// Stand-in for the Aliyun player SDK's error bean (com.aliyun.player, not served).
package com.aliyun.player.bean;

/**
 * Empty in this stub, unlike the SDK's ErrorInfo, which carries an error code and a message.
 */
public class ErrorInfo {
}
