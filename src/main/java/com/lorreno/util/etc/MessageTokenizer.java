/*
 * Splits a string on an exact delimiter string and keeps empty tokens: "a,,b" with "," gives a,
 * empty, b, and "a," gives a, then empty. A null or empty message yields one empty token.
 */
package com.lorreno.util.etc;

/**
 * 구분자 문자열로 메세지를 자른다. 연속된 구분자 사이의 빈 토큰도 그대로 돌려준다.
 */
public class MessageTokenizer {

	private String message;
	private String delim;
	private int position = 0;

	public MessageTokenizer(String message, String delim) {
		this.message = message == null ? "" : message;
		this.delim = delim;
	}

	public boolean hasMoreTokens() {
		return position <= message.length();
	}

	public String nextToken() {
		int end = message.indexOf(delim, position);
		if (end < 0) {
			end = message.length();
		}
		String token = message.substring(position, end);
		position = end + delim.length();
		return token;
	}
}
