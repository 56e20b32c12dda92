/*
 * Builds the pooled ActiveMQ connection factory bean from the injected JmsProperties, setting
 * broker address, credentials, a unique client ID and an exponential redelivery policy.
 */
package com.welmeren.winthor.framework.jms;

import com.welmeren.winthor.framework.jms.commons.JmsProperties;

import java.util.UUID;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.RedeliveryPolicy;
import org.apache.activemq.pool.PooledConnectionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan
public class JmsConfig {

	@Autowired
	private JmsProperties props;

	/**
	 * Spring calls stop on context shutdown, which closes the pooled connections.
	 */
	@Bean(destroyMethod = "stop")
	public PooledConnectionFactory connectionFactory() {
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory();
		factory.setBrokerURL(props.getAddress());
		factory.setUserName(props.getUsername());
		factory.setPassword(props.getPassword());
		// Sends wait at most 20000 ms for the broker.
		factory.setSendTimeout(20000);

		// Sufixo aleatório para que o identificador do cliente seja único
		String clientName = String.format("%s-%d", props.getClientName(), UUID.randomUUID().getMostSignificantBits());
		// The suffix is a signed long and may be negative, so an id can look like app--4321.
		factory.setClientID(clientName);

		RedeliveryPolicy policy = new RedeliveryPolicy();
		policy.setInitialRedeliveryDelay(props.getRedeliverDelay());
		policy.setBackOffMultiplier(props.getBackoffMultiplier());
		policy.setMaximumRedeliveries(props.getMaxRedeliver());
		// With exponential backoff each redelivery waits the previous delay times the multiplier,
		// so delay 1000 and multiplier 2 give 1000, 2000, 4000 ms up to the maximum count.
		policy.setUseExponentialBackOff(Boolean.TRUE);

		factory.setRedeliveryPolicy(policy);
		return new PooledConnectionFactory(factory);
	}
}
