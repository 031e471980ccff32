// Stand-in for the Cocos2d-x Lua bridge (no Lua engine runs here): it keeps each string handed to a
// Lua function id, so a caller can read what the game's Lua side got, and the ids released.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Cocos2dxLuaJavaBridge {
	private static final Map<Integer, List<String>> received = new HashMap<>();
	private static final Set<Integer> released = new HashSet<>();

	public static synchronized int callLuaFunctionWithString(int luaFunctionId, String value) {
		List<String> values = received.get(luaFunctionId);
		if (values == null) {
			values = new ArrayList<>();
			received.put(luaFunctionId, values);
		}
		values.add(value);
		return 0;
	}

	public static synchronized int releaseLuaFunction(int luaFunctionId) {
		released.add(luaFunctionId);
		return 0;
	}

	/** What the Lua function with this id has been handed so far, oldest first. */
	public static synchronized List<String> received(int luaFunctionId) {
		List<String> values = received.get(luaFunctionId);
		return values == null ? new ArrayList<String>() : new ArrayList<>(values);
	}

	public static synchronized boolean isReleased(int luaFunctionId) {
		return released.contains(luaFunctionId);
	}

	public static synchronized void clear() {
		received.clear();
		released.clear();
	}
}
