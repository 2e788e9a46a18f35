// Stand-in for the NIM SDK's MsgDirectionEnum (used by Qiyu).
package com.qiyukf.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum {
    In
}
