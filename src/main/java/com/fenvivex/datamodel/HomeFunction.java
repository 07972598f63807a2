/*
 * Carries one function entry: a description, a target view, a link, an action code, extra text and
 * a parameter tree. The parameter tree arrives as text and is parsed by the marked jsonOnMap
 * method. The other fields are only read back through getters.
 */
package com.fenvivex.datamodel;

import com.fenvivex.json.JsonFormatException;
import com.fenvivex.json.JsonNode;
import com.fenvivex.json.annotation.InheritedActionMarker;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.TextOptions;
import com.fenvivex.json.annotation.TypeMarker;
import com.fenvivex.network.enumtype.HomeFunctionTargetView;
import com.fenvivex.util.Logger;

public class HomeFunction {
	
	
	private static final String tag = HomeFunction.class.getSimpleName();
	
	private String desc; // 描述
	private HomeFunctionTargetView targetView; // 需要跳到的view
	private String url; // 链接
	private int action;// 动作
	private String extra;// 额外信息

	@TypeMarker
	private JsonNode paramForm;

	/**
	 * Parses the text received as paramForm with JsonNode.build, stores the tree in paramForm and
	 * logs it. Null text leaves paramForm unchanged, and malformed text surfaces as the declared
	 * JsonFormatException.
	 */
	@InheritedActionMarker
	private void jsonOnMap(@Named(name = "paramForm") @TextOptions(hidden = true) String jsonPhase)throws JsonFormatException {
		if (jsonPhase != null) {
			paramForm = JsonNode.build(jsonPhase);
			Logger.error(tag, paramForm.toString());
		}
	}
	
	public final String getDesc() {
		return desc;
	}

	public final HomeFunctionTargetView getTargetView() {
		return targetView;
	}

	public final String getUrl() {
		return url;
	}

	public final JsonNode getParamForm() {
		return paramForm;
	}

	public final int getAction() {
		return action;
	}

	public final String getExtra() {
		return extra;
	}
}
