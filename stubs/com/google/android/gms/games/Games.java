// Stand-in for Play Games: no server is reached; scores and unlocked achievements are kept here.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
	public static final Object API = new Object();
	public static final Object SCOPE_GAMES = new Object();

	public static void signOut(GoogleApiClient client) {
	}

	public static final class Leaderboards {
		public static final Map<String, Long> scores = new HashMap<>();

		/**
		 * Just overwrites the map entry; the real call submits the score to the Play Games
		 * service.
		 */
		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			scores.put(leaderboardId, score);
		}

		public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent("leaderboards");
		}
	}

	public static final class Achievements {
		public static final Set<String> unlocked = new HashSet<>();

		public static void unlock(GoogleApiClient client, String id) {
			unlocked.add(id);
		}
	}
}
