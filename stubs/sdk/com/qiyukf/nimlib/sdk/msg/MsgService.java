// Stand-in for the NIM SDK's MsgService (used by Qiyu).
package com.qiyukf.nimlib.sdk.msg;

import com.qiyukf.nimlib.sdk.msg.model.IMMessage;

public interface MsgService {
    void updateMessage(IMMessage message, boolean notify);
}
