/*
 * Holds broker settings injected from property placeholders. JmsConfig reads them through the
 * getters to build the connection factory, and the setters let the values be replaced after
 * injection.
 */
package com.welmeren.winthor.framework.jms.commons;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;

/**
 * Broker settings read from com.welmeren.winthor.jms.cfg under karaf.etc.
 */
@Component
@PropertySource(value="file:${karaf.etc}/com.welmeren.winthor.jms.cfg", ignoreResourceNotFound=true)
public class JmsProperties {

	/**
	 * Broker URL, passed unchanged to the ActiveMQ factory.
	 */
	@Value("${message-server.address}")
	private String address;

	@Value("${message-server.username}")
	private String username;

	@Value("${message-server.password}")
	private String password;

	/**
	 * This is only a prefix: JmsConfig appends a random numeric suffix so that each factory gets
	 * its own client ID.
	 */
	@Value("${message-server.client.name}")
	private String clientName;

	/**
	 * Initial delay, in milliseconds, before the first redelivery.
	 */
	@Value("${message-server.redeliver.delay}")
	private Integer redeliverDelay;

	/**
	 * Multiplier applied to the delay between successive redeliveries. Because it is an Integer,
	 * fractional multipliers cannot be configured.
	 */
	@Value("${message-server.redeliver.backoff}")
	private Integer backoffMultiplier;

	/**
	 * Upper bound on how many times one message is redelivered.
	 */
	@Value("${message-server.redeliver.maxRedeliver}")
	private Integer maxRedeliver;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public Integer getRedeliverDelay() {
		return redeliverDelay;
	}

	public void setRedeliverDelay(Integer redeliverDelay) {
		this.redeliverDelay = redeliverDelay;
	}

	public Integer getBackoffMultiplier() {
		return backoffMultiplier;
	}

	public void setBackoffMultiplier(Integer backoffMultiplier) {
		this.backoffMultiplier = backoffMultiplier;
	}

	public Integer getMaxRedeliver() {
		return maxRedeliver;
	}

	public void setMaxRedeliver(Integer maxRedeliver) {
		this.maxRedeliver = maxRedeliver;
	}

}
