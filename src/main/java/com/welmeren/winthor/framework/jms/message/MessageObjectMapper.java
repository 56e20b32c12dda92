/*
 * Jackson mapper for message bodies. Dates are written as ISO-8601 strings, unknown fields are
 * ignored on reading, null fields are omitted, and java.time and Optional types are supported.
 */
package com.welmeren.winthor.framework.jms.message;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

public class MessageObjectMapper extends ObjectMapper {

	public MessageObjectMapper(){
        configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        setSerializationInclusion(JsonInclude.Include.NON_NULL);
        registerModule(new JavaTimeModule());
        registerModule(new Jdk8Module());
    }

}
