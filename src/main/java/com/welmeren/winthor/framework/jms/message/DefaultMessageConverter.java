/*
 * Converts between payload objects and JSON text messages using MessageObjectMapper settings.
 * Incoming JSON is read back into the payload class fixed at construction.
 */
package com.welmeren.winthor.framework.jms.message;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmeren.winthor.framework.commons.errors.UmbrellaException;

import io.vavr.control.Try;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.command.ActiveMQTextMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jms.support.converter.MessageConversionException;
import org.springframework.jms.support.converter.MessageConverter;

public class DefaultMessageConverter<Payload> implements MessageConverter {
	
	private static final Logger LOG = LoggerFactory.getLogger(DefaultMessageConverter.class);
	
	private final ObjectMapper mapper = new MessageObjectMapper();
	
	private final Class<Payload> clazz;
	
	public DefaultMessageConverter(Class<Payload> clazz) {
		this.clazz = clazz;
	}
	
	@Override
	public Message toMessage(Object object, Session session) throws JMSException, MessageConversionException {
		TextMessage message = new ActiveMQTextMessage();
		return Try
		.of(() -> {			
			message.setText(mapper.writeValueAsString(object));			
			return message;
		})
		.onSuccess(tm -> LOG.debug("A Mensagem foi convertida com Sucesso"))
		.getOrElseThrow(e -> new UmbrellaException("Falha na conversão da mensagem para envio", e));
	}

	@Override
	public Object fromMessage(Message message) throws JMSException, MessageConversionException {
		// Only text messages are accepted. Bytes, map or object messages fall through to the
		// invalid-format error.
		if(message instanceof TextMessage) {
			TextMessage txtMessage = (TextMessage)message;
			String json = txtMessage.getText();
			
			try {
				// The mapper ignores unknown JSON fields, so extra fields do not fail parsing.
				// Malformed JSON or type mismatches are wrapped in UmbrellaException.
				return mapper.readValue(json, clazz);
			} catch (Exception e) {
				throw new UmbrellaException(e);
			}
		}
		
		throw new UmbrellaException("O Formato da mensagem é inválido!");
	}
}
