/*
 * Holds one mutable public static endpoint address string.
 */
package com.baidu.speech.speakerrecognition.utility;

public class ServerConfig {
  public static String echoUrl = "http://echo-server.example:8187/echo.fcgi";
}
