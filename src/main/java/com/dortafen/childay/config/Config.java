/*
 * Loads app settings from bundled assets in two steps, then serves them through one shared
 * Properties object. configs/env.properties names an environment, and the matching
 * configs/config-<env>.properties supplies the values that getProperty returns. There is a single
 * instance, reached through getConfig. init must run before any lookup can find a value; until
 * then getProperty gives null or the default passed in.
 */
package com.dortafen.childay.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * porperties配置文件
 */
public class Config {
	
	/**
	 * 属性
	 */
	public interface Names {

		String REFER = "chailday.refer";
		/**
		 * API KEY
		 */
		String API_KEY = "childay.google.api.key";
		/**
		 * 签名ID
		 */
		String SIGN_KEY = "childay.sign.key";
		String USE_SIGN = "childay.use.sign";

		String CATEGORY_LIST_URL = "childay.url.category.list";
		String LIST_ITEMS_URL = "childay.url.list.items";
		String LIST_VIEW_ITEMS_URL = "childay.url.list.view.items";
		String SEARCH_ITEMS_URL = "childay.url.search.items";
		String USER_ITEMS_URL = "childay.url.user.items";
		String REGION_ITEMS_URL = "childay.url.region.items";

		String GET_DETAIL_ITEM_URL = "childay.url.detail.item";

		String LIST_COMMNETS_URL = "childay.url.list.comments";
		String LIST_LOCATION_ITEMS_URL = "childay.url.list.location.items";

		String POST_URL = "childay.url.post";

		String IMG_URL = "childay.url.img";
		String IMG_FOLDER = "childay.img.folder";

		String AUTHOR_USER = "childay.url.author.user";
		String CHECK_UPDATE_URL = "childay.url.check.update";

	}
	
	//属性配置文件定义配置文件路径
	private static final String ENV_PATH = "configs/env.properties";

	private static Config config = new Config();
	
	/**
	 * Guards init so that only the first call loads files.
	 */
	private AtomicBoolean inited = new AtomicBoolean(false);

	/**
	 * Stays empty until init has loaded the environment file into it.
	 */
	private Properties properties = new Properties();

	public static Config getConfig() {
		return config;
	}

	//默认构造
	private Config() {

	}
	
	//获取配置文件的文件名，如env=daily时为configs/config-daily.properties
	private static String getConfigFileName(String env) {
		return "configs/config-" + env + ".properties";
	}
	
	//加载env日常配置。默认env=daily
	private static String loadEnv(AssetManager assetManager) throws IOException {
		InputStream inputStream = assetManager.open(ENV_PATH);
		Properties properties = new Properties();
		properties.load(inputStream);
		inputStream.close();
		// 默认为daily
		String env = properties.getProperty("env", "daily");
		Log.d("Config", "env:" + env);
		return env;
	}
	
	/**
	 * 取属性配置
	 * 
	 * @param name 名称
	 * @return 属性
	 */
	public String getProperty(String name){
		return properties.getProperty(name);
	}

	/**
	 * 取属性配置
	 * 
	 * @param name 名称
	 * @param defaultValue 默认属性
	 * @return 属性
	 */
	public String getProperty(String name, String defaultValue){
		return properties.getProperty(name, defaultValue);
	}

	/**
	 * 初始化配置
	 * 
	 * @param context 上下文
	 */
	public void init(Context context) {
		//compareAndSet(boolean expect, boolean update)如果当前值==预期值，则以原子方式将该值设置为给定的更新值，保证只初始化一次
		if (inited.compareAndSet(false, true)) {
			AssetManager assetManager = context.getAssets();
			try {
				String env = loadEnv(assetManager);
				InputStream inputStream = assetManager
						.open(getConfigFileName(env));
				properties.load(inputStream);
				inputStream.close();
			} catch (Exception e) {
				// Any failure, such as a missing asset for the named env or a bad file, becomes an
				// unchecked exception for the caller of init.
				throw new RuntimeException(e);
			}
		}
	}

}
