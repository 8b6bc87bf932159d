/*
 * Shared MediaCodec driver for the audio and video encoders. The constructor starts a worker
 * thread and waits up to 100 ms on outputLock. The worker sleeps until signalDrain or stop is
 * called. After signalDrain it waits on inputLock and runs a drain pass each time notifyInput
 * wakes it, until stop sets inputDone. It then drains once more, queues end of stream, does a
 * final drain with a longer timeout and calls onEncodingFinished. Once stopped, it releases the
 * codec on that same thread. Subclasses create and start codec; the volatile flags carry state
 * between caller threads and the worker.
 */
package com.prilaren.pluggingartifacts.video.encode;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.prilaren.pluggingartifacts.util.LogUtils;
import com.prilaren.pluggingartifacts.video.StreamType;

import java.nio.ByteBuffer;

public class BaseEncoder {

    /**
     * Called on the worker thread. onTrackAdded's return value is stored in trackIndex when the
     * output format becomes known. onEncodedData receives each non-config data buffer, and
     * onEncodingFinished follows the final drain.
     */
    public interface Callback {
        int onTrackAdded(BaseEncoder encoder, MediaFormat format);

        void onEncodedData(BaseEncoder encoder, ByteBuffer data, MediaCodec.BufferInfo info);

        void onEncodingFinished(BaseEncoder encoder);
    }

    /**
     * Dequeue timeout in microseconds, that is 10 ms. The drain after end of stream waits ten
     * times as long.
     */
    protected static int TIMEOUT_US = 10000;

    protected volatile boolean stopped; // codec线程停止标志
    protected volatile boolean inputDone; // 输入已完成（EOS已移入）
    protected volatile boolean drainRequested; // codec线程已请求drain
    /**
     * Set by the worker thread when it starts and cleared when it leaves its loop. drainOutput
     * keeps looping only while both this and drainRequested are true.
     */
    protected volatile boolean running;

    private Callback callback;

    public StreamType streamType;
    public String tag;

    protected MediaCodec codec;
    private MediaCodec.BufferInfo bufferInfo;

    protected final Object outputLock = new Object();
    protected final Object inputLock = new Object();

    public int trackIndex = -1;
    /**
     * Timestamp of the last delivered buffer; the audio end-of-stream buffer is stamped 1000 µs
     * after it.
     */
    private long lastPtsUs = -1;

    private boolean verbose = false;
    private int errorCount = 0;

    public BaseEncoder(Callback callback, StreamType streamType) {
        this.callback = callback;
        this.streamType = streamType;
        this.tag = streamType == StreamType.VIDEO ? "V: " : "A: ";

        bufferInfo = new MediaCodec.BufferInfo();

        new Thread(workerRunnable).start();

        // The wait ends when the worker sets running and calls notifyAll, or after 100 ms,
        // whichever comes first. If the worker notified before this block was entered, the wait
        // simply times out.
        synchronized (outputLock) {
            try {
                outputLock.wait(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    protected boolean canQueueInput() {
        // 转码已完成不在推进
        return !stopped && !inputDone;
    }

    protected boolean shouldDrain() {
        return running && drainRequested;
    }

    private Runnable workerRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (outputLock) {
                stopped = false;
                inputDone = false;
                running = true;

                outputLock.notifyAll();
            }

            while (!stopped) {
                synchronized (outputLock) {
                    try {
                        // The loop guards against spurious wakeups, so only signalDrain or stop
                        // end this wait.
                        while (!drainRequested && !stopped) {
                            outputLock.wait();
                        }
                    } catch (InterruptedException e) {
                        break;
                    }
                }

                if (stopped) {
                    break;
                }
                try {
                    // Each notifyInput wakes this wait and triggers one drain pass. stop() sets
                    // inputDone and notifies inputLock, so the loop exits.
                    while (!inputDone) {
                        synchronized (inputLock) {
                            try {
                                inputLock.wait();
                            } catch (InterruptedException e) {
                                break;
                            }
                        }

                        drainOutput(TIMEOUT_US);
                    }

                    // The order matters: pending output is drained first, then end of stream is
                    // queued, then each dequeue waits up to 100 ms so the end-of-stream buffer can
                    // come out.
                    drainOutput(TIMEOUT_US);
                    signalEndOfStream();
                    drainOutput(TIMEOUT_US * 10);
                } catch (final IllegalStateException ise) {
                    errorCount++;
                }

                drainRequested = false;

                if (callback != null) {
                    callback.onEncodingFinished(BaseEncoder.this);
                }
            }

            // Release runs on the worker thread after the loop, so the codec is freed only after
            // the last drain has returned.
            running = false;
            release();
        }
    };

    /**
     * Wakes the worker out of its idle wait; no encoder output is drained until this has been
     * called.
     */
    public void signalDrain() {
        synchronized (outputLock) {
            drainRequested = true;
            outputLock.notifyAll();
        }
    }

    /**
     * Sets inputDone under inputLock and notifies both locks so the worker leaves whichever wait
     * it is in. Locks are taken in the order outputLock, then inputLock.
     */
    public void stop() {
        synchronized (outputLock) {
            stopped = true;
            synchronized (inputLock) {
                // 最后一个数据依然还在编码中时，也要终止
                inputDone = true;
                inputLock.notifyAll();
            }

            outputLock.notifyAll();
        }
    }

    public void notifyInput() {
        synchronized (inputLock) {
            inputLock.notifyAll();
        }
    }

    protected void release() {
        if (codec != null) {
            try {
                codec.release();
                codec = null;
            } catch (final Exception e) {
            }
        }

        // bufferInfo becomes null here, so no drain may run after release.
        bufferInfo = null;
    }

    /**
     * Loops while running and drainRequested are both set. It leaves on try-again-later or end of
     * stream, refreshes the buffer array when the buffers change, and passes a new output format
     * to the callback to get trackIndex. Each real data buffer goes to onEncodedData.
     */
    private void drainOutput(final int timeout) throws IllegalStateException {
        if (callback == null || codec == null) {
            if (verbose) {
                LogUtils.logError("encode callback is null");
            }
            return;
        }

        ByteBuffer[] encoderOutputBuffers = codec.getOutputBuffers();

        while (shouldDrain()) {
            final int encoderStatus = codec.dequeueOutputBuffer(bufferInfo, timeout);

            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (verbose) {
                    LogUtils.logError(tag + "Enc: INFO_TRY_AGAIN_LATER");
                }
                break;
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {//输出缓冲区更改
                encoderOutputBuffers = codec.getOutputBuffers();
                if (verbose) {
                    LogUtils.logError(tag + "Enc: INFO_OUTPUT_BUFFERS_CHANGED");
                }
                continue;
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {//已更改输出格式
                final MediaFormat format = codec.getOutputFormat();
                trackIndex = callback.onTrackAdded(this, format);
                continue;
            } else if (encoderStatus < 0) {// 未期望的结果从encoder#dequeueOutputBuffer返回
                if (verbose) {
                    LogUtils.logError("drain:unexpected result from encoder#dequeueOutputBuffer: " + encoderStatus);
                }
                continue;
            }

            final ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
            if (encodedData == null) {
                throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
            }

            // Codec config data is not passed on as a sample. Setting size to 0 makes the next
            // check skip the callback while the buffer is still released.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                if (verbose) {
                    LogUtils.logError("drain:BUFFER_FLAG_CODEC_CONFIG");
                }
                bufferInfo.size = 0;
            }

            if (bufferInfo.size != 0) {
                // A negative timestamp is clamped to 0 before delivery.
                if (bufferInfo.presentationTimeUs < 0) {
                    bufferInfo.presentationTimeUs = 0;
                }

                lastPtsUs = bufferInfo.presentationTimeUs;
                if (verbose) {
                    LogUtils.logError(tag + "Enc: output: " + lastPtsUs);
                }

                callback.onEncodedData(this, encodedData, bufferInfo);
            }

            // Each buffer goes back to the codec as soon as the callback returns, so the callback
            // must copy any bytes it keeps.
            codec.releaseOutputBuffer(encoderStatus, false);
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                if (verbose) {
                    LogUtils.logError(tag + "Enc: output: EOS");
                }
                break;
            }
        }
    }

    private void signalEndOfStream() {
        // Video input comes from a Surface, so it ends with signalEndOfInputStream. Other streams
        // queue an empty buffer flagged END_OF_STREAM at lastPtsUs + 1000; for example, 46438
        // becomes 47438.
        if (streamType == StreamType.VIDEO && codec != null) {
            codec.signalEndOfInputStream();
        } else if (codec != null) {
            final int inputBufferIndex = codec.dequeueInputBuffer(TIMEOUT_US);
            codec.queueInputBuffer(inputBufferIndex, 0, 0, lastPtsUs + 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }

        if (verbose) {
            LogUtils.logError(tag + "Enc: input: EOS");
        }
    }
}
