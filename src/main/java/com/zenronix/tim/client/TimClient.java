/*
 * Keeps one Netty client connection to the address from TimHost.get(), reconnecting with a capped
 * linear backoff and writing a login message each time a connect succeeds. Each constructor builds
 * the boss and worker pools and the NIO channel factory, then calls start, which configures the
 * bootstrap and queues the client on the reconnector; doReconnect opens the socket. The current
 * channel sits in channelRef and is replaced only through setChannel, which resets retries and
 * closes the old channel via closeChannel. send writes to a ready channel and otherwise hands
 * messages to the delayed callback thread.
 */
package com.zenronix.tim.client;

import com.zenronix.tim.common.NettyRenameThreadFactory;
import com.zenronix.tim.common.StringUtils;
import com.zenronix.tim.common.TimException;
import com.zenronix.tim.conn.ConnectConsoleThread;
import com.zenronix.tim.conn.DelayCallBackThread;
import com.zenronix.tim.conn.IConnection;
import com.zenronix.tim.conn.IListener;
import com.zenronix.tim.conn.ReconnectRunnable;
import com.zenronix.tim.conn.TimHost;
import com.zenronix.tim.handler.TimClientPipelineFactory;
import com.zenronix.tim.message.TimChatMessage;
import com.zenronix.tim.message.TimLoginMessage;

import java.net.SocketAddress;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFactory;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

/**
 * Netty Client的客户端
 *
 */

public class TimClient implements IConnection
{
    /**
     * Backoff step in milliseconds; getSleepTimeMs multiplies it by the retry count and caps the
     * product at 1000.
     */
    protected final int base_sleep_ms = 100;
    /**
     * Lock for closingChannel, a plain HashSet touched both by callers of closeChannel and by
     * Netty close-future callbacks.
     */
    protected final Object channelClosing = new Object();
    protected ClientBootstrap bootstrap;
    /**
     * True while a connect attempt is in flight, so another doReconnect call does not start a
     * parallel connect; the connect future's listener clears it.
     */
    protected AtomicBoolean isConnecting = new AtomicBoolean(false);
    protected int maxWorkers = 1;
    protected int buffer_size = 5 * 1024 * 1024;
    protected AtomicReference<Channel> channelRef;    //与连接server结点的channel
    protected final AtomicBoolean being_closed;  //当前的客户端是否已经退出
    /**
     * Raised by each backoff calculation and reset to 0 when setChannel gets a non-null channel;
     * reconnect wakes the console thread while it equals exactly 100.
     */
    protected AtomicInteger retries;   //记录重连次数
    protected ReconnectRunnable reconnector;     //与重连相关的属性
    /**
     * Channels whose asynchronous close is started but not finished; repeated close requests for
     * them are ignored.
     */
    protected Set < Channel > closingChannel;    //当前将要关闭的channel
    protected AtomicLong pendings;               //与pending相关的配置项
    protected IListener iMessage;
    protected ChannelFactory clientChannelFactory;
    protected ScheduledExecutorService scheduler;
    private ExecutorService bossExecutor;
    private ExecutorService workerExecutor;
    private ConnectConsoleThread consoleThread;     //与reconnect的console相关的多线程处理
    private DelayCallBackThread delayCallBackThread;    //callbackthread相关的多线程处理
    private TimLoginMessage loginMessage;               //连接建立后发送的登录消息

    /**
     * Builds executors and channel factory, then calls start, so a connect is already queued when
     * the constructor returns; this variant leaves iMessage null.
     */
    public TimClient(ConnectConsoleThread consoleThread, DelayCallBackThread delayCallBackThread, ScheduledExecutorService scheduler,
                     ReconnectRunnable reconnector, TimLoginMessage loginMessage) {
        this.consoleThread = consoleThread;
        this.delayCallBackThread = delayCallBackThread;
        this.scheduler = scheduler;
        //先将channelRef设置为null
        this.channelRef = new AtomicReference < Channel > (null);
        this.being_closed = new AtomicBoolean(false);
        this.retries = new AtomicInteger(0);
        // 监控连接服务端
        this.reconnector = reconnector;
        this.closingChannel = new HashSet < Channel > ();
        this.pendings = new AtomicLong(0);
        this.loginMessage = loginMessage;

        ThreadFactory bossFactory = new NettyRenameThreadFactory("Cliboss");
        ThreadFactory workerFactory = new NettyRenameThreadFactory("Cliworker");
        // 建立执行业务Boss
        this.bossExecutor = Executors.newCachedThreadPool(bossFactory);
        // 建立执行业务Work
        this.workerExecutor = Executors.newCachedThreadPool(workerFactory);
        if (this.maxWorkers > 0) {
            this.clientChannelFactory = new NioClientSocketChannelFactory(bossExecutor, workerExecutor, this.maxWorkers);
        } else {
            this.clientChannelFactory = new NioClientSocketChannelFactory(bossExecutor, workerExecutor);
        }
        // start reads clientChannelFactory, so it must run after the factory exists.
        start();
    }

    /**
     * Same setup as the other constructor, plus the listener returned by getMessgaeListener.
     */
    public TimClient(ConnectConsoleThread consoleThread, DelayCallBackThread delayCallBackThread, ScheduledExecutorService scheduler,
                     ReconnectRunnable reconnector, TimLoginMessage loginMessage, IListener iMessage) {
        this.consoleThread = consoleThread;
        this.delayCallBackThread = delayCallBackThread;
        this.scheduler = scheduler;
        //先将channelRef设置为null
        this.channelRef = new AtomicReference < Channel > (null);
        this.being_closed = new AtomicBoolean(false);
        this.retries = new AtomicInteger(0);
        // 监控连接服务端
        this.reconnector = reconnector;
        this.closingChannel = new HashSet < Channel > ();
        this.pendings = new AtomicLong(0);

        this.iMessage = iMessage;
        this.loginMessage = loginMessage;
        ThreadFactory bossFactory = new NettyRenameThreadFactory("Cliboss");
        ThreadFactory workerFactory = new NettyRenameThreadFactory("Cliworker");
        // 建立执行业务Boss
        this.bossExecutor = Executors.newCachedThreadPool(bossFactory);
        // 建立执行业务Work
        this.workerExecutor = Executors.newCachedThreadPool(workerFactory);
        if (this.maxWorkers > 0) {
            this.clientChannelFactory = new NioClientSocketChannelFactory(bossExecutor, workerExecutor, this.maxWorkers);
        } else {
            this.clientChannelFactory = new NioClientSocketChannelFactory(bossExecutor, workerExecutor);
        }
        start();
    }

    public AtomicBoolean getBeing_closed() {
        return being_closed;
    }

    public IListener getMessgaeListener() {
        return this.iMessage;
    }

    //当channel出现异常，进行处理
    public void exceptionChannel(Channel channel) {
        // An error on the current channel clears it through setChannel, which also closes it, but
        // queues no reconnect; any other channel is only closed.
        if (channel == channelRef.get()) {
            setChannel(null);
        } else {
            //直接close该channel
            closeChannel(channel);
        }
    }

    /**
     * 传递进来的channel出现连接断开的情况，然后进行处理
     *
     * @param channel
     */
    public void disconnectChannel(Channel channel) {
        // if the channel isn't assigned anymore (due to being reset), or when the client is being closed, don't reconnect
        if (!isClosed()) {
            // A channel that was already replaced is only closed, with no reconnect; once close
            // has been called, disconnects are ignored entirely.
            if (channel == channelRef.get()) {
                setChannel(null);
                //进行重连
                reconnect();
            } else {
                closeChannel(channel);
            }
        }
    }

    /**
     * 注意，该函数执行之前，clientChannelFactory必须已经获得
     *
     */
    public void start() {
        // Initiate the new connection.
        bootstrap = new ClientBootstrap(clientChannelFactory);
        bootstrap.setOption("tcpNoDelay", true);
        bootstrap.setOption("reuserAddress", true);
        bootstrap.setOption("sendBufferSize", buffer_size);
        bootstrap.setOption("keepAlive", true);
        // The pipeline factory gets this client and the delayed callback thread; reconnect then
        // queues the first connect attempt.
        bootstrap.setPipelineFactory(new TimClientPipelineFactory(this, delayCallBackThread));
        reconnect();
    }

    @Override
    public void reconnect() {
        //如果再把client连起来，重试了100此还没有连接成功，需要对console线程进行唤醒
        reconnector.pushEvent(this);
        if (consoleThread != null) {
            // The test is for exactly 100, so later failures past that count do not wake the
            // console thread again.
            if (retries.get() == 100) {
                consoleThread.reconnect();
            }
        }
    }

    //Reconnect to the server host only when there is no current channel and the client isn't closed.
    public void doReconnect() {
        if (channelRef.get() == null && !isClosed()) {
            //已经在连接中则不重复发起连接
            if (isConnecting.getAndSet(true)) {
                System.out.println("Connect twice:" + TimHost.get().toString());
            } else {
                // Computing the sleep increments retries first, so the logged count is this
                // attempt's number; the third attempt, for example, sleeps 300 ms.
                int sleep_ms = getSleepTimeMs();
                System.out.println("Reconnect ... [" + retries.get() + "], " + TimHost.get().toString() + ", sleep " + sleep_ms + "ms");
                //发起请求
                ChannelFuture future = bootstrap.connect(TimHost.get());
                future.addListener(new ChannelFutureListener() {
                    public void operationComplete(ChannelFuture future)
                            throws Exception {
                        // Cleared before anything else so the reconnect below can start a fresh
                        // attempt.
                        isConnecting.set(false);
                        Channel channel = future.getChannel();
                        if (future.isSuccess()) {
                            System.out.println("Connection established, channel = " + channel);
                            // The login message goes out on every successful connect; this
                            // listener does not put the channel in channelRef.
                            channel.write(loginMessage);


                        } else {
                            System.out.println("Failed to reconnect ... [" + retries.get() + "], " + TimHost.get().toString() + ", channel = " + channel + ", cause = " + future.getCause());
                            reconnect();
                        }
                    }
                });

                try {
                    // The sleep holds the calling thread for the backoff delay after the connect
                    // is only issued, not finished; an interrupt just ends it early.
                    Thread.sleep(sleep_ms);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    public SocketAddress getRemoteAddr() {
        return TimHost.get();
    }

    public void setChannel(Channel newChannel) {
        // The swap is atomic, so concurrent callers each get a distinct old channel and each
        // closes only that one.
        Channel oldChannel = channelRef.getAndSet(newChannel);

        if (newChannel != null) {
            // reset retries on successful connection
            retries.set(0);
        }

        String oldLocalAddres = oldChannel == null ? "null" : oldChannel.getLocalAddress().toString();
        String newLocalAddres = newChannel == null ? "null" : newChannel.getLocalAddress().toString();
        System.out.println("Use new channel " + newLocalAddres + " replace old channel " + oldLocalAddres);

        // 更新channel的时候需要关闭旧的链接
        if (oldChannel != newChannel) {
            //如果不相等，那么先关闭之前的链接，然后我们设置为最新的链接
            if (oldChannel != null) {
                //先关闭之前的旧channel
                closeChannel(oldChannel);
                System.out.println("Successfully close old channel " + oldLocalAddres);
            }
        }
    }

    //关闭channel
    public void closeChannel(final Channel channel) {
        // Checking and adding under one lock means concurrent requests for the same channel call
        // close only once while it is pending.
        synchronized (channelClosing) {
            if (closingChannel.contains(channel)) {
                System.out.println(channel.toString() + " is already closed");
                return;
            }

            closingChannel.add(channel);
        }

        System.out.println(channel.toString() + " begin to closed");
        //异步的channel关闭方式，当真正关闭之后，再通知
        ChannelFuture closeFuture = channel.close();
        closeFuture.addListener(new ChannelFutureListener() {
            public void operationComplete(ChannelFuture future) throws Exception {
                synchronized (channelClosing) {
                    // After removal, another closeChannel call for the same channel would issue
                    // close again.
                    closingChannel.remove(channel);
                }
                System.out.println(channel.toString() + " finish closed");
            }
        });
    }

    //控制尝试重连需要等待多久
    private int getSleepTimeMs() {
        // Retry 1 sleeps 100 ms, retry 5 sleeps 500 ms, retry 10 or later sleeps 1000 ms.
        int retry = retries.incrementAndGet();
        int sleep_ms = base_sleep_ms * retry;
        if (sleep_ms > 1000) {
            sleep_ms = 1000;
        }
        return sleep_ms;
    }

    public void close() {
        System.out.println("Close netty connection to" + TimHost.get().toString());
        // Only the first caller flips the flag; later calls log and return.
        if (!being_closed.compareAndSet(false, true)) {
            System.out.println("Netty client has been closed.");
            return;
        }
        Channel channel = channelRef.get();

        if (channel == null) {
            System.out.println("Channel " + TimHost.get().toString() + " has been closed before");
        } else {
            // Clearing through setChannel closes the channel; close does not call shutdownPool.
            close_n_release();
        }
    }

    //Close the channel if the channel already exists.
    void close_n_release() {
        if (channelRef.get() != null) {
            setChannel(null);
        }
    }

    @Override
    public boolean available() {
        return isChannelReady() == null ? false : true;
    }

    @Override
    public boolean isClosed() {
        return this.being_closed.get();
    }

    public Channel isChannelReady() {
        Channel channel = channelRef.get();
        if (channel == null) {
            return null;
        }

        // A channel whose outbound buffer is over Netty's high-water mark is not writable, so it
        // counts as unavailable.
        if (!channel.isWritable()) {
            return null;
        }

        return channel;
    }

    protected void shutdownPool() {
        // shutdownNow interrupts the pool threads; each awaitTermination waits at most one second,
        // and the factory's resources are released even if that wait is interrupted.
        bossExecutor.shutdownNow();
        workerExecutor.shutdownNow();
        try {
            bossExecutor.awaitTermination(1L, TimeUnit.SECONDS);
            workerExecutor.awaitTermination(1L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            System.out.println("Error when shutting down client scheduler" + e.getMessage());
        }

        clientChannelFactory.releaseExternalResources();
    }

    public void send(TimChatMessage message) throws TimException, Exception {
        // A null message fails here with NullPointerException; blank content is rejected before
        // the size check.
        if(StringUtils.isBlank(message.getContent())){
            throw new TimException("message content is not allowed to be null");
        }
        // Size is counted in bytes of the platform default charset; more than 102400 bytes is
        // rejected.
        byte[] content = message.getContent().getBytes();
        if (content != null && content.length > 100 * 1024) {
            throw new TimException("message content not allow more than 100kb");
        }
        System.out.println("send message .....");
        // Once closed, a message is dropped silently instead of raising an error.
        if (isClosed()) {
            System.out.println("Client is being closed, and does not take requests any more");
            return;
        }

        if (available()) {
            if (delayCallBackThread != null) {
                // With a ready channel the message is both passed to the delayed callback thread's
                // reconnect and written directly.
                delayCallBackThread.reconnect(message);
            }
                Channel channel = channelRef.get();
                channel.write(message);
        } else {
            //连接不可用时交给延迟分发器发送
            if (delayCallBackThread != null) {
                // Without a ready channel the message goes only to the delayed callback thread,
                // and is dropped if there is none.
                delayCallBackThread.send(message);
            }
        }
    }
}
