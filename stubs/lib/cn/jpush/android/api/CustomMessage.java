// Stand-in for the JPush client SDK's CustomMessage: a pushed message body and its extras (JSON text).
package cn.jpush.android.api;

/**
 * Only message and extra; JPush's also carries title and contentType.
 */
public class CustomMessage {
    public String message;
    public String extra;
}
