/*
 * Maps transaction result codes to display messages using two lookup tables that static
 * initializers fill once at class load. One table is keyed by single byte codes and the other by
 * two-character return codes. Callers pass a byte to responseMessage, which reads the byte table
 * and substitutes a generic failure text for any code it does not hold.
 */
package com.bt.device;

import java.util.HashMap;
import java.util.Map;

public class ErrorMessages {
	/**
	 * Keys are boxed Byte values, so a lookup with a primitive byte autoboxes and matches by
	 * value.
	 */
	private static Map<Byte, String> byteMessages = new HashMap<>();
	/**
	 * Keys are exact two-character strings and may contain letters such as "A0", so lookups are
	 * case sensitive and "a0" finds nothing.
	 */
	private static Map<String, String> statusMessages;
	
	//单字节错误码
	static {
		// The casts are required because literals above 0x7f are ints outside byte range; 0xbd is
		// stored as -67, and a caller's (byte)0xbd boxes to the same key.
		byteMessages.put((byte)0xbd, "圈存金额低于下限");
		byteMessages.put((byte)0xbb, "登陆终端号与交易的终端号不匹配");
		byteMessages.put((byte)0xbf, "此用户在该终端下绑定的IC卡超过数量限制");
		byteMessages.put((byte)0xc8, "改交易仅支持借记卡");
		byteMessages.put((byte)0xbc, "账户验证失败");
		byteMessages.put((byte)0x03, "交易失败");
		byteMessages.put((byte)0xd8, "可用余额不足");
		byteMessages.put((byte)0xda, "密码错误");
	}
	
	//两位字符的返回码
	static {
		// Created here rather than at its declaration; static blocks run in source order, so this
		// table is filled after the byte table.
		statusMessages = new HashMap<>();
		statusMessages.put("00", "交易成功");
		statusMessages.put("01", "请持卡人与发卡银行联系");
		statusMessages.put("03", "无效商户");
		statusMessages.put("04", "此卡应被吞没（ATM）此卡为无效卡（POS）");
		statusMessages.put("05", "持卡人认证失败");
		statusMessages.put("10", "显示部分批准金额，提示操作员");
		statusMessages.put("12", "无效交易");
		statusMessages.put("13", "无效金额");
		statusMessages.put("14", "无效卡号");
		statusMessages.put("15", "此卡无对应发卡方");
		statusMessages.put("16", "更新第三磁道");
		statusMessages.put("21", "该卡未初始化或睡眠卡");
		statusMessages.put("22", "操作有误，或超出交易允许天数");
		statusMessages.put("25", "没有原始交易，请联系发卡方");
		statusMessages.put("30", "请重试");
		statusMessages.put("34", "作弊卡,呑卡");
		statusMessages.put("38", "密码错误次数超限，请与发卡方联系");
		statusMessages.put("40", "发卡方不支持的交易");
		statusMessages.put("41", "此卡已挂失,呑卡（ATM） 挂失卡（POS）");
		statusMessages.put("43", "此卡被没收，请与发卡方联系（ATM） 被窃卡（POS）");
		statusMessages.put("51", "可用余额不足");
		statusMessages.put("54", "该卡已过期");
		statusMessages.put("55", "密码错");
		statusMessages.put("57", "不允许此卡交易");
		statusMessages.put("58", "发卡方不允许该卡在本终端进行此交易");
		statusMessages.put("59", "卡片校验错");
		statusMessages.put("61", "交易金额超限");
		statusMessages.put("62", "受限制的卡");
		statusMessages.put("64", "交易金额与原交易不匹配");
		statusMessages.put("65", "超出取款次数限制");
		statusMessages.put("68", "交易超时，请重试");
		statusMessages.put("75", "密码错误次数超限");
		statusMessages.put("90", "系统日切，请稍后重试");
		statusMessages.put("91", "发卡方状态不正常，请稍后重试");
		statusMessages.put("92", "发卡方线路异常，请稍后重试");
		statusMessages.put("94", "拒绝，重复交易，请稍后重试");
		statusMessages.put("96", "拒绝，交换中心异常，请稍后重试");
		statusMessages.put("97", "终端号未登记");
		statusMessages.put("98", "发卡方超时");
		statusMessages.put("99", "PIN格式错，请重新签到");
		statusMessages.put("A0", "MAC校验错，请重新签到");
		statusMessages.put("A1", "转账货币不一致");
		statusMessages.put("A2", "交易成功，请向资金转入行确认");
		statusMessages.put("A3", "资金到账行账号不正确");
		statusMessages.put("A4", "交易成功，请向资金到账行确认");
		statusMessages.put("A5", "交易成功，请向资金到账行确认");
		statusMessages.put("A6", "交易成功，请向资金到账行确认");
		statusMessages.put("A7", "安全处理失败");
		statusMessages.put("B1", "此业务无欠费");
		statusMessages.put("C1", "受理方状态非法");
	}
	
	/**
	 * Any byte absent from the table, for example 0x00, yields the fixed fallback text instead of
	 * null, so callers never need a null check.
	 */
	public static String responseMessage(byte code) {
		String byteStr = byteMessages.get(code);
		return byteStr == null ? "交易异常" : byteStr;
	}
}
