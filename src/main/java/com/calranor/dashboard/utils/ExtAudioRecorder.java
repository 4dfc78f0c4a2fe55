/*
 * Captures microphone audio with AudioRecord and streams it into a WAV file. The constructor picks
 * the first sample rate the device accepts, and prepare writes a header with no data. start runs a
 * thread that appends raw PCM, and stop ends that thread and rewrites the header with the final
 * length. Every public step checks the State field before acting.
 */
package com.calranor.dashboard.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into a WAV file: 16-bit mono PCM at 16 kHz, or 8 kHz where the device
 * does not offer 16 kHz. Use: getInstance(), setOutputFile, prepare, start, stop, release. A call
 * out of that order is ignored; a failure leaves the recorder in ERROR, where it does nothing.
 */
public class ExtAudioRecorder {

    /**
     * INITIALIZING means a working AudioRecord exists; ERROR is also the starting value until one
     * is found.
     */
    private enum State { INITIALIZING, READY, RECORDING, STOPPED, ERROR }

    /**
     * Tried in this order, so 16 kHz wins whenever the device supports it.
     */
    private static final int[] SAMPLE_RATES = { 16000, 8000 };
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private static final short CHANNELS = 1;
    private static final short BITS_PER_SAMPLE = 16;
    private static final int HEADER_SIZE = 44;

    private AudioRecord mAudioRecord;
    private int mSampleRate;
    private int mBufferSize;
    private String mFilePath;
    private RandomAccessFile mFile;
    /**
     * Bytes of PCM written so far; only the recording thread adds to it, and stop reads it after
     * joining that thread.
     */
    private int mPayloadSize;
    private Thread mRecordingThread;
    /**
     * Volatile so the recording thread sees the false set by stop and leaves its loop.
     */
    private volatile boolean mRecording;
    private State mState;

    /**
     * A new recorder on the microphone; each recording needs its own instance.
     */
    public static ExtAudioRecorder getInstance() {
        return new ExtAudioRecorder();
    }

    private ExtAudioRecorder() {
        mState = State.ERROR;
        for (int sampleRate : SAMPLE_RATES) {
            int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, CHANNEL_CONFIG, AUDIO_ENCODING);
            // getMinBufferSize returns a negative error code for an unsupported configuration, so
            // that rate is skipped.
            if (minBufferSize <= 0) {
                continue;
            }
            try {
                AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                        CHANNEL_CONFIG, AUDIO_ENCODING, minBufferSize * 2);
                if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    mAudioRecord = audioRecord;
                    mSampleRate = sampleRate;
                    mBufferSize = minBufferSize * 2;
                    mState = State.INITIALIZING;
                    return;
                }
                // An AudioRecord that failed to initialise is released before the next rate is
                // tried.
                audioRecord.release();
            } catch (IllegalArgumentException | SecurityException e) {
                Crashlytics.logException(e);
            }
        }
        AppUtils.log(this, "No supported recording format");
    }

    public void setOutputFile(String filePath) {
        if (mState == State.INITIALIZING) {
            mFilePath = filePath;
        }
    }

    /**
     * Opens the output file and writes a WAV header with an empty data chunk.
     */
    public void prepare() {
        if (mState != State.INITIALIZING || mFilePath == null) {
            AppUtils.log(this, "prepare() called in state " + mState);
            mState = State.ERROR;
            return;
        }
        try {
            mFile = new RandomAccessFile(mFilePath, "rw");
            // Truncated so an earlier, longer recording in the same file leaves no bytes behind.
            mFile.setLength(0);
            mPayloadSize = 0;
            // Written now with a data length of 0, so the audio starts right after byte 44; stop
            // rewrites the header later.
            writeHeader();
            mState = State.READY;
        } catch (IOException e) {
            Crashlytics.logException(e);
            closeFile();
            mState = State.ERROR;
        }
    }

    public void start() {
        if (mState != State.READY) {
            AppUtils.log(this, "start() called in state " + mState);
            return;
        }
        mAudioRecord.startRecording();
        mRecording = true;
        mRecordingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                writeAudio();
            }
        }, "ExtAudioRecorder");
        mRecordingThread.start();
        mState = State.RECORDING;
    }

    /**
     * Stops recording and completes the header with the length of the recorded data.
     */
    public void stop() {
        if (mState != State.RECORDING) {
            AppUtils.log(this, "stop() called in state " + mState);
            return;
        }
        mRecording = false;
        try {
            // Joined first so no read is still writing; the thread's last write is then counted in
            // mPayloadSize.
            mRecordingThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // The AudioRecord is stopped only after the thread has stopped reading from it.
        mAudioRecord.stop();

        try {
            // Example: one second at 16 kHz is 32000 bytes, so the header gets 32036 as the RIFF
            // size and 32000 as the data size.
            writeHeader();
            mState = State.STOPPED;
        } catch (IOException e) {
            Crashlytics.logException(e);
            mState = State.ERROR;
        }
        closeFile();
    }

    /**
     * Frees the microphone; a recording still running is stopped first.
     */
    public void release() {
        // Stopping first joins the thread and completes the header before the file is closed.
        if (mState == State.RECORDING) {
            stop();
        }
        closeFile();
        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }

    private void writeAudio() {
        byte[] buffer = new byte[mBufferSize];
        while (mRecording) {
            int read = mAudioRecord.read(buffer, 0, buffer.length);
            // A read of 0 or a negative error code means nothing was captured; such results are
            // skipped and the loop goes on.
            if (read > 0) {
                try {
                    mFile.write(buffer, 0, read);
                    mPayloadSize += read;
                } catch (IOException e) {
                    Crashlytics.logException(e);
                    // A failed write ends the loop; stop still joins the thread and rewrites the
                    // header with what was written.
                    mRecording = false;
                }
            }
        }
    }

    /**
     * Writes the 44-byte RIFF/WAVE header (little-endian) at the start of the file, with the
     * current data length.
     */
    private void writeHeader() throws IOException {
        // For 16 kHz mono 16-bit: 16000 * 1 * 16 / 8 = 32000 bytes per second, with a block of 2
        // bytes per sample.
        int byteRate = mSampleRate * CHANNELS * BITS_PER_SAMPLE / 8;
        short blockAlign = (short) (CHANNELS * BITS_PER_SAMPLE / 8);

        mFile.seek(0);
        mFile.writeBytes("RIFF");
        // RandomAccessFile writes integers big-endian, so each one is byte-reversed. The RIFF size
        // counts everything after its own 8 bytes, which is 36 plus the data.
        mFile.writeInt(Integer.reverseBytes(HEADER_SIZE - 8 + mPayloadSize));
        mFile.writeBytes("WAVE");
        mFile.writeBytes("fmt ");
        // 16 is the fmt chunk length for PCM, and format 1 marks uncompressed PCM.
        mFile.writeInt(Integer.reverseBytes(16));
        mFile.writeShort(Short.reverseBytes((short) 1));
        mFile.writeShort(Short.reverseBytes(CHANNELS));
        mFile.writeInt(Integer.reverseBytes(mSampleRate));
        mFile.writeInt(Integer.reverseBytes(byteRate));
        mFile.writeShort(Short.reverseBytes(blockAlign));
        mFile.writeShort(Short.reverseBytes(BITS_PER_SAMPLE));
        mFile.writeBytes("data");
        mFile.writeInt(Integer.reverseBytes(mPayloadSize));
    }

    private void closeFile() {
        if (mFile != null) {
            try {
                mFile.close();
            } catch (IOException e) {
                Crashlytics.logException(e);
            }
            // Set to null so that the second close, coming from stop and then release, does
            // nothing.
            mFile = null;
        }
    }
}
