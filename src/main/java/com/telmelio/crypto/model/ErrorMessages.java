/*
 * Translates a numeric result code into a fixed Chinese-language description through one static
 * lookup that keeps no state between calls. Callers pass the code they received and get back
 * display text, so the same code always yields the same string.
 */
package com.telmelio.crypto.model;

public class ErrorMessages {
	/**
	 * Each listed code returns exactly one literal string. Any int not listed, including negatives
	 * and values in the gaps between listed codes, yields the empty string rather than null.
	 * Callers can therefore display or concatenate the result without a null check, but must test
	 * isEmpty() to detect an unmapped code.
	 */
	public static String getErrorMessage(int errorcode) {
		// Starting from "" is what gives unmapped codes an empty result, because the switch has no
		// default branch to overwrite it.
		String message = "";
		// Every case ends in break, so only one assignment runs; removing a break would fall
		// through and return the following case's text instead.
		switch (errorcode) {
		// Zero is the only code here that means success; nonzero codes describe failures or states
		// such as an operation still in progress or cancelled.
		case 0:
			message = "成功";
			break;
		case 65537:
			message = "失败";
			break;
		case 65538:
			message = "操作正在进行中";
			break;
		case 65793:
			message = "操作已取消";
			break;
		case 65794:
			message = "发生异常";
			break;
		case 65795:
			message = "输入参数错误";
			break;
		case 65796:
			message = "缓冲区太小";
			break;
		case 65797:
			message = "不能使用此版本";
			break;
		case 65798:
			message = "构造协议失败";
			break;
		case 65799:
			message = "非法的操作标识";
			break;
		case 65800:
			message = "Base64编码失败";
			break;
		case 65801:
			message = "Base64解码失败";
			break;
		case 65802:
			message = "数据加密失败";
			break;
		case 65803:
			message = "数据解密失败";
			break;
		case 66305:
			message = "分配内存失败";
			break;
		case 66306:
			message = "创建进程失败";
			break;
		case 66307:
			message = "创建线程失败";
			break;
		case 66308:
			message = "终止进程失败";
			break;
		case 66309:
			message = "终止线程失败";
			break;
		case 66310:
			message = "创建文件夹失败";
			break;
		case 66311:
			message = "创建文件失败";
			break;
		case 66312:
			message = "读取文件失败";
			break;
		case 66313:
			message = "写入文件失败";
			break;
		case 66314:
			message = "创建互斥量失败";
			break;
		case 66315:
			message = "加载动态链接库失败";
			break;
		case 66316:
			message = "创建窗口失败";
			break;
		case 66317:
			message = "注册窗口类别失败";
			break;
		case 66318:
			message = "获取临时目录失败";
			break;
		case 66319:
			message = "加载COM组件失败";
			break;
		case 66320:
			message = "创建COM组件实例失败";
			break;
		case 66321:
			message = "CLSID转换失败";
			break;
		case 66322:
			message = "文件不存在";
			break;
		case 66323:
			message = "创建完成端口失败";
			break;
		case 66324:
			message = "创建事件失败";
			break;
		case 66325:
			message = "查找注册表失败";
			break;
		case 66326:
			message = "枚举进程失败";
			break;
		case 66327:
			message = "将域名解析为IP失败";
			break;
		case 66328:
			message = "创建密钥容器失败";
			break;
		case 66329:
			message = "等待超时";
			break;
		case 66817:
			message = "加载DOM组件失败";
			break;
		case 66818:
			message = "非法的配置文件格式";
			break;
		case 66819:
			message = "不完整的配置文件格式";
			break;
		case 66820:
			message = "错误的配置文件格式";
			break;
		case 66821:
			message = "读取配置文件失败";
			break;
		case 66822:
			message = "写入配置文件失败";
			break;
		case 66823:
			message = "保存策略文件失败";
			break;
		case 67073:
			message = "初始化Winsock失败";
			break;
		case 67074:
			message = "获取网络连接状态失败";
			break;
		case 67075:
			message = "创建网络连接失败";
			break;
		case 67076:
			message = "连接网络失败";
			break;
		case 67077:
			message = "创建HTTP请求失败";
			break;
		case 67078:
			message = "下载文件时失败";
			break;
		case 67079:
			message = "得到HTTP头信息失败";
			break;
		case 67080:
			message = "读取远程文件失败";
			break;
		case 67329:
			message = "初始化SSL上下文失败";
			break;
		case 67585:
			message = "加载SecChannel组件";
			break;
		case 67586:
			message = "执行JavaScript失败";
			break;
		case 131329:
			message = "尚未调用初始化";
			break;
		case 131330:
			message = "尚未建立连接";
			break;
		case 131331:
			message = "服务器地址设置失败";
			break;
		case 131332:
			message = "服务器端口设置失败";
			break;
		case 131840:
			message = "连接VPN失败";
			break;
		case 131841:
			message = "客户端会话超时";
			break;
		case 131842:
			message = "达到并发上限";
			break;
		// This code has its own unknown-error text, which is distinct from the empty string
		// returned for codes absent from the switch.
		case 131843:
			message = "未知错误";
			break;
		case 131844:
			message = "登录已失效";
			break;
		case 131845:
			message = "禁止并发登录";
			break;
		case 131846:
			message = "达到连接上限";
			break;
		case 131847:
			message = "被管理员踢出";
			break;
		case 131848:
			message = "此账号已在别处登录";
			break;
		case 133376:
			message = "握手失败，非法的数据格式或流程";
			break;
		case 133377:
			message = "握手失败，客户端密码算法cipherSuite错误";
			break;
		case 133378:
			message = "握手失败，服务器端密码算法cipherSuite错误";
			break;
		case 133379:
			message = "握手失败，客户端证书验证错误";
			break;
		case 133380:
			message = "握手失败，服务器端证书验证错误";
			break;
		case 133381:
			message = "握手失败，客户端发送的握手认证错误";
			break;
		// The listed values are not contiguous: 133382 and 133383 have no case, so
		// getErrorMessage(133382) returns "".
		case 133384:
			message = "握手失败，服务器端发送的握手认证错误";
			break;
		case 133385:
			message = "记录层协议，数据传输错误";
			break;
		// Adding a new code means adding a case with its own break, because nothing else in this
		// method maps numbers to text.
		case 133408:
			message = "信息发送失败";
			break;
		case 133409:
			message = "握手过程中，发送信息CLIENT_HELLO失败";
			break;
		case 133410:
			message = "握手过程中，发送信息CLIENT_KEY_EXCHANGE失败";
			break;
		case 133411:
			message = "握手过程中，发送信息CLIENT_CERTIFICATE失败";
			break;
		case 133412:
			message = "握手过程中，发送信息CERTIFICATE_VERIFY失败";
			break;
		case 133413:
			message = "握手过程中，发送信息CLIENT_FINISHED失败";
			break;
		case 133414:
			message = "记录层协议，数据传输失败";
			break;
		case 133447:
			message = "握手过程中，接收数据失败";
			break;
		case 133448:
			message = "记录层协议，接收数据失败";
			break;
		case 133449:
			message = "记录层协议传输失败，非法的数据格式或流程";
			break;
		}
		// Returns the matched literal, or "" when no case matched.
		return message;
	}
}
