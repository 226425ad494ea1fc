/*
 * Holds a JPush notification payload read from JSON. With getters only, its values come solely
 * from deserialization. FmNotifyActivity reads just n_extras, using it as the routing message when
 * no FmNotifyExtra was given.
 */
package com.talsaza.femas.push.bean;

import java.io.Serializable;

public class JpushNotifyMessage implements Serializable {
    /**
     * 通知id
     **/
    private long msg_id;
    /**
     * 标题
     */
    private String n_title;
    /**
     * 内容
     */
    private String n_content;
    /**
     * 扩展字段
     */
    private FmNotifyExtraMessage n_extras;
    /**
     * rom 类型
     */
    private int rom_type;
    /**
     * 通知显示类型
     */
    private int show_type;

    public long getMsg_id() {
        return msg_id;
    }

    public String getN_content() {
        return n_content;
    }

    public FmNotifyExtraMessage getN_extras() {
        return n_extras;
    }

    public String getN_title() {
        return n_title;
    }

    public int getRom_type() {
        return rom_type;
    }

    public int getShow_type() {
        return show_type;
    }
}
