/*
 * Applies a ParametrizedMessage's metadata to the outgoing JMS message after conversion: string
 * properties first, then the correlation ID, then the reply-to queue.
 */
package com.welmeren.winthor.framework.jms.message;

import io.vavr.control.Try;

import javax.jms.JMSException;
import javax.jms.Message;

import org.apache.activemq.command.ActiveMQQueue;
import org.apache.commons.lang3.StringUtils;
import org.springframework.jms.core.MessagePostProcessor;

public class DefaultMessagePostProcessor<T> implements MessagePostProcessor {
    private final ParametrizedMessage<T> parametrizedMessage;

    public DefaultMessagePostProcessor(ParametrizedMessage<T> message) {
        this.parametrizedMessage = message;
    }

    @Override
    public Message postProcessMessage(Message message) throws JMSException {
        // Each property is set in its own Try, so a rejected name or value is skipped silently and
        // the remaining properties are still applied.
        parametrizedMessage.getProperties().forEach((prop,value) -> Try.run(() -> message.setStringProperty(prop, value)));
        setCorrelation(message);
        setReply(message);
        return message;
    }

    private void setReply(Message message) throws JMSException {
        String responseQueue = parametrizedMessage.getResponseQueue();
        // A null or empty response queue leaves reply-to unset.
        if(StringUtils.isNotEmpty(responseQueue)) {
            ActiveMQQueue queue = new ActiveMQQueue(responseQueue);
            message.setJMSReplyTo(queue);
        }
    }

    private void setCorrelation(Message message) {
        // Runs only when the correlation param is present. A failure while setting it is silently
        // ignored.
        parametrizedMessage.getParam(MessageParams.CORRELATION_ID)
            .map(cid -> Try.run(() -> message.setJMSCorrelationID(cid)));
    }

}
