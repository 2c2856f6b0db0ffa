package com.branoro.im.sdk.network;

import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.MIMSdkOption;
import com.branoro.im.sdk.manager.EventManager;
import com.branoro.im.sdk.manager.ManagerFactory;
import com.branoro.im.sdk.type.AuthType;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The IM connection's last handler: logs in when the channel opens (a refused login ends the
 * link), keeps it alive with heartbeats, hands each frame to the ResponseHandler and reconnects
 * when the link drops.
 * Replies reach waiting requests on the Netty thread; everything else is handled in arrival order
 * on one worker thread, so a handler may itself wait for a reply.
 */
public class IMClientMsgHandler extends ChannelInboundHandlerAdapter {
    /**
     * Delay before reconnecting after the link dropped.
     */
    static long reconnectDelayMillis = 3000;

    private static final ThreadFactory DAEMON = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "IM-handler");
            thread.setDaemon(true);
            return thread;
        }
    };
    private static final ScheduledExecutorService RECONNECT = Executors.newSingleThreadScheduledExecutor(DAEMON);

    private final MIMSdkOption option;
    private final IMByteArrayDecoder decoder;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(DAEMON);

    public IMClientMsgHandler(MIMSdkOption option, IMByteArrayDecoder decoder) {
        this.option = option;
        this.decoder = decoder;
    }

    static ResponseHandler responseHandler() {
        ResponseHandler handler = ManagerFactory.getManager(ResponseHandler.class);
        if (handler == null) {
            synchronized (IMClientMsgHandler.class) {
                handler = ManagerFactory.getManager(ResponseHandler.class);
                if (handler == null) {
                    handler = new ResponseHandler();
                    ManagerFactory.put(ResponseHandler.class.getName(), handler);
                }
            }
        }
        return handler;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        JSONObject data = new JSONObject()
                .put("username", option.username)
                .put("password", option.password)
                .put("passwordType", option.passwordType)
                .put("accessToken", option.accessToken)
                .put("appKey", MIMClient.getAppKey())
                .put("platform", "android");
        ctx.writeAndFlush(IMRequest.prepare(IMRequest.SID_USER, "login", data).getBytes());
    }

    @Override
    public void channelRead(final ChannelHandlerContext ctx, Object msg) throws Exception {
        final IMResponse response = new IMResponse(new JSONObject((String) msg));
        if ("heartbeat".equals(response.getCid())) {
            MIMClient.getInstance().updateHeartBeatTime();
            return;
        }
        RequestWrapper.addResponse(response.getSq(), response);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                responseHandler().handleResult(response, ctx);
                // a refused login ends the link, so that the next connect runs
                if ("login".equals(response.getCid()) && !response.isSuccess()) {
                    ctx.close();
                }
            }
        });
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        if (evt instanceof IdleStateEvent) {
            if (((IdleStateEvent) evt).state() == IdleState.ALL_IDLE) {
                MLog.e("IM link idle too long, closing");
                MIMClient.getManager(EventManager.class).postAuthConnectEvent(AuthType.TIMEOUT);
                ctx.close();
            } else {
                ctx.writeAndFlush(IMRequest.prepare(IMRequest.SID_USER, "heartbeat", null).getBytes());
            }
        } else {
            super.userEventTriggered(ctx, evt);
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        worker.shutdown();
        MLog.i("IM link closed after " + decoder.getFrames() + " frames");
        AuthType state = MIMClient.getState();
        if (state == AuthType.KICKED || state == AuthType.DISCONNECT || state == AuthType.LOGIN_FAILED) {
            return;
        }
        MIMClient.getManager(EventManager.class).postAuthConnectEvent(AuthType.CONNECT_FAILED);
    }

    /**
     * Tries the connection again after a delay; MIMClient.reconnect does nothing unless the user
     * had logged in and the link is down.
     */
    public static void scheduleReconnect() {
        RECONNECT.schedule(new Runnable() {
            @Override
            public void run() {
                MIMClient.getInstance().reconnect();
            }
        }, reconnectDelayMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        MLog.e(cause);
        ctx.close();
    }
}

