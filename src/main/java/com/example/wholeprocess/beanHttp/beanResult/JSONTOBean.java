/*
 * Turns an OkHttp response body into an object of a caller-chosen class with Gson, through one
 * shared instance.
 */
package com.example.wholeprocess.beanHttp.beanResult;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * JSON数据转JAVA Bean
 */

public class JSONTOBean {
	private static JSONTOBean Instance; // 该实体类对象

	// 返回DataBean
	public <T> T JSONTOBean(ResponseBody jsonobject, Class<T> classobj) {
		T dataBean = null;
		try {
			String jsonstr = new String(jsonobject.bytes());
			Gson gson = new Gson();
			dataBean = gson.fromJson(jsonstr, classobj);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dataBean;
	}


	/**
	 * Builds the instance on the first call and returns that same object after that.
	 */
	public static JSONTOBean getInstance() {// 单例模式
		if (Instance == null) {
			Instance = new JSONTOBean();
		}
		return Instance;
	}
}
