// Stand-in for the IM SDK's message body type (the SDK can't be had), written for this app.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
