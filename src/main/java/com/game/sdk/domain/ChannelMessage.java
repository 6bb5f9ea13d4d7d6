/*
 * Plain holder of one payment channel's values, copied field by field into MyAdapter's row
 * holders.
 */
package com.game.sdk.domain;

public class ChannelMessage {
    public String parent_key, key, name, icon, callbackurl, clent_flag;
    /**
     * The parameter order puts clent_flag before callbackurl, which differs from the field
     * declaration order.
     */
    public ChannelMessage(String parent_key, String key, String name, String icon, String clent_flag, String callbackurl) {
        this.parent_key = parent_key;
        this.key = key;
        this.name = name;
        this.icon = icon;
        this.clent_flag = clent_flag;
        this.callbackurl = callbackurl;

    }
}
