package com.lorreno.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.Reader;

public class FileUtil
{

	/**
	 * FileUtil Constructor
	 */
	private FileUtil()
	{
	}

	/**
	 * file을 byte[]로 읽어서 ByteArrayInputStream으로 관리한다.
	 * 
	 * @param pathNfilename
	 *            - file path and name
	 * @return ByteArrayInputStream
	 * @throws Exception 
	 */
	public static ByteArrayInputStream getFileByteArrayInputStream(String pathNfilename) throws Exception
	{
		FileInputStream fis = null;
		DataInputStream dis = null;
		ByteArrayInputStream result = null;
		byte[] bytes = null;
		try
		{
			fis = new FileInputStream(pathNfilename);
			dis = new DataInputStream(fis);
			bytes = new byte[dis.available()];
			dis.readFully(bytes);
			result = new ByteArrayInputStream(bytes);
		}
		catch (Exception ex)
		{
			throw ex;
		}
		finally
		{
			bytes = null;
			try
			{
				if (dis != null)
				{
					dis.close();
					dis = null;
				}
			}
			catch (Exception ex_dis)
			{
				dis = null;
			}
			try
			{
				if (fis != null)
				{
					fis.close();
					fis = null;
				}
			}
			catch (Exception ex_fis)
			{
				fis = null;
			}

		}
		return result;
	}

	/**
	 * Text file read by String
	 * 
	 * @param pathNfilename
	 *            - file path and name
	 * @return String
	 * @throws Exception 
	 */
	public static String getFileString(String pathNfilename) throws Exception
	{
		String result = null;
		FileInputStream fis = null;
		DataInputStream dis = null;
		try
		{
			fis = new FileInputStream(pathNfilename);
			dis = new DataInputStream(fis);
			byte[] bytes = new byte[dis.available()];
			dis.readFully(bytes);
			result = new String(bytes);
		}
		catch (Exception ex)
		{
			throw ex;
		}
		finally
		{
			try
			{
				if (dis != null)
				{
					dis.close();
					dis = null;
				}
			}
			catch (Exception ex_dis)
			{
				dis = null;
			}
			try
			{
				if (fis != null)
				{
					fis.close();
					fis = null;
				}
			}
			catch (Exception ex_fis)
			{
				fis = null;
			}

		}
		return result;
	}
	/**
	 * read file into Byte Array
	 * 
	 * @param pathNfilename
	 *            - file path and name
	 * @return byte[]
	 * @throws Exception 
	 */
	public static byte[] getFileByteArray(String pathNfilename) throws Exception
	{
		byte[] bytes = null;
		FileInputStream fis = null;
		DataInputStream dis = null;
		try
		{
			fis = new FileInputStream(pathNfilename);
			dis = new DataInputStream(fis);
			bytes = new byte[dis.available()];
			dis.readFully(bytes);
		}
		catch (Exception ex)
		{
			throw ex;
		}
		finally
		{
			try
			{
				if (dis != null)
				{
					dis.close();
					dis = null;
				}
			}
			catch (Exception ex_dis)
			{
				dis = null;
			}
			try
			{
				if (fis != null)
				{
					fis.close();
					fis = null;
				}
			}
			catch (Exception ex_fis)
			{
				fis = null;
			}

		}
		return bytes;
	}

	/**
	 * get FileReader
	 * 
	 * @param pathNfilename
	 *            - file path and name
	 * @return Reader
	 * @throws Exception 
	 */
	public static Reader getFileReader(String pathNfilename) throws Exception
	{
		return new FileReader(pathNfilename);
	}

}
