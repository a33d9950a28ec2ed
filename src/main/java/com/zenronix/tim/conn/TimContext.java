/*
 * Configures and opens a chat connection. Setters collect the credentials, proxy mode and
 * listener. connect validates them, builds the login message and resolves the server address into
 * TimHost, either by an HTTP lookup or from a host:port string. It then creates the timeout
 * tracker and a TimClient and schedules two recurring jobs. trigger resends the send queue every
 * second, and triggerOffline hands buffered offline messages to the listener every three seconds.
 */
package com.zenronix.tim.conn;

import com.zenronix.tim.callback.AsyncLoopThread;
import com.zenronix.tim.client.TimClient;
import com.zenronix.tim.common.NettyRenameThreadFactory;
import com.zenronix.tim.common.StringUtils;
import com.zenronix.tim.common.TimException;
import com.zenronix.tim.common.TimProxyMode;
import com.zenronix.tim.message.TimChatMessage;
import com.zenronix.tim.message.TimLoginMessage;
import com.zenronix.tim.message.TimOffLineMessage;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class TimContext implements IContext {

	private String accountId;
	private String token;
	private String accessUrl;
	private String platform;
	private String proxyMode;
	private String proxyAddress;
	private IListener iMessageListener;
	
	private ReconnectRunnable reconnector;
	private ConnectConsoleThread consoleThread;
	private DelayCallBackThread delayCallBackThread;
	private AtomicLong emitTs = new AtomicLong(0);
	private HostReconnectRunnable consolereconnector;
	private TimClient timClient;
	private ScheduledExecutorService clientScheduleService;
	private ScheduledExecutorService offlineScheduleService;
	
	/**
	 * Holds the login message built by authorToken; connect builds a TimClient only when it is
	 * set.
	 */
	protected AtomicReference<TimLoginMessage> loginMsgRef = new AtomicReference<TimLoginMessage>(null);
	
	/**
	 * Each instance starts two single-thread schedulers and two worker threads at once, before
	 * connect is called.
	 */
	public TimContext() {
		
		if (clientScheduleService == null || clientScheduleService.isShutdown()) {
			clientScheduleService = Executors.newScheduledThreadPool(1, new NettyRenameThreadFactory("client-schedule-service"));
		}
		
		if (offlineScheduleService == null || offlineScheduleService.isShutdown()) {
			offlineScheduleService = Executors.newScheduledThreadPool(1, new NettyRenameThreadFactory("offlineMsg-schedule-service"));
		}
		
		consolereconnector = new HostReconnectRunnable(); 
		reconnector = new ReconnectRunnable();
		new AsyncLoopThread(consolereconnector, true, Thread.MIN_PRIORITY, true); //开启线程
		new AsyncLoopThread(reconnector, true, Thread.MIN_PRIORITY, true); //开启线程
	}
	
	/**
	 * The jobs scheduled at the end read timClient and delayCallBackThread, so both are created
	 * first.
	 */
	@Override
	public IConnection connect() throws TimException,Exception {
		
		//参数校验
		if(StringUtils.isBlank(accountId)) {
			throw new TimException("accountId must not null");
		}
		if(StringUtils.isBlank(token)) {
			throw new TimException("token must not null");
		}
		if(StringUtils.isBlank(platform)) {
			throw new TimException("platform must not null");
		}
		if(StringUtils.isBlank(proxyMode)) {
			throw new TimException("proxyMode must not null");
		}
		// proxyMode is matched against the toString of TimProxyMode.HTTP and TCP. Any other
		// non-blank value passes validation, and then neither branch below sets TimHost.
		if(StringUtils.isNotBlank(proxyMode)) {
			if(TimProxyMode.HTTP.toString().equals(proxyMode) && StringUtils.isBlank(accessUrl)) {
				throw new TimException("accessUrl must not null");
			}
			if(TimProxyMode.TCP.toString().equals(proxyMode) && StringUtils.isBlank(proxyAddress)) {
				throw new TimException("proxyAddress must not null");
			}
		}

		authorToken();
		
		
		if(TimProxyMode.HTTP.toString().equals(proxyMode)) {
			// The constructor queues the lookup on consolereconnector, which runs it on its own
			// thread; nothing here waits for it except the pause below.
			consoleThread = new ConnectConsoleThread(accessUrl, accountId, consolereconnector);
			TimeUnit.MILLISECONDS.sleep(1000); //等待1秒连接查询获得消息地址
		}else if(TimProxyMode.TCP.toString().equals(proxyMode)) { //方式TCP直连
			// proxyAddress must be host:port, e.g. "chat:9000" gives host "chat" and port 9000.
			// Without a colon, or with a non-numeric port, this line or the next throws.
			String [] host =  proxyAddress.split(":");
			TimHost.set(host[0], Integer.parseInt(host[1]));
		}    
		
		//初始化超时和离线重发
		delayCallBackThread = new DelayCallBackThread(iMessageListener);
		
		if(loginMsgRef.get() != null) {  
			timClient = new TimClient(consoleThread, delayCallBackThread, clientScheduleService, reconnector, loginMsgRef.get(), iMessageListener);  
			//启动超时、离线消息定时任务
			Runnable trigger = new Runnable(){
				public void run() {
					TimContext.this.trigger();
				}
			};
			
			Runnable triggerOffline = new Runnable(){
				public void run() {
					TimContext.this.triggerOffline();
				}
			};
			
			// With an initial delay of 10 and a period of 1, trigger runs at about 10 s, 11 s and
			// 12 s after connect. The offline job below runs at 10 s, 13 s and 16 s.
			clientScheduleService.scheduleAtFixedRate(trigger, 10, 1, TimeUnit.SECONDS);//检测消息超时重发
			
			offlineScheduleService.scheduleAtFixedRate(triggerOffline, 10, 3, TimeUnit.SECONDS); //离线消息runnable
		}else {
			System.out.println("author token failed..");
		} 
		
		return timClient;
	}
	
	/**
	 * Replaces any earlier login message for this context.
	 */
	private void setLoginMsg(TimLoginMessage loginMessage) { 
		loginMsgRef.getAndSet(loginMessage);
		System.out.println("accountId:" + loginMsgRef.get().getAccountId());
	}
	
	private void authorToken() throws TimException,Exception {
		 
		try {
			//----------------------- 登陆
			TimLoginMessage loginMessage = new TimLoginMessage();
			loginMessage.setAccountId(accountId);
			loginMessage.setToken(token);
			loginMessage.setPlatform(platform);
			setLoginMsg(loginMessage); //设置请求账号认证消息报文
			 
		} catch (Exception e) {
			throw new TimException("authorToken error..");
		}
	}
	 
	/**
	 * emitTs records when the latest run started.
	 */
	void trigger() {
		emitTs.set(System.currentTimeMillis());
		BlockingQueue<TimChatMessage> queue = delayCallBackThread.getSendQueue();
		// Takes as many messages as were queued when the run began; one that is sent again while
		// the connection is down goes back to the queue for the next run.
		for(int i= 0, size = queue.size(); i< size; i++) {
			TimChatMessage chatMessage = null;
			try {
				chatMessage = queue.take();
			} catch (InterruptedException e1) {  
				continue;
			}
			
			if (chatMessage == null) {
				continue;
			}
			
			System.out.println("messae resend messageId..." + chatMessage.getMsgId());
			try {
				timClient.send(chatMessage); //重发消息入队；
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}
	
	 /**
	  * getBatch detaches the buffer, so each offline message is delivered once. The listener field
	  * is read on every run, so a listener set after connect is still used here.
	  */
	 void triggerOffline() {
		try {
			//回调用户处理离线消息
			if(iMessageListener != null) {
				List<TimOffLineMessage> offLineMessages = CallBackOfflineMessage.getBatch();
				if(offLineMessages != null) {
					iMessageListener.receiveOfflineMsg(offLineMessages); //队列处理结束之后回调方法来把处理消息；
				}
			} 
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setAccessUrl(String accessUrl) {
		this.accessUrl = accessUrl;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setProxyMode(String proxyMode) {
		this.proxyMode = proxyMode;
	}

	public void setProxyAddress(String proxyAddress) {
		this.proxyAddress = proxyAddress;
	}

	/**
	 * Set this before connect, since connect passes the listener to the timeout tracker and
	 * TimClient.
	 */
	public void setiMessageListener(IListener iMessageListener) {
		this.iMessageListener = iMessageListener;
	}
 	
}
