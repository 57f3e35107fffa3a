/*
 * Sends a named byte array over a pair of streams as a series of request packets, waiting for a
 * reply after each one. sendFile loads a file into memory and passes it to sendData. sendData
 * writes the connect packet, then the name packet, then the content in bufSize chunks built by
 * buildFileBody and buildFileEnd, and finally the disconnect packet. Each step is accepted only by
 * the first byte of the peer's reply, and the first mismatch, empty read or exception ends the
 * transfer with false. No method is synchronized, so concurrent transfers on one instance would
 * interleave their packets on the shared streams.
 */
package com.pelrerex.h5framework.util;

import com.pelrerex.h5framework.interfs.IProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class ObexUtil {
	private OutputStream outStream;
	private InputStream inStream;
	/**
	 * Chunk size for content packets, also announced in the connect packet; 10240 fits in a short.
	 */
	private short bufSize = 1024*10;
	
	public ObexUtil(InputStream inStream, OutputStream outStream){
		this.inStream=inStream;
		this.outStream=outStream;
	}
	
	/**
	 * Seven bytes: opcode 0x80, total length 7 in two bytes, three fixed bytes, then the two bytes
	 * ByteUtils.short2byte gives for bufSize.
	 */
	private byte[] getConnectCmd(){
		byte[] buf = ByteUtils.short2byte(bufSize);
		byte[] cmd = {(byte)0x80,0x00,0x07,0x10,0x00,buf[0],buf[1]};
		return cmd;
	}
	
	
	private byte[] getDisconnectCmd(){
		byte[] cmd = {(byte)0x81,0x00,0x03};
		return cmd;
	}
	
	/**
	 * Layout is opcode 0x02, two-byte total length, header id 0x01, two-byte header length, the
	 * name in UTF-16 big-endian without a byte-order mark, and two zero bytes; for "a.txt" the
	 * name is 10 bytes, so the total is 18 and the header length 15.
	 */
	private byte[] getFileNameCmd(String name){
		byte[] fileName = null;
		try {
			fileName = name.getBytes("UnicodeBigUnmarked");	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The 8 extra bytes are the 6 leading bytes plus the 2-byte terminator; the header length
		// counts from cmd[3], hence 5 plus the name.
		int len = 8 + fileName.length;
		byte[] cmd = new byte[len];
		cmd[0] = (byte)0x02;
		cmd[1] = (byte)((len>>8)&0xff);
		cmd[2] = (byte)(len&0xff);
		cmd[3] = (byte)0x01;
		cmd[4] = (byte)(((5+fileName.length)>>8)&0xff);
		cmd[5] = (byte)((5+fileName.length)&0xff);	
		int i = 0;
		for (i = 0; i < fileName.length; i++) {
			cmd[i+6] = fileName[i];
		}
		cmd[i+6] = 0;
		cmd[i+1+6] = 0;
		return cmd;
	}
	
	
	public boolean sendFile(File file){
		return sendFile(file, null);
	}
	
	public boolean sendFile(File file, IProgressListener listener){
		if(file==null || !file.exists()){
			return false;
		}
		FileInputStream fis = null;
		boolean flag = false;
		try {
			fis = new FileInputStream(file);
			// The whole file is held in one array sized by available(), so memory use grows with
			// the file.
			int count = fis.available();
			byte[] data = new byte[count];
			fis.read(data);
			flag = sendData(file.getName(), data, listener);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.log("send file err----------" + e.getMessage());
			flag = false;
		}finally{
			if(fis!=null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return flag;
	}
	
	
	
	
	/**
	 * 发送数据
	 */
	public  boolean sendData(String fileName, byte[] data, IProgressListener listener){
		// Empty data is refused here, so the chunk loop always runs at least once and always ends
		// with an end packet.
		if(fileName==null || data==null || data.length==0){
			return false;
		}
		
		try {
			outStream.write(getConnectCmd());//发送connect
			outStream.flush();
			LogUtil.log("bt write------connect");
			
			byte[] conBuf = new byte[7];
			int readLen = inStream.read(conBuf);
			LogUtil.log("read--------len:"+readLen + ",data:" + Arrays.toString(conBuf));
			if(readLen<=0 || conBuf[0]!=(byte)0xa0){
				return false;
			}		
			
			outStream.write(getFileNameCmd(fileName));//发送文件名头部
			outStream.flush();
			LogUtil.log("bt write------filename:"+fileName);
			
			// The name reply must start with 0x90; this 3-byte buffer is then reused for every
			// later reply.
			byte[] filenameBuf = new byte[3];
			readLen = inStream.read(filenameBuf);
			LogUtil.log("read--------len:"+readLen+",data:" + Arrays.toString(filenameBuf));
			if(readLen<=0 || filenameBuf[0]!=(byte)0x90){
				return false;
			}
			
			int totalLen = data.length;
			// Chunks are rounded up: 25000 bytes gives 3 chunks of 10240, 10240 and 4520 bytes.
			int count = (int) Math.ceil(totalLen*1f/bufSize);
			int sendLen = 0;
			byte[] readBuf = filenameBuf;
			int pro = -1;
			LogUtil.log("sendData totallen:"+totalLen + ",loop:"+count);
			boolean flag = true;
			for (int i = 0; i < count; i++) {
				int chunkLen = (i==count-1)?(totalLen-i*bufSize):bufSize;
				byte[] tmpBuf = new byte[chunkLen];
				sendLen += chunkLen;
				
				System.arraycopy(data, i*bufSize, tmpBuf, 0, chunkLen);
				// Only the last chunk goes through buildFileEnd and must be answered by 0xa0;
				// earlier chunks expect 0x90.
				boolean endData = (sendLen>=totalLen);
				if(endData){
					// A rejected reply takes effect at the start of the next iteration, before
					// more data is written.
					if(!flag){
						return false;
					}
					byte[] fileEnd = buildFileEnd(tmpBuf);
					outStream.write(fileEnd);//发送文件结束body
					outStream.flush();
					readLen = inStream.read(readBuf);
					LogUtil.log("bt write------endbody i:"+i + ",len:"+readLen + ",data:" + Arrays.toString(readBuf));	
										
					flag = readLen>0 && readBuf[0]==(byte)0xa0;
				}else{
					if(!flag){
						return false;
					}
					byte[] fileBody = buildFileBody(tmpBuf);
					outStream.write(fileBody);//发送文件body
					outStream.flush();
					readLen = inStream.read(readBuf);
					
					LogUtil.log("bt write------body i:"+i + ",len:"+readLen + ",data:" + Arrays.toString(readBuf));	
										
					flag = readLen>0 && readBuf[0]==(byte)0x90;
				}
				
				// Integer percentage sent; the 25000-byte example gives 40, 81, then 100, and the
				// listener hears only rises.
				int p = (int) (sendLen*1f/totalLen*100);
				LogUtil.log("sendData--------progress:"+p+",pro:"+pro+",sendLen:"+sendLen+",i:"+i+",chunkLen:"+chunkLen);
				if(listener!=null && p>pro){
					pro=p;
					listener.onProgressChanged(pro);
				}							
			}
			
			// flag holds the last chunk's reply result; the disconnect reply is read but not
			// checked.
			if(flag){
				outStream.write(getDisconnectCmd());//发送disconnect
				outStream.flush();	
				LogUtil.log("bt write------disconnect:");			
				
				readLen = inStream.read(readBuf);
				LogUtil.log("read--------len:"+readLen + ",data:" + Arrays.toString(readBuf));	
				return true;
			}else{
				return false;
			}			
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.log("send file err----------" + e.getMessage());
			return false;
		}
	}
	
	/**
	 * 构建文件发送的body
	 */
	public static byte[] buildFileBody(byte[] data){
		// Total length is 6 plus the chunk and header length 3 plus the chunk, so a 10240-byte
		// chunk gives 10246 (0x28 0x06) and 10243 (0x28 0x03).
		int len = 6+data.length;
		byte[] cmd = new byte[len];
		cmd[0] = (byte)0x02;
		cmd[1] = (byte)((len>>8)&0xff);
		cmd[2] = (byte)(len&0xff);
		cmd[3] = (byte)0x48;
		cmd[4] = (byte)(((3+data.length)>>8)&0xff);
		cmd[5] = (byte)((3+data.length)&0xff);	
		for (int i = 0; i < data.length; i++) {
			cmd[i+6] = data[i];
		}
		return cmd;
	}
	
	/**
	 * 构建发送的最后一包
	 */
	public static byte[] buildFileEnd(byte[] data){
		// Same layout as buildFileBody, with opcode 0x82 and header id 0x49 for the final chunk.
		int len = 6+data.length;
		byte[] cmd = new byte[len];
		cmd[0] = (byte)0x82;
		cmd[1] = (byte)((len>>8)&0xff);
		cmd[2] = (byte)(len&0xff);
		cmd[3] = (byte)0x49;
		cmd[4] = (byte)(((3+data.length)>>8)&0xff);
		cmd[5] = (byte)((3+data.length)&0xff);	
		for (int i = 0; i < data.length; i++) {
			cmd[i+6] = data[i];
		}
		return cmd;
	}

	

}
