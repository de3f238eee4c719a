/*
 * Stand-in for U-Push's message: the fields the app and the push stand-in read. A test builds one
 * and hands it to PushAgent.deliver / click.
 */
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {
    public String msg_id;
    public String title;
    public String text;
    /** "go_app" (the default), "go_url", "go_activity" or "go_custom": what a click does. */
    public String after_open;
    public String url;
    public String activity;
    public Map<String, String> extra;
}
