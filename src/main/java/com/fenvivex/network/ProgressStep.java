/*
 * Steps that a network task reports, each pairing a display label with a completion fraction.
 * POST_CACHE also triggers posting of the cached result.
 */
package com.fenvivex.network;

public enum ProgressStep {
    /** 排队等待连接 */
	WAIT("等待连接", 0.15),
	/** 查询缓存 */
	CACHE("查询缓存", 0.25),
	/** 加载缓存结果 */
	POST_CACHE("加载缓存", 0.5),
	/** 连接服务器 */
	CONNECT("连接中", 0.75),
	/** 取消网络访问 */
	CANCEL("被取消", 1.0d),
	/** 组织数据 */
	ORGANIZE("组织数据", 0.85),
	/** 解释数据 */
	PARSE("解释数据", 0.95);

	public final String desc;
	public final double percent;


	ProgressStep(String desc, double percent) {
		this.desc = desc;
		this.percent = percent;
	}

}
