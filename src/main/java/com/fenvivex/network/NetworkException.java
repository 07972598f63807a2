/*
 * Carries network failures as one checked exception classified by ErrorType, built only through
 * static factories. network maps a caught exception to a type by testing its class, and http
 * records a status code other than 200. toString gives the user-facing text: a non-empty
 * description first, otherwise the type's message, with the code appended when it is positive.
 */
package com.fenvivex.network;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.util.TimeoutController;

/**
 * 网络请求中的错误类型，包括无网络、http错误等
 * 
 * 
 */
public class NetworkException extends Exception {
	/**
	 * Set only by the http factory; otherwise it stays 0, which toString treats as no code.
	 */
	private int code; // http code

	/**
	 * Each constant holds the message that toString shows.
	 */
	public enum ErrorType {
		TYPE_NO_NETWORK("本地无法连接网络"), 
		TYPE_CONNECTION(
				"无法通过网络访问到服务器"), 
		TYPE_UNKNOW_HOST("找不到服务器"), 
		TYPE_SOCKET(
				"网络不大好"), 
		TYPE_HTTP_CODE(
				"Http链接返回错误码"),
		TYPE_HTTP_ERROR(
				"服务器太忙,无法向会话状态服务器发出会话状态请求常"), 
		TYPE_TIMEOUT(
				"等待服务器响应超时"), 
		TYPE_UNSUPPORTED_ENCODINGTYPE("post表单编码类型出错"), 
		TYPE_FILE_NOT_FOUND("尝试上传的文件不存在。"), 
		TYPE_IO("访问网络时，链接意外中断");

		private ErrorType(String typeString) {
			this.typeString = typeString;
		}

		public String getTypeString() {
			return typeString;
		}

		private String typeString;
	}

	private ErrorType type;
	private String desc;

	/**
	 * Keeps the cause for network(); code stays 0 and desc null, so toString shows only the type's
	 * text.
	 */
	private NetworkException(ErrorType type, Exception e) {
		super(e);
		this.type = type;
	}

	private NetworkException(ErrorType type, int code, String desc) {
		this.type = type;
		this.code = code;
		this.desc = desc;
	}

	private NetworkException(ErrorType type) {
		this.type = type;
	}

	private NetworkException() {
	}

	/**
	 * Used by common; type stays null, so getType returns null for these exceptions.
	 */
	private NetworkException(String desc) {
		this.desc = desc;
	}

	public int getCode() {
		return code;
	}

	public ErrorType getType() {
		return type;
	}

	public static NetworkException common(String desc) {
		return new NetworkException(desc);
	}

	/**
	 * Both request paths in HttpUtils pass desc as null, so toString falls back to the type text
	 * plus the code.
	 */
	public static NetworkException http(int code, String desc) {
		return new NetworkException(ErrorType.TYPE_HTTP_CODE, code, desc);
	}

	public static NetworkException getInstance(ErrorType type) {
		return new NetworkException(type);
	}

	/**
	 * Branch order matters because the checks are instanceof tests on one hierarchy.
	 * ConnectException is a SocketException, and every earlier type except the timeout is an
	 * IOException, so each must be tested before its supertype. Anything that is not an
	 * IOException, such as a runtime exception from executeMethod, is classed as a timeout.
	 */
	public static NetworkException network(Exception e) {
		if (e instanceof UnknownHostException) {
			return new NetworkException(ErrorType.TYPE_UNKNOW_HOST, e);
		} else if (e instanceof ConnectException) {
			return new NetworkException(ErrorType.TYPE_CONNECTION, e);
		} else if (e instanceof UnsupportedEncodingException) {
			return new NetworkException(ErrorType.TYPE_UNSUPPORTED_ENCODINGTYPE, e);
		} else if (e instanceof FileNotFoundException) {
			return new NetworkException(ErrorType.TYPE_FILE_NOT_FOUND, e);
		} else if (e instanceof HttpException) { // http error
			return httpError(e);
		} else if (e instanceof TimeoutController.TimeoutException) { // timeout
			return new NetworkException(ErrorType.TYPE_TIMEOUT, e);
		} else if (e instanceof SocketException) { // socket error
			return socketError(e);
		} else if (e instanceof IOException) {
			return new NetworkException(ErrorType.TYPE_IO, e);
		} else {
			return timeoutError(e);
		}
	}

	private static NetworkException httpError(Exception e) {
		return new NetworkException(ErrorType.TYPE_HTTP_ERROR, e);
	}

	private static NetworkException socketError(Exception e) {
		return new NetworkException(ErrorType.TYPE_SOCKET, e);
	}

	private static NetworkException timeoutError(Exception e) {
		return new NetworkException(ErrorType.TYPE_TIMEOUT, e);
	}

	@Override
	public String toString() {
		if (null != desc && !desc.isEmpty()) {
			return desc;
		} else if (code > 0) {
			return type.getTypeString() + "「" + code + "」。";
		} else {
			return type.getTypeString();
		}
	}

}
