/*
 * Opens one TCP connection to the message server with Netty. The host and port come from
 * MIMClient's builder. connect builds a fresh event loop group and pipeline and posts CONNECTING.
 * It then blocks the calling thread, first until the connect completes and then until the channel
 * closes, and its finally block runs close. sendRequest and isConnected read the volatile mFuture
 * that connect sets, so they can run on other threads while connect is blocked. close clears the
 * future and the loop group, and any later send is dropped with a log line.
 */
package com.branoro.im.sdk.network;

import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.MIMSdkOption;
import com.branoro.im.sdk.manager.EventManager;
import com.branoro.im.sdk.manager.TrafficManager;
import com.branoro.im.sdk.type.AuthType;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.bytes.ByteArrayEncoder;
import io.netty.handler.timeout.IdleStateHandler;

import java.net.InetSocketAddress;

public class IMSocketClient {
    private EventLoopGroup mLoopGroup;
    /**
     * Volatile because connect writes it on its own thread while sendRequest, isConnected and
     * close read it from others. Readers copy it into a local before use, so a concurrent close
     * cannot null it between the check and the use.
     */
    private volatile ChannelFuture mFuture;

    // 客户端连接超时时间 30 seconds
    private final static int CONNECT_TIME_OUT = 30000 ;
    // read idle second
    private final static int READER_IDLE_TIME_SECONDS =  40;
    // write idle second
    private final static int WRITER_IDLE_TIME_SECONDS = 60;
    // all idle second
    private final static int ALL_IDLE_TIME_SECONDS = 100;

    public IMSocketClient() {
        MLog.d("--------------- IMSocketClient# init ----------------");
    }

    /**
     * Connects and blocks until the channel is closed.
     */
    public boolean connect(MIMSdkOption option) {
        MLog.i("IMSocketClient#connecting");
        try {
            // CONNECTING is posted before any socket work, so listeners see the attempt even if
            // setup then throws.
            MIMClient.getManager(EventManager.class).postAuthConnectEvent(AuthType.CONNECTING);
            //建立Bootstrap
            final Bootstrap bootstrap = new Bootstrap();
            //连接属性设置
            mLoopGroup = new NioEventLoopGroup();
            // Host and port come from the client builder, not from the option argument, which is
            // only passed to the message handler and used in log lines.
            final String server = MIMClient.getInstance().getBuilder().msgServer;
            final int port = MIMClient.getInstance().getBuilder().msgPort;
            bootstrap.group(mLoopGroup);
            bootstrap.channel(NioSocketChannel.class);
            bootstrap.option(ChannelOption.SO_KEEPALIVE, true);//保持活动连接状态
            // Keepalive and a 120000 ms SO_TIMEOUT are set as channel options; the connect
            // deadline is the separate 30-second CONNECT_TIMEOUT_MILLIS below.
            bootstrap.option(ChannelOption.SO_TIMEOUT, 120000);
            bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIME_OUT );//连接超时时间
            bootstrap.remoteAddress(new InetSocketAddress(server, port));
            // The builder's resolver replaces Netty's default name resolution only when one is
            // set.
            if(MIMClient.getInstance().getBuilder().resolver != null){
                bootstrap.resolver(MIMClient.getInstance().getBuilder().resolver);
            }
            bootstrap.handler(new ChannelInitializer<SocketChannel>() {
                @Override
                public void  initChannel( SocketChannel ch ) throws Exception
                {
                    ChannelPipeline pipeline1 = ch.pipeline();

                    IMByteArrayDecoder decoder = new IMByteArrayDecoder();
                    // Handler order sets the flow: the IdleStateHandler first, with read 40, write
                    // 60 and all 100 seconds, then the TrafficManager handler, the
                    // IMByteArrayDecoder, the ByteArrayEncoder that turns the byte arrays from
                    // sendRequest into buffers, and last the message handler.
                    pipeline1.addLast(new IdleStateHandler(READER_IDLE_TIME_SECONDS,
                            WRITER_IDLE_TIME_SECONDS, ALL_IDLE_TIME_SECONDS));
                    pipeline1.addLast(MIMClient.getManager(TrafficManager.class).getHandler());
                    pipeline1.addLast(decoder);
                    pipeline1.addLast(new ByteArrayEncoder());
                    // The same decoder instance goes into both the pipeline and the message
                    // handler, so the two share it.
                    pipeline1.addLast(new IMClientMsgHandler(option, decoder));

                }
                // These overrides only call the superclass and add no behavior.
                @Override
                public void channelRead(ChannelHandlerContext ctx, Object msg)
                        throws Exception {
                    super.channelRead(ctx, msg);
                }
                @Override
                public void channelReadComplete(ChannelHandlerContext ctx)
                        throws Exception {
                    super.channelReadComplete(ctx);
                }
                @Override
                public void channelActive(ChannelHandlerContext ctx)
                        throws Exception {
                    super.channelActive(ctx);
                }
            });

            ChannelFutureListener channelFutureListener = new ChannelFutureListener(){
                @Override
                public void operationComplete(ChannelFuture future) throws Exception {

                    // On failure, CONNECT_FAILED is posted only when the client state is neither
                    // LOGIN_FAILED nor DISCONNECT, so those two states are not replaced by a
                    // connect error.
                    if (future.isSuccess()) {
                        //连接已经建立
                        MIMClient.getManager(EventManager.class).postAuthConnectEvent(AuthType.CONNECTED);
                        MLog.d("IMSocketClient# ChannelFutureListener connect successfully");
                    } else {
                        MLog.e("IMSocketClient# ChannelFutureListener connect failed");
                        if(MIMClient.getState() != AuthType.LOGIN_FAILED &&
                        MIMClient.getState() != AuthType.DISCONNECT){
                            MIMClient.getManager(EventManager.class).postAuthConnectEvent(AuthType.CONNECT_FAILED);
                        }
                    }
                }
            };

            //客户端的连接的启动类
            mFuture = bootstrap.connect()//异步发起连接
                    .addListener(channelFutureListener)
                    .sync();//阻塞，直到连接完成
            // sync rethrows the cause when the connect fails, so a failed connect usually goes to
            // the catch block instead of this else branch.
            boolean isSuccess = mFuture.isSuccess();
            if(isSuccess){
                MLog.d("IMSocketClient#: Socket connect successfully host: " + option.toString());
            }else {
                MLog.e("IMSocketClient#: Socket connect failed host: " + option.toString());
            }
            //客户端进行监听，知道等到连接关闭
            mFuture.channel().closeFuture().sync();
        }catch (Exception e){
            // Any exception during setup, connect or the close wait returns false, and the finally
            // block still runs close first.
            e.printStackTrace();
            return false;
        }finally {
            // close runs on every exit, including a normal channel close, so each connect call
            // shuts down its own loop group.
            close();
            MLog.e("IMSocketClient#: Socket connect close " + Thread.currentThread().getName());
        }
        // Also reached after a normal close, giving the same false result as the exception path.
        return false;
    }

    public void close(){
        // Closes the channel and shuts down the loop group, each only if present. Errors are
        // logged, and the finally block still clears both fields, so sendRequest then sees no
        // channel and the next connect starts from empty fields.
        try{
            if(mFuture != null){
                mFuture.channel().close();
            }
            if(mLoopGroup != null){
                mLoopGroup.shutdownGracefully();
            }
        }catch (Exception e){
            MLog.e(e);
        }finally {
            mFuture = null;
            mLoopGroup = null;
        }
    }

    /**
     * Send request to server.
     *
     * @param bytes
     */
    public void sendRequest(final byte[] bytes) {
        // The field is read once into a local so that a concurrent close between the check and the
        // write cannot null it.
        final ChannelFuture future = mFuture;
        // With no future, or with a channel that is inactive or not writable, the bytes are
        // dropped and only an error is logged.
        if(future == null || !isConnected()){
            MLog.e("IMSocketClient#sendRequest#channel is close!");
        }else {
            // writeAndFlush is asynchronous, so this returns before the bytes are written; the
            // write's result is not checked here.
            future.channel().writeAndFlush(bytes);
            if(MIMClient.isDebug()){
                MLog.d("IM send byte size:"+bytes.length);
            }
        }
    }

    /**
     * return if Socket is connected.
     */
    public boolean isConnected() {
        boolean isConnect = false;
        final ChannelFuture future = mFuture;
        if (future != null) {
            Channel channel = future.channel();
            // Connected means the channel exists, is active and is writable. Netty reports a
            // channel as not writable while its outbound buffer is above the high water mark, so
            // this can be false on a live connection that is busy.
            if (channel != null && channel.isActive() && channel.isWritable()) {
                isConnect = true;
            }
        }
        return isConnect;
    }
}
