// Stand-in for the game's native audio helper (com.gauss.AudioHelper, not served): it only keeps
// the context that the activity hands it.
package com.gauss;

import android.content.Context;

public class AudioHelper {
	public static Context context;

	public static void setContext(Context c) {
		context = c;
	}
}
