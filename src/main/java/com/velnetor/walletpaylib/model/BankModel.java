/*
 * Supported-bank response: a list of banks, each with a display name and a logo address.
 */
package com.velnetor.walletpaylib.model;

import java.util.List;

/**
 * @ 功能描述:  支持的银行列表返回类
 */
public class BankModel extends BaseModel {

    public List<BankVo> bankList;

    public static class BankVo {
        /**
         * 银行名称
         */
        public String bankname;

        /**
         * 银行图标地址
         */
        public String logo_url;
    }
}
