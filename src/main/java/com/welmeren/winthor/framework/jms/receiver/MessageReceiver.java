package com.welmeren.winthor.framework.jms.receiver;

import com.welmeren.winthor.framework.jdbc.tenant.TenantContext;
import com.welmeren.winthor.framework.jms.commons.MessageFailureException;
import com.welmeren.winthor.framework.jms.message.DefaultMessageConverter;

import io.vavr.control.Try;

import javax.jms.Message;
import javax.jms.MessageListener;

import org.apache.commons.lang3.StringUtils;

/**
 * Receptor de mensagens JMS.
 *
 * @param <Payload> Tipo do payload da mensagem.
 */
public class MessageReceiver<Payload> implements MessageListener {

    private final DefaultMessageConverter<Payload> converter;
    private final ListenerCallback<Payload> callback;

    public MessageReceiver(final Class<Payload> clazz, final ListenerCallback<Payload> callback) {
        this.converter = new DefaultMessageConverter<>(clazz);
        this.callback = callback;
    }

    /**
     * Converte o payload para o tipo do genérico e chama o callback.
     *
     * @param message Mensagem JMS a ser processada.
     */
    @Override
    public void onMessage(final Message message) {
        final String previousTenant = TenantContext.getCurrentTenant();
        try {
            final String tenant = message.getStringProperty("TENANT");
            // A blank or missing TENANT property leaves the current tenant context unchanged; the
            // tenant from before the message is restored once it is done.
            if (StringUtils.isNotBlank(tenant)) {
                TenantContext.setCurrentTenant(tenant);
            }

            callback.before(message);

            // Unchecked cast, since fromMessage returns Object but the converter was built for the
            // Payload class.
            final Payload payload = (Payload) converter.fromMessage(message);
            callback.run(payload);
        } catch (final Exception ex) {
            // Failures from before(), conversion or run() are rethrown with the message.
            throw new MessageFailureException(message, ex);
        } finally {
            // Acknowledges whether or not processing succeeded; Try.run absorbs a failed
            // acknowledge so after() still runs.
            Try.run(message::acknowledge);
            callback.after(message);
            TenantContext.setCurrentTenant(previousTenant);
        }
    }

}
