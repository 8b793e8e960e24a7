package com.lorreno.inipay.ars.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

public class SocketUtil {
    private SocketUtil() {
    }

    /**
     * <pre>
     * 소켓을 생성해 주는 메소드
     * </pre>
     * 
     * @param inetAddr 주소
     * @param port 포트
     * @param timeOut 타임아웃(초)
     * @return 
     * @throws Exception
     */
    public static Socket getConnection(String inetAddr, int port, int timeOut) throws Exception {
         
        Socket sock  = new Socket(inetAddr, port);
        // timeOut is in seconds, so 30 gives a 30000 ms read timeout. The connect done by the
        // constructor above has no timeout set here.
        sock.setSoTimeout(timeOut*1000);             // timeout
        sock.setSendBufferSize(1024);
        sock.setReceiveBufferSize(1024);
        
        return sock;
    }

    /**
     * <pre>
     * 소켓을 이용해 데이터 전송
     * </pre>
     * 
     * @param sock 소켓
     * @param msg 전송할 메세지
     * @return 
     * @throws Exception
     */
    public static int send(Socket sock, String msg) throws Exception{
        
        DataOutputStream out = new DataOutputStream(sock.getOutputStream()); 
        // The byte length is taken from the encoded bytes, not the character count, using the
        // platform default charset.
        out.write(msg.getBytes(), 0, msg.getBytes().length);      

        // A freshly wrapped stream counts only this write, so the result is the message's byte
        // length.
        return out.size();
    }

    /**
     * <pre>
     * 소켓을 이용해 메세지 수신
     * </pre>
     * 
     * @param sock 소켓
     * @return
     * @throws Exception
     */
    public static String recv(Socket sock) throws Exception{
        // 입력용 reader
        BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
        StringBuffer buffer = new StringBuffer();
        String strLine = "";
        // This reads until the peer closes its side. Lines are rejoined with CRLF whatever their
        // original terminator, and the last line also gets one.
        while((strLine = in.readLine()) != null){
            buffer.append(strLine);
            buffer.append("\r\n");
        }
        return buffer.toString(); 
    }

    /**
     * <pre>
     * 소켓 연결 종료
     * </pre>
     * 
     * @param sock 소켓
     */
    public static void closeConnection(Socket sock){
        try {
            if (sock != null) sock.close();
        } catch (Exception e) {};
    }
    /////////////////////////////////////////////// 2번째 방식 ////////////////////////////////////////
    
    /**
     * <pre>
     * 길이(int) + 메시지 형식으로 전송
     * </pre>
     * 
     * @param sock 소켓
     * @param msg 전송할 메시지
     * @return
     * @throws Exception
     */
    public static int sendNsend(Socket sock, String msg) throws Exception{
        
        DataOutputStream out = new DataOutputStream(sock.getOutputStream()); 

        // The frame is a 4-byte big-endian byte count followed by the bytes, so a 3-byte message
        // goes out as 7 bytes.
        out.writeInt(msg.getBytes().length);
        int len1 = out.size();
        out.write(msg.getBytes(), 0, msg.getBytes().length);
        int len2 = out.size();               

        // The result excludes the 4 length bytes and counts only the payload.
        return (len2-len1);
    }

    /**
     * <pre>
     * 길이(int) + 메시지 형식으로 수신
     * </pre>
     * 
     * @param sock 소켓
     * @return
     * @throws Exception
     */
    public static String recvNrecv(Socket sock) throws Exception{

        DataInputStream in = new DataInputStream(sock.getInputStream());
        int    len    = in.readInt();      
        // A negative length is rejected before anything is allocated or read.
        if (len < 0) {
            throw new IOException("Invalid message length: " + len);
        }
        // Initial capacity is capped at 1024 so a large announced length reserves nothing up
        // front; the buffer grows as data arrives.
        ByteArrayOutputStream bout = new ByteArrayOutputStream(Math.min(len, 1024));
        byte b[] = new byte[1024];
        int remaining = len;
        while (remaining > 0) {
            // read may return fewer bytes than asked for, so the loop runs until exactly len bytes
            // arrive. A stream ending earlier raises EOFException.
            int n = in.read(b, 0, Math.min(remaining, b.length));
            if (n < 0) {
                throw new EOFException();
            }
            bout.write(b, 0, n);
            remaining -= n;
        }
        
        // The bytes are decoded with the platform default charset, which must match the sender's.
        return new String(bout.toByteArray()); 
    }
    
    ////////////////////////////////////////////// 3번째 방식 (UDP) ////////////////////////////////
    
    /**
     * <pre>
     * UDP 소켓을 이용해 전송
     * </pre>
     * 
     * @param inetAddr 주소
     * @param port 포트
     * @param messages 메세지
     * @param timeout int 타임아웃타임 설정
     * @return String 수신한 메세지
     */
    public static String sendUDP(String inetAddr, int port, String messages, int timeout) throws Exception {
        
        DatagramSocket s = new DatagramSocket();
        String receivedMsg = "";
        
        try {
        
            InetAddress address = InetAddress.getByName(inetAddr);
            byte message[] = messages.getBytes();
            DatagramPacket packetOut = new DatagramPacket(message, message.length, address, port);
            // Replies longer than 1024 bytes are cut to 1024.
            byte[] packetBuf = new byte[1024];
            DatagramPacket packetIn = new DatagramPacket(packetBuf, 1024);
            
            // This timeout is in milliseconds, unlike getConnection's seconds. With no reply in
            // time, receive throws SocketTimeoutException, which is an IOException.
            s.setSoTimeout(timeout);
            s.send(packetOut); //메시지 송신
            s.receive(packetIn); //응답 메시지 수신
            receivedMsg = new String(packetIn.getData(), 0, packetIn.getLength());
        } 
        catch (IOException e){
            throw e;
        } 
        finally {
            // The socket is closed on every path, including timeouts.
            if(s != null)
            s.close();
        }
    
        return receivedMsg;
    }
    
}
