/*
 * Builds the Netty pipeline for a client channel and handles what arrives on it. Decoded messages
 * reach TimClientHandler, which routes each type to TimClient or the IListener. The idle handler
 * shares one timer across all pipelines; it triggers heartbeats when writes stop and closes the
 * channel when reads stop. Close and exception events then decide between reporting a lost session
 * and asking the client to reconnect.
 */
package com.zenronix.tim.handler;

import com.zenronix.tim.client.TimClient;
import com.zenronix.tim.codec.ProtobufDecoder;
import com.zenronix.tim.codec.ProtobufEncoder;
import com.zenronix.tim.common.NettyRenameThreadFactory;
import com.zenronix.tim.conn.CallBackOfflineMessage;
import com.zenronix.tim.conn.DelayCallBackThread;
import com.zenronix.tim.conn.IListener;
import com.zenronix.tim.message.DelaySendMessage;
import com.zenronix.tim.message.TimAckHeatBeat;
import com.zenronix.tim.message.TimAckLogin;
import com.zenronix.tim.message.TimAckMessage;
import com.zenronix.tim.message.TimChatMessage;
import com.zenronix.tim.message.TimHeatBeatMessage;
import com.zenronix.tim.message.TimLoginOutMessage;
import com.zenronix.tim.message.TimOffLineMessage;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.handler.timeout.IdleState;
import org.jboss.netty.handler.timeout.IdleStateAwareChannelUpstreamHandler;
import org.jboss.netty.handler.timeout.IdleStateEvent;
import org.jboss.netty.handler.timeout.IdleStateHandler;
import org.jboss.netty.util.HashedWheelTimer;
import org.jboss.netty.util.Timer;

/**
 * Pipeline of one client channel: frame decoder, frame encoder, idle detection and the
 * TimClientHandler that turns decoded messages into TimClient and IListener calls.
 */
public class TimClientPipelineFactory implements ChannelPipelineFactory {

    /** A heartbeat goes out after this many seconds without a write. */
    static final int HEARTBEAT_SECONDS = 30;
    /** The channel is dropped (and reconnected) after this many seconds without any read. */
    static final int READ_TIMEOUT_SECONDS = 3 * HEARTBEAT_SECONDS + 10;

    /**
     * Created lazily and shared by every pipeline; a HashedWheelTimer runs its own worker thread,
     * so one per pipeline would start a thread per channel.
     */
    private static Timer idleTimer;

    private final TimClient client;
    private final DelayCallBackThread delayCallBackThread;

    public TimClientPipelineFactory(TimClient client, DelayCallBackThread delayCallBackThread) {
        this.client = client;
        this.delayCallBackThread = delayCallBackThread;
    }

    /**
     * synchronized so two channels opening at once cannot both create a timer. The timer thread is
     * a daemon and is never stopped here.
     */
    private static synchronized Timer getIdleTimer() {
        if (idleTimer == null) {
            idleTimer = new HashedWheelTimer(new NettyRenameThreadFactory("tim-idle-timer"));
        }
        return idleTimer;
    }

    @Override
    public ChannelPipeline getPipeline() throws Exception {
        ChannelPipeline pipeline = Channels.pipeline();
        pipeline.addLast("decoder", new ProtobufDecoder());
        pipeline.addLast("encoder", new ProtobufEncoder());
        // The arguments are reader, writer and all-idle seconds: 100 s without a read fires
        // READER_IDLE, 30 s without a write fires WRITER_IDLE, and 0 turns the all-idle check off.
        pipeline.addLast("idle", new IdleStateHandler(getIdleTimer(), READ_TIMEOUT_SECONDS, HEARTBEAT_SECONDS, 0));
        // A new handler per pipeline, because the connected and loggedIn flags belong to a single
        // channel.
        pipeline.addLast("handler", new TimClientHandler(client, delayCallBackThread));
        return pipeline;
    }

    /**
     * One instance per channel. The channel becomes the client's current channel only when the
     * login reply accepts it; a refused login or a kick closes the whole client so it stops
     * reconnecting.
     */
    static class TimClientHandler extends IdleStateAwareChannelUpstreamHandler {

        private final TimClient client;
        private final DelayCallBackThread delayCallBackThread;
        /**
         * Set when the connect succeeds. It tells a connect that never happened apart from a
         * channel that was open and then failed.
         */
        private volatile boolean connected = false;
        /**
         * Set only by an accepted login reply. From then on, a close is a lost session rather than
         * a failed attempt.
         */
        private volatile boolean loggedIn = false;

        TimClientHandler(TimClient client, DelayCallBackThread delayCallBackThread) {
            this.client = client;
            this.delayCallBackThread = delayCallBackThread;
        }

        @Override
        public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
            Object msg = e.getMessage();
            Channel channel = e.getChannel();
            IListener listener = client.getMessgaeListener();

            if (msg instanceof TimAckLogin) {
                TimAckLogin ack = (TimAckLogin) msg;
                if (ack.getCode() == 0) {
                    loggedIn = true;
                    client.setChannel(channel);
                    if (listener != null) {
                        listener.loginSuccess(ack.getAccountId());
                    }
                } else {
                    System.out.println("Login refused, code " + ack.getCode() + ": " + ack.getDesc());
                    // The client is closed before the channel, so channelClosed finds it closed
                    // and returns without reconnecting after a refusal.
                    client.close();
                    channel.close();
                    if (listener != null) {
                        // A refusal with no desc reports its numeric code instead, for example
                        // code 3 gives "3".
                        listener.loginFail(ack.getDesc() == null ? String.valueOf(ack.getCode()) : ack.getDesc());
                    }
                }
            } else if (msg instanceof TimAckMessage) {
                TimAckMessage ack = (TimAckMessage) msg;
                // A fresh DelaySendMessage can remove the pending entry because equality is by
                // message id only; the delay of 0 plays no part. An ack without an id skips the
                // removal but still reaches the listener.
                if (delayCallBackThread != null && ack.getMsgId() != null) {
                    delayCallBackThread.remove(new DelaySendMessage(ack.getMsgId(), 0));
                }
                if (listener != null) {
                    listener.ackMsg(ack);
                }
            } else if (msg instanceof TimOffLineMessage) {
                // batched and handed to the listener by TimContext every 3 seconds
                CallBackOfflineMessage.send((TimOffLineMessage) msg);
            } else if (msg instanceof TimChatMessage) {
                if (listener != null) {
                    listener.receiveMsg((TimChatMessage) msg);
                }
            } else if (msg instanceof TimLoginOutMessage) {
                // As with a refused login, closing the client means channelClosed returns without
                // reconnecting when this channel closes.
                client.close();
                if (listener != null) {
                    listener.loginOutMsg((TimLoginOutMessage) msg);
                }
            } else if (msg instanceof TimAckHeatBeat || msg instanceof TimHeatBeatMessage) {
                // any read resets the idle timer; nothing else to do
            } else {
                super.messageReceived(ctx, e);
            }
        }

        @Override
        public void channelIdle(ChannelHandlerContext ctx, IdleStateEvent e) throws Exception {
            // A heartbeat goes out after 30 s without writes, and its reply counts as a read.
            // After 100 s without reads (three heartbeat periods plus 10 s), the channel is closed
            // and channelClosed takes over.
            if (e.getState() == IdleState.WRITER_IDLE) {
                e.getChannel().write(new TimHeatBeatMessage());
            } else if (e.getState() == IdleState.READER_IDLE) {
                System.out.println("No data for " + READ_TIMEOUT_SECONDS + "s, closing " + e.getChannel());
                e.getChannel().close();
            }
        }

        @Override
        public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
            connected = true;
            super.channelConnected(ctx, e);
        }

        @Override
        public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
            // A closed client never reconnects, whichever state this channel reached: logout, kick
            // and refused login all close it first.
            if (client.isClosed()) {
                return;
            }
            if (loggedIn) {
                IListener listener = client.getMessgaeListener();
                if (listener != null) {
                    listener.connectException("connection closed");
                }
                client.disconnectChannel(e.getChannel());
            } else if (connected) {
                // closed before the login was accepted, so it never became the current channel;
                // a failed connect is retried by TimClient itself
                client.reconnect();
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
            Throwable cause = e.getCause();
            System.out.println("Channel exception " + e.getChannel() + ": " + cause);
            IListener listener = client.getMessgaeListener();
            // a dropped live channel is reported by channelClosed; here only failed connects
            if (listener != null && !connected && !client.isClosed()) {
                // A null cause reports an empty string, while a cause without a message reports
                // "null" through String.valueOf.
                listener.connectException(cause == null ? "" : String.valueOf(cause.getLocalizedMessage()));
            }
            // channelClosed follows and decides about reconnecting
            e.getChannel().close();
        }
    }
}
