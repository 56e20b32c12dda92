/*
 * Kinds of destination a message can be published to.
 */
package com.welmeren.winthor.framework.jms.publisher;

public enum DestinationType {
	QUEUE, TOPIC, VIRTUALTOPIC
}
