package com.welmeren.winthor.framework.jms.receiver;

import javax.jms.Message;

/**
 * Callback a ser chamado ao receber uma notificação de JMS.
 *
 * @param <Payload> Tipo do payload da mensagem.
 */
@FunctionalInterface
public interface ListenerCallback<Payload> {

    /**
     * Callback que sera executado antes do processamento da mensagem.
     *
     * @param message Mensagem sendo processada.
     */
    default void before(final Message message) {
    }

    /**
     * Evento que processará a mensagem.
     *
     * @param payload Payload da mensagem já convertido para o tipo desejado.
     * @throws Exception em caso de falha no processamento.
     */
    void run(Payload payload) throws Exception;

    /**
     * Callback que será executado após o processamento da mensagem, seja com
     * sucesso ou não.
     *
     * @param message Mensagem sendo processada.
     */
    default void after(final Message message) {
    }

}
