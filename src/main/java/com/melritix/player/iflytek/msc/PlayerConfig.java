/*
 * Reads and clears the "player" integer in the private "IFlyTekMscTtsCfg" preferences. getPlayer
 * returns null rather than 0 when the key is absent, so an unset value differs from a stored 0.
 */
package com.melritix.player.iflytek.msc;

import android.content.Context;
import android.content.SharedPreferences;

public class PlayerConfig {

	public static Integer getPlayer(Context context) {
		SharedPreferences sp = context.getSharedPreferences("IFlyTekMscTtsCfg", Context.MODE_PRIVATE);
		if (sp.contains("player")) {
			return sp.getInt("player", 0);
		}
		return null;
	}

	public static void clearPlayer(Context context) {
		context.getSharedPreferences("IFlyTekMscTtsCfg", Context.MODE_PRIVATE).edit().remove("player").apply();
	}
}
