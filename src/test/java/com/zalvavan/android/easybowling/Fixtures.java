package com.zalvavan.android.easybowling;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Field;

/**
 * Games entered ball by ball as PlayScene.Score enters them, and the checks the screen tests share.
 */
final class Fixtures {

	/**
	 * A game of these pins, one number a ball in throwing order. Each ball knocks down the
	 * standing pins of lowest index; a strike in frames 1 to 9 marks its second ball thrown.
	 */
	static GameData game(int... pins) {
		GameData game = new GameData(-1);
		Score score = game.score;
		boolean[] down = new boolean[10];
		int f = 0, b = 0;
		for (int pin : pins) {
			Bowling ball = score.frames[f].bowling[b];
			char[] knockdown = "0000000000".toCharArray();
			for (int i = 0, n = pin; n > 0; i++)
				if (!down[i]) { down[i] = true; knockdown[i] = '1'; n--; }
			ball.knockdown = new String(knockdown);
			ball.pin = pin;
			ball.isInput = true;
			boolean cleared = true;
			for (boolean d : down) cleared &= d;
			if (cleared) down = new boolean[10];
			if (f < 9 && (b == 1 || pin == 10)) {
				score.frames[f].bowling[1].isInput = true;
				f++; b = 0; down = new boolean[10];
			} else {
				b++;
			}
		}
		score.update();
		return game;
	}

	/** Saves a game of these pins as the game does at its end, numbered as Main.resetGame numbers it. */
	static GameData save(Context context, int... pins) {
		GameData game = game(pins);
		game.number = Data.getNextNumber(context, game.gameDate, 1, 1);
		game.save(context);
		return game;
	}

	/** Ten frames of the same two balls, the 10th frame given its own balls. */
	static int[] frames(int first, int second, int... tenth) {
		int[] pins = new int[18 + tenth.length];
		for (int i = 0; i < 9; i++) { pins[i * 2] = first; pins[i * 2 + 1] = second; }
		System.arraycopy(tenth, 0, pins, 18, tenth.length);
		return pins;
	}

	/** A private field's value, of owner, or static where owner is null. */
	static Object field(Class<?> type, Object owner, String name) throws ReflectiveOperationException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static void assertOpens(Activity activity, int button, Class<?> screen) {
		activity.findViewById(button).performClick();
		assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
