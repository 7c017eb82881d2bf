/*
 * Wraps a serial port opened through the native serial library. openPort gets a file descriptor
 * and wraps it in input and output streams, which send and recv then use. closePort hands off to
 * native close. Before openPort runs, send only logs and recv returns an empty array, and the
 * block flag decides when recv stops polling.
 */
package com.km.serial;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Serial {
    static {
        System.loadLibrary("serial");
    }

    private FileDescriptor mFd;
    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;
    private boolean block = false; // 是否阻塞读取直到超时

    public void closePort() {
        Log.d("TTT", "closePort");
        if (mFd != null) {
            close();
        }
    }

    public void openPort(int device, int baudrate, int databits, int parity, int stopbits) {
        Log.d("TTT", String.format("openPort %d %d %d %d %d", device, baudrate, databits, parity, stopbits));
        // Both streams share the one descriptor from native open, so reads and writes reach the
        // same device.
        mFd = open(device, baudrate, databits, parity, stopbits);
        mFileInputStream = new FileInputStream(mFd);
        mFileOutputStream = new FileOutputStream(mFd);
    }

    private static native FileDescriptor open(int device, int baudrate, int databits, int parity, int stopbits);

    private native void close();

    public FileInputStream getmFileInputStream() {
        return mFileInputStream;
    }

    public FileOutputStream getmFileOutputStream() {
        return mFileOutputStream;
    }

    public void send(byte[] data) throws IOException {
        // Without an open port the data is dropped after logging, and no exception is thrown.
        if (mFileOutputStream == null) {
            showMessage("send 串口未打卡");
            return;
        }
        showMessage("send " + data.length);
        mFileOutputStream.write(data, 0, data.length);
    }

    /**
     * Polls every 50 ms until timeout milliseconds pass or an interrupt, returning whatever bytes
     * arrived, or an empty array if the port was never opened.
     */
    public byte[] recv(int timeout) throws IOException {
        if (mFileInputStream == null) return new byte[0];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        long startTime = System.currentTimeMillis();
        while (true) {
            int available = mFileInputStream.available();
            // 非阻塞模式下，已收到数据且暂无新数据时立即返回
            if (available > 0 || bos.size() <= 0 || block) {
                // When nothing is available, this reads into an empty array and gets 0 bytes, so
                // the loop just waits for the next poll.
                byte[] recv = new byte[available];
                int len = mFileInputStream.read(recv);
                if (len > 0) {
                    bos.write(recv, 0, len);
                }
            } else {
                break;
            }
            // 获取当前时间
            long endTime = System.currentTimeMillis();
            // 计算执行时间
            long usedTime = endTime - startTime;
            // The timeout is checked only after each poll, so the elapsed time can pass it by
            // about one 50 ms sleep.
            if (usedTime < timeout) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            } else {
                break;
            }
        }
        return bos.toByteArray();
    }

    private void showMessage(String msg) {
        Log.d("TTT", msg);
    }

    public boolean isBlock() {
        return block;
    }

    public void setBlock(boolean block) {
        this.block = block;
    }
}
