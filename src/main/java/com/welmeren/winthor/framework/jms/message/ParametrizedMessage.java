/*
 * Bundles an outgoing payload with its class, destination name, optional reply queue, typed
 * parameters and free-form string properties. MessagePublish routes it, and the post-processor
 * copies its metadata onto the JMS message.
 */
package com.welmeren.winthor.framework.jms.message;

import io.vavr.control.Option;

import java.util.Collections;
import java.util.Map;

public class ParametrizedMessage<Payload> {

	private final Payload payload;

	private final String destination;

	private final String responseQueue;
	
	/**
	 * Passed to the converter that is built for each send.
	 */
	private final Class<Payload> clazz;

	private Map<MessageParams, String> params;
	
	private Map<String, String> properties;

	public ParametrizedMessage(Payload payload, Class<Payload> clazz, String destination, String responseQueue) {
		// Parameters and properties default to immutable empty maps.
		this(payload, clazz, destination, responseQueue, Collections.emptyMap(), Collections.emptyMap());
	}

	public ParametrizedMessage(Payload payload, Class<Payload> clazz, String destination) {
		// An empty response queue means no reply-to is set when sending.
		this(payload, clazz, destination, "", Collections.emptyMap(), Collections.emptyMap());
	}

	public ParametrizedMessage(Payload payload, Class<Payload> clazz, String destination, Map<MessageParams, String> params , Map<String, String> properties) {
		this(payload, clazz, destination, "", params, properties);
	}

	public ParametrizedMessage(Payload payload, Class<Payload> clazz, String destination, String responseQueue, Map<MessageParams, String> params , Map<String, String> properties) {
		this.payload = payload;
		this.destination = destination;
		this.responseQueue = responseQueue;
		this.clazz = clazz;
		this.params = params;
		this.properties = properties;
	}

	public Payload getPayload() {
		return payload;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	protected void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	public String getDestination() {
		return destination;
	}

	public String getResponseQueue() {
		return responseQueue;
	}

	public Class<Payload> clazz() {
		return clazz;
	}

	public Option<String> getParam(MessageParams param) {
		// Returns none when the parameter was not supplied, for example when the empty-map
		// defaults are in use.
		return Option.of(params.get(param));
	}
}
