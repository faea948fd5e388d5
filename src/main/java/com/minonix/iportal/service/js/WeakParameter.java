/*
 * Keeps values in a static WeakHashMap, grouped under an owner object, so that a group can be
 * dropped once nothing else holds the owner strongly. put files a value under the owner with a
 * fresh random UUID string and returns that string. get takes only that string and scans every
 * owner's table to find it. The owner is used only as a weak grouping key and is never read back.
 */
package com.minonix.iportal.service.js;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * 对内存进行弱引用的参数传递<br>
 * 在一些参数传递的情况下，如果某个完全不再使用的对象仍然被另一个重要对象保持而导致该无用对象无法释放<br>
 * 我们引入 弱引用的机制，该机制不具有強引用的属性， WeakReference<br>
 * 当所引用对象在JVM内不再有強引用时。垃圾回收会 强制进行回收。在内存不足时同样会被回收。<br>
 * 
 * @Ps properties 等参数在某次操作中传入作为，服务及代理的初始配置参数时，进初始一次运行的参数，<br>
 *     在没有手动的去更新参数之前，保持同样的值去执行后续的处理操作，以有效的防止意外覆盖有效数据的情况产生。<br>
 *     当某次操作结束后，同样的参数，同样的对?需要被释放其内存资源时，便不再强制去保持其参数值（一个引用关系）<br>
 * 
 */
public class WeakParameter {
	/**
	 * 持有对象到其参数表的弱引用映射
	 */
	private static final Map<Object, Map<String/* key */, Data>> values = new WeakHashMap<Object, Map<String/* key */, Data>>();

	/**
	 * The owner must be non-null. The returned UUID is the only handle that get accepts, so a
	 * caller that loses it cannot read the value back.
	 */
	public static String put(Object key, Object data) {

		if (key == null) {
			throw new NullPointerException("key is null");
		}

		// The owner's table is created on its first put, and later puts for the same owner add to
		// it.
		Map<String, Data> attrs = values.get(key);
		if (attrs == null) {
			synchronized (key) {
				if (attrs == null) {
					attrs = new HashMap<String, Data>();
					values.put(key, attrs);
				}
			}
		}
		// A new random id is made on every call, so storing the same data twice gives two separate
		// entries rather than an overwrite.
		String uid = UUID.randomUUID().toString();
		Data value = new Data(uid, data);
		attrs.put(uid, value);
		return uid;

	}

	/**
	 * Returns null for a null id, an unknown id, or an owner whose entry has already been cleared.
	 * Because the id does not say which owner holds it, each lookup walks all owners' tables.
	 */
	public static Object get(Object key) {
		Object o = null;
		if (key != null) {
			Iterator<Object> iterator = values.keySet().iterator();
			while (iterator.hasNext()) {
				Object sKey = iterator.next();
				Map<String, Data> data = values.get(sKey);
				if (data != null && data.containsKey(key)) {
					o = data.get(key).data;
					break;
				}
			}
		}
		return o;
	}

	/**
	 * 参数包装
	 */
	static class Data {
		String key;
		Object data;

		private Data(String key, Object data) {
			this.key = key;
			this.data = data;
		}
	}

}
