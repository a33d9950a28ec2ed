// Replacement of the IM server, which cannot be had here: the app's own socket protocol (a type
// byte, a 4-byte length, a JSON body, as com.zenronix.tim.codec writes and reads it) on netty 3,
// on loopback. It checks the token that the portal replacement's CPC_OUT_GET_TOKEN gave, answers
// login and heartbeat, acks each chat and delivers it to the recipient or to every member of the
// group, keeps messages for an account that is offline until its next login, and kicks the older
// connection when one account logs in twice.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenronix.easeim.entity.ImEnums;
import com.zenronix.tim.codec.ProtobufDecoder;
import com.zenronix.tim.codec.ProtobufEncoder;
import com.zenronix.tim.common.OperationConstants;
import com.zenronix.tim.message.TimAckHeatBeat;
import com.zenronix.tim.message.TimAckLogin;
import com.zenronix.tim.message.TimAckMessage;
import com.zenronix.tim.message.TimChatMessage;
import com.zenronix.tim.message.TimHeatBeatMessage;
import com.zenronix.tim.message.TimLoginMessage;
import com.zenronix.tim.message.TimLoginOutMessage;
import com.zenronix.tim.message.TimOffLineMessage;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class ImServer {

    public static final int PORT = 9005;
    private static ImServer running;

    private final PortalServer portal;
    private final Map<String, Channel> online = new ConcurrentHashMap<>();
    private final Map<String, List<TimChatMessage>> offline = new ConcurrentHashMap<>();
    private final List<TimChatMessage> history = new ArrayList<>();

    private ImServer(PortalServer portal) {
        this.portal = portal;
        ServerBootstrap b = new ServerBootstrap(new NioServerSocketChannelFactory(
                Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
        b.setPipelineFactory(() -> Channels.pipeline(new ProtobufDecoder(), new ProtobufEncoder(), new Handler()));
        // Binds to loopback only, so only a client on this machine can connect, unlike the IM
        // server the app reaches over the network.
        b.bind(new InetSocketAddress("127.0.0.1", PORT));
        PortalServer.log.accept("IM server on 127.0.0.1:" + PORT);
    }

    public static synchronized ImServer start(PortalServer portal) {
        if (running == null) {
            running = new ImServer(portal);
        }
        return running;
    }

    /** The group's chat history, newest first, a page at a time, as CPC_GET_ROAM_MESSAGE reads it. */
    static JsonArray roam(String group, int page, int size) {
        JsonArray a = new JsonArray();
        if (running == null) {
            return a;
        }
        List<TimChatMessage> mine = new ArrayList<>();
        synchronized (running.history) {
            for (int i = running.history.size() - 1; i >= 0; i--) {
                if (group.equals(running.history.get(i).getGroup())) {
                    mine.add(running.history.get(i));
                }
            }
        }
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
            TimChatMessage m = mine.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", m.getMsgId());
            o.addProperty("type", m.getMsgType());
            o.addProperty("group", m.getGroup());
            o.addProperty("to", m.getFrom());
            o.addProperty("createTime", m.getTime());
            o.addProperty("content", m.getContent());
            a.add(o);
        }
        return a;
    }

    private void deliver(String account, TimChatMessage m) {
        Channel c = online.get(account);
        if (c != null && c.isConnected()) {
            TimChatMessage out = copy(m, new TimChatMessage());
            out.setHeaderType(OperationConstants.OP_MESSAGE_RECEIVED);
            c.write(out);
        } else {
            offline.computeIfAbsent(account, k -> new ArrayList<>()).add(m);
        }
    }

    private static <T extends TimChatMessage> T copy(TimChatMessage m, T out) {
        out.setFrom(m.getFrom());
        out.setTo(m.getTo());
        out.setGroup(m.getGroup());
        out.setOpe(m.getOpe());
        out.setMsgId(m.getMsgId());
        out.setTime(m.getTime());
        out.setContent(m.getContent());
        out.setMsgType(m.getMsgType());
        return out;
    }

    private class Handler extends SimpleChannelUpstreamHandler {
        private String account;

        @Override
        public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
            Object msg = e.getMessage();
            Channel ch = e.getChannel();
            if (msg instanceof TimLoginMessage) {
                login(ch, (TimLoginMessage) msg);
            } else if (msg instanceof TimHeatBeatMessage) {
                ch.write(new TimAckHeatBeat());
            } else if (msg instanceof TimChatMessage && account != null) {
                TimChatMessage m = (TimChatMessage) msg;
                m.setFrom(account);
                TimAckMessage ack = new TimAckMessage();
                ack.setMsgId(m.getMsgId());
                ch.write(ack);
                PortalServer.log.accept("IM " + account + " -> " + (m.getOpe() == ImEnums.ChatType.GroupChat.getChatType() ? "group " + m.getGroup() : m.getTo()));
                if (m.getOpe() == ImEnums.ChatType.GroupChat.getChatType()) {
                    synchronized (history) {
                        history.add(m);
                    }
                    JsonObject g = portal.group(String.valueOf(m.getGroup()));
                    if (g != null) {
                        for (JsonElement member : g.getAsJsonArray("members")) {
                            if (!member.getAsString().equals(account)) {
                                deliver(member.getAsString(), m);
                            }
                        }
                    }
                } else {
                    deliver(m.getTo(), m);
                }
            }
        }

        private void login(Channel ch, TimLoginMessage m) {
            TimAckLogin ack = new TimAckLogin();
            ack.setAccountId(m.getAccountId());
            String owner = m.getToken() == null ? null : portal.imTokens.get(m.getToken());
            if (owner == null || !owner.equals(m.getAccountId())) {
                ack.setCode(1);
                ack.setDesc("token invalid");
                ch.write(ack);
                return;
            }
            account = m.getAccountId();
            Channel older = online.put(account, ch);
            if (older != null && older != ch) {
                TimLoginOutMessage kick = new TimLoginOutMessage();
                kick.setAccountId(account);
                kick.setPlatform("1");
                older.write(kick).addListener(f -> older.close());
            }
            ack.setCode(0);
            ack.setDesc("ok");
            ch.write(ack);
            PortalServer.log.accept("IM login " + account);
            List<TimChatMessage> kept = offline.remove(account);
            if (kept != null) {
                for (TimChatMessage k : kept) {
                    TimOffLineMessage out = copy(k, new TimOffLineMessage());
                    out.setHeaderType(OperationConstants.OP_GET_OFFLINE_MESSAGE);
                    ch.write(out);
                }
            }
        }

        @Override
        public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) {
            if (account != null) {
                online.remove(account, e.getChannel());
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
            e.getChannel().close();
        }
    }
}
