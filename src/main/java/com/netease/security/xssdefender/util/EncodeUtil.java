package com.netease.security.xssdefender.util;

import org.apache.commons.lang.StringUtils;

public class EncodeUtil {
	
	/**
	 * Decodes numeric character references in decimal and hex form. For example, "&#65;" and
	 * "&#x41" both become "A". The ';' is optional. A reference with no digits is kept as literal
	 * text.
	 */
	public static String decodeUnicode(String dataStr) {

		final StringBuffer buffer = new StringBuffer();

		boolean _isInAnd = false;
		
		if( StringUtils.isEmpty(dataStr) ){
			return "";
		}

		for (int i = 0; i < dataStr.length(); i++) {
			char c = dataStr.charAt(i);
			
			// In "&&", the first '&' is emitted, and the second stays pending in case a '#'
			// follows.
			if( c == '&') {		
				if( _isInAnd ) {
					buffer.append('&');
				}
				_isInAnd = true;
			}
			else if(c == '#' && _isInAnd) {
				
				_isInAnd = false;
				
				// If "&#" ends the input, it is kept as-is.
				int j = i+1;
				if( j >= dataStr.length() ) {
					buffer.append("&#");
					continue;
				}
				
				c = dataStr.charAt(j);
				
				String tmp = "";
				int index;
				if( c == 'x' || c == 'X') {
					// hex
					char hexMarker = c;
					
					for(index = j+1; index < dataStr.length(); index++) {
						c = dataStr.charAt(index);
						if( isHexChar(c) ) {
							tmp = tmp + c;
						}
						else if( c == ';' ) {
							
							String convertedTmp = convertASCIIChar(tmp, 16);							
							if( !convertedTmp.equals( tmp ) ) {
								buffer.append(convertedTmp);
							}
							else {
								buffer.append("&#").append(hexMarker).append(tmp).append(';');
							}
							i = index;
							break;
							
						}
						else {
							
							// The loop index is moved back by one so the terminating character is
							// processed again by the outer loop.
							i = index-1;
							
							String convertedTmp = convertASCIIChar(tmp, 16);
							
							if( !convertedTmp.equals( tmp ) ) {
								buffer.append(convertedTmp);
							}
							else {
								buffer.append("&#").append(hexMarker).append(tmp);
							}
							break;
						}
					}
					// reached the end of the input without a terminator
					if( index == dataStr.length() ) {
						String convertedTmp = convertASCIIChar(tmp, 16);
						
						if( !convertedTmp.equals( tmp ) ) {
							buffer.append(convertedTmp);
						}
						else {
							buffer.append("&#").append(hexMarker).append(tmp);
						}
						
						i = index;
					}
					
				}// dec
				else {
					// Decimal references start right after '#'. For example, "&#z" gives an empty
					// tmp, emits "&#", and then processes 'z' normally.
					for(index = j; index < dataStr.length(); index++) {
						c = dataStr.charAt(index);
						if( isDecChar(c) ) {
							tmp = tmp + c;
						}
						else if( c == ';' ) {
							String convertedTmp = convertASCIIChar(tmp, 10);
							
							if( !convertedTmp.equals( tmp ) ) {
								buffer.append(convertedTmp);
							}
							else {
								buffer.append("&#").append(tmp).append(';');
							}
							i = index;
							break;
						}
						else {
							
							String convertedTmp = convertASCIIChar(tmp, 10);
							
							if( !convertedTmp.equals( tmp ) ) {
								buffer.append(convertedTmp);
							}
							else {
								buffer.append("&#").append(tmp);
							}
							
							i = index - 1;
							break;
						}
					}
					
					// reached the end of the input without a terminator
					if( index == dataStr.length() ) {
						String convertedTmp = convertASCIIChar(tmp, 10);
						
						if( !convertedTmp.equals( tmp ) ) {
							buffer.append(convertedTmp);
						}
						else {
							buffer.append("&#").append(tmp);
						}
						
						i = index;
					}
				}
				
			}
			else {
				
				if( _isInAnd ) {
					buffer.append('&');
				}
				buffer.append(c);
				_isInAnd = false;
			}
			
		}
		
		// A trailing '&' is still pending and is flushed here.
		if( _isInAnd ){
			buffer.append('&');
		}

		return buffer.toString();
	}
	
	private static boolean isDecChar(char c) {
		return c >= '0' && c <= '9';
	}
	
	private static boolean isHexChar(char c){
		return (c >= '0' && c <= '9') ||
			(c >= 'a' && c <= 'f') ||
			(c >= 'A'&& c <= 'F');
	}
	
	/**
	 * Values above 0xFFFF become their own character, a surrogate pair. Digits that overflow an
	 * int, or a value past 0x10FFFF, throw IllegalArgumentException, and the original text is
	 * returned. An unchanged return value tells the caller to re-emit the reference literally.
	 */
	private static String convertASCIIChar(String content, int scale) {
		if( content.equals("") ) {
			return content;
		}
		
		try {
			final int codePoint = Integer.parseInt(content, scale);
			return new String(Character.toChars(codePoint));
		}
		catch( final IllegalArgumentException e ) {
			return content;
		}
	}
}
