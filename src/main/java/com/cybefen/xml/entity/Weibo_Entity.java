/*
 * Mutable holder for a single weibo name, which is null until set.
 */
package com.cybefen.xml.entity;

/**
 * @Description: 微博实体类
 */
public class Weibo_Entity {

    private String weibo_name;
    

    /**
     * @return the weibo_name
     */
    public String getWeibo_name() {
        return weibo_name;
    }

    /**
     * @param weibo_name
     *            the weibo_name to set
     */
    public void setWeibo_name(String weibo_name) {
        this.weibo_name = weibo_name;
    }

}
