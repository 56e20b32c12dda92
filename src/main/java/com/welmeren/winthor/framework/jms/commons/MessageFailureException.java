/*
 * Unchecked exception that carries the JMS message whose handling failed, together with the cause.
 * The message is transient, so it is dropped on serialization.
 */
package com.welmeren.winthor.framework.jms.commons;

import javax.jms.Message;

public class MessageFailureException extends RuntimeException {
    private final transient Message originalJmsMessage;

    public MessageFailureException(Message originalJmsMessage, Throwable cause) {
        super(cause);
        this.originalJmsMessage = originalJmsMessage;
    }

    public Message getOriginalJmsMessage() {
        return this.originalJmsMessage;
    }

}
