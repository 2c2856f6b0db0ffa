/*
 * Runs one device request off the main thread and reports its outcome through a TransportSession.
 * Each transportData call wraps a TransportTask in an AsyncTask on the shared thread pool,
 * attaches the task and callback to a new session, and returns that session at once. The task
 * builds a WifiDatagram and sends it over the DeviceChannel. When a reply is expected, it listens
 * on the channel and blocks on a one-shot latch until a matching datagram arrives, the channel
 * disconnects or the request timeout runs out.
 */
package com.branoro.msmartsdk.access.common.transport;

import android.os.AsyncTask;
import android.os.Bundle;

import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.access.local.DeviceChannel;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TransportHelper {

    public TransportHelper() {
    }

    /**
     * Variant with no resolver: the response carries only a code, a message and the raw datagram,
     * never a parsed result; a timeout maps to 4610 and any other exception to 4611.
     */
    public TransportSession<Void> transportData(final DeviceChannel deviceChannel, final TransportRequest request, final TransportCallback<Void> callback) {
        final TransportTask<Void> requestTask = new TransportTask<Void>(deviceChannel, request, null);
        final TransportSession<Void> transportSession = new TransportSession<Void>();
        AsyncTask<Void, Bundle, TransportResponse<Void>> asyncTask = new AsyncTask<Void, Bundle, TransportResponse<Void>>() {
            @Override
            protected TransportResponse<Void> doInBackground(Void... params) {
                TransportResponse<Void> response = null;
                try {
                    response = requestTask.call();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                    response = new TransportResponse<Void>(4610, "Timeout", null);
                } catch (Exception e) {
                    e.printStackTrace();
                    response = new TransportResponse<Void>(4611, "Transport failed", null);
                }
                return response;
            }

            @Override
            protected void onPostExecute(TransportResponse<Void> voidTransportResponse) {
                // onPostExecute runs on the main thread, so the session is notified there;
                // AsyncTask calls onCancelled instead if the task was cancelled.
                if (voidTransportResponse != null) {
                    transportSession.callOnRequestComplete(voidTransportResponse);
                }
            }

            @Override
            protected void onCancelled() {
                transportSession.callOnCancelled();
            }
        };
        // Task and callback are attached before executeOnExecutor, so the session holds both
        // before any background work can finish.
        transportSession.setAsyncTask(asyncTask);
        transportSession.setCallback(callback);
        // THREAD_POOL_EXECUTOR lets several requests block on their latches in parallel instead of
        // queuing on AsyncTask's default serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return transportSession;
    }

    /**
     * Generic variant: the resolver turns the reply datagram into a T stored on the response;
     * other exceptions map to 4608 here.
     */
    public <T> TransportSession<T> transportData(final DeviceChannel deviceChannel, final TransportRequest request, final TransportResultResolver<T> resolver, final TransportCallback<T> callback) {
        final TransportTask<T> requestTask = new TransportTask<T>(deviceChannel, request, resolver);
        final TransportSession<T> transportSession = new TransportSession<T>();
        AsyncTask<Void, Bundle, TransportResponse<T>> asyncTask = new AsyncTask<Void, Bundle, TransportResponse<T>>() {

            @Override
            protected TransportResponse<T> doInBackground(Void... params) {
                TransportResponse<T> response = null;
                try {
                    response = requestTask.call();
                } catch (TimeoutException e) {
                    response = new TransportResponse<T>(4610, "Timeout", null);
                } catch (Exception e) {
                    e.printStackTrace();
                    response = new TransportResponse<T>(4608, "Transport failed", null);
                }
                // A response produced after cancel() was called is dropped, so no late result
                // reaches the session; onCancelled reports the cancellation instead.
                if (isCancelled()) {
                    response = null;
                }
                return response;
            }

            @Override
            protected void onPostExecute(TransportResponse<T> tTransportResponse) {
                if (tTransportResponse != null) {
                    transportSession.callOnRequestComplete(tTransportResponse);
                }
            }

            @Override
            protected final void onProgressUpdate(Bundle... values) {
                if (values != null && values.length > 0) {
                    transportSession.callOnProgressUpdate(values[0]);
                }
            }

            @Override
            protected void onCancelled() {
                transportSession.callOnCancelled();
            }
        };
        transportSession.setAsyncTask(asyncTask);
        transportSession.setCallback(callback);
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return transportSession;
    }

    /**
     * Callable for a single request that also registers as the channel's listener and data
     * receiver, so a disconnect or an incoming datagram can release the blocked call().
     */
    private class TransportTask<T> implements Callable<TransportResponse<T>>,
            DeviceChannel.LanDeviceChannelListener, DeviceChannel.LanDeviceChannelDataReceiver {

        private final TransportResultResolver<T> mResolver;
        private final TransportRequest mRequest;
        private final boolean mNeedResp;
        private CountDownLatch mDownLatch;
        /**
         * Reply set by onReceiveData, or the bodiless local datagram when no reply is awaited.
         */
        private WifiDatagram mWifiDatagram;
        /**
         * True only while call() waits on the latch; callbacks outside that window are ignored.
         */
        private volatile boolean mWaitingResp;
        /**
         * Starts as the request's ID and is replaced by the built datagram's ID; a reply must
         * carry this ID unless its type is exempt.
         */
        private volatile int mMessageID;
        private DeviceChannel mChannel;

        public TransportTask(DeviceChannel deviceChannel, TransportRequest request, TransportResultResolver<T> resolver) {
            this.mChannel = deviceChannel;
            this.mRequest = request;
            this.mResolver = resolver;
            this.mNeedResp = mRequest.isNeedResponse();
            this.mMessageID = request.getMessageID();
        }

        /**
         * Outcomes: 4612 if the channel is missing or not connected, 4608 if no datagram is built,
         * 4611 if send returns zero or less, TimeoutException if no reply arrives in time, -104
         * after a disconnect while waiting, otherwise code 0.
         */
        @Override
        public TransportResponse<T> call() throws Exception {
            TransportResponse<T> response;
            if (mChannel != null && mChannel.isConnected()) {
                WifiDatagram wifiDatagram = WifiDatagram.buildDatagram(mRequest.getBodyData(),
                        mRequest.getMessageType(), mRequest.getMessageID(),
                        mRequest.getDeviceID(), mRequest.isNeedSign(), mRequest.isNeedEncrypt());
                if (null == wifiDatagram) {
                    response = buildResponse(4608, "Transport failed", null);
                } else {
                    // The ID the datagram was built with is written back to the request, so reply
                    // matching and the caller see the same ID.
                    mMessageID = wifiDatagram.getMsgID();
                    mRequest.setMessageID(mMessageID);
                    if (mChannel.send(wifiDatagram) > 0) {
                        if (mNeedResp) {
                            try {
                                mDownLatch = new CountDownLatch(1);
                                mChannel.registerDeviceChannelListener(this);
                                mChannel.registerDeviceChannelDataReceiver(this);
                                mWaitingResp = true;
                                // await returns false only when the timeout in milliseconds
                                // elapses; the exception passes through finally and out to
                                // doInBackground.
                                if (!mDownLatch.await(mRequest.getTimeout(), TimeUnit.MILLISECONDS)) {
                                    // no response within the request timeout
                                    throw new TimeoutException("RequestTimeout");
                                } else {
                                    // onDisconnected nulls mChannel before releasing the latch,
                                    // which is how a disconnect is told apart from a received
                                    // reply.
                                    if (mChannel != null) {
                                        response = buildResponse(0, "Success", mWifiDatagram);
                                    } else {
                                        response = buildResponse(-104, "Device disconnected", null);
                                    }
                                }
                            } finally {
                                // the channel is cleared when it disconnects while waiting
                                DeviceChannel channel = mChannel;
                                // The finally block runs on every exit, including timeout; after a
                                // disconnect, onDisconnected has already unregistered this task.
                                if (channel != null) {
                                    channel.removeDeviceChannelListener(this);
                                    channel.removeDeviceChannelDataReceiver(this);
                                }
                                mWaitingResp = false;
                            }
                        } else {
                            // With no reply expected, an unsigned, unencrypted datagram with no
                            // body but the same type and ID is built locally and handed to the
                            // resolver as the reply.
                            mWifiDatagram = WifiDatagram.buildDatagram(null,
                                    mRequest.getMessageType(), mMessageID, mRequest.mDeviceID, false, false);
                            response = buildResponse(0, "Transport success!", mWifiDatagram);
                        }
                    } else {
                        response = buildResponse(4611, "Message id is valid!", null);
                    }
                }
            } else {
                response = buildResponse(4612, "Device not connected!", null);
            }
            return response;
        }

        /**
         * With both a datagram and a resolver, the parsed value becomes the result and the
         * resolver's error message replaces msg while code is kept. A null value is thrown as
         * IllegalArgumentException, so it and any other exception give code 4611 with the
         * exception text, e.g. "Resolver failed!".
         */
        private TransportResponse<T> buildResponse(int code, String msg, WifiDatagram wifiDatagram) {
            TransportResponse<T> response;
            if (wifiDatagram != null && mResolver != null) {
                try {
                    T t = mResolver.resolverRespData(wifiDatagram);
                    response = new TransportResponse<T>(code, mResolver.getErrorMsg(), wifiDatagram);
                    if (t == null) {
                        throw new IllegalArgumentException("Resolver failed!");
                    }
                    response.setResult(t);
                } catch (Exception e) {
                    e.printStackTrace();
                    response = new TransportResponse<T>(4611, e.getMessage(), wifiDatagram);
                }
            } else {
                response = new TransportResponse<T>(code, msg, wifiDatagram);
            }
            return response;
        }

        @Override
        public void onConnected(DeviceChannel lanDeviceChannel) {
        }

        @Override
        public void onConnectFailed(DeviceChannel lanDeviceChannel, int failCode) {

        }

        @Override
        public void onDisconnected(DeviceChannel lanDeviceChannel) {
            // Only a disconnect during the wait acts: the task unregisters, nulls mChannel so
            // call() reports -104, and releases the latch.
            if (mWaitingResp && mDownLatch != null) {
                mChannel.removeDeviceChannelDataReceiver(this);
                mChannel.removeDeviceChannelListener(this);
                mWaitingResp = false;
                mChannel = null;
                mDownLatch.countDown();
            }
        }

        @Override
        public void onReceiveData(DeviceChannel lanDeviceChannel, WifiDatagram msg) {
            // Only datagrams of the request's response type are considered; a matching type with a
            // different ID is logged and ignored, and the wait continues.
            if (mWaitingResp && mDownLatch != null) {
                if (msg == null || msg.getMsgType() != mRequest.getResponseMessageType()) {
                    return;
                }
                // this message type is accepted without checking the message ID
                if (msg.getMsgType() == -32632) {
                    mWifiDatagram = msg;
                    mDownLatch.countDown();
                } else if (msg.getMsgID() == mMessageID) {
                    mWifiDatagram = msg;
                    mDownLatch.countDown();
                } else {
                    LogUtils.e("MsgID error,getMsgID:" + msg.getMsgID() + " mMessageID:" + mMessageID);
                }
            }
        }
    }
}
