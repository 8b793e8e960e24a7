package com.lorreno.util;

import com.lorreno.util.etc.INIDefine;
import com.lorreno.util.etc.INIpayException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import org.apache.log4j.Logger;

/**
 * 이니시스 통신을 위한 유틸
 * 
 */
public class CommunicationUtil
{
    private CommunicationUtil()
    {
    }

    /**
     * 소켓을 이용한 연결 설정을 한다. (소켓 리턴)
     * 
     * @param inetAddr
     * @param port
     * @param timeout
     * @return Socket
     * @throws Exception
     */
    public static Socket getConnection(String inetAddr, int port, int timeOut) throws Exception
    {
        Socket sock = new Socket();
        SocketAddress sockaddr = new InetSocketAddress(inetAddr, port);
        // The connect timeout is fixed at 5000 ms. timeOut is in seconds and applies to reads,
        // where 0 means wait indefinitely.
        sock.connect(sockaddr,5000);
        sock.setSoTimeout(timeOut * 1000);
        sock.setSendBufferSize(1024);
        sock.setReceiveBufferSize(1024);

        return sock;
    }

    /**
     *  소켓을 이용한 연결 설정을 한다. (소켓 리턴)
     * 
     * @param inetAddr
     * @param port
     * @param timeout
     * @return Socket
     * @throws Exception
     */
    public static Socket getConnection(String inetAddr, int port, int timeOut, Logger log, String pid) throws Exception
    {
        // inetAddr이 도메인일 수 있어 IP를 조회하여 로그에 남김
        InetAddress  host = InetAddress.getByName(inetAddr);
        String ipAddress = host.getHostAddress();
        Socket sock = null;

        log.info( pid + "PG ADDRESS(PORT) : " + inetAddr + "(" + port + ")");
        log.info( pid + "IP ADDRESS(PORT) : " + ipAddress + "(" + port + ")");
        log.info( pid + "Connect TimeOut  : " + INIDefine.SOCKET_TIMEOUT_CONNECT + " sec.");


        if( ipAddress != null && ipAddress.length() >0 ) {
            SocketAddress sockaddr = new InetSocketAddress(inetAddr, port);
            sock = new Socket();
            // The connect timeout comes from INIDefine in seconds, while the timeOut argument sets
            // the read timeout.
            sock.connect(sockaddr,INIDefine.SOCKET_TIMEOUT_CONNECT  * 1000);
            sock.setSoTimeout(timeOut * 1000);
            sock.setSendBufferSize(1024);
            sock.setReceiveBufferSize(1024);
        } else {
            sock = null;
        }

        return sock;
    }
    
    /**
     * 소켓 데이터를 전송한다.
     * 
     * @param sock
     * @param msg
     * @return int
     * @throws Exception
     */
    public static int send(Socket sock, String msg) throws Exception
    {
        DataOutputStream out = new DataOutputStream(sock.getOutputStream());
        out.write(msg.getBytes("KSC5601"), 0, msg.getBytes("KSC5601").length);
        out.flush();
        // size() counts the bytes written to this new stream, so it returns the encoded byte
        // length, not the char count.
        return out.size();
    }

    /**
     * 소켓 데이터를 전송한다.
     * 
     * @param sock
     * @param msg
     * @param encodeType
     * @return int
     * @throws Exception
     */
    public static int send(Socket sock, String msg, String pEncodeType) throws Exception
    {
        DataOutputStream out = new DataOutputStream(sock.getOutputStream());
        out.write(msg.getBytes(pEncodeType), 0, msg.getBytes(pEncodeType).length);
        out.flush();
        return out.size();
    }

    /**
     * 소켓 데이터를 수신한다.
     * 
     * @param sock
     * @return String
     * @throws Exception
     */
    public static String recv(Socket sock) throws Exception
    {
        DataInputStream in = new DataInputStream(sock.getInputStream());

        String result = "";

        try
        {
            //데이터수신
            int len = INIDefine.HEAD_LENGTH;
            byte[] head = new byte[len];

            // The header must arrive in full. The first HEAD_BODY_LEN chars are the decimal body
            // length, and the next HEAD_TAIL_LEN chars are the tail length.
            in.readFully(head);
            result = new String(head);

            int body_len = Integer.parseInt(result.substring(0,INIDefine.HEAD_BODY_LEN));
            int tail_len = Integer.parseInt(result.substring(INIDefine.HEAD_BODY_LEN,INIDefine.HEAD_BODY_LEN + INIDefine.HEAD_TAIL_LEN));

            if( (body_len+tail_len) > 0 ) {
                byte[] body = new byte[body_len+tail_len];
                in.readFully(body,0,body_len+tail_len);
                // The returned string is header, body and tail together, decoded with the platform
                // default charset.
                result = new StringBuffer().append(result).append(new String(body)).toString();
            }
            return result;
        }
        catch(Exception ex)
        {
            // Every failure is reported as the same error: short read, non-numeric header or read
            // timeout.
            throw new INIpayException(ErrorUtil.FAIL_RECV_SOCKET_7);
        }
    }

    /**
     * 소켓연결을 종료 시킨다.
     *
     * @param sock
     */
    public static void closeConnection(Socket sock)
    {
        if(sock != null) {
            try {
                sock.close();
            } catch( Exception cc_ex ) {
                // A close failure is swallowed. Clearing the parameter does not affect the
                // caller's reference.
                sock = null;
            }
        }
    }

    /**
     * 소켓 데이터를 전송한다.
     * 
     * @param sock
     * @param msg
     * @return int
     * @throws Exception
     */
    public static int sendNsend(Socket sock, String msg) throws Exception
    {

        DataOutputStream out = new DataOutputStream(sock.getOutputStream());
        // The frame is a 4-byte big-endian length followed by the default-charset bytes. For
        // example, "abc" sends 00 00 00 03 61 62 63.
        out.writeInt(msg.getBytes().length);

        int len1 = out.size();
        out.write(msg.getBytes(), 0, msg.getBytes().length);

        int len2 = out.size();
        out.flush();

        // The return value excludes the 4 prefix bytes, so "abc" returns 3.
        return (len2-len1);
    }

    /**
     * 소켓 데이터를 수신한다.
     * 
     * @param sock
     * @return String
     * @throws Exception
     */
    public static String recvNrecv(Socket sock) throws Exception
    {

        DataInputStream in = new DataInputStream(sock.getInputStream());

        // This reads the frame written by sendNsend. A negative length throws
        // NegativeArraySizeException.
        int len = in.readInt();
        byte[] b = new byte[len];
        in.readFully(b,0,len);

        return new String(b);

    }
}
