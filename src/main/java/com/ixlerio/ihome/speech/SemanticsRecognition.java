package com.ixlerio.ihome.speech;

public class SemanticsRecognition {
	
	/**
	 * 验证密码 - 语义类型<p/>
	 * <li>口令验证关于密码</li>
	 * <li>操作场景关于场景</li>
	 * <li>设置关于设备</li>
	 */
	enum FunctionType {
		CIPHER, SCENE, DEVICE;
	}
	
	/**
	 * 分析结果数据实体类
	 */
	static final class AnalyItem {
		String function;
		// 用于匹配的名称
		String entity;
		String sayWhat;
		// 解析语义类型
		FunctionType mFunctionType;
		Object mTag;
		// 解析结果逻辑处理
		BaseResult result;
	}
}
