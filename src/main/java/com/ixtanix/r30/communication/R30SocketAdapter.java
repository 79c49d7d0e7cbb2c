package com.ixtanix.r30.communication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.ixtanix.nfc.HexUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

/**
 * Bluetooth RFCOMM link to the R30 at a fixed address. send writes one request, then blocks until
 * exactly one response packet has arrived.
 */
public class R30SocketAdapter implements R30NetAdapter {
    private static final String R30_MAC_Address = "00:00:5E:00:53:01";
    private BluetoothAdapter adapter;
    private BluetoothSocket mSocket;
    private byte[] buffer = new byte[512];
    private int pointer = 0;
    private InputStream inputStream;
    private OutputStream outputStream;
    public R30SocketAdapter(){
        adapter = BluetoothAdapter.getDefaultAdapter();
    }
    private  static final UUID MY_UUID_INSECURE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");  //SPP服务唯一标识UUID

    /**
     * 建立与R30之间的通信
     * @throws IOException 连接失败
     */
    @Override
    public void startup() throws IOException{
        //检查设备蓝牙是否打开
        if(!adapter.isEnabled()){
            //未打开则直接打开
            adapter.enable();
        }else{
            adapter.cancelDiscovery();//关闭搜索蓝牙设备，不关闭可能会拒绝连接(即使已经配对过)
            try{
                // Reached only when Bluetooth was already on. If it was off, startup just enables
                // it and returns with no socket, so startup must be called again.
                BluetoothDevice device = adapter.getRemoteDevice(R30_MAC_Address);
                //不安全连接，数据收发不加密
                mSocket = device.createInsecureRfcommSocketToServiceRecord(MY_UUID_INSECURE);
                mSocket.connect();
                inputStream = mSocket.getInputStream();
                outputStream = mSocket.getOutputStream();
                //列出所有配对的设备
                Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
                // deviceName is the name of the bonded device at the reader's address.
                if (pairedDevices.size() > 0) {
                    // 循环遍历设备，记录设备名称
                    for (BluetoothDevice dev : pairedDevices) {
                        String address = dev.getAddress();
                        String name = dev.getName();
                        if (R30_MAC_Address.equals(address)) {
                            setDeviceName(name);
                        }
                    }
                }
            }catch (IOException ex){
                // Release the socket and streams before rethrowing, so a retry starts from the
                // null state.
                cleanup();
                throw ex;
            }

        }
    }

    /**
     * 关闭socket及数据流
     */
    @Override
    public void cleanup() {
        if(mSocket!=null){
            try {
                mSocket.close();
            } catch (IOException e) {
            }
            mSocket = null;
        }
        close();
    }

    /**
     * 读取一个数据包
     * @return 数据包长度
     * @throws RuntimeException 长度不对，解析出错
     */
    public int read(byte[] buf) throws IOException {
        // Bytes 1-2 of a packet hold the data length, so at least 3 bytes are read before the size
        // is known. Offsets are bounded by the shared 512-byte buffer, so buf must be at least
        // that large. Each packet is read from offset 0, whatever an earlier failed read left.
        pointer = 0;
        while (true) {
            int len = inputStream.read(buf,pointer,buffer.length - pointer);
            //判断流为未尾
            if (len == -1) throw new IOException("数据传输异常!");
            pointer += len;
            //判断读取长度是否够用
            if (pointer < 3) continue;    //读不到头，继续读
            //判断数据包长度是否够 数据区长度+头部+结束码
            int dataLen = HexUtil.toShort(buf,1);
            // Total packet size is data length plus 6; for example, a data length of 10 means a
            // 16-byte packet.
            int packetLen = dataLen + 6;  //  5是其他数据长度(头部2Byte)  1尾部
            if (pointer >= packetLen) {
                if (pointer > packetLen) {
                    // Bytes past the end of this packet are rejected, not kept for the next call.
                    throw new RuntimeException("数据包长度不对，挎包");
                }
                // After an exact packet, pointer returns to 0, so the next read starts at offset
                // 0.
                pointer -= packetLen;
                return packetLen;
            }
        }
    }

    @Override
    public byte[] send(byte[] data) throws IOException {
        // Returns a copy, so a later send cannot overwrite a reply already handed out.
        outputStream.write(data);
        int bufLen = read(buffer);
        return Arrays.copyOf(buffer,bufLen);
    }

    public void close() {
        if(outputStream!=null){
            try {
                outputStream.close();
            } catch (IOException e) {
            }
            outputStream = null;
        }
        if(inputStream!=null){
            try {
                inputStream.close();
            } catch (IOException e) {
            }
            inputStream = null;
        }
    }

    @Override
    public void shutdown() {
        cleanup();
    }


    /* 设备名称 */
    private String deviceName;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
