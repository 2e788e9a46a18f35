// Stand-in for the Qiyu SDK's SystemMessageAttachment: a system message of a session.
package com.qiyukf.unicorn.protocol.attach;

public class SystemMessageAttachment {
}
