/*
 * Handles batches of IM messages whose first message has the Ysf session type, storing staff
 * details from staff attachments in preferences and setting the sender account of incoming
 * non-system messages to a staff id before saving them back through MsgService. After the loop,
 * StaffSessionManager is notified once with the batch's first message.
 */
package com.qiyukf.unicorn.session;

import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.Observer;
import com.qiyukf.nimlib.sdk.msg.MsgService;
import com.qiyukf.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.storage.PrefsHelper;
import com.qiyukf.unicorn.protocol.attach.StaffAttachment;
import com.qiyukf.unicorn.protocol.attach.SystemMessageAttachment;

import java.util.List;

/**
 * 会话消息观察者
 */
final class SessionMessageObserver implements Observer<List<IMMessage>> {

    final StaffSessionManager manager;

    SessionMessageObserver(StaffSessionManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onEvent(List<IMMessage> messages) {
        // The whole batch is judged by its first message's session type.
        if (messages.get(0).getSessionType() != SessionTypeEnum.Ysf) {
            return;
        }

        for (IMMessage message : messages) {

            // 记录客服信息及上次 staffId
            if (message.getAttachment() instanceof StaffAttachment) {
                final StaffAttachment att = (StaffAttachment) message.getAttachment();
                PrefsHelper.saveStaffInfo(att.staffId, att.nickname);
                // This is stored before the direction check, so an incoming message later in the
                // same batch can use this staff id as its fallback.
                PrefsHelper.put("YSF_LAST_STAFF_ID", att.staffId);
            }

            if (message.getDirect() == MsgDirectionEnum.In && !(message.getAttachment() instanceof SystemMessageAttachment)) {
                StaffSessionManager.StaffSession session = manager.sessions.get(message.getSessionId());
                // If the manager has no session for this id, the last stored staff id is used
                // instead.
                message.setFromAccount(session == null ? PrefsHelper.get("YSF_LAST_STAFF_ID") : session.staffId);
                MsgService msgService = NIMClient.getService(MsgService.class);
                msgService.updateMessage(message, false);
            }
        }
        StaffSessionManager.onSessionMessages(messages.get(0));
    }
}
