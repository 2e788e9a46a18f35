// Stand-in for the NIM SDK's IMMessage (used by Qiyu).
package com.qiyukf.nimlib.sdk.msg.model;

import com.qiyukf.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;

public interface IMMessage {
    SessionTypeEnum getSessionType();

    Object getAttachment();

    MsgDirectionEnum getDirect();

    String getSessionId();

    void setFromAccount(String fromAccount);
}
