/*
 * Writes and reads the 10-byte CCID headers. buildFrame puts a 0x6f header with a little-endian
 * length in front of the payload, and parseLength reads the length back from a response that
 * starts with 0x80.
 */
package com.ixreno.transport.util;

import android.util.Log;

public  class CcidFrame {

    /**
     * 解析CCID回复数据长度
     */
    public static int parseLength(byte[] responseData){
        int length = 0;
        if(responseData[0] == (byte) 0x80){
            int[] lengths = new int[4];
            for(int i=0;i < 4;i++){
                // Bytes 1 to 4 are read unsigned and little-endian. For example, 05 01 00 00 gives
                // 5 + 256 = 261. A top byte of 0x80 or above overflows int and yields a negative
                // length.
                lengths[i] = responseData[i+1] < 0  ? responseData[i+1] + 0x100 : responseData[i+1];
                lengths[i] = lengths[i] * (1 << (i * 8));   // 不同字节位需要换算真实的10进制长度值
            }
            length = lengths[0] + lengths[1] + lengths[2] +lengths[3];
        }else{
            Log.e("CCID","Response Data Head is not 0x80!");
            length = -1;
        }
        return length;
    }


    /**
     * 生成CCID命令数据帧
     */
    public static byte[] buildFrame(byte[] ccidCmdData, int commandLength){
        // The buffer has a fixed size of 1024 bytes, so commandLength may be at most 1014, and
        // ccidCmdData must hold at least commandLength bytes.
        byte[] command = new byte[1024];
        command[0] = 0x6f;
        command[1] = (byte)(commandLength  &0xff);
        command[2] = (byte)(commandLength >> 8  &0xff);
        command[3] = (byte)(commandLength >> 16 &0xff);
        command[4] = (byte)(commandLength >> 24 &0xff);
        for(int k=0;k<5;k++){    // 填充CCID命令参数
            command[k+5] = (byte)0x00;
        }
        // A null or empty payload sets byte 9 to 0x10.
        if(ccidCmdData == null || ccidCmdData.length == 0){
            command[9] = (byte)0x10;
        }
        if(commandLength > 0){  // ccidCmdData有效才拷贝
            System.arraycopy(ccidCmdData,0,command,10, commandLength);  // 命令码从数组的第10个位置开始补齐
        }
        return command;
    }


}
