// Stand-in for the Qiyu SDK's StaffSessionManager: keeps the staff sessions and the app's SessionMessageObserver.
package com.qiyukf.unicorn.session;

import com.qiyukf.nimlib.sdk.Observer;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StaffSessionManager {
    private static StaffSessionManager instance;

    final Map<String, StaffSession> sessions = new HashMap<String, StaffSession>();
    /** Gets the messages of the service's sessions; no service sends any here. */
    final Observer<List<IMMessage>> messageObserver = new SessionMessageObserver(this);

    public static void init() {
        instance = new StaffSessionManager();
    }

    static void onSessionMessages(IMMessage message) {
    }

    static class StaffSession {
        String staffId;
    }
}
