// Stand-in for the Qiyu SDK's StaffAttachment: a message naming the staff member who answers.
package com.qiyukf.unicorn.protocol.attach;

public class StaffAttachment {
    public String staffId;
    public String nickname;
}
