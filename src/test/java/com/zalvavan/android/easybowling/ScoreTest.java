/*
 * Builds games with Fixtures.game, which enters balls as the game does and then runs Score.update.
 * It checks frame totals, strike, spare and open counts, the score text, the 10th frame's bonus
 * balls, the split rule, and that GameData survives a parcel round trip.
 */
package com.zalvavan.android.easybowling;

import static com.zalvavan.android.easybowling.Fixtures.frames;
import static com.zalvavan.android.easybowling.Fixtures.game;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The scoring rules that the game, its saves and the history rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreTest {

	@Test
	public void strikeAndSpareBonusesAndAPerfectGame() {
		Score score = game(10, 10, 7, 3, 6, 0).score;
		assertEquals(27, score.frames[0].score);	// 10 + 10 + 7
		assertEquals(47, score.frames[1].score);	// 10 + 7 + 3
		assertEquals(63, score.frames[2].score);	// spare: 10 + 6
		assertEquals(69, score.frames[3].score);
		// Frame 5 has no balls yet, so its total stays -1.
		assertEquals(-1, score.frames[4].score);
		assertEquals(2, score.strike);
		assertEquals(1, score.spare);
		assertEquals(1, score.openframe);

		Score perfect = game(10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10).score;
		assertEquals(300, perfect.frames[9].score);
		assertEquals(12, perfect.strike);
		// Two characters for each of frames 1 to 9 and three for the 10th: 21 in all.
		assertEquals("S0S0S0S0S0S0S0S0S0SSS", perfect.getScoreText());
	}

	@Test
	public void tenthFrameGivesBonusBallsOnlyAfterAStrikeOrSpare() {
		Score spare = game(frames(9, 0, 7, 3, 10)).score;
		// Nine 9-0 frames make 81; 81 + 7 + 3 + 10 = 101.
		assertEquals(101, spare.frames[9].score);
		assertEquals("9090909090909090907/S", spare.getScoreText());

		Score strike = game(frames(9, 0, 10, 6, 4)).score;
		// 81 + 10 + 6 + 4 = 101.
		assertEquals(101, strike.frames[9].score);
		assertEquals("S6/", strike.getScoreText().substring(18));

		Score twoStrikes = game(frames(9, 0, 10, 10, 7)).score;
		// 81 + 10 + 10 + 7 = 108.
		assertEquals(108, twoStrikes.frames[9].score);
		assertEquals("SS7", twoStrikes.getScoreText().substring(18));

		Score open = game(frames(9, 0, 7, 2)).score;
		// An open 10th gets no third ball: 81 + 7 + 2 = 90, and its third character is 0.
		assertEquals(90, open.frames[9].score);
		assertEquals("720", open.getScoreText().substring(18));
	}

	@Test
	public void tenthFrameTotalBeforeBall2CountsOnlyBall1() {
		Score score = game(frames(9, 0, 5)).score;
		// 81 + 5, since ball 2 of the 10th is not thrown yet.
		assertEquals(86, score.frames[9].score);
		// 投げていない第2投は立っているピンを倒したことにしない
		score.frames[9].updatePinState();
		assertEquals(2, score.frames[9].bowling[0].state[9]);

		// 9th frame strike: its bonus is ball 1 of the 10th until ball 2 is thrown
		score = game(9, 0, 9, 0, 9, 0, 9, 0, 9, 0, 9, 0, 9, 0, 9, 0, 10, 5).score;
		assertEquals(87, score.frames[8].score);
		assertEquals(92, score.frames[9].score);
	}

	@Test
	public void splitsNeedTheHeadPinDownAndAGapBetweenStandingPins() {
		// A 1 marks a pin down, index 0 being the head pin.
		assertTrue(ball("1111110110").isSplit());	// 7-10
		assertFalse(ball("1111101110").isSplit());	// 6-10, side by side
		assertFalse(ball("0111111110").isSplit());	// head pin standing
		assertFalse(ball("1111111110").isSplit());	// one pin standing
	}

	/**
	 * A ball from a knockdown string alone, its pin count taken from getPin.
	 */
	private static Bowling ball(String knockdown) {
		Bowling ball = new Bowling();
		ball.knockdown = knockdown;
		ball.pin = ball.getPin();
		ball.isInput = true;
		return ball;
	}

	@Test
	public void gameDataComesBackWholeFromAParcel() {
		GameData game = game(frames(7, 3, 10, 10, 7));
		game.number = 2;
		game.tag = Data.GAME_tag[0];
		Parcel parcel = Parcel.obtain();
		game.writeToParcel(parcel, 0);
		// Rewinds to the start before reading back.
		parcel.setDataPosition(0);

		GameData back = GameData.CREATOR.createFromParcel(parcel);
		assertEquals(game.score.getScoreText(), back.score.getScoreText());
		for (int i = 0; i < 10; i++) {
			assertEquals(game.score.frames[i].score, back.score.frames[i].score);
			assertEquals(game.score.frames[i].bowling[0].knockdown, back.score.frames[i].bowling[0].knockdown);
		}
		// The frames' links to their neighbours are rebuilt on read.
		assertSame(back.score.frames[1], back.score.frames[0].next);
		assertSame(back.score.frames[8], back.score.frames[9].prev);
		// Recomputing after the read gives the same total.
		back.score.update();
		assertEquals(game.score.frames[9].score, back.score.frames[9].score);
		assertEquals(2, back.number);
		assertEquals(game.tag, back.tag);
		assertEquals(game.gameDate, back.gameDate);
		parcel.recycle();
	}
}
