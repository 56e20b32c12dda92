/*
 * Exercises publishing and receiving against the broker behind the PooledConnectionFactory that
 * the JmsConfig Spring context supplies, started once for the whole class. Tests read sent
 * messages back with a shared JmsTemplate, through listener containers built by listen, or by
 * calling MessageReceiver.onMessage directly on the test thread. Containers are kept per test
 * instance and shut down after each test. The expected values (client id prefix, timeouts,
 * redelivery policy, dead letter queue) are what the settings file and broker configuration must
 * produce.
 */
package com.welmeren.winthor.framework.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.welmeren.winthor.framework.commons.errors.UmbrellaException;
import com.welmeren.winthor.framework.jdbc.tenant.TenantContext;
import com.welmeren.winthor.framework.jms.commons.DefaultErrorHandler;
import com.welmeren.winthor.framework.jms.commons.MessageFailureException;
import com.welmeren.winthor.framework.jms.message.MessageParams;
import com.welmeren.winthor.framework.jms.message.ParametrizedMessage;
import com.welmeren.winthor.framework.jms.publisher.DestinationType;
import com.welmeren.winthor.framework.jms.publisher.MessagePublish;
import com.welmeren.winthor.framework.jms.receiver.ListenerCallback;
import com.welmeren.winthor.framework.jms.receiver.MessageReceiver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.jms.DeliveryMode;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.RedeliveryPolicy;
import org.apache.activemq.command.ActiveMQBytesMessage;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTextMessage;
import org.apache.activemq.pool.PooledConnectionFactory;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.listener.DefaultMessageListenerContainer;

/**
 * The jobs of the library against the in-JVM broker of etc/com.welmeren.winthor.jms.cfg.
 */
public class MessagingTest {

	/**
	 * Payload mapped to and from JSON; obs is never set by pedido, and the expected JSON has no
	 * obs key, so null fields are left out of the published text.
	 */
	public static class Pedido {
		public String id;
		public LocalDate data;
		public Optional<String> nota;
		public String obs;
	}

	/**
	 * Static fields are shared by every test, so all tests use one broker connection pool.
	 */
	private static AnnotationConfigApplicationContext context;
	private static PooledConnectionFactory factory;
	private static JmsTemplate jms;
	/**
	 * JUnit 4 creates a new instance per test method, so this list holds only the containers of
	 * the running test.
	 */
	private final List<DefaultMessageListenerContainer> containers = new ArrayList<>();

	@BeforeClass
	public static void start() {
		context = new AnnotationConfigApplicationContext(JmsConfig.class);
		factory = context.getBean(PooledConnectionFactory.class);
		jms = new JmsTemplate(factory);
		// Makes jms.receive block up to ten seconds for a message and return null after that,
		// instead of waiting forever.
		jms.setReceiveTimeout(10000);
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	@After
	public void stopContainers() {
		// Stops each test's consumers so they cannot take messages that a later test publishes to
		// a destination of the same name.
		containers.forEach(DefaultMessageListenerContainer::shutdown);
	}

	private static Pedido pedido(String id) {
		Pedido pedido = new Pedido();
		pedido.id = id;
		pedido.data = LocalDate.of(2026, 12, 16);
		pedido.nota = Optional.of("urgente");
		return pedido;
	}

	/**
	 * The CORRELATION_ID entry becomes the JMS correlation id and the TENANT entry becomes a
	 * string property, as the publish test asserts; an empty responseQueue means no reply-to.
	 */
	private static ParametrizedMessage<Pedido> message(String destination, String responseQueue) {
		return new ParametrizedMessage<>(pedido("1"), Pedido.class, destination, responseQueue,
				Collections.singletonMap(MessageParams.CORRELATION_ID, "cid-1"), Collections.singletonMap("TENANT", "loja-1"));
	}

	/**
	 * A transacted session lets an exception from the listener roll back the receive, which is
	 * what makes the broker redeliver; the 100 ms receive timeout keeps each poll short so
	 * shutdown returns quickly.
	 */
	private void listen(String destination, boolean topic, boolean transacted, MessageListener listener) throws InterruptedException {
		DefaultMessageListenerContainer container = new DefaultMessageListenerContainer();
		container.setConnectionFactory(factory);
		container.setDestinationName(destination);
		container.setPubSubDomain(topic);
		container.setSessionTransacted(transacted);
		container.setReceiveTimeout(100);
		container.setMessageListener(listener);
		container.afterPropertiesSet();
		container.start();
		containers.add(container);
		// Waits at most 500 × 10 ms = 5 s for the consumer to register; a topic subscriber that is
		// not yet registered would miss the publish. If registration never happens the loop ends
		// silently and the test fails later on its latch.
		for (int i = 0; i < 500 && !container.isRegisteredWithDestination(); i++) {
			Thread.sleep(10);
		}
	}

	@Test
	public void configuresThePooledFactoryFromTheSettingsFile() {
		// The pool wraps an ActiveMQConnectionFactory, which holds the values read from the
		// settings file.
		ActiveMQConnectionFactory amq = (ActiveMQConnectionFactory) factory.getConnectionFactory();
		assertTrue(amq.getClientID().startsWith("winthor-jms-"));
		assertEquals(20000, amq.getSendTimeout());
		RedeliveryPolicy policy = amq.getRedeliveryPolicy();
		assertEquals(100, policy.getInitialRedeliveryDelay());
		assertEquals(2.0, policy.getBackOffMultiplier(), 0.0);
		// Two redeliveries mean three deliveries in total, the count asserted in the dead letter
		// test.
		assertEquals(2, policy.getMaximumRedeliveries());
		assertTrue(policy.isUseExponentialBackOff());
	}

	@Test
	public void publishesPersistentJsonWithPropertiesCorrelationAndReplyTo() throws Exception {
		new MessagePublish<Pedido>(factory).send(DestinationType.QUEUE, message("fila", "respostas"));
		TextMessage received = (TextMessage) jms.receive("fila");
		// The date is written as ISO text and the Optional as its plain value, not as a nested
		// object.
		assertEquals("{\"id\":\"1\",\"data\":\"2026-12-16\",\"nota\":\"urgente\"}", received.getText());
		assertEquals(DeliveryMode.PERSISTENT, received.getJMSDeliveryMode());
		assertEquals("loja-1", received.getStringProperty("TENANT"));
		assertEquals("cid-1", received.getJMSCorrelationID());
		assertEquals(new ActiveMQQueue("respostas"), received.getJMSReplyTo());

		new MessagePublish<Pedido>(factory).send(DestinationType.QUEUE, message("fila", ""));
		assertNull(jms.receive("fila").getJMSReplyTo());
	}

	@Test
	public void publishesToEverySubscriberOfATopic() throws Exception {
		// Counts down once per subscriber, so reaching zero proves each of the two consumers got
		// its own copy.
		CountDownLatch received = new CountDownLatch(2);
		listen("topico", true, false, m -> received.countDown());
		listen("topico", true, false, m -> received.countDown());
		new MessagePublish<Pedido>(factory).send(DestinationType.TOPIC, message("topico", ""));
		assertTrue(received.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void refusesVirtualTopicAndNullType() {
		MessagePublish<Pedido> publish = new MessagePublish<>(factory);
		assertEquals("Tópicos virtuais não são suportados", assertThrows(UnsupportedOperationException.class,
				() -> publish.send(DestinationType.VIRTUALTOPIC, message("virtual", ""))).getMessage());
		assertEquals("O Tipo de destino informado na mensagem é inválido!", assertThrows(IllegalArgumentException.class,
				() -> publish.send(null, message("nulo", ""))).getMessage());
	}

	@Test
	public void receivesPayloadAndTenantBetweenBeforeAndAfter() throws Exception {
		// Synchronized because the callbacks run on the container's thread while the test thread
		// reads the list.
		List<String> calls = Collections.synchronizedList(new ArrayList<>());
		CountDownLatch done = new CountDownLatch(1);
		listen("pedidos", false, false, new MessageReceiver<>(Pedido.class, new ListenerCallback<Pedido>() {
			@Override
			public void before(Message message) {
				calls.add("before");
			}

			@Override
			public void run(Pedido payload) {
				calls.add(payload.id + " " + payload.data + " " + payload.nota.get() + " " + TenantContext.getCurrentTenant());
			}

			@Override
			public void after(Message message) {
				calls.add("after");
				done.countDown();
			}
		}));
		new MessagePublish<Pedido>(factory).send(DestinationType.QUEUE, message("pedidos", ""));
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// The tenant seen in run comes from the TENANT property, and run falls between before and
		// after.
		assertEquals(Arrays.asList("before", "1 2026-12-16 urgente loja-1", "after"), calls);
	}

	@Test
	public void receiverScopesTenantToTheMessageIgnoresUnknownFieldsAndWrapsFailures() throws Exception {
		// onMessage runs on this thread, so this value is what the receiver finds in TenantContext
		// before each message.
		TenantContext.setCurrentTenant("anterior");
		List<String> calls = new ArrayList<>();
		MessageReceiver<Pedido> receiver = new MessageReceiver<>(Pedido.class, new ListenerCallback<Pedido>() {
			@Override
			public void run(Pedido payload) {
				if ("falha".equals(payload.id)) {
					throw new IllegalStateException("falha no callback");
				}
				calls.add(payload.id + " " + TenantContext.getCurrentTenant());
			}

			@Override
			public void after(Message message) {
				calls.add("after");
			}
		});
		ActiveMQTextMessage withTenant = text("{\"id\":\"1\"}");
		withTenant.setStringProperty("TENANT", "loja-2");
		receiver.onMessage(withTenant);
		ActiveMQTextMessage unknownField = text("{\"id\":\"2\",\"desconhecido\":1}");
		// A blank TENANT leaves the current tenant in place; the expected "2 anterior" also shows
		// the first message's tenant was not left behind, so the receiver restores the prior
		// tenant after each message.
		unknownField.setStringProperty("TENANT", " ");
		receiver.onMessage(unknownField);
		assertEquals(Arrays.asList("1 loja-2", "after", "2 anterior", "after"), calls);

		calls.clear();
		// Three failure paths: the callback throws, the text is a JSON array instead of an object,
		// and the message is not text at all; each is wrapped with the very same message object.
		for (Message message : Arrays.asList(text("{\"id\":\"falha\"}"), text("[1]"), new ActiveMQBytesMessage())) {
			assertSame(message, assertThrows(MessageFailureException.class, () -> receiver.onMessage(message)).getOriginalJmsMessage());
		}
		// after still runs once for each failed message.
		assertEquals(Arrays.asList("after", "after", "after"), calls);
	}

	private static ActiveMQTextMessage text(String json) throws Exception {
		ActiveMQTextMessage message = new ActiveMQTextMessage();
		message.setText(json);
		return message;
	}

	@Test
	public void errorHandlerRethrowsWrapped() {
		MessageFailureException failure = new MessageFailureException(new ActiveMQTextMessage(), new IllegalStateException("falha"));
		// Both a MessageFailureException and a plain exception end up as the direct cause of the
		// UmbrellaException.
		assertSame(failure, assertThrows(UmbrellaException.class, () -> new DefaultErrorHandler().handleError(failure)).getCause());
		IllegalStateException withoutCause = new IllegalStateException("falha sem causa");
		assertSame(withoutCause, assertThrows(UmbrellaException.class, () -> new DefaultErrorHandler().handleError(withoutCause)).getCause());
	}

	@Test
	public void redeliversAFailingMessageThenMovesItToTheDeadLetterQueue() throws Exception {
		AtomicInteger deliveries = new AtomicInteger();
		// With only run to implement, the callback can be written as a lambda; every delivery
		// throws, so every transaction rolls back.
		listen("reentrega", false, true, new MessageReceiver<>(Pedido.class, payload -> {
			deliveries.incrementAndGet();
			throw new IllegalStateException("falha no callback");
		}));
		new MessagePublish<Pedido>(factory).send(DestinationType.QUEUE, message("reentrega", ""));
		// The receive waits up to ten seconds, long enough for the broker to exhaust redeliveries
		// and move the message to ActiveMQ.DLQ; the correlation id identifies it as the published
		// message.
		assertEquals("cid-1", jms.receive("ActiveMQ.DLQ").getJMSCorrelationID());
		// 3 = the first delivery plus the two redeliveries allowed by the policy.
		assertEquals(3, deliveries.get());
	}
}
