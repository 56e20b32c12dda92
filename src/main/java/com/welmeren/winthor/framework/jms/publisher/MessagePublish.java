/*
 * Publishes ParametrizedMessages through one JmsTemplate. send picks a queue or topic from the
 * destination type, and emit converts the payload to JSON, applies the message's metadata and
 * sends it persistently.
 */
package com.welmeren.winthor.framework.jms.publisher;

import static io.vavr.API.$;
import static io.vavr.API.Case;
import static io.vavr.API.Match;
import static io.vavr.API.run;

import com.welmeren.winthor.framework.jms.message.DefaultMessageConverter;
import com.welmeren.winthor.framework.jms.message.DefaultMessagePostProcessor;
import com.welmeren.winthor.framework.jms.message.ParametrizedMessage;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;

import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.springframework.jms.core.JmsTemplate;

public class MessagePublish<Payload> {
	
	private final JmsTemplate jms;
	
	public MessagePublish(ConnectionFactory connectionFactory) {		
		jms = new JmsTemplate(connectionFactory);
	}
	
	public void send(DestinationType destinationType, ParametrizedMessage<Payload> message) {
		// Virtual topics always throw UnsupportedOperationException. The catch-all case rejects
		// any value matching none of the three with IllegalArgumentException.
		Match(destinationType).of(
			Case($(DestinationType.QUEUE), o -> run(() -> sendQueue(message))),
			Case($(DestinationType.TOPIC), o -> run(() -> sendTopic(message))),
			Case($(DestinationType.VIRTUALTOPIC), o -> run(() -> sendVirtualTopic(message))),
			Case($(), o -> run(() -> {
				throw new IllegalArgumentException("O Tipo de destino informado na mensagem é inválido!");
			}))
		);
	}
	
	private void sendVirtualTopic(ParametrizedMessage<Payload> message) {
		throw new UnsupportedOperationException("Tópicos virtuais não são suportados");
	}

	private void sendTopic(ParametrizedMessage<Payload> message) {		
		Destination topic = new ActiveMQTopic(message.getDestination());
		emit(topic, message);
	}
	
	private void sendQueue(ParametrizedMessage<Payload> message) {		
		Destination queue = new ActiveMQQueue(message.getDestination());
		emit(queue, message);
	}
	
	private void emit(Destination destination, ParametrizedMessage<Payload> message) {
		jms.setDeliveryPersistent(true);
		// The template's converter is replaced on every call so that it matches this message's
		// payload class. Template settings therefore follow the most recent emit.
		jms.setMessageConverter(new DefaultMessageConverter<Payload>(message.clazz()));
		// The payload is converted to text first, then post-processed, then sent to the
		// destination.
		jms.convertAndSend(destination, message.getPayload(), new DefaultMessagePostProcessor<Payload>(message));
	}

}
