/*
 * Holds a single integer payment status as a public field.
 */
package com.velnetor.walletpaylib.model;

public class OpenStatusModel extends BaseModel {

    public int payStatus;

}
