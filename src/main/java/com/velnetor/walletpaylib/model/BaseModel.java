/*
 * Base of every reply model shown here. It holds respstat and respmsg.
 */
package com.velnetor.walletpaylib.model;

import java.io.Serializable;

/**
 * Description: 基本的json返回类
 */
public class BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 请求状态；0000-表示成功
     */
    public String respstat;

    /**
     * 请求返回信息
     */
    public String respmsg;

    /**
     * Only respstat "0000" counts as success, and a null respstat returns false instead of
     * throwing.
     */
    public boolean isSuc(){
        return "0000".equals(respstat);
    }

}
