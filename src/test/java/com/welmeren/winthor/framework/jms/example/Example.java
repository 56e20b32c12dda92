/*
 * Starts the JmsConfig context, listens on queue "exemplo" with a receiver that prints each String
 * payload together with the tenant and correlation id, publishes every program argument there, and
 * waits for them before shutting down. The try block closes the context, and with it the
 * connection pool, at the end.
 */
package com.welmeren.winthor.framework.jms.example;

import com.welmeren.winthor.framework.jdbc.tenant.TenantContext;
import com.welmeren.winthor.framework.jms.JmsConfig;
import com.welmeren.winthor.framework.jms.commons.DefaultErrorHandler;
import com.welmeren.winthor.framework.jms.message.MessageParams;
import com.welmeren.winthor.framework.jms.message.ParametrizedMessage;
import com.welmeren.winthor.framework.jms.publisher.DestinationType;
import com.welmeren.winthor.framework.jms.publisher.MessagePublish;
import com.welmeren.winthor.framework.jms.receiver.ListenerCallback;
import com.welmeren.winthor.framework.jms.receiver.MessageReceiver;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.Message;

import org.apache.activemq.pool.PooledConnectionFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jms.listener.DefaultMessageListenerContainer;

/**
 * Publica cada argumento na fila "exemplo" e imprime o que o callback recebe.
 * Lê com.welmeren.winthor.jms.cfg da pasta dada por -Dkaraf.etc.
 */
public class Example {

	public static void main(String[] args) throws InterruptedException {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(JmsConfig.class)) {
			PooledConnectionFactory factory = context.getBean(PooledConnectionFactory.class);
			// One count per argument; with no arguments the wait below returns at once.
			CountDownLatch received = new CountDownLatch(args.length);

			DefaultMessageListenerContainer container = new DefaultMessageListenerContainer();
			container.setConnectionFactory(factory);
			container.setDestinationName("exemplo");
			// Listener failures are rethrown wrapped in UmbrellaException, as the handler test
			// shows.
			container.setErrorHandler(new DefaultErrorHandler());
			container.setMessageListener(new MessageReceiver<>(String.class, new ListenerCallback<String>() {
				// Written in before and read in run; before runs ahead of run for the same
				// message, so run prints that message's id.
				private String correlationId;

				@Override
				public void before(Message message) {
					try {
						correlationId = message.getJMSCorrelationID();
					} catch (JMSException e) {
						// A failed read is printed as null rather than stopping the message.
						correlationId = null;
					}
				}

				@Override
				public void run(String payload) {
					System.out.printf("Recebido '%s' (tenant %s, correlação %s)%n", payload, TenantContext.getCurrentTenant(), correlationId);
					received.countDown();
				}
			}));
			container.afterPropertiesSet();
			container.start();

			MessagePublish<String> publish = new MessagePublish<>(factory);
			for (int i = 0; i < args.length; i++) {
				// Uses the constructor without a response queue; each message gets the id
				// "exemplo-" followed by its argument index.
				publish.send(DestinationType.QUEUE, new ParametrizedMessage<>(args[i], String.class, "exemplo",
						Collections.singletonMap(MessageParams.CORRELATION_ID, "exemplo-" + i),
						Collections.singletonMap("TENANT", "tenant-exemplo")));
			}
			// The result is ignored: after ten seconds the program shuts down even if some
			// messages never arrived.
			received.await(10, TimeUnit.SECONDS);
			// Stops the consumer before the context closes the factory it uses.
			container.shutdown();
		}
	}
}
