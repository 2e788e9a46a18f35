// Stand-in for the NIM SDK's SessionTypeEnum (used by Qiyu): Ysf is a customer-service session.
package com.qiyukf.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    Ysf
}
