package com.welmeren.winthor.framework.jms.commons;

import com.welmeren.winthor.framework.commons.errors.UmbrellaException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ErrorHandler;

public class DefaultErrorHandler implements ErrorHandler {
	private static final Logger LOG = LoggerFactory.getLogger(DefaultErrorHandler.class);

	/**
	 * Logs the cause (or the error itself when it has none) and rethrows wrapped, so the listener
	 * error is not swallowed here.
	 */
	public void handleError(Throwable t) {
		LOG.error("Um erro foi encontrado no recebimento de uma mensagem: causa '{}'", (t.getCause() != null ? t.getCause() : t).getMessage());
		throw new UmbrellaException("Falha ao executar callback da mensagem", t);
	}
}
